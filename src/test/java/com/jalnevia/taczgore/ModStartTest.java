/*
 * Starts the mod through ModLoader on a temporary game folder that already holds a common config,
 * then checks the registries and the config file the start leaves behind. It then edits the file,
 * reloads the spec and posts common setup again, to show that a hand-set gib slide speed is kept.
 */
package com.jalnevia.taczgore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.ModEntityTypes;
import com.jalnevia.taczgore.sound.ModSounds;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    /**
     * A fresh folder for each run, so no config from an earlier run is read.
     */
    @TempDir
    Path gameDir;

    @Test
    void startRegistersEverythingAndMovesOldGibDefaults() throws Exception {
        Path file = gameDir.resolve("config/taczgore-common.toml");
        Files.createDirectories(file.getParent());
        // Written before load so that start reads it: 0.5, 0.5 and 0.4 must come back as 0.78125,
        // 1.7 and 0.15, and 999 must be reset to 16.
        Files.writeString(file, "[gore.gibs]\nsizeMultiplier = 0.5\nvelocityMultiplier = 0.5\nslideSpeedMultiplier = 0.4\nmaxPerHit = 999\n");

        ModLoader loader = ModLoader.load(TaczVoxelGore.class, gameDir);

        assertEquals(new ResourceLocation("taczgore", "bounce"), ModSounds.BOUNCE.get().m_11660_());
        assertTrue(ForgeRegistries.ENTITY_TYPES.getEntries().containsKey(new ResourceLocation("taczgore", "blood_pool")));
        assertTrue(ForgeRegistries.BLOCKS.getEntries().containsKey(new ResourceLocation("taczgore", "blood_decal")));
        assertTrue(ForgeRegistries.ITEMS.getEntries().containsKey(new ResourceLocation("taczgore", "blood_decal")));
        assertTrue(ForgeRegistries.BLOCK_ENTITY_TYPES.getEntries().containsKey(new ResourceLocation("taczgore", "blood_decal")));
        // Exactly nine sound events must exist after start, so registering another sound changes
        // this count.
        assertEquals(9, ForgeRegistries.SOUND_EVENTS.getEntries().size());
        assertEquals(ModEntityTypes.GIB_CHUNK.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("taczgore", "gib_chunk")));

        String saved = Files.readString(file);
        assertTrue(saved.contains("sizeMultiplier = 0.78125"), saved);
        assertTrue(saved.contains("velocityMultiplier = 1.7"), saved);
        assertTrue(saved.contains("slideSpeedMultiplier = 0.15"), saved);
        assertTrue(saved.contains("maxPerHit = 16"), "out-of-range value reset: " + saved);
        // lifeTicks is absent from the written file, so start must add it with 600.
        assertTrue(saved.contains("lifeTicks = 600"), "missing value written: " + saved);

        // A custom slide speed survives the next start's setup.
        Files.writeString(file, saved.replace("slideSpeedMultiplier = 0.15", "slideSpeedMultiplier = 0.012"));
        GoreSettings.SPEC.load(file);
        // runEnqueuedWork runs what the setup handlers queued; without it, their config changes
        // would not happen before the checks.
        loader.modBus().post(new FMLCommonSetupEvent()).runEnqueuedWork();
        assertEquals(0.012, GoreSettings.GIB_SLIDE_SPEED.get());
        assertTrue(Files.readString(file).contains("slideSpeedMultiplier = 0.012"));
    }
}
