/*
 * Holds a start and end scale factor; AnimationHelper's animator builder reads these
 * package-visible fields for both scaleX and scaleY.
 */
package com.ixvolio.mallsdk.razerdp.util.animation;

/**
 * A scale from one size to another, both axes alike, about the view's pivot (by default its
 * centre).
 */
public class ScaleConfig {

    /** Grows from nothing to full size about the centre. */
    public static final ScaleConfig CENTER = new ScaleConfig(0f, 1f);

    final float from;
    final float to;

    public ScaleConfig(float from, float to) {
        this.from = from;
        this.to = to;
    }
}
