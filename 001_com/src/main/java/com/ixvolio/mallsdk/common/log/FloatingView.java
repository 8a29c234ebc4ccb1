/*
 * Manages one draggable debug bubble and its log panel across activities. add builds the bubble,
 * attach moves it into an activity's content frame or a given container, and detach and remove
 * take it out. mContainer is the shared record of where it lives, and add and attach each use it
 * to meet the other, so they work in either order: a container attached before add gets the bubble
 * when it is built. The panel is only added to the bubble's current parent and is hidden whenever
 * the bubble moves.
 */
package com.ixvolio.mallsdk.common.log;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.ixvolio.mallsdk.common.MallContext;

/**
 * Process-wide singleton holding at most one debug bubble, which moves between activity content
 * roots. Clicking the bubble shows or hides the log panel in the same container.
 */
public class FloatingView implements IFloatingView {

    private volatile static FloatingView mInstance;

    private EnFloatingView mEnFloatingView;

    private LogView mLogView;

    /**
     * The container the bubble was last attached to or is waiting for; remove leaves it set, so a
     * later add puts a new bubble there.
     */
    private ViewGroup mContainer;

    /**
     * Double-checked locking on a volatile field, so only one instance is ever created and
     * published.
     */
    public static FloatingView get() {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    /**
     * Posted to the main looper, so it may be called from any thread. When no view exists, it does
     * nothing.
     */
    @Override
    public FloatingView remove() {
        // The call returns at once, before the views are gone.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mEnFloatingView == null) {
                return;
            }

            // Both views are removed only from the remembered container. If they were already
            // detached, only the references are dropped.
            if (mContainer != null) {
                if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                    mContainer.removeView(mEnFloatingView);
                }
                if (mLogView != null) {
                    mContainer.removeView(mLogView);
                }
            }

            // Dropping both lets the next add build a fresh bubble and the next toggle a fresh
            // panel.
            mEnFloatingView = null;
            mLogView = null;
        });

        return this;
    }

    /**
     * Creates the bubble once; later calls keep the existing one. Does nothing before
     * MallContext is initialised.
     */
    @Override
    public FloatingView add() {
        // Two add calls at once still build only one bubble, since the check and the creation
        // share this lock.
        synchronized (this) {
            Context context = MallContext.INSTANCE.getContext();
            if (mEnFloatingView != null || context == null) {
                return this;
            }

            // The application context keeps the view from holding any single activity while it
            // moves between them.
            mEnFloatingView = new EnFloatingView(context.getApplicationContext());
            // These params put the bubble bottom-right until it is dragged.
            mEnFloatingView.setLayoutParams(getParams(context));

            // Added here only if a container is already remembered. Otherwise a later attach
            // inserts it.
            if (mContainer != null) {
                mContainer.addView(mEnFloatingView);
            }
        }
        return this;
    }

    /**
     * Clicking the bubble toggles the log panel.
     */
    @Override
    public FloatingView attach(Activity activity) {
        // A null activity or a failed lookup passes null, which clears mContainer.
        attach(getActivityRoot(activity));

        // The listener is set only when the bubble already exists, so add must come before
        // attach(Activity) for a click to open the panel.
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(new MagnetViewListener() {
                @Override
                public void onRemove(FloatingMagnetView magnetView) {

                }

                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    toggleLogView();
                }
            });
        }

        return this;
    }

    @Override
    public FloatingView attach(ViewGroup container) {
        // Without a view, the container is still remembered, so a later add inserts into it.
        if (container == null || mEnFloatingView == null) {
            // A null container here forgets the old one.
            mContainer = container;
            return this;
        }

        // Already in this container, so nothing is re-added.
        if (mEnFloatingView.getParent() == container) {
            return this;
        }

        // A view can have only one parent, so it must leave the old container before being added.
        // The log panel is hidden rather than moved.
        if (mEnFloatingView.getParent() != null) {
            ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
        }
        // The panel, if shown, is removed from whatever parent it has.
        hideLogView();

        mContainer = container;
        container.addView(mEnFloatingView);

        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        detach(getActivityRoot(activity));
        return this;
    }

    /**
     * Removes the bubble only while it is attached to a window, and the log panel if it is in this
     * container. mContainer is cleared only when it is this same container.
     */
    @Override
    public FloatingView detach(ViewGroup container) {
        // The attached check skips a bubble that is already off-screen.
        if (mEnFloatingView != null && container != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
            container.removeView(mEnFloatingView);
        }
        if (mLogView != null && container != null) {
            container.removeView(mLogView);
        }
        // Detaching a different container keeps the remembered one, e.g. a newer activity's frame
        // after an older one detaches.
        if (mContainer == container) {
            mContainer = null;
        }
        return this;
    }

    /**
     * Applies only to the current bubble; one built later by add gets getParams again.
     */
    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public EnFloatingView getView() {
        return mEnFloatingView;
    }

    @Override
    public LogView getLogView() {
        return mLogView;
    }

    /**
     * Shows the panel at the top of the bubble's container, a third of the screen high, or removes
     * it when it is already shown.
     */
    private void toggleLogView() {
        if (mLogView != null && mLogView.getParent() != null) {
            hideLogView();
            return;
        }
        // The panel goes into the bubble's parent, so nothing opens while the bubble is not
        // placed.
        if (mEnFloatingView == null || !(mEnFloatingView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) mEnFloatingView.getParent();

        if (mLogView == null) {
            // Built once with the bubble's application context and reused on every later open.
            mLogView = new LogView(mEnFloatingView.getContext());
        }
        // Reloads the lines each time the panel opens.
        mLogView.refresh();

        // E.g. a display 2400 px high gives an 800 px panel.
        int height = container.getResources().getDisplayMetrics().heightPixels / 3;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.TOP;
        container.addView(mLogView, lp);

        // Keeps the bubble above the panel, so it can still be clicked to close it.
        mEnFloatingView.bringToFront();
    }

    private void hideLogView() {
        if (mLogView != null && mLogView.getParent() != null) {
            ((ViewGroup) mLogView.getParent()).removeView(mLogView);
        }
    }

    /**
     * Anchored bottom-right. The side and top margins are raw pixels, while the bottom margin is
     * 60 dp.
     */
    private FrameLayout.LayoutParams getParams(Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.BOTTOM;

        // E.g. at density 3, 60 dp is 180 px.
        float yPos = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        lp.setMargins(15, 15, 30, (int) yPos);
        return lp;
    }

    /**
     * Returns the activity's content frame, or null when the activity is null or the lookup
     * throws.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            // findViewById returns the content view, cast to FrameLayout through its generic
            // return type.
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
