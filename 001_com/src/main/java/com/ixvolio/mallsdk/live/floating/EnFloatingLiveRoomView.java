/*
 * Draggable floating view that shows a live stream preview with a close button. onTouchEvent
 * stores the time of each press, and isOnClickEvent counts a gesture as a click only while less
 * than 150 ms have passed since that press. updatePlayView binds the stored stream id to the
 * TextureView through the ZGManager instance and resizes the preview, so setStreamId must come
 * first.
 */
package com.ixvolio.mallsdk.live.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvolio.mallsdk.R;
import com.ixvolio.mallsdk.common.log.FloatingMagnetView;
import com.ixvolio.mallsdk.common.utils.ScreenUtil;
import com.ixvolio.mallsdk.zego.ZGManager;

public class EnFloatingLiveRoomView extends FloatingMagnetView {

    /**
     * A gesture ending under this many milliseconds after ACTION_DOWN is a click, so a 100 ms tap
     * is a click and a 200 ms press is not.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;
    private long mLastTouchDownTime;

    private TextureView preview;
    private ImageView closeBtn;

    private String streamId;

    public EnFloatingLiveRoomView(Context context) {
        super(context, null);

        inflate(context, R.layout.live_room_float_window, this);

        closeBtn = findViewById(R.id.floating_close_iv);
        preview = findViewById(R.id.preview);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still gets every event for its own handling, and returning true in all
        // cases keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchDownTime = System.currentTimeMillis();
                    break;
            }
        }
        return true;
    }

    @Override
    protected boolean isOnClickEvent() {
        return (System.currentTimeMillis() - mLastTouchDownTime) < TOUCH_TIME_THRESHOLD;
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        if (closeBtn == null) {
            return;
        }
        closeBtn.setOnClickListener(listener);
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void updatePlayView() {
        if (preview == null) {
            return;
        }

        // With no stream id there is nothing to bind, so the preview keeps its current binding and
        // size.
        if (streamId == null || streamId.isEmpty()) {
            return;
        }

        ZGManager.sharedInstance().api().updatePlayView(streamId, preview);

        // The cast throws unless the preview's layout params are FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preview.getLayoutParams();
        // The real screen width is divided by 3.6 and the height keeps a 16:9 portrait ratio, so a
        // 1080 px screen gives 300 and then 300 * 16 / 9 = 533 px; only the height is changed.
        int screenWidth = (int) (ScreenUtil.getRealScreenWidth(getContext()) / 3.6);
        int height = screenWidth * 16 / 9;
        layoutParams.height = height;

        preview.setLayoutParams(layoutParams);
    }
}
