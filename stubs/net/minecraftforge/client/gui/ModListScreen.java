// Stand-in for Forge's Mods screen (host, not rebuilt): its Config button opens the screen that the
// mod's registered ConfigScreenFactory makes, with this screen as parent.
package net.minecraftforge.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

public class ModListScreen extends Screen {
    private final ModLoadingContext mod;

    public ModListScreen(ModLoadingContext mod) {
        super(Component.m_237113_("Mods"));
        this.mod = mod;
    }

    @Override
    protected void m_7856_() {
        ConfigScreenHandler.ConfigScreenFactory factory = mod.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        m_142416_(Button.m_253074_(Component.m_237113_("Config"), b -> Minecraft.m_91087_().m_91152_(
                factory.screenFunction().apply(Minecraft.m_91087_(), this))).m_252987_(f_96543_ / 2 - 50, f_96544_ - 28, 100, 20).m_253136_());
    }
}
