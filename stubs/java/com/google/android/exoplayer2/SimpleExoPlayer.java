// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served by any registry): a small player over
// Android's MediaPlayer that plays one prepared file, reports state, errors and speed changes to
// its listeners, and draws on a TextureView.
package com.google.android.exoplayer2;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer's SimpleExoPlayer, this never calls onTimelineChanged, onTracksChanged,
 * onLoadingChanged or onPositionDiscontinuity, and prepare accepts only sources built by
 * ExtractorMediaSource.Factory; any other MediaSource throws a ClassCastException.
 */
public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);
    private Surface surface;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        stop();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                applyParameters();
                if (playWhenReady) {
                    mp.start();
                }
                stateChanged(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stateChanged(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        try {
            player.setDataSource(source.context, source.uri);
            player.setSurface(surface);
            player.prepareAsync();
            stateChanged(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // ExoPlayer keeps reporting ENDED after playback ends, but here every call once prepared
        // reports STATE_READY, even after the end and even when the value did not change.
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            stateChanged(STATE_READY);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
        applyParameters();
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(parameters);
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public void seekTo(long positionMs) {
        // Ignored before preparation, where ExoPlayer keeps the position for later;
        // onSeekProcessed fires at once rather than after the seek is handled.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        }
    }

    /** Duration in ms, or ExoPlayer's TIME_UNSET while nothing is prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : Long.MIN_VALUE + 1;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Releases the MediaPlayer and, unlike ExoPlayer's stop, tells no listener of a change to
     * STATE_IDLE.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public void release() {
        stop();
        listeners.clear();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** Draws the video on the view's surface, from when that surface exists. */
    public void setVideoTextureView(TextureView view) {
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    private void setSurface(Surface newSurface) {
        surface = newSurface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
    }

    private void applyParameters() {
        if (prepared) {
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed).setPitch(parameters.pitch));
            if (!playing) {
                mediaPlayer.pause();
            }
        }
    }

    private void stateChanged(int state) {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Reports a failure of the MediaPlayer as a playback error caused by it. */
    private void fail(Exception cause) {
        stop();
        ExoPlaybackException error = new ExoPlaybackException(new IOException(cause));
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        stateChanged(STATE_IDLE);
    }
}
