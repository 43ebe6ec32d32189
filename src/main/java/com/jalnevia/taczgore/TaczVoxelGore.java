/*
 * Mod entry point that wires everything up while the mod is being constructed. It registers the
 * common config spec and a config-screen factory, then attaches the deferred registers for sounds,
 * entity types, blocks, items and block entity types to the mod event bus. On the Forge bus it
 * adds a resource-reload hook that clears cached skin data in GoreSkinPainter and then RandomSkin.
 * On the mod bus it adds a common-setup handler that queues network registration and a migration
 * of stored gib settings.
 */
package com.jalnevia.taczgore;

import com.jalnevia.taczgore.block.ModBlockEntities;
import com.jalnevia.taczgore.block.ModBlocks;
import com.jalnevia.taczgore.client.GoreKeybinds;
import com.jalnevia.taczgore.client.GoreSkinPainter;
import com.jalnevia.taczgore.client.RandomSkin;
import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.ModEntityTypes;
import com.jalnevia.taczgore.net.GoreWire;
import com.jalnevia.taczgore.sound.ModSounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.util.Unit;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Entry point.
 */
@Mod(TaczVoxelGore.MOD_ID)
public class TaczVoxelGore {
    public static final String MOD_ID = "taczgore";

    public TaczVoxelGore() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GoreSettings.SPEC);

        // Config button on the Mods screen.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) ->
                        new GoreKeybinds.GoreConfigScreen(parent)));

        // Each deferred register only creates its entries if it is attached to the mod bus here,
        // during construction, before the registry events fire.
        ModSounds.SOUND_EVENTS.register(modBus);
        ModEntityTypes.ENTITY_TYPES.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);

        // Drop cached skin data whenever resources are reloaded.
        MinecraftForge.EVENT_BUS.addListener(TaczVoxelGore::onAddReloadListeners);

        modBus.addListener(this::commonSetup);
    }

    private static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The listener has no background work: it hands an already completed future to the
        // barrier, and the two invalidations run in order once the barrier releases.
        event.addListener((barrier, rm, prep, recon, bgExec, gameExec) ->
                barrier.m_6769_(CompletableFuture.completedFuture(Unit.INSTANCE))
                        .thenRun(GoreSkinPainter::invalidate)
                        .thenRun(RandomSkin::invalidate));
    }

    /**
     * Both jobs go through enqueueWork, so they run after the parallel setup phase rather than on
     * a loader worker thread.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Server → client network channel + packets.
        event.enqueueWork(GoreWire::register);
        // Move configs still holding old gib scale/speed defaults to the current ones.
        event.enqueueWork(() -> {
            boolean changed = false;
            // Matching uses a 0.01 tolerance, so a stored 0.5 (or 0.495) becomes 0.78125, while a
            // user value such as 0.6 is left alone.
            if (Math.abs(GoreSettings.GIB_SIZE_MULT.get() - 0.5) < 0.01) {
                GoreSettings.GIB_SIZE_MULT.set(0.78125);
                changed = true;
            }
            if (Math.abs(GoreSettings.GIB_VELOCITY_MULT.get() - 0.5) < 0.01) {
                GoreSettings.GIB_VELOCITY_MULT.set(1.7);
                changed = true;
            }
            if (Math.abs(GoreSettings.GIB_SLIDE_SPEED.get() - 0.4) < 0.01) {
                GoreSettings.GIB_SLIDE_SPEED.set(0.0433125);
                changed = true;
            }
            // The spec is written back only when at least one value was rewritten.
            if (changed) GoreSettings.SPEC.save();
            // Reset any old "slow" slide-speed default to the new default.
            double slide = GoreSettings.GIB_SLIDE_SPEED.get();
            // This runs after the first migration, and 0.0433125 is in the list, so a stored 0.4
            // becomes 0.0433125 and then 0.15. The tolerance here is 0.0005, and the loop stops at
            // the first match, so it saves at most once.
            double[] slowValues = { 0.011, 0.0165, 0.02475, 0.0433125, 0.05, 0.1, 0.16, 0.26, 0.4 };
            for (double sv : slowValues) {
                if (Math.abs(slide - sv) < 0.0005) {
                    GoreSettings.GIB_SLIDE_SPEED.set(0.15);
                    GoreSettings.SPEC.save();
                    break;
                }
            }
        });
    }
}
