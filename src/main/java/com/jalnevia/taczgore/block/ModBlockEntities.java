/*
 * Registers the blood decal block entity type, built from BloodDecalBlockEntity's constructor and
 * valid only on the BLOOD_DECAL block.
 */
package com.jalnevia.taczgore.block;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "taczgore");

    /**
     * The supplier resolves ModBlocks.BLOOD_DECAL only at registration time, which is after blocks
     * exist. The null passed to the builder means no data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<BloodDecalBlockEntity>> BLOOD_DECAL =
            BLOCK_ENTITY_TYPES.register("blood_decal",
                    () -> BlockEntityType.Builder.m_155273_(BloodDecalBlockEntity::new,
                            ModBlocks.BLOOD_DECAL.get()).m_58966_(null));
}
