// Stand-in for Minecraft's FriendlyByteBuf (host, not rebuilt): wraps a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public ByteBuf unwrap() { return source; }

    public boolean isReadable() { return source.isReadable(); }
    public byte readByte() { return source.readByte(); }
    public int readInt() { return source.readInt(); }
    public float readFloat() { return source.readFloat(); }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }

    public int m_130242_() { return (int) readVar(5); }
    public long m_130258_() { return readVar(10); }
    public FriendlyByteBuf m_130130_(int v) { return writeVar(v & 0xFFFFFFFFL); }
    public FriendlyByteBuf m_130103_(long v) { return writeVar(v); }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        // Thrown for longs too; Minecraft's long reader says VarLong too big instead.
        throw new RuntimeException("VarInt too big");
    }

    private FriendlyByteBuf writeVar(long v) {
        while ((v & ~0x7FL) != 0) {
            source.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte((int) v);
        return this;
    }
}
