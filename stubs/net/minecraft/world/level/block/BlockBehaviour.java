// Stand-in for Minecraft's BlockBehaviour (host, not rebuilt): the block properties the mod sets.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    public static class Properties {
        private boolean hasCollision = true;
        private boolean isAir;

        public static Properties m_284310_() { return new Properties(); }

        /**
         * These setters store nothing here, while the real Properties keeps each setting.
         */
        public Properties m_284180_(MapColor color) { return this; }
        public Properties m_60966_() { return this; }
        public Properties m_60910_() { hasCollision = false; return this; }
        public Properties m_60955_() { return this; }
        public Properties m_60918_(SoundType sound) { return this; }
        public Properties m_278166_(PushReaction reaction) { return this; }
        public Properties air() { isAir = true; hasCollision = false; return this; }

        public boolean hasCollision() { return hasCollision; }
        public boolean isAir() { return isAir; }
    }
}
