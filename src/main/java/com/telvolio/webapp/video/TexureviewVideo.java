/*
 * Plays one video into this TextureView through a MediaPlayer and passes the player's events on to
 * a VideoListener. While the video plays, it also reports the seconds left once a second. The
 * player is built in openVideo, which is reached either from the task setUrl posts or from
 * onSurfaceTextureAvailable; whichever runs second only attaches the surface or returns. Preparing
 * is asynchronous and playback waits for start, while stop, completion, errors and detaching all
 * cancel the tick.
 */
package com.telvolio.webapp.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;

/**
 * 用TextureView + MediaPlayer播放本地视频,每秒回报剩余秒数
 */
public class TexureviewVideo extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private String url;
    private VideoListener listener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Remaining milliseconds are rounded up to whole seconds: duration 15000 and
                // position 13200 give (1800 + 999) / 1000 = 2, and only the very end gives 0.
                int left = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() + 999) / 1000;
                if (listener != null) {
                    listener.onProgress(left);
                }
                // The runnable reposts itself only while playing, so the chain ends by itself once
                // playback pauses or stops.
                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    public TexureviewVideo(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TexureviewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * @param url 本地视频文件路径
     */
    public void setUrl(String url) {
        this.url = url;
        // Prepared once the caller has also set the listener; the picture joins when the surface is ready.
        post(new Runnable() {
            @Override
            public void run() {
                openVideo();
            }
        });
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    private void openVideo() {
        // A second call finds the player already built and returns, so there is only ever one
        // player; with a null url it waits for setUrl.
        if (mediaPlayer != null || url == null) {
            return;
        }
        // Values starting with http (https included) go straight to the player; any other value
        // must name an existing file, or initError is reported and no player is made.
        if (!url.startsWith("http") && !new File(url).exists()) {
            initError();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setDataSource(url);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // This returns at once; onPrepared or onError arrives later through this view's
            // listener methods.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // Releasing first leaves mediaPlayer null, so a later setUrl can try again.
            release();
            initError();
        }
    }

    private void initError() {
        if (listener != null) {
            listener.initError();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Removing before posting keeps a single tick chain, since calling start twice would
            // otherwise report twice a second.
            progressHandler.removeCallbacks(progressTick);
            progressHandler.post(progressTick);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        progressHandler.removeCallbacks(progressTick);
    }

    public void stop() {
        progressHandler.removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        release();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback does not begin here; the listener or another caller has to call start.
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        progressHandler.removeCallbacks(progressTick);
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progressHandler.removeCallbacks(progressTick);
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        // false: the player then reports completion, so the splash moves on.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        } else {
            // With no player yet, this tries to build one now that a surface exists; openVideo
            // does nothing while no url has been set.
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The surface is detached from the player before it is released, so the player never
            // renders into a released surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        progressHandler.removeCallbacks(progressTick);
        // Leaving the window ends playback for good: the player is released, and a new setUrl is
        // needed to play again.
        release();
        super.onDetachedFromWindow();
    }
}
