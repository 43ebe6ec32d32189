// Stand-in for Minecraft's InputConstants (host, not rebuilt).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
