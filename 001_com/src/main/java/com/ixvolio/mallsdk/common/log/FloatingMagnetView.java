/*
 * Moves a view with the finger and snaps it sideways on release. ACTION_DOWN records the offset
 * and the down time, and each ACTION_MOVE places the view at the finger plus that offset, clamped
 * to the parent. ACTION_UP then either reports a click to the listener or animates to the nearer
 * side edge. Only x is animated, so the height the drag left the view at stays.
 */
package com.ixvolio.mallsdk.common.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A draggable view that follows the finger inside its parent and, when released, snaps to the
 * nearest left or right edge. A short touch counts as a click.
 */
public class FloatingMagnetView extends FrameLayout {

    /**
     * A touch released less than 150 ms after ACTION_DOWN counts as a click rather than a drag.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;
    /**
     * Length in milliseconds of the slide to the edge.
     */
    private static final int MAGNET_DURATION = 200;

    private long mLastTouchDownTime;
    // Distance from the finger's raw position to the view's x and y, kept for the whole drag.
    private float mOffsetX;
    private float mOffsetY;

    private MagnetViewListener mMagnetViewListener;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.mMagnetViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        // getActionMasked strips the pointer index, so the cases still match when more than one
        // finger is down.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap, so the view does not slide away under the finger.
                animate().cancel();
                // E.g. view at x 100 and finger at raw x 130 give an offset of -30, so the finger
                // at 200 puts the view at 170. Raw coordinates are used because the view's own
                // coordinates move along with it.
                mOffsetX = getX() - event.getRawX();
                mOffsetY = getY() - event.getRawY();
                mLastTouchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getRawX() + mOffsetX, event.getRawY() + mOffsetY);
                break;
            case MotionEvent.ACTION_UP:
                // Only the time since the down decides, so a quick flick also counts as a click
                // and does not snap.
                if (isOnClickEvent()) {
                    if (mMagnetViewListener != null) {
                        mMagnetViewListener.onClick(this);
                    }
                } else {
                    moveToEdge();
                }
                break;
            // ACTION_CANCEL lands here, leaving the view where the drag put it.
            default:
                break;
        }
        // Returning true, ACTION_DOWN included, keeps the rest of the gesture coming to this view.
        return true;
    }

    protected boolean isOnClickEvent() {
        return (System.currentTimeMillis() - mLastTouchDownTime) < TOUCH_TIME_THRESHOLD;
    }

    /**
     * Clamped so the whole view stays inside the parent. Without a parent, nothing moves.
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // E.g. a parent 1080 wide and a view 120 wide keep x in 0..960; max with 0 keeps the range
        // valid when the view is larger than the parent.
        float maxX = Math.max(0, parent.getWidth() - getWidth());
        float maxY = Math.max(0, parent.getHeight() - getHeight());
        setX(Math.max(0, Math.min(x, maxX)));
        setY(Math.max(0, Math.min(y, maxY)));
    }

    /**
     * Slides to the left edge when the view's center is in the parent's left half, else to the
     * right edge.
     */
    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        int parentWidth = parent.getWidth();
        float centerX = getX() + getWidth() / 2f;
        // E.g. parent 1080 and view 120 at x 400: the center 460 is under 540, so the view goes to
        // 0.
        float targetX = centerX < parentWidth / 2f ? 0 : Math.max(0, parentWidth - getWidth());
        animate().x(targetX).setDuration(MAGNET_DURATION).start();
    }
}
