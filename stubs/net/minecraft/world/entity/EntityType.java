// Stand-in for Minecraft's EntityType (host, not rebuilt): a factory with a size, plus the vanilla
// types the mod compares against (only their identity matters; a few carry their vanilla name).
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> f_20501_ = vanilla("zombie", Mob::new, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20524_ = vanilla("skeleton", Mob::new, 0.6F, 1.99F);
    public static final EntityType<EnderMan> f_20566_ = vanilla("enderman", EnderMan::new, 0.6F, 2.9F);
    public static final EntityType<Endermite> f_20567_ = vanilla("endermite", Endermite::new, 0.4F, 0.3F);
    public static final EntityType<ZombieVillager> f_20530_ = vanilla("zombie_villager", ZombieVillager::new, 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = vanilla("player", (type, level) -> new Player(level), 0.6F, 1.8F);
    /**
     * All of these make a plain Mob of 0.6 by 1.95 named after the field; the real types keep
     * their own classes, sizes and ids.
     */
    public static final EntityType<Mob> f_20558_ = other("f_20558_"), f_20479_ = other("f_20479_"), f_20554_ = other("f_20554_"),
            f_20526_ = other("f_20526_"), f_20521_ = other("f_20521_"), f_20565_ = other("f_20565_"), f_20481_ = other("f_20481_"),
            f_20497_ = other("f_20497_"), f_20525_ = other("f_20525_"), f_20496_ = other("f_20496_"), f_20460_ = other("f_20460_"),
            f_20528_ = other("f_20528_"), f_20523_ = other("f_20523_"), f_20453_ = other("f_20453_"), f_20509_ = other("f_20509_"),
            f_217015_ = other("f_217015_"), f_20551_ = other("f_20551_"), f_20468_ = other("f_20468_"), f_20482_ = other("f_20482_"),
            f_20550_ = other("f_20550_"), f_20562_ = other("f_20562_"), f_20455_ = other("f_20455_"), f_20563_ = other("f_20563_");

    private static java.util.Map<String, EntityType<?>> vanillaTypes;
    private final EntityFactory<T> factory;
    private final float width, height;
    private final String name;

    private EntityType(EntityFactory<T> factory, float width, float height, String name) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, w, h, "minecraft:" + name);
        if (vanillaTypes == null) vanillaTypes = new java.util.LinkedHashMap<>();
        vanillaTypes.put(name, type);
        return type;
    }

    /** The host's own types by name, for its entity type registry. */
    public static java.util.Map<String, EntityType<?>> vanillaTypes() { return vanillaTypes; }

    private static EntityType<Mob> other(String field) { return vanilla(field, Mob::new, 0.6F, 1.95F); }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public float m_20678_() { return width; }

    public float m_20679_() { return height; }

    @Override public String toString() { return name; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is dropped here; Minecraft's builder keeps it for the built type.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Tracking range is ignored here; Minecraft stores it on the type.
         */
        public Builder<T> m_20702_(int range) { return this; }

        /**
         * Update interval is ignored here; Minecraft stores it on the type too.
         */
        public Builder<T> m_20717_(int interval) { return this; }

        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, width, height, name); }
    }
}
