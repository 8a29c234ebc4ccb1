/*
 * Floats one tinted heart per addHeart call: it builds a layered image, adds it as a child, and
 * moves it from the bottom centre to a random point on the top edge over three seconds while its
 * alpha falls from 1 to 0. Each heart has its own animator and its own random control points, so
 * calls can overlap. Each view removes itself when its animator ends, so the layout holds only
 * hearts still in flight.
 */
package com.ixvolio.mallsdk.live.view.heartview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixvolio.mallsdk.live.view.likeview.evaluator.ThreeCurveEvaluator;

import java.util.Random;

/**
 * Hearts that float up from the bottom center along a random curve and fade out.
 */
public class HeartLayout extends RelativeLayout {

    private static final long FLOAT_DURATION = 3000;

    private final Random random = new Random();

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The heart image filled with the colour where it is opaque, with the border image over it. A
     * transparent colour leaves the heart image as it is.
     */
    public void addHeart(@ColorRes int color, @DrawableRes int heartResId, @DrawableRes int heartBorderResId) {
        // mutate gives this heart its own drawable state, so tinting it does not change other
        // drawables loaded from the same resource.
        Drawable heart = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), heartResId).mutate());
        DrawableCompat.setTint(heart, ContextCompat.getColor(getContext(), color));
        DrawableCompat.setTintMode(heart, PorterDuff.Mode.SRC_ATOP);
        Drawable border = ContextCompat.getDrawable(getContext(), heartBorderResId);
        final ImageView heartView = new ImageView(getContext());
        heartView.setImageDrawable(new LayerDrawable(new Drawable[]{heart, border}));
        addView(heartView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Sizes come from the heart layer alone, so a border larger than the heart is not counted.
        int w = heart.getIntrinsicWidth();
        int h = heart.getIntrinsicHeight();
        PointF start = new PointF((getWidth() - w) / 2f, getHeight() - h);
        // x values are random in [0, width - w), keeping the left edge inside the layout; e.g.
        // width 1080 and w 60 give 0 to 1019, with the start at (1080 - 60) / 2 = 510. Math.max
        // keeps the bound at least 1, since nextInt throws on a bound of 0 or less; x is then
        // always 0.
        PointF end = new PointF(random.nextInt(Math.max(1, getWidth() - w)), 0);
        // y grows downward, so the first control point (75% of the height) lies near the start and
        // the second (25%) near the top.
        PointF control1 = new PointF(random.nextInt(Math.max(1, getWidth() - w)), getHeight() * 0.75f);
        PointF control2 = new PointF(random.nextInt(Math.max(1, getWidth() - w)), getHeight() * 0.25f);

        ValueAnimator animator = ValueAnimator.ofObject(new ThreeCurveEvaluator(control1, control2), start, end);
        animator.setDuration(FLOAT_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            PointF point = (PointF) animation.getAnimatedValue();
            heartView.setX(point.x);
            heartView.setY(point.y);
            // With the linear interpolator the fraction tracks time, so at 1500 ms the heart is at
            // alpha 0.5.
            heartView.setAlpha(1f - animation.getAnimatedFraction());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heartView);
            }
        });
        animator.start();
    }
}
