package com.ixvara.frameviedoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Stand-in for the FrameVideoView library's view, which no registry here serves: a FrameLayout
 * holding a TextureView on which a MediaPlayer plays a looping video. The TextureView is shown once
 * the player is prepared, so the view's own background shows until then. The listener hears
 * whether the player got prepared (the callers then start it) or failed; a result that comes before
 * a listener is set is handed to the listener when it is set. The player is released when the view
 * is detached.
 */
public class FrameVideoView extends FrameLayout {

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private FrameVideoViewListener frameVideoViewListener;
    /** A result no listener has heard yet: prepared, or else the failure message. */
    private boolean pendingPrepared;
    private String pendingFailure;

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mediaPlayer != null) {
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
        });
        textureView.setVisibility(INVISIBLE);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts preparing the video at uri, looping. The second argument (the callers pass -1) is not
     * used by this stand-in.
     */
    public void setup(Uri uri, int unused) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(getContext(), uri);
            player.setLooping(true);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mediaPlayer) {
                        textureView.setVisibility(VISIBLE);
                        deliver(true, null);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer) {
                        deliver(false, "MediaPlayer error " + what + ", " + extra);
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            deliver(false, e.toString());
        }
    }

    public void setFrameVideoViewListener(FrameVideoViewListener listener) {
        frameVideoViewListener = listener;
        if (listener != null && (pendingPrepared || pendingFailure != null)) {
            deliver(pendingPrepared, pendingFailure);
        }
    }

    private void deliver(boolean prepared, String failure) {
        if (frameVideoViewListener == null) {
            pendingPrepared = prepared;
            pendingFailure = failure;
            return;
        }
        pendingPrepared = false;
        pendingFailure = null;
        if (prepared) {
            frameVideoViewListener.mediaPlayerPrepared(mediaPlayer);
        } else {
            frameVideoViewListener.mediaPlayerPrepareFailed(mediaPlayer, failure);
        }
    }

    private void release() {
        pendingPrepared = false;
        pendingFailure = null;
        textureView.setVisibility(INVISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
