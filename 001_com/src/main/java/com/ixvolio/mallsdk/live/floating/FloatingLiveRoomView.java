/*
 * Process-wide singleton that owns at most one floating live preview and moves it between
 * containers such as activity content roots. add registers on the EventBus and builds the view
 * once, placing it in the container if one is already known. attach moves the view into a
 * container and starts playback, and the Activity form also makes taps open LivePlayActivity.
 * detach takes the view out and forgets that container. remove runs on the main thread, drops and
 * clears the view and unregisters; the close button and a LivePlayFinishEvent both lead to remove.
 */
package com.ixvolio.mallsdk.live.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.ixvolio.mallsdk.common.MallContext;
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent;
import com.ixvolio.mallsdk.common.log.FloatingMagnetView;
import com.ixvolio.mallsdk.common.log.MagnetViewListener;
import com.ixvolio.mallsdk.live.LivePlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatingLiveRoomView implements IFloatingLiveRoomView {

    /**
     * Volatile so the double-checked creation in get hands other threads a fully built instance.
     */
    private volatile static FloatingLiveRoomView mInstance;

    /**
     * The single floating view: null before add and again after remove.
     */
    private EnFloatingLiveRoomView mEnFloatingLiveRoomView;

    /**
     * Last container given to attach; a newly built view is placed here, and detach clears it only
     * for that same container.
     */
    private ViewGroup mContainer;

    public static FloatingLiveRoomView get() {
        if (mInstance == null) {
            synchronized (FloatingLiveRoomView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingLiveRoomView();
                }
            }
        }
        return mInstance;
    }

    public FloatingLiveRoomView remove() {
        // Posted to the main looper because EventBus delivers a plain Subscribe on the posting
        // thread, and views must be changed on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mEnFloatingLiveRoomView == null) {
                return;
            }

            // A view that detach has already taken out is skipped here, but its reference is still
            // cleared below.
            if (ViewCompat.isAttachedToWindow(mEnFloatingLiveRoomView) && mContainer != null) {
                mContainer.removeView(mEnFloatingLiveRoomView);
            }

            // Clearing the view lets the next add build a fresh one, and unregistering stops
            // finish events from reaching this instance.
            mEnFloatingLiveRoomView = null;
            unregisterEventBus();
        });

        return this;
    }

    private void ensureMiniPlayer(Context context, String streamId) {
        // Locking on the singleton stops two concurrent add calls from building two views; a later
        // add with another stream id keeps the first view and its id.
        synchronized (this) {
            if (mEnFloatingLiveRoomView != null) {
                return;
            }

            // The application context keeps the view from holding whichever activity called add.
            mEnFloatingLiveRoomView = new EnFloatingLiveRoomView(context.getApplicationContext());

            mEnFloatingLiveRoomView.setLayoutParams(getParams(context));

            // Closing goes through remove, so it also unregisters from the EventBus.
            mEnFloatingLiveRoomView.setCloseClickListener(v -> {
                remove();
            });

            mEnFloatingLiveRoomView.setStreamId(streamId);

            addViewToWindow(mEnFloatingLiveRoomView);
        }
    }

    public FloatingLiveRoomView add(String streamId) {
        // The isRegistered check makes repeated add calls register only once.
        registerEventBus();
        ensureMiniPlayer(MallContext.INSTANCE.getContext(), streamId);
        return this;
    }

    public FloatingLiveRoomView attach(final Activity activity) {
        // The content root is null when the activity or its window can't be reached, and
        // attach(ViewGroup) then only records null.
        attach(getActivityRoot(activity));

        if (mEnFloatingLiveRoomView != null) {
            // The tap handler is set only once the view exists; if attach came before add,
            // addViewToWindow calls back into this method to set it.
            mEnFloatingLiveRoomView.setMagnetViewListener(new MagnetViewListener() {
                @Override
                public void onRemove(FloatingMagnetView magnetView) {

                }

                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    Intent intent = new Intent(activity, LivePlayActivity.class);
                    // CLEAR_TOP brings an existing LivePlayActivity in the task back to the top by
                    // clearing the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }

        return this;
    }

    public FloatingLiveRoomView attach(ViewGroup container) {
        // With no view yet, the container is only remembered so that add can place the view in it
        // later; a null container clears that memory.
        if (container == null || mEnFloatingLiveRoomView == null) {
            mContainer = container;
            return this;
        }

        // Already in this container: nothing is moved and playback is not bound again.
        if (mEnFloatingLiveRoomView.getParent() == container) {
            return this;
        }

        // A view can have only one parent, and addView throws for a view that still has one, so it
        // is first pulled out of its old container.
        if (mEnFloatingLiveRoomView != null && mEnFloatingLiveRoomView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) mEnFloatingLiveRoomView.getParent();
            viewGroup.removeView(mEnFloatingLiveRoomView);
        }

        mContainer = container;

        container.addView(mEnFloatingLiveRoomView);

        // 用于updatePlayView 调用播放
        mEnFloatingLiveRoomView.updatePlayView();

        return this;
    }

    public FloatingLiveRoomView detach(Activity activity) {
        detach(getActivityRoot(activity));
        return this;
    }

    public FloatingLiveRoomView detach(final ViewGroup container) {
        if (mEnFloatingLiveRoomView != null && container != null && ViewCompat.isAttachedToWindow(mEnFloatingLiveRoomView)) {
            container.removeView(mEnFloatingLiveRoomView);
        }
        // Only the container being detached is forgotten, so detaching an older activity after a
        // newer attach keeps the newer container.
        if (mContainer == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public EnFloatingLiveRoomView getView() {
        return mEnFloatingLiveRoomView;
    }

    public FloatingLiveRoomView layoutParams(ViewGroup.LayoutParams params) {
        if (mEnFloatingLiveRoomView != null) {
            mEnFloatingLiveRoomView.setLayoutParams(params);
        }
        return this;
    }

    private void addViewToWindow(EnFloatingLiveRoomView miniPlayerView) {
        // Without a container the view stays off screen until a later attach(ViewGroup) adds it.
        if (mContainer == null) {
            return;
        }
        mContainer.addView(miniPlayerView);
        // Shown and made clickable as an attach does, since a later attach here returns early.
        miniPlayerView.updatePlayView();
        Context context = mContainer.getContext();
        // When the container is an activity content root, attach(Activity) sets the tap handler
        // that opens the live activity.
        if (context instanceof Activity && getActivityRoot((Activity) context) == mContainer) {
            attach((Activity) context);
        }
    }

    private FrameLayout.LayoutParams getParams(Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored bottom-right; the side and top margins are raw pixels, while the bottom margin
        // is 60 dp converted, which is 180 px at 3x density.
        lp.gravity = Gravity.END | Gravity.BOTTOM;

        float yPos = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        lp.setMargins(15, 15, 30, (int) yPos);
        return lp;
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }

        // Any failure reaching the content view gives null, which both attach and detach treat as
        // having no container.
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A finished live playback takes the floating preview away.
     */
    @Subscribe
    public void onLivePlayFinishEvent(LivePlayFinishEvent event) {
        remove();
    }
}
