// Stand-in for Minecraft's BlockStateProperties (host, not rebuilt).
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    private BlockStateProperties() {}
    public static final DirectionProperty f_61372_ = new DirectionProperty("facing");
}
