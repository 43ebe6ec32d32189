// Stand-in for the gun mod's EntityHurtByGunEvent (host, not rebuilt): a plain event.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class EntityHurtByGunEvent extends Event {
    private final Entity bullet;
    private final Entity hurtEntity;
    private final LivingEntity attacker;
    private final float amount;
    private final boolean headShot;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker, float amount, boolean headShot) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.amount = amount;
        this.headShot = headShot;
    }

    public Entity getBullet() { return bullet; }
    public Entity getHurtEntity() { return hurtEntity; }
    public LivingEntity getAttacker() { return attacker; }
    public float getAmount() { return amount; }
    public boolean isHeadShot() { return headShot; }

    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity bullet, Entity hurtEntity, LivingEntity attacker, float amount, boolean headShot) {
            super(bullet, hurtEntity, attacker, amount, headShot);
        }
    }
}
