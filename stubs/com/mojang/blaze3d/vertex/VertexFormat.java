// Stand-in for Minecraft's VertexFormat (host, not rebuilt): a named value.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode { QUADS, TRIANGLES }
}
