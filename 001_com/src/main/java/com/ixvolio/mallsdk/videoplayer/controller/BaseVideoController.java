/*
 * Base for controller views: IjkVideoView passes itself through setMediaPlayer when the controller
 * is attached, then reports every play state through setPlayState, starting with the current one.
 */
package com.ixvolio.mallsdk.videoplayer.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvolio.mallsdk.videoplayer.player.IjkVideoView;

/**
 * A view laid over {@link IjkVideoView} by setVideoController. It drives the player it is given and hears the
 * player's play states.
 */
public abstract class BaseVideoController extends FrameLayout {

    protected IjkVideoView mMediaPlayer;

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setMediaPlayer(IjkVideoView mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /**
     * Play state: one of IjkVideoView's STATE_* values, as the listeners hear them.
     */
    public abstract void setPlayState(int playState);
}
