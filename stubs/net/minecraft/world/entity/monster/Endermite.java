// Stand-in for Minecraft's Endermite (host, not rebuilt).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Endermite extends Mob {
    public Endermite(EntityType<? extends Endermite> type, Level level) { super(type, level); }
}
