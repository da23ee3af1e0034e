// Stand-in for ExoPlayer 2's PlayerControlView (not served by any registry): a controller layer
// without buttons of its own that shows and hides, tells a listener, and acts on media keys
// (play/pause, fast-forward and rewind by the set steps).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private int fastForwardMs = 15000;
    private int rewindMs = 5000;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setFastForwardIncrementMs(int ms) {
        fastForwardMs = ms;
    }

    public void setRewindIncrementMs(int ms) {
        rewindMs = ms;
    }

    public void show() {
        setShown(VISIBLE);
    }

    public void hide() {
        setShown(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void setShown(int visibility) {
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                player.setPlayWhenReady(!player.getPlayWhenReady());
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.setPlayWhenReady(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.setPlayWhenReady(false);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                player.seekTo(Math.min(player.getCurrentPosition() + fastForwardMs, player.getDuration()));
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                player.seekTo(Math.max(player.getCurrentPosition() - rewindMs, 0));
                return true;
            default:
                return false;
        }
    }
}
