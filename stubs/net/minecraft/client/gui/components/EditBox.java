// Stand-in for Minecraft's EditBox (host, not rebuilt): typing sets the value and calls the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) {
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public String m_94155_() { return value; }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** The player replaces the text by typing {@code text}. */
    public void type(String text) { m_94144_(text); }

    @Override
    public void render(GuiGraphics graphics) {
        graphics.m_280488_(font, value.isEmpty() && hint != null ? hint.getString() : value, m_252754_() + 4, m_252907_() + 5, 0xE0E0E0);
    }
}
