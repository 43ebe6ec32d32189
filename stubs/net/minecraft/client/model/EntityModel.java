// Stand-in for Minecraft's EntityModel (host, not rebuilt).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
}
