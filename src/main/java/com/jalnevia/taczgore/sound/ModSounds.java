/*
 * Declares the mod's sound events through a deferred register under the taczgore namespace; each
 * constant is a handle that resolves only once SOUND_EVENTS has been registered with the mod event
 * bus.
 */
package com.jalnevia.taczgore.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    /**
     * Must stay declared above the sound constants: static initialisers run top to bottom, and
     * register would otherwise see a null register.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "taczgore");

    public static final RegistryObject<SoundEvent> FLESH_IMPACT = register("flesh_impact");
    public static final RegistryObject<SoundEvent> FLESH_IMPACT_2 = register("flesh_impact_2");
    public static final RegistryObject<SoundEvent> BODY_RIPS = register("body_rips");
    public static final RegistryObject<SoundEvent> SQUELCH = register("squelch");
    public static final RegistryObject<SoundEvent> SLIME_SPLAT = register("slime_splat");
    public static final RegistryObject<SoundEvent> LOUD_SPLAT = register("loud_splat");
    public static final RegistryObject<SoundEvent> BULLET_IMPACT = register("bullet_impact");
    public static final RegistryObject<SoundEvent> BLOOD_SPLATTER = register("blood_splatter");
    public static final RegistryObject<SoundEvent> BOUNCE = register("bounce");

    private ModSounds() {
    }

    /**
     * The registry name and the resource path share the same string, so "squelch" becomes
     * taczgore:squelch; the supplier defers creating the event until registration.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("taczgore", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
