/*
 * Holds the deferred registers for the mod's blocks and items and registers the blood decal block
 * together with its block item; TaczVoxelGore attaches both registers to the mod bus.
 */
package com.jalnevia.taczgore.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "taczgore");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "taczgore");

    public static final RegistryObject<Block> BLOOD_DECAL =
            BLOCKS.register("blood_decal", BloodDecalBlock::new);

    /**
     * BLOOD_DECAL.get() sits inside the supplier, so it runs only when items are registered, after
     * the block itself exists.
     */
    public static final RegistryObject<Item> BLOOD_DECAL_ITEM =
            ITEMS.register("blood_decal", () -> new BlockItem(BLOOD_DECAL.get(), new Item.Properties()));

    /**
     * Only static registry fields; no instances are made.
     */
    private ModBlocks() {
    }
}
