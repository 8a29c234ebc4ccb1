/*
 * Runs a two-stage scale on the button's own ViewPropertyAnimator: it grows to 1.15 over 150 ms,
 * waits 500 ms, then shrinks back over 150 ms. The animating flag blocks overlapping runs and is
 * exposed so click handlers can drop taps. It is cleared only in the final end action, just before
 * the callback.
 */
package com.ixvolio.mallsdk.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The follow button. After a follow it shows "已关注" with a short pop, then restores its label
 * and runs the callback (callers hide it there).
 */
public class FollowAnimationButton extends AppCompatTextView {

    private static final long POP_DURATION = 150;
    private static final long HOLD_DURATION = 500;

    private boolean animating;

    public FollowAnimationButton(Context context) {
        this(context, null);
    }

    public FollowAnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Ignored while an animation runs; the callback runs once, when it ends.
     */
    public void startFollowAnimation(final Runnable callback) {
        if (animating) {
            return;
        }
        animating = true;
        // The label is captured before the swap so it can be put back at the end.
        final CharSequence label = getText();
        setText("已关注");
        animate().scaleX(1.15f).scaleY(1.15f).setDuration(POP_DURATION).withEndAction(() ->
                animate().scaleX(1f).scaleY(1f).setDuration(POP_DURATION).setStartDelay(HOLD_DURATION)
                        .withEndAction(() -> {
                            // The view's animator keeps its start delay for later animations, so
                            // the 500 ms hold is reset here to keep it from delaying them.
                            animate().setStartDelay(0);
                            setText(label);
                            animating = false;
                            if (callback != null) {
                                callback.run();
                            }
                        }));
    }
}
