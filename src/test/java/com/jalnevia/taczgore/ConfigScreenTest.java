/*
 * Drives the gore config screen through the test client: it opens from a key press or from the
 * Mods list, buttons are pressed by label, fields are typed into by label, and the page header is
 * read from a render. Every helper acts on the screen currently held in MC.f_91080_, so a screen
 * must be set before they are called. A toggle reaches the saved config file at once, while a
 * typed value changes only the live setting until Done. Each test puts back the settings it
 * changed, because the mod is loaded once and every test shares it.
 */
package com.jalnevia.taczgore;

import static com.jalnevia.taczgore.GoreWorld.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.client.GoreKeybinds;
import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.GibChunkEntity;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    /**
     * One client object shared by every test; the helpers read its current screen from f_91080_.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Posts key 71 two ways, as a KeyMapping click and as a Forge InputEvent.Key, so that both
     * paths a real press takes are exercised.
     */
    private static void pressG() {
        KeyMapping.click(71);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(71));
    }

    /**
     * Matches the whole message text, so the label must include the current ON/OFF suffix; on no
     * match it fails and lists every widget's message so that a changed label is easy to find.
     */
    private static void press(String label) {
        for (AbstractWidget w : MC.f_91080_.widgets())
            if (w instanceof Button b && b.m_6035_().getString().equals(label)) {
                b.m_5691_();
                return;
            }
        throw new AssertionError("no button " + label + " in " + MC.f_91080_.widgets().stream().map(AbstractWidget::m_6035_).toList());
    }

    /**
     * orElseThrow fails the test when the current page has no such field, so the page holding the
     * field must be shown first.
     */
    private static EditBox box(String label) {
        return (EditBox) MC.f_91080_.widgets().stream().filter(w -> w instanceof EditBox && w.m_6035_().getString().equals(label))
                .findFirst().orElseThrow();
    }

    /**
     * Renders the current screen into a fresh GuiGraphics and takes the second drawn text, which
     * the tests expect to begin with "Page n/5"; an extra text drawn earlier would shift that
     * index.
     */
    private static String pageText() {
        GuiGraphics g = new GuiGraphics();
        MC.f_91080_.m_88315_(g, 0, 0, 0);
        return g.drawn().get(1).text();
    }

    /**
     * Reads the file backing GoreSettings.SPEC, so assertions see what was written to disk rather
     * than the value held in memory.
     */
    private static String saved() throws Exception { return Files.readString(GoreSettings.SPEC.getFile()); }

    @Test
    void keyGOpensTheScreenWhoseTogglesAndFieldsAreSavedByDone() throws Exception {
        // start() loads the mod only on its first call and returns the same loader after that.
        GoreWorld.start();
        // Clears any open screen so that the first key press opens the config screen.
        MC.m_91152_(null);
        pressG();
        assertInstanceOf(GoreKeybinds.GoreConfigScreen.class, MC.f_91080_);
        Screen opened = MC.f_91080_;
        pressG();
        assertSame(opened, MC.f_91080_, "not opened again over an open screen");

        // Pressing flips hitSounds from ON, and the file must read false before any Done.
        press("Hit Sounds: ON");
        assertTrue(saved().contains("hitSounds = false"), "a toggle saves at once");
        // Two forward turns from page 1 reach page 3, where the Damage/Gib field is.
        press(">");
        press(">");
        // The typed 6 is live at once as 6.0, while the file still holds 4.0; only Done writes it.
        box("Damage/Gib").type("6");
        assertEquals(6.0, GoreSettings.DAMAGE_PER_GIB.get());
        assertTrue(saved().contains("damagePerGib = 4.0"));
        // Done saves and returns to the parent the screen was given; when opened by key over no
        // screen, that parent is null.
        press("Done");
        assertTrue(saved().contains("damagePerGib = 6.0"));
        assertNull(MC.f_91080_, "back to the parent: none");

        // start() returns the loader already made, and the Mods screen is built from its context.
        ModListScreen mods = new ModListScreen(GoreWorld.start().context());
        MC.m_91152_(mods);
        press("Config");
        assertInstanceOf(GoreKeybinds.GoreConfigScreen.class, MC.f_91080_);
        // Sends key 256 with no modifiers; the screen must go back to the Mods screen it came
        // from.
        MC.f_91080_.m_7933_(256, 0, 0);
        assertSame(mods, MC.f_91080_, "Escape returns to the Mods screen");
        // Restores the values seen before this test, so later tests start from hitSounds true and
        // damagePerGib 4.0.
        GoreSettings.HIT_SOUNDS.set(true);
        GoreSettings.DAMAGE_PER_GIB.set(4.0);
    }

    @Test
    void pagesWrapBothWaysAndUnparseableTextIsIgnored() {
        GoreWorld.start();
        // Opened directly with a null parent, without the key.
        MC.m_91152_(new GoreKeybinds.GoreConfigScreen(null));
        assertTrue(pageText().startsWith("Page 1/5"));
        // Back from page 1 wraps to page 5, and forward from page 5 wraps to page 1.
        press("<");
        assertTrue(pageText().startsWith("Page 5/5"));
        press(">");
        assertTrue(pageText().startsWith("Page 1/5"));

        // Three forward turns from page 1 reach page 4, which holds the gravity, particle and pool
        // fields.
        press(">");
        press(">");
        press(">");
        box("Gravity").type("2.5");
        // "abc" does not parse, so the particle multiplier stays 1.0; 12.6 in the integer pool
        // field becomes 13, rounded rather than cut down to 12.
        box("Particle Mult").type("abc");
        box("Pool Chance %").type("12.6");
        assertEquals(2.5, GoreSettings.GIB_GRAVITY_MULT.get());
        assertEquals(1.0, GoreSettings.PARTICLE_COUNT_MULT.get());
        assertEquals(13, GoreSettings.POOL_CHANCE_PERCENT.get());
        GoreSettings.GIB_GRAVITY_MULT.set(1.0);
        GoreSettings.POOL_CHANCE_PERCENT.set(45);
        MC.m_91152_(null);
    }

    @Test
    void turningGibsOffRemovesEveryGibAndResetsTheTickCounter() {
        // A server level with a floor of radius 8 and a linked client level; the client is put on
        // MC and the server is wrapped in an IntegratedServer, so the screen can reach both sides.
        ServerLevel server = GoreWorld.connected(8);
        ClientLevel client = server.client();
        MC.f_91073_ = client;
        IntegratedServer integrated = new IntegratedServer(List.of(server));
        MC.setServer(integrated);
        Mob zombie = GoreWorld.mob(server, EntityType.f_20501_, 0.5, 1, 0.5);
        // At 200 health the zombie survives 40 damage, and 40 damage asks for 20 gibs (10
        // doubled), which the per-tick cap cuts to 12 on each side.
        zombie.m_21153_(200);
        GoreWorld.shoot(zombie, 40, false);
        assertEquals(12, all(server, GibChunkEntity.class).size());
        assertEquals(12, all(client, GibChunkEntity.class).size());

        MC.m_91152_(new GoreKeybinds.GoreConfigScreen(null));
        // Turning gibs off empties the client at once but only queues the removal of the server's
        // gibs.
        press("Gibs Enabled (shader fix): ON");
        assertTrue(all(client, GibChunkEntity.class).isEmpty());
        assertEquals(12, all(server, GibChunkEntity.class).size(), "the server's gibs wait for the server thread");
        // Running the server's queued tasks is what removes the server gibs.
        integrated.runTasks();
        assertTrue(all(server, GibChunkEntity.class).isEmpty());
        assertFalse(GoreSettings.GIB_ENABLED.get());

        // No tick passes before this shot, so a full 12 shows that the per-tick counter was reset
        // when gibs were turned off.
        press("Gibs Enabled (shader fix): OFF");
        GoreWorld.shoot(zombie, 40, false);
        assertEquals(12, all(server, GibChunkEntity.class).size(), "the same tick allows a full 12 again");
        MC.m_91152_(null);
    }
}
