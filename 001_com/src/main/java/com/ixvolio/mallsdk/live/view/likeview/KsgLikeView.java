/*
 * Plays one like icon per addFavor call, picked at random from the images added so far. The icon
 * first grows and fades in at the bottom centre for 200 ms, then follows a random curve to the top
 * edge over 2.5 s while fading out. Both phases run in one sequence, and the view is removed only
 * when the whole sequence ends, 2700 ms after the call. The image list only grows, so later favors
 * draw from everything added before them.
 */
package com.ixvolio.mallsdk.live.view.likeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ixvolio.mallsdk.live.view.likeview.evaluator.ThreeCurveEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Like icons: each favor pops in at the bottom center with one of the added images, then floats
 * up along a random curve, fading out.
 */
public class KsgLikeView extends RelativeLayout implements IAnimationLayout {

    private static final long ENTER_DURATION = 200;
    private static final long FLOAT_DURATION = 2500;

    /**
     * Resource ids; duplicates are kept, so an id added twice is picked twice as often.
     */
    private final List<Integer> likeImages = new ArrayList<>();
    private final Random random = new Random();

    public KsgLikeView(Context context) {
        this(context, null);
    }

    public KsgLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addLikeImage(int imageId) {
        likeImages.add(imageId);
    }

    @Override
    public void addLikeImages(Integer... imagesId) {
        addLikeImages(Arrays.asList(imagesId));
    }

    @Override
    public void addLikeImages(List<Integer> imagesId) {
        likeImages.addAll(imagesId);
    }

    /**
     * Does nothing until an image has been added.
     */
    @Override
    public void addFavor() {
        if (likeImages.isEmpty()) {
            return;
        }
        // nextInt(size) picks an index from 0 to size - 1 evenly; e.g. three ids give each a
        // one-in-three chance.
        Drawable image = ContextCompat.getDrawable(getContext(), likeImages.get(random.nextInt(likeImages.size())));
        final ImageView likeView = new ImageView(getContext());
        likeView.setImageDrawable(image);
        addView(likeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int w = image.getIntrinsicWidth();
        int h = image.getIntrinsicHeight();
        PointF start = new PointF((getWidth() - w) / 2f, getHeight() - h);
        // x values are drawn from [0, width - w); Math.max keeps nextInt's bound positive when the
        // layout is narrower than the image or not yet laid out.
        PointF end = new PointF(random.nextInt(Math.max(1, getWidth() - w)), 0);
        PointF control1 = new PointF(random.nextInt(Math.max(1, getWidth() - w)), getHeight() * 0.7f);
        PointF control2 = new PointF(random.nextInt(Math.max(1, getWidth() - w)), getHeight() * 0.3f);
        // The path animator moves the view only once the enter phase ends, so the view is placed
        // at the start first; without this it would pop in at the layout's top-left corner.
        likeView.setX(start.x);
        likeView.setY(start.y);

        AnimatorSet enter = new AnimatorSet();
        enter.playTogether(
                ObjectAnimator.ofFloat(likeView, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(likeView, View.SCALE_Y, 0.2f, 1f),
                ObjectAnimator.ofFloat(likeView, View.ALPHA, 0.2f, 1f));
        enter.setDuration(ENTER_DURATION);

        ValueAnimator path = ValueAnimator.ofObject(new ThreeCurveEvaluator(control1, control2), start, end);
        path.setDuration(FLOAT_DURATION);
        // The fraction read below is the eased one, so the fade keeps the same slow-fast-slow pace
        // as the motion.
        path.setInterpolator(new AccelerateDecelerateInterpolator());
        path.addUpdateListener(animation -> {
            PointF point = (PointF) animation.getAnimatedValue();
            likeView.setX(point.x);
            likeView.setY(point.y);
            // This takes over alpha from the enter phase, which ended at 1, so the fade starts
            // without a jump.
            likeView.setAlpha(1f - animation.getAnimatedFraction());
        });

        AnimatorSet all = new AnimatorSet();
        all.playSequentially(enter, path);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(likeView);
            }
        });
        all.start();
    }
}
