/*
 * Holds a start and end alpha, from 0 clear to 1 opaque, which AnimationHelper's dismiss builder
 * reads directly.
 */
package com.ixvolio.mallsdk.razerdp.util.animation;

/**
 * A fade from one alpha to another.
 */
public class AlphaConfig {

    /** Fades from opaque to clear. */
    public static final AlphaConfig OUT = new AlphaConfig(1f, 0f);

    final float from;
    final float to;

    public AlphaConfig(float from, float to) {
        this.from = from;
        this.to = to;
    }
}
