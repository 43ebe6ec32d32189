/*
 * Registers the three gore entity types in one DeferredRegister under the "taczgore" namespace,
 * each built with MobCategory.MISC and the same value 3 passed to m_20717_. The RegistryObject
 * fields resolve only after ENTITY_TYPES has registered its entries.
 */
package com.jalnevia.taczgore.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "taczgore");

    /**
     * GibChunkEntity's full constructor calls GIB_CHUNK.get(), so creating gibs through it relies
     * on this entry being registered; the GibChunkEntity::new factory binds to its two-argument
     * constructor.
     */
    public static final RegistryObject<EntityType<GibChunkEntity>> GIB_CHUNK = ENTITY_TYPES.register("gib_chunk",
            () -> EntityType.Builder.<GibChunkEntity>m_20704_(GibChunkEntity::new, MobCategory.MISC)
                    .m_20699_(0.16F, 0.16F)
                    .m_20702_(32)
                    .m_20717_(3)
                    .m_20712_("gib_chunk"));

    public static final RegistryObject<EntityType<BloodSplatEntity>> BLOOD_SPLAT = ENTITY_TYPES.register("blood_splat",
            () -> EntityType.Builder.<BloodSplatEntity>m_20704_(BloodSplatEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.02F)
                    .m_20702_(24)
                    .m_20717_(3)
                    .m_20712_("blood_splat"));

    public static final RegistryObject<EntityType<BloodPoolEntity>> BLOOD_POOL = ENTITY_TYPES.register("blood_pool",
            () -> EntityType.Builder.<BloodPoolEntity>m_20704_(BloodPoolEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 0.02F)
                    .m_20702_(24)
                    .m_20717_(3)
                    .m_20712_("blood_pool"));

    private ModEntityTypes() {}
}
