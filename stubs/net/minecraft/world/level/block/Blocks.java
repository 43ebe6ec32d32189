// Stand-in for Minecraft's Blocks (host, not rebuilt): air and one plain solid block.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}
    public static final Block f_50016_ = new Block(Block.Properties.m_284310_().air(), "air");
    public static final Block f_50069_ = new Block(Block.Properties.m_284310_(), "stone");
}
