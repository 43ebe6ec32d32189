/*
 * Binds a key (default G) that, when pressed while no screen is showing, opens a five-page
 * settings screen for the gore options held in GoreSettings. The key is registered on the mod
 * event bus, while the nested Handler listens for key input on the Forge event bus. The screen
 * rebuilds its widgets from the current page index each time its init runs, so the page arrows
 * change the index and then trigger a rebuild. Toggle rows flip boolean values and save at once;
 * edit rows parse typed numbers into config values, and Save, Done or Escape write the spec to
 * disk.
 */
package com.jalnevia.taczgore.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.effects.ImpactDirector;
import com.jalnevia.taczgore.entity.GibChunkEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class GoreKeybinds {

    /**
     * One instance is shared: registerKeys hands it to the game and Handler polls this same object
     * for presses.
     */
    public static final KeyMapping CONFIG_KEY = new KeyMapping(
        "key.taczgore.config",
        InputConstants.Type.KEYSYM,
        71, // G
        "key.categories.taczgore"
    );

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(CONFIG_KEY);
    }

    @Mod.EventBusSubscriber(Dist.CLIENT)
    public static class Handler {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // The screen opens only when mc.f_91080_ is null, so pressing the key while another
            // screen is showing does nothing; the new screen gets a null parent, which closing
            // later restores.
            if (CONFIG_KEY.m_90859_()) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91080_ == null) {
                    mc.m_91152_(new GoreConfigScreen(null));
                }
            }
        }
    }
    public static class GoreConfigScreen extends Screen {
        private final Screen parent;
        /**
         * Index 0 to 4 of the visible page; it survives rebuilds because only the widgets are
         * recreated, not this screen object.
         */
        private int page = 0;
        /**
         * Edit boxes built for the current page; cleared at the top of init so a rebuild does not
         * keep boxes from the previous page.
         */
        private final List<EditBox> edits = new ArrayList<>();
        private static final int ROWS_PER_PAGE = 6;

        public GoreConfigScreen(Screen parent) {
            super(Component.m_237113_("TaczGore Config"));
            this.parent = parent;
        }

        @Override
        protected void m_7856_() {
            edits.clear();
            // Rows are spaced rowH apart starting at topY, so row 5 lands at y 40 + 5*22 = 150;
            // pages 0 and 4 use all six rows, pages 2 and 3 use rows 0 to 4, and page 1 puts a
            // button in row 5.
            int centerX = this.f_96543_ / 2;
            int topY = 40;
            int rowH = 22;

            // PAGE 0 - Master toggles
            if (page == 0) {
                addRowToggle(centerX, topY + 0*rowH, "Master", GoreSettings.MASTER);
                addRowToggle(centerX, topY + 1*rowH, "Hurt Players", GoreSettings.HURT_PLAYERS);
                addRowToggle(centerX, topY + 2*rowH, "Headshot Bonus", GoreSettings.HEADSHOT_BONUS);
                addRowToggle(centerX, topY + 3*rowH, "Hit Sounds", GoreSettings.HIT_SOUNDS);
                addRowToggle(centerX, topY + 4*rowH, "Gibs Enabled (shader fix)", GoreSettings.GIB_ENABLED);
                addRowToggle(centerX, topY + 5*rowH, "Gib Spin", GoreSettings.GIB_SPIN);
            }
            else if (page == 1) {
                addRowToggle(centerX, topY + 0*rowH, "Bounce Sounds", GoreSettings.GIB_BOUNCE_SOUNDS);
                addRowToggle(centerX, topY + 1*rowH, "Slide Trails", GoreSettings.GIB_SLIDE_TRAILS);
                addRowToggle(centerX, topY + 2*rowH, "Splats Enabled", GoreSettings.SPLAT_DECALS);
                addRowToggle(centerX, topY + 3*rowH, "Footprints", GoreSettings.FOOTPRINTS_ENABLED);
                addRowToggle(centerX, topY + 4*rowH, "Blood Particles", GoreSettings.BLOOD_PARTICLES_ENABLED);
                // This button only writes the current spec to disk; it changes no value by itself.
                this.m_142416_(Button.m_253074_(Component.m_237113_("Reset Footprint Cooldown"), b -> {
                    GoreSettings.SPEC.save();
                }).m_252987_(centerX - 100, topY + 5*rowH, 200, 20).m_253136_());
            }
            else if (page == 2) {
                // Integer settings round the parsed double, so typing 12.6 for Max/Hit stores 13;
                // double settings keep the value as parsed.
                addEditRow(centerX, topY + 0*rowH, "Damage/Gib", String.valueOf(GoreSettings.DAMAGE_PER_GIB.get()), v -> GoreSettings.DAMAGE_PER_GIB.set(v));
                addEditRow(centerX, topY + 1*rowH, "Max/Hit", String.valueOf(GoreSettings.GIB_MAX_PER_HIT.get()), v -> GoreSettings.GIB_MAX_PER_HIT.set((int) Math.round(v)));
                addEditRow(centerX, topY + 2*rowH, "Velocity", String.valueOf(GoreSettings.GIB_VELOCITY_MULT.get()), v -> GoreSettings.GIB_VELOCITY_MULT.set(v));
                addEditRow(centerX, topY + 3*rowH, "Size Mult", String.valueOf(GoreSettings.GIB_SIZE_MULT.get()), v -> GoreSettings.GIB_SIZE_MULT.set(v));
                addEditRow(centerX, topY + 4*rowH, "Slide Speed", String.valueOf(GoreSettings.GIB_SLIDE_SPEED.get()), v -> GoreSettings.GIB_SLIDE_SPEED.set(v));
            }
            else if (page == 3) {
                addEditRow(centerX, topY + 0*rowH, "Gravity", String.valueOf(GoreSettings.GIB_GRAVITY_MULT.get()), v -> GoreSettings.GIB_GRAVITY_MULT.set(v));
                addEditRow(centerX, topY + 1*rowH, "Gib Lifetime", String.valueOf(GoreSettings.GIB_LIFETIME_TICKS.get()), v -> GoreSettings.GIB_LIFETIME_TICKS.set((int) Math.round(v)));
                addEditRow(centerX, topY + 2*rowH, "Footprint CD", String.valueOf(GoreSettings.FOOTPRINT_COOLDOWN.get()), v -> GoreSettings.FOOTPRINT_COOLDOWN.set((int) Math.round(v)));
                addEditRow(centerX, topY + 3*rowH, "Pool Chance %", String.valueOf(GoreSettings.POOL_CHANCE_PERCENT.get()), v -> GoreSettings.POOL_CHANCE_PERCENT.set((int) Math.round(v)));
                addEditRow(centerX, topY + 4*rowH, "Particle Mult", String.valueOf(GoreSettings.PARTICLE_COUNT_MULT.get()), v -> GoreSettings.PARTICLE_COUNT_MULT.set(v));
            }
            else if (page == 4) {
                addEditRow(centerX, topY + 0*rowH, "Spread", String.valueOf(GoreSettings.GIB_SPREAD_MULT.get()), v -> GoreSettings.GIB_SPREAD_MULT.set(v));
                addEditRow(centerX, topY + 1*rowH, "Max Gibs OnScreen", String.valueOf(GoreSettings.GIB_MAX_ON_SCREEN.get()), v -> GoreSettings.GIB_MAX_ON_SCREEN.set((int) Math.round(v)));
                addEditRow(centerX, topY + 2*rowH, "Global/Tick", String.valueOf(GoreSettings.GIB_GLOBAL_PER_TICK.get()), v -> GoreSettings.GIB_GLOBAL_PER_TICK.set((int) Math.round(v)));
                addEditRow(centerX, topY + 3*rowH, "Splat Life", String.valueOf(GoreSettings.SPLAT_LIFE_TICKS.get()), v -> GoreSettings.SPLAT_LIFE_TICKS.set((int) Math.round(v)));
                addEditRow(centerX, topY + 4*rowH, "Splat Max", String.valueOf(GoreSettings.SPLAT_MAX_ON_SCREEN.get()), v -> GoreSettings.SPLAT_MAX_ON_SCREEN.set((int) Math.round(v)));
                addEditRow(centerX, topY + 5*rowH, "Splats/Tick", String.valueOf(GoreSettings.SPLAT_MAX_PER_TICK.get()), v -> GoreSettings.SPLAT_MAX_PER_TICK.set((int) Math.round(v)));
            }

            // Navigation
            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { page = (page - 1 + 5) % 5; this.m_232761_(); })
                .m_252987_(centerX - 110, this.f_96544_ - 28, 20, 20).m_253136_());
            // Both arrows wrap over the five pages: from page 4 the right arrow gives (4+1)%5 = 0,
            // and from page 0 the left arrow adds 5 first so (0-1+5)%5 = 4 instead of a negative
            // index; each then calls m_232761_ to rebuild the widgets for the new page.
            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { page = (page + 1) % 5; this.m_232761_(); })
                .m_252987_(centerX + 90, this.f_96544_ - 28, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> saveAll())
                .m_252987_(centerX - 50, this.f_96544_ - 28, 40, 20).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> this.m_7379_())
                .m_252987_(centerX + 20, this.f_96544_ - 28, 40, 20).m_253136_());
        }

