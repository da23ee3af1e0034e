/*
 * Adds a small bar with previous and next image buttons at the bottom center of PlayerView's
 * controller view. Taps go to a PlayerControlListener set on the bar, and setCutMode switches both
 * buttons together.
 */
package com.zenlalio.mrec.ui.main.preview.storage.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player view of the player screen: ExoPlayer's PlayerView whose controller also has previous
 * and next buttons, which cut mode disables while a cut is being marked.
 */
public class YLVideoPlayerView extends PlayerView {
    private final Controller controlBar;

    public YLVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controlBar = new Controller(context);
        // controller is the controller view inherited from PlayerView. The bar becomes its child,
        // so it is hidden whenever that view is hidden.
        controller.addView(controlBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Returns the added bar, not PlayerView's own controller, so callers can set the listener on
     * it.
     */
    public Controller getController() {
        return controlBar;
    }

    public void setCutMode(boolean cutMode) {
        // Disabled buttons receive no clicks, so no control action is sent while cut mode is on.
        controlBar.previousButton.setEnabled(!cutMode);
        controlBar.nextButton.setEnabled(!cutMode);
    }

    public static class Controller extends LinearLayout implements View.OnClickListener {
        private final ImageButton previousButton;
        private final ImageButton nextButton;
        private PlayerControlListener callback;

        Controller(Context context) {
            super(context);
            previousButton = new ImageButton(context);
            previousButton.setImageResource(android.R.drawable.ic_media_previous);
            previousButton.setOnClickListener(this);
            addView(previousButton);
            nextButton = new ImageButton(context);
            nextButton.setImageResource(android.R.drawable.ic_media_next);
            nextButton.setOnClickListener(this);
            addView(nextButton);
        }

        public void setControlEventCallback(PlayerControlListener callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The bar listens only on its own two buttons, so any click that is not nextButton
                // comes from previousButton and sends 2. With no listener set, a tap is dropped.
                callback.onControl(v == nextButton ? 1 : 2);
            }
        }
    }
}
