/*
 * Dialog base class that sends the volume keys to the music stream, closes on home, menu or back,
 * and stays registered with the default EventBus while it exists. Registration happens in onCreate
 * and is undone in dismiss, so subclasses that override either one must call super.
 */
package com.zenlalio.mrec.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenlalio.mrec.ui.base.BaseMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音量控制的dialog基类
 */
public class VolumeKeyDialog extends Dialog {
    /**
     * True from the first key down until the next key up; only the first down of such a run
     * updates lastInteractionTime.
     */
    private boolean keyDownSeen = false;
    private boolean trackingKey = false;
    public long lastInteractionTime = System.currentTimeMillis();
    private int counter = 0;

    public VolumeKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in dismiss.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        trackingKey = false;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here with the system volume UI shown, so they never reach the
        // handling below.
        AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }

        if (!keyDownSeen) {
            keyDownSeen = true;
            lastInteractionTime = System.currentTimeMillis();
        }

        if (keyCode == KeyEvent.KEYCODE_HOME ||
                keyCode == KeyEvent.KEYCODE_MENU ||
                keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }

        // Tracking a down event lets the framework call onKeyLongPress, which clears trackingKey;
        // returning true consumes the press.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            event.startTracking();
            if (event.getRepeatCount() == 0) {
                trackingKey = true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyDownSeen = false;
        boolean totalTime = trackingKey;
        trackingKey = false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEmptyEvent(BaseMarker marker) {

    }
}
