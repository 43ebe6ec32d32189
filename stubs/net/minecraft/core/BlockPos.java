// Stand-in for Minecraft's BlockPos (host, not rebuilt).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * A zero offset still gives a new instance here, where Minecraft's BlockPos returns this.
     */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos m_121945_(Direction d) {
        Vec3i n = d.m_122436_();
        return m_7918_(n.m_123341_(), n.m_123342_(), n.m_123343_());
    }
}
