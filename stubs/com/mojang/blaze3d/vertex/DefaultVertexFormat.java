// Stand-in for Minecraft's DefaultVertexFormat (host, not rebuilt).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
}
