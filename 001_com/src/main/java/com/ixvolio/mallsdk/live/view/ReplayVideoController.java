/*
 * Replay player controls that keep a SeekBar and two time labels in step with the
 * BaseVideoController's media player. setPlayState starts or stops a self-reposting one-second
 * task that refreshes the bar and reports the position to the listener. The dragging flag, set by
 * the bar's own callbacks, keeps those refreshes off the bar and the played time while the user
 * holds it. Releasing the bar seeks the player and tells the listener the target, both in
 * milliseconds.
 */
package com.ixvolio.mallsdk.live.view;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvolio.mallsdk.R;
import com.ixvolio.mallsdk.videoplayer.controller.BaseVideoController;
import com.ixvolio.mallsdk.videoplayer.player.IjkVideoView;

import java.util.Locale;

/**
 * The replay's controller: a seek bar between the played and the total time. While playing, the bar and the times
 * are refreshed each second and the listener hears the position; letting go of the bar seeks there.
 */
public class ReplayVideoController extends BaseVideoController implements SeekBar.OnSeekBarChangeListener {

    public interface OnReplayVideoProgressListener {
        /** Each second while playing: the position in ms. */
        void onCurrentDuration(long currentDuration);

        /** The bar was let go at targetPos ms, and the player sent there. */
        void onStopTrackingTouch(long targetPos);
    }

    private static final long REFRESH_INTERVAL = 1000;

    private final SeekBar seekBar;
    private final TextView currTimeTv;
    private final TextView totalTimeTv;
    private OnReplayVideoProgressListener progressListener;
    // While the bar is held, the ticks leave it and the played time to the finger.
    private boolean dragging;

    /**
     * Re-posts itself every REFRESH_INTERVAL through the view's queue, so it runs on the main
     * thread until setPlayState removes it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            long position = refreshProgress();
            if (progressListener != null) {
                progressListener.onCurrentDuration(position);
            }
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public ReplayVideoController(Context context) {
        super(context);
        inflate(context, R.layout.layout_replay_video_controller, this);
        seekBar = findViewById(R.id.replay_seek_bar);
        currTimeTv = findViewById(R.id.replay_curr_time_tv);
        totalTimeTv = findViewById(R.id.replay_total_time_tv);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnReplayVideoProgressListener(OnReplayVideoProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setPlayState(int playState) {
        switch (playState) {
            case IjkVideoView.STATE_PLAYING:
                // Any pending run is removed before posting, so repeated PLAYING states never
                // start a second chain; the first refresh is immediate.
                removeCallbacks(progressTask);
                post(progressTask);
                break;
            case IjkVideoView.STATE_PLAYBACK_COMPLETED:
                // Stopped, then refreshed once so the bar shows the final position; the listener
                // is not told.
                removeCallbacks(progressTask);
                refreshProgress();
                break;
            case IjkVideoView.STATE_IDLE:
            case IjkVideoView.STATE_PAUSED:
            case IjkVideoView.STATE_ERROR:
                // Paused, idle and error only stop the ticks; the bar keeps its last position.
                removeCallbacks(progressTask);
                break;
            default:
                break;
        }
    }

    /** Returns the position shown, in ms. */
    private long refreshProgress() {
        long position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        if (!dragging) {
            // Max and progress are milliseconds, so progress reads back as a position; an int
            // holds up to about 596 hours.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            currTimeTv.setText(stringForTime(position));
        }
        // The total is refreshed even while dragging, since it doesn't compete with the finger.
        totalTimeTv.setText(stringForTime(duration));
        return position;
    }

    /** m:ss as 00:00, with hours in front from one hour on. */
    private static String stringForTime(long timeMs) {
        // 3,725,000 ms is 3725 s, shown as 1:02:05, and 125,000 ms shows as 02:05; integer
        // division drops the leftover milliseconds.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the finger's moves update the label here; refreshProgress's own setProgress calls
        // arrive with fromUser false and set the label themselves.
        if (fromUser) {
            currTimeTv.setText(stringForTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before the seek, so the next tick moves the bar again from the new place.
        dragging = false;
        // Progress is already in milliseconds because the max was set to the duration.
        long targetPos = seekBar.getProgress();
        mMediaPlayer.seekTo(targetPos);
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(targetPos);
        }
    }
}
