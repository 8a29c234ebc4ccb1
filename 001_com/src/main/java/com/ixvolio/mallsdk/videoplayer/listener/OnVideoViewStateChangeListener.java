package com.ixvolio.mallsdk.videoplayer.listener;

/**
 * What {@link com.ixvolio.mallsdk.videoplayer.player.IjkVideoView} tells its listeners.
 */
public interface OnVideoViewStateChangeListener {

    /**
     * Screen mode. The view has one, IjkVideoView.PLAYER_NORMAL, told once when the listener is added.
     */
    void onPlayerStateChanged(int playerState);

    /**
     * Play state: one of IjkVideoView's STATE_* values.
     */
    void onPlayStateChanged(int playState);
}
