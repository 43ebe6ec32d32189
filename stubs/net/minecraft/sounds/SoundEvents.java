// Stand-in for Minecraft's SoundEvents (host, not rebuilt): the one vanilla sound the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    public static final SoundEvent f_11711_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.bone_block.hit"));
}
