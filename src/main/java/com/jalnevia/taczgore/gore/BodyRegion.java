package com.jalnevia.taczgore.gore;

/**
 * Coarse area of the body a wound is attributed to.
 */
public enum BodyRegion {
    /**
     * Declaration order fixes the ordinal GoreWire sends as one byte, so reordering changes what
     * clients decode.
     */
    HEAD(0.88, 0.35),
    TORSO(0.55, 0.45),
    LIMB(0.28, 0.30);

    /** Fraction of the entity's height this region sits at. */
    public final double heightFraction;
    public final double spread;

    BodyRegion(double heightFraction, double spread) {
        this.heightFraction = heightFraction;
        this.spread = spread;
    }
}
