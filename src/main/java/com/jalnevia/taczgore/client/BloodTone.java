/*
 * Maps a living entity's type to one of seven fixed blood colour constants by identity comparison
 * against lists of EntityType values, and returns RED for any type not listed. Each constant holds
 * two RGB triples, and in every constant the second triple is lower than the first in each
 * channel.
 */
package com.jalnevia.taczgore.client;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * RGB blood tones selected from living entity type families.
 */
public record BloodTone(int r, int g, int b, int dr, int dg, int db) {

    /** Standard red blood. */
    public static final BloodTone RED    = new BloodTone(158, 16,  12,  96,   7,   6);
    /**
     * Same layout as RED. In of, GREEN, PURPLE and ORANGE each match four types, GREY ten, CYAN
     * three and BLUE one.
     */
    public static final BloodTone GREEN  = new BloodTone(96,  160, 26,  46,  80,  10);
    public static final BloodTone PURPLE = new BloodTone(148, 20,  214, 82,  8,  120);
    public static final BloodTone GREY   = new BloodTone(142, 142, 142, 74,  74,  74);
    public static final BloodTone BLUE   = new BloodTone(58,  122, 226, 20,  54,  132);
    public static final BloodTone ORANGE = new BloodTone(214, 96,  16,  128, 44,  6);
    public static final BloodTone CYAN = new BloodTone(60, 160, 190, 24, 74, 96);

    public static BloodTone of(LivingEntity entity) {
        // A null entity throws here, before any comparison.
        EntityType<?> type = entity.m_6095_();
        // The type lists don't overlap, so the order of these checks doesn't change the result. A
        // type can be added to any one list without affecting the others.
        if (type == EntityType.f_20558_ || type == EntityType.f_20479_
                || type == EntityType.f_20554_ || type == EntityType.f_20526_) {
            return GREEN;
        }
        if (type == EntityType.f_20566_ || type == EntityType.f_20567_
                || type == EntityType.f_20521_ || type == EntityType.f_20565_) {
            return PURPLE;
        }
        if (type == EntityType.f_20524_ || type == EntityType.f_20481_ || type == EntityType.f_20497_
                || type == EntityType.f_20525_ || type == EntityType.f_20496_
                || type == EntityType.f_20460_ || type == EntityType.f_20528_
                || type == EntityType.f_20523_ || type == EntityType.f_20453_
                || type == EntityType.f_20509_) {
            return GREY;
        }
        if (type == EntityType.f_217015_) return BLUE;
        if (type == EntityType.f_20551_ || type == EntityType.f_20468_
                || type == EntityType.f_20482_ || type == EntityType.f_20550_) {
            return ORANGE;
        }
        if (type == EntityType.f_20562_ || type == EntityType.f_20455_
                || type == EntityType.f_20563_) {
            return CYAN;
        }
        // Covers every living type not named above.
        return RED;
    }
}
