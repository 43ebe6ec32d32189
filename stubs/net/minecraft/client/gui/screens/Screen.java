// Stand-in for Minecraft's Screen (host, not rebuilt): widgets, size, title; Escape closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    protected final Component f_96539_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** Sets the size and builds the widgets, as the host does when a screen opens. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_232761_() {
        widgets.clear();
        m_7856_();
    }

    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.render(graphics);
    }

    /**
     * Draws no background here, unlike Minecraft's Screen.
     */
    public void m_280273_(GuiGraphics graphics) {}

    public boolean m_7043_() { return true; }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Closes on Escape without consulting m_7043_, which Minecraft's Screen checks first.
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    public Component m_96636_() { return f_96539_; }
}
