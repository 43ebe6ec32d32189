// Stand-in for Minecraft's AbstractWidget (host, not rebuilt): bounds and a label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }

    /**
     * Takes only the graphics; Minecraft's widgets also get the mouse position and partial tick.
     */
    public abstract void render(GuiGraphics graphics);
}
