// Stand-in for the gun mod's EntityKillByGunEvent (host, not rebuilt): a plain event.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class EntityKillByGunEvent extends Event {
    private final Entity bullet;
    private final LivingEntity killedEntity;
    private final LivingEntity attacker;
    private final float baseDamage;
    private final boolean headShot;

    public EntityKillByGunEvent(Entity bullet, LivingEntity killedEntity, LivingEntity attacker, float baseDamage, boolean headShot) {
        this.bullet = bullet;
        this.killedEntity = killedEntity;
        this.attacker = attacker;
        this.baseDamage = baseDamage;
        this.headShot = headShot;
    }

    public Entity getBullet() { return bullet; }
    public LivingEntity getKilledEntity() { return killedEntity; }
    public LivingEntity getAttacker() { return attacker; }
    public float getBaseDamage() { return baseDamage; }
    public boolean isHeadShot() { return headShot; }
}