private void addRowToggle(int centerX, int y, String label, ForgeConfigSpec.BooleanValue cfg) {
    // The caption is built from cfg.get() at creation and rebuilt after each click, so it always
    // shows the value after the flip; every click also saves the spec immediately.
    this.m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + (cfg.get() ? "ON" : "OFF")), b -> {
        cfg.set(!cfg.get());
        GoreSettings.SPEC.save();
        b.m_93666_(Component.m_237113_(label + ": " + (cfg.get() ? "ON" : "OFF")));
        
        // Turning gibs off discards every existing gib and resets the per-tick gib throttle
        if (label.contains("Gibs") && !cfg.get() && Minecraft.m_91087_().f_91073_ != null) {
            // The box spans 30,000,000 blocks each way horizontally and y -64 to 320, so the query
            // catches every gib in the client level inside those bounds; only the label "Gibs
            // Enabled (shader fix)" contains "Gibs", so this purge runs just for that toggle and
            // only when it was switched off.
            for (GibChunkEntity e : Minecraft.m_91087_().f_91073_.m_45976_(GibChunkEntity.class, new AABB(-30_000_000, -64, -30_000_000, 30_000_000, 320, 30_000_000))) {
                e.m_146870_();
            }
            // This second pass covers the ServerLevel instances when that object is present, and
            // runs on the server's own thread. The null check lets the purge still run on the
            // first pass alone when it is absent.
            MinecraftServer server = Minecraft.m_91087_().m_91092_();
            // Each level returned by m_129785_ is scanned with the same box as the client pass, so
            // gibs in every loaded dimension are discarded.
            if (server != null) server.execute(() -> {
                for (ServerLevel sl : server.m_129785_()) {
                    for (GibChunkEntity e : sl.m_45976_(GibChunkEntity.class, new AABB(-30_000_000, -64, -30_000_000, 30_000_000, 320, 30_000_000))) {
                        e.m_146870_();
                    }
                }
            });
            // A null receiver means both fields are static; any failure, such as a renamed field,
            // is swallowed, so the toggle and purge still complete without the throttle reset.
            try {
                Field f = ImpactDirector.class.getDeclaredField("gibsThisTick");
                f.setAccessible(true); f.setInt(null, 0);
                Field f2 = ImpactDirector.class.getDeclaredField("lastGibTick");
                f2.setAccessible(true); f2.setLong(null, -1L);
            } catch (Exception ignored) {}
        }
    }).m_252987_(centerX - 100, y, 200, 20).m_253136_());
}
        private void addEditRow(int centerX, int y, String label, String initial, Consumer<Double> saver) {
            // The box sits right of centre at centerX+10, leaving the left side for the label text
            // that render draws at centerX-100.
            EditBox box = new EditBox(this.f_96547_, centerX + 10, y, 90, 18, Component.m_237113_(label));
            box.m_94144_(initial);
            box.m_257771_(Component.m_237113_(label));
            // Text that fails to parse, including an empty box, is ignored and leaves the setting
            // unchanged, and a set call that throws is swallowed the same way. Nothing is written
            // to disk here; the value reaches disk only through saveAll.
            box.m_94151_(v -> {
                try {
                    double d = Double.parseDouble(v.trim());
                    saver.accept(d);
                } catch (Exception ignored) {}
            });
            this.m_142416_(box);
            this.edits.add(box);
        }

        /**
         * Shared by the Save button and by closing, so values typed into edit boxes are persisted
         * when the screen is left by Done or Escape.
         */
        private void saveAll() {
            GoreSettings.SPEC.save();
        }

        @Override
        public void m_7379_() {
            // Saves before switching back to parent; when opened by the key, parent is null, so
            // the game returns to having no screen.
            saveAll();
            Minecraft.m_91087_().m_91152_(parent);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            // Draw order matters: background first, then the title at y 12 and the page hint at y
            // 24, then super draws the widgets, then the edit-page labels on top.
            this.m_280273_(g);
            g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
            g.m_280653_(this.f_96547_, Component.m_237113_("Page " + (page + 1) + "/5 - type values, auto-saves"), this.f_96543_ / 2, 24, 0xAAAAAA);
            super.m_88315_(g, mx, my, pt);

            // Labels for edit pages
            if (page == 2) {
                // Labels are drawn apart from the boxes at y 48 + i*22, which is the row y (40 +
                // i*22) plus 8, so their order must match the addEditRow calls for the same page
                // in init.
                String[] labels = {"Damage/Gib", "Max/Hit", "Velocity", "Size Mult", "Slide Speed"};
                for (int i = 0; i < labels.length; i++) {
                    g.m_280488_(this.f_96547_, labels[i], this.f_96543_ / 2 - 100, 48 + i*22, 0xAAAAAA);
                }
            } else if (page == 3) {
                String[] labels = {"Gravity (0.25-4)", "Gib Lifetime", "Footprint CD", "Pool Chance %", "Particle Mult"};
                for (int i = 0; i < labels.length; i++) {
                    g.m_280488_(this.f_96547_, labels[i], this.f_96543_ / 2 - 100, 48 + i*22, 0xAAAAAA);
                }
            } else if (page == 4) {
                String[] labels = {"Spread (0.1-4)", "Max Gibs OnScreen", "Global/Tick", "Splat Life", "Splat Max", "Splats/Tick"};
                for (int i = 0; i < labels.length; i++) {
                    g.m_280488_(this.f_96547_, labels[i], this.f_96543_ / 2 - 100, 48 + i*22, 0xAAAAAA);
                }
            }
        }

        @Override
        public boolean m_7043_() {
            return false;
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // 256 is the GLFW Escape key code; handling it here sends Escape through m_7379_ so
            // values are saved, and returning true stops the default handling from also running.
            if (keyCode == 256) {
                this.m_7379_();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
    }
}
