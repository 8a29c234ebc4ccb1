/*
 * Shows a popup by adding one reusable full-window layer to the activity's content view, and
 * removing it again. On first use, showPopupWindow builds the content view through
 * onCreateContentView and onViewCreated. It then places the view by gravity and starts the
 * subclass's show animator. dismiss plays the subclass's dismiss animation and posts the layer's
 * removal for when that animation ends, after which onDismiss runs. The layer's own touch and key
 * handling calls dismiss according to the outside flags, and a dismissed popup can be shown again
 * with the same content view.
 */
package com.ixvolio.mallsdk.razerdp.basepopup;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A popup drawn as a full-window layer on top of the activity's content (android.R.id.content).
 * The layer dims what lies beneath and holds the content view at the popup gravity. A tap outside
 * the content view dismisses the popup if outSideDismiss is set; otherwise it reaches the views
 * beneath only if outSideTouchable is set. Back dismisses it when an outside tap would, and is
 * swallowed otherwise.
 */
public abstract class BasePopupWindow {

    private static final int DIM_COLOR = 0x8F000000;

    private final Context mContext;
    private final PopupLayer mLayer;
    private View mContentView;
    private Animator mShowAnimator;
    private int mPopupGravity = Gravity.CENTER;
    private boolean mOutSideTouchable;
    private boolean mOutSideDismiss = true;
    /**
     * Set from dismiss until the layer is removed, so a second dismiss during the animation
     * neither restarts it nor posts another removal.
     */
    private boolean mDismissing;

    /**
     * One instance, so removeLayer can take back a pending post of it.
     */
    private final Runnable mRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            removeLayer();
        }
    };

    public BasePopupWindow(Context context) {
        mContext = context;
        mLayer = new PopupLayer(context);
    }

    /**
     * The popup's view, normally {@code createPopupById(R.layout.…)}. Built on the first show, so a
     * popup that is never shown builds and registers nothing.
     */
    public abstract View onCreateContentView();

    /**
     * Inflates the layout with the layer as parent, so its root keeps the sizes and margins it
     * declares.
     */
    public View createPopupById(int layoutId) {
        // attachToRoot is false: the layout's root comes back unattached, and showPopupWindow adds
        // it to the layer.
        return LayoutInflater.from(mContext).inflate(layoutId, mLayer, false);
    }

    /** Called once, right after onCreateContentView. */
    public void onViewCreated(View contentView) {
    }

    /** Played on the content view when it is shown; null shows it at once. */
    protected Animator onCreateShowAnimator() {
        return null;
    }

    /** Played on the content view before the layer goes; null removes it at once. */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Called when the layer has been removed. */
    public void onDismiss() {
    }

    public Context getContext() {
        return mContext;
    }

    public View getContentView() {
        return mContentView;
    }

    public int getPopupGravity() {
        return mPopupGravity;
    }

    public void setPopupGravity(int popupGravity) {
        mPopupGravity = popupGravity;
    }

    public boolean isOutSideTouchable() {
        return mOutSideTouchable;
    }

    public void setOutSideTouchable(boolean outSideTouchable) {
        mOutSideTouchable = outSideTouchable;
    }

    public boolean isOutSideDismiss() {
        return mOutSideDismiss;
    }

    public void setOutSideDismiss(boolean outSideDismiss) {
        mOutSideDismiss = outSideDismiss;
    }

    /**
     * Adds the layer to the activity's content. Does nothing if the popup is already showing or
     * its context leads to no activity.
     */
    public void showPopupWindow() {
        if (mLayer.getParent() != null) {
            return;
        }
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        // The content view stays inside the layer when the layer leaves the activity, so later
        // shows reuse it with whatever state it had.
        if (mContentView == null) {
            mContentView = onCreateContentView();
            // Gravity needs FrameLayout params below, so a view with none gets wrap-content ones.
            if (mContentView.getLayoutParams() == null) {
                mContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mLayer.addView(mContentView);
            onViewCreated(mContentView);
        }
        ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).gravity = mPopupGravity;
        mDismissing = false;
        // A dismiss animation filled after its end would leave the view at its last frame, e.g.
        // fully clear; clearing it lets the popup show again at full opacity.
        mContentView.clearAnimation();
        root.addView(mLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Focus brings the Back key to the layer.
        mLayer.requestFocus();
        mShowAnimator = onCreateShowAnimator();
        if (mShowAnimator != null) {
            mShowAnimator.setTarget(mContentView);
            mShowAnimator.start();
        }
    }

    /**
     * Plays the dismiss animation, then removes the layer and calls onDismiss. Calls while not
     * showing or already dismissing do nothing.
     */
    public void dismiss() {
        if (mLayer.getParent() == null || mDismissing) {
            return;
        }
        mDismissing = true;
        if (mShowAnimator != null) {
            // A show animator still running is stopped where it is, so it no longer changes the
            // view during the dismiss.
            mShowAnimator.cancel();
            mShowAnimator = null;
        }
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            removeLayer();
            return;
        }
        // E.g. an AlphaConfig.OUT set given 300 ms and no offset: the layer goes 300 ms later, and
        // fill-after holds the content view clear in the meantime.
        mContentView.startAnimation(animation);
        // Timed by a post rather than the animation's end, which only comes with drawing. An
        // AnimationSet hands its duration to the children only when it starts, so ask the set.
        mLayer.postDelayed(mRemoveRunnable, animation.getStartOffset() + animation.getDuration());
    }

    private void removeLayer() {
        // Taking back the pending post first means the layer is removed once per dismiss,
        // whichever path gets here.
        mLayer.removeCallbacks(mRemoveRunnable);
        if (mLayer.getParent() == null) {
            return;
        }
        mContentView.clearAnimation();
        ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        // mDismissing is cleared before onDismiss, so onDismiss can show the popup again.
        mDismissing = false;
        onDismiss();
    }

    private static Activity findActivity(Context context) {
        // Walks the wrapper chain. An Activity is itself a ContextWrapper, so it is checked inside
        // the loop. An application context ends at a base that is not a wrapper and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The full-window layer: dims, places the content view, takes outside taps and Back. */
    private class PopupLayer extends FrameLayout {

        PopupLayer(Context context) {
            super(context);
            setBackgroundColor(DIM_COLOR);
            // Focusable in touch mode too, so requestFocus in showPopupWindow succeeds even after
            // touches.
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Taps on the content view that no child took stay with the popup.
            if (mContentView != null && isInside(mContentView, event)) {
                return true;
            }
            // Only the down decides; once it is taken, the rest of the gesture comes here and is
            // swallowed by the final return.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mOutSideDismiss) {
                    dismiss();
                    return true;
                }
                // Declining the down hands the gesture to the views beneath.
                return !mOutSideTouchable;
            }
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Both the down and the up of Back return true, so the activity never handles Back
                // while the popup shows; acting only on an uncancelled up dismisses once per
                // press.
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && mOutSideDismiss) {
                    dismiss();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        private boolean isInside(View view, MotionEvent event) {
            // Event coordinates are in the layer, as are the content view's layout bounds.
            // Translation or scale from an animation is not counted, so a popup scaled from 0
            // takes taps over its full laid-out box.
            float x = event.getX();
            float y = event.getY();
            return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
        }
    }
}
