// Stand-in for Minecraft's AbstractTexture (host, not rebuilt).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private boolean closed;

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
