/*
 * Plays one URL with android.media.MediaPlayer and shows it through a TextureView, reporting each
 * step as a play state. start prepares a fresh player asynchronously and starts it once onPrepared
 * fires; the player's callbacks then move the state to completed or error. The surface and the
 * player are created independently, so whichever arrives second connects them. The video size and
 * view size together decide the texture transform. stopPlayback and release free the player, and
 * after stopPlayback, start opens the URL again.
 */
package com.ixvolio.mallsdk.videoplayer.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvolio.mallsdk.videoplayer.controller.BaseVideoController;
import com.ixvolio.mallsdk.videoplayer.listener.OnVideoViewStateChangeListener;
import com.ixvolio.mallsdk.videoplayer.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The replay's video view (id ijk_video_view): an android.media.MediaPlayer drawing into a TextureView, with a
 * controller laid over it. Play states go to the listeners and to the controller.
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    /** The only screen mode: where the layout puts the view. */
    public static final int PLAYER_NORMAL = 10;

    /** The whole picture inside the view. */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    /** The view filled, the overflow cut off. */
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    private final TextureView mTextureView;
    /**
     * Surface over the TextureView's texture; null until the texture is available, and null again
     * after it is destroyed.
     */
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private PlayerConfig mPlayerConfig;
    private BaseVideoController mVideoController;
    private final List<OnVideoViewStateChangeListener> mListeners = new ArrayList<>();

    private String mUrl;
    /**
     * The stored state that start, setSpeed and the getters read; only setPlayState changes it.
     */
    private int mCurrentPlayState = STATE_IDLE;
    private int mScreenScale = SCREEN_SCALE_DEFAULT;
    private float mSpeed = 1f;
    /**
     * Video size from onVideoSizeChanged; 0 until known, which holds back the transform.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        mPlayerConfig = playerConfig;
    }

    /**
     * SCREEN_SCALE_DEFAULT or SCREEN_SCALE_CENTER_CROP; other values act as the default.
     */
    public void setScreenScale(int screenScale) {
        mScreenScale = screenScale;
        applyScreenScale();
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        mListeners.add(listener);
        listener.onPlayerStateChanged(PLAYER_NORMAL);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Lays the controller over the picture (in place of any earlier one) and hands it this player.
     */
    public void setVideoController(@Nullable BaseVideoController videoController) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = videoController;
        if (videoController != null) {
            // The controller is added after the texture view, so it sits on top. Telling it the
            // current state at once keeps it in step with a player already running.
            addView(videoController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            videoController.setMediaPlayer(this);
            videoController.setPlayState(mCurrentPlayState);
        }
    }

    /**
     * Idle (or after an error): opens the URL and plays it once prepared. Prepared, paused or completed: plays on.
     */
    public void start() {
        // Preparing and playing fall to default, so a repeated start while the URL is loading or
        // playing does nothing.
        switch (mCurrentPlayState) {
            case STATE_IDLE:
            case STATE_ERROR:
                startPrepare();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_PLAYBACK_COMPLETED:
                startPlaying();
                break;
            default:
                break;
        }
    }

    /**
     * Kept, and applied while playing (API 23 and up).
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        // Outside playing, the speed waits until onPrepared, which applies it when it is not 1;
        // e.g. setSpeed(1.5f) before start gives 1.5x once the video is prepared.
        if (mCurrentPlayState == STATE_PLAYING) {
            applySpeed();
        }
    }

    /** In ms; 0 until prepared. */
    public long getDuration() {
        // The state check also keeps these calls off a player still preparing, where MediaPlayer
        // does not allow them.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    /** In ms; 0 until prepared. */
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** To pos ms; ignored until prepared. */
    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            // pos is cast to int milliseconds, the unit MediaPlayer takes.
            mMediaPlayer.seekTo((int) pos);
        }
    }

    /**
     * Ends playback and frees the media player; the state goes back to idle.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setPlayState(STATE_IDLE);
    }

    /**
     * Stops playback if still on, frees the surface and drops the listeners.
     */
    public void release() {
        // Stopping first lets listeners hear IDLE before they are dropped below.
        if (mMediaPlayer != null) {
            stopPlayback();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mListeners.clear();
    }

    private void startPrepare() {
        // A player left from an error or an earlier run is freed, so only one exists at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // If the texture is not available yet, onSurfaceTextureAvailable hands over the surface
        // later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
            // PREPARING is told only once prepareAsync has returned. A failure in setDataSource or
            // prepareAsync leads to ERROR instead, and a later start tries again.
            setPlayState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            L.e("cannot open " + mUrl + ": " + e);
            setPlayState(STATE_ERROR);
        }
    }

    private void startPlaying() {
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PlaybackParams exists from API 23; below that, the speed is kept but never applied.
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentPlayState != STATE_IDLE && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_PREPARING;
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        notifyPlayState(playState);
    }

    /** Buffering states are told but not kept: the player stays in the state it had. */
    private void notifyPlayState(int playState) {
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        // A copy, so a listener that adds or removes listeners while being told does not disturb
        // the loop. The controller hears each state before the listeners.
        for (OnVideoViewStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    /**
     * The texture is stretched to the view: scale it back to the video's shape, at the size the scale type asks.
     */
    private void applyScreenScale() {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        // If either size is unknown there is nothing to scale by, and the ratios below would
        // divide by zero.
        if (mVideoWidth == 0 || mVideoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float widthRatio = (float) viewWidth / mVideoWidth;
        float heightRatio = (float) viewHeight / mVideoHeight;
        // E.g. a 1080x1920 view and 1280x720 video give ratios 0.84 and 2.67. Default takes 0.84,
        // so the picture is 1080x608, scaled 1 across and 0.32 down about the centre. Centre crop
        // takes 2.67, so the picture is 3413x1920, scaled 3.16 across and 1 down, with the sides
        // cut off.
        float ratio = mScreenScale == SCREEN_SCALE_CENTER_CROP
                ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);
        Matrix matrix = new Matrix();
        matrix.setScale(mVideoWidth * ratio / viewWidth, mVideoHeight * ratio / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        mTextureView.setTransform(matrix);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Listeners hear PREPARED and then PLAYING straight after; playback always starts on its
        // own once prepared.
        setPlayState(STATE_PREPARED);
        startPlaying();
        // The player starts at 1x: only another speed needs telling.
        if (mSpeed != 1f) {
            applySpeed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e("player error " + what + ", " + extra);
        setPlayState(STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            notifyPlayState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            notifyPlayState(STATE_BUFFERED);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Size changes can come after playback starts; the transform is redone for each one.
        applyScreenScale();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // The player may already exist, e.g. when start was called before the texture was ready;
        // it is given the new surface here.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        // The view size is known now, so a video size the player already reported can be applied.
        applyScreenScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        applyScreenScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
