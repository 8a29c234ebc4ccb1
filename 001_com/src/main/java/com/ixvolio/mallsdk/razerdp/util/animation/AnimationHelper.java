/*
 * Builds animations from config lists. asAnimator collects ScaleConfigs into an AnimatorSet of
 * scaleX and scaleY ObjectAnimators; asAnimation collects AlphaConfigs into an AnimationSet. Each
 * builder adds to its list until its to method is called. The caller supplies duration and, for
 * animators, the target, which AnimatorSet.setTarget passes to every child.
 */
package com.ixvolio.mallsdk.razerdp.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the popups' show and dismiss animations from configs. The results have no target and no
 * duration; BasePopupWindow plays them on the content view.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /** Starts an android.animation.Animator chain. */
    public static AnimatorBuilder asAnimator() {
        return new AnimatorBuilder();
    }

    /** Starts an android.view.animation.Animation chain. */
    public static AnimationBuilder asAnimation() {
        return new AnimationBuilder();
    }

    public static class AnimatorBuilder {
        private final List<ScaleConfig> scales = new ArrayList<>();

        public AnimatorBuilder withScale(ScaleConfig config) {
            scales.add(config);
            return this;
        }

        /** The configs played together; duration and interpolator set on the set reach them all. */
        public Animator toShow() {
            List<Animator> animators = new ArrayList<>();
            for (ScaleConfig config : scales) {
                // With a null target, the property names are looked up on whatever view setTarget
                // supplies later. One config gives two animators; e.g. CENTER gives scaleX and
                // scaleY both going from 0 to 1.
                animators.add(ObjectAnimator.ofFloat(null, "scaleX", config.from, config.to));
                animators.add(ObjectAnimator.ofFloat(null, "scaleY", config.from, config.to));
            }
            AnimatorSet set = new AnimatorSet();
            // An empty list gives a set with no children, which ends as soon as it starts.
            set.playTogether(animators);
            return set;
        }
    }

    public static class AnimationBuilder {
        private final List<AlphaConfig> alphas = new ArrayList<>();

        public AnimationBuilder withAlpha(AlphaConfig config) {
            alphas.add(config);
            return this;
        }

        /** The configs played together; the view keeps the last frame until it is removed. */
        public Animation toDismiss() {
            // true makes the set's interpolator apply to every child.
            AnimationSet set = new AnimationSet(true);
            for (AlphaConfig config : alphas) {
                set.addAnimation(new AlphaAnimation(config.from, config.to));
            }
            set.setFillAfter(true);
            return set;
        }
    }
}
