// Stand-in for Minecraft's GuiGraphics (host, not rebuilt): keeps the text drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}

    private final List<Text> drawn = new ArrayList<>();

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        // Records the string, centred by half its width, and renders nothing.
        drawn.add(new Text(text.getString(), x - font.m_92895_(text.getString()) / 2, y, color));
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawn.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }

    public List<Text> drawn() { return drawn; }
}
