// Stand-in for Minecraft's LivingEntity (host, not rebuilt): health, death after 20 ticks, body yaw.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.NetworkHooks;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20884_;
    private float health = 20.0F;
    private int deathTime;
    private boolean baby;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = health; }

    public boolean m_6162_() { return baby; }

    public void setBaby(boolean baby) { this.baby = baby; }

    /** Damage as the host applies it: at 0 health the death event is posted. */
    public void hurt(float amount) {
        // Unlike the real hurt(DamageSource, float), no damage source, armour or invulnerability
        // is checked.
        if (health <= 0.0F) return;
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
    }

    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        if (health <= 0.0F && ++deathTime >= 20) m_146870_();
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { health = tag.m_128457_("Health"); }
    /**
     * Writes only Health; the real class also saves HurtTime, DeathTime, effects and more.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
