/*
 * Turns vertical drags into screen brightness and media volume changes, showing a shared indicator
 * with an icon and a bar whose width tracks the new level. A drag that starts in the left half of
 * the screen adjusts the window brightness, and one that starts in the right half adjusts the
 * music stream volume. Each adjuster reads its starting level once per gesture, using state that
 * onDown and reset clear. It then applies the whole distance from the down event, not per-step
 * deltas. The indicator views must be supplied through the setters before any scroll, and
 * restoreVolume puts back the volume captured at construction.
 */
package com.zenlalio.mrec.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

public class VolumeBrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Raw screen coordinates of the latest scroll event, written in onScroll and zeroed by reset.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Set once a brightness drag has begun; while it is true, adjustBrightness keeps the starting
     * level it already read instead of reading it again.
     */
    private boolean brightnessAdjusting;
    /**
     * Marks that the current gesture is changing volume; set in onScroll and cleared by reset.
     */
    private boolean volumeAdjusting;
    /**
     * Brightness on the 0..1 window scale at the start of the current brightness drag, or -1
     * before the first read.
     */
    private float initialBrightness = -1;
    private Context context = null;

    //记录当前音量
    private int currentVolume = -1;

    //记录最大音量
    private AudioManager audioManager;
    /**
     * Upper bound of the music stream volume index, read once at construction and used both to
     * clamp and to scale the bar width.
     */
    private int maxVolume;
    /**
     * The indicator views are supplied by the setters below and dereferenced by adjustVolume,
     * adjustBrightness and reset, so they must be set before a gesture reaches those methods.
     */
    private ImageView indicatorBar = null;
    private ImageView indicatorIcon = null;
    private RelativeLayout indicatorLayout = null;

    /**
     * Music volume when the listener was created, written back by restoreVolume.
     */
    private int originalVolume;

    private boolean tapEnabled = true;

    @SuppressLint("WrongConstant")
    public VolumeBrightnessGestureListener(Context context) {
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 记录初始音量
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Ends a gesture by clearing the position and mode flags and hiding the indicator; it needs
     * indicatorLayout to be set.
     */
    @SuppressLint("WrongConstant")
    public void reset() {
        lastX = 0;
        lastY = 0;
        brightnessAdjusting = false;
        volumeAdjusting = false;
        indicatorLayout.setVisibility(View.GONE);
    }

    /**
     * Sets currentVolume back to -1 and clears brightnessAdjusting, so the next scroll rereads the
     * starting volume and brightness.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        currentVolume = -1;
        brightnessAdjusting = false;
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (tapEnabled) {
        }

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    /**
     * A fling ends the drag through reset, which hides the indicator.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        reset();

        return true;
    }

    /**
     * e1 is the down event and e2 the current move, so the distance is measured from the start of
     * the drag; distanceX and distanceY only decide that the motion is mostly vertical. Example:
     * on a 1920-pixel-tall screen, a drag from y=1200 up to y=720 gives (1200-720)/1920 = 0.25,
     * positive for an upward drag.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float downX = e1.getRawX();
        float downY = e1.getRawY();

        lastX = (int) e2.getRawX();
        lastY = (int) e2.getRawY();
        LogHelper.logError("downX : " + downX + ", mLastX : " + lastX + ", downY : " + downY + ", mLastY : " + lastY);
        LogHelper.logError("Math.abs(distanceY) > Math.abs(distanceX): " + Math.abs(distanceY) + ", " + Math.abs(distanceX));
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            LogHelper.logError("distance 111 : " + downX + ", " + ScreenUtils.getScreenWidth(context) / 2);
            // The side is chosen by where the drag began, not where the finger is now.
            if (downX < ScreenUtils.getScreenWidth(context) / 2) {
                float distance = (downY - lastY) / (ScreenUtils.getScreenHeight(context));
                adjustBrightness(distance);
                brightnessAdjusting = true;
            } else {
                LogHelper.logError("distance : " + (lastY - downY) + ", " + (lastY - downY) / (ScreenUtils.getScreenHeight(context)));
                float distance = (downY - lastY) / ScreenUtils.getScreenHeight(context);
                adjustVolume(distance);
                volumeAdjusting = true;
            }
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Downward drags (negative distance) scale the starting volume toward 0, and upward drags
     * scale the headroom to the maximum, so half the screen height covers the whole range.
     * Example: max 15, start 6, distance 0.25 gives 6 + (int)(0.5*9.9) = 10; distance -0.25 gives
     * 6 + (int)(-0.5*6) = 3.
     */
    @SuppressLint("WrongConstant")
    private void adjustVolume(float distance) {
        //获取当前声音
        if (currentVolume == -1) {
            // Read once per gesture, so each call works from the volume at the start of the drag.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume < 0) {
                currentVolume = 0;
            }
        }
        LogHelper.logError(" 现在声音是" + currentVolume + " 等级：" + distance + " 最大音量：" + maxVolume);

        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorLayout.bringToFront();
        indicatorIcon.setImageResource(R.drawable.adjust_sound);

        int voiceValue = 0;

        if (distance < 0) {
            voiceValue = currentVolume + (int) (distance * 2 * currentVolume);
        } else {
            // The extra 0.9 lets truncation to int still reach maxVolume, e.g. 6 + (int)(1.0*9.9)
            // = 15 at distance 0.5.
            voiceValue = currentVolume + (int) (distance * 2 * (maxVolume + 0.9f - currentVolume));
        }

        if (voiceValue > maxVolume) {
            voiceValue = maxVolume;
        } else if (voiceValue < 0) {
            voiceValue = 0;
        }

        // Flag 0 changes the volume without any system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceValue, 0);

        //改变滑动条的布局
        ViewGroup.LayoutParams layoutParams = indicatorBar.getLayoutParams();
        // Full bar width is the pixel value of 100dp scaled by volume over max; multiplying before
        // dividing keeps integer precision, e.g. 300 * 10 / 15 = 200.
        layoutParams.width = ScreenUtils.dpToPx(context, 100) * voiceValue / maxVolume;
        indicatorBar.setLayoutParams(layoutParams);
    }

    /**
     * Adds half the drag fraction to the starting brightness, so a full-screen-height drag moves
     * it by 0.5. Example: start 0.4, distance 0.25 gives 0.525.
     */
    @SuppressLint("WrongConstant")
    private void adjustBrightness(float distance) {
        // Starts from the window's own override, read once per gesture. When none is set the
        // platform value is -1, so the system brightness setting is used instead.
        if (!brightnessAdjusting) {
            initialBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            if (initialBrightness < 0) {
                // The system setting is an integer out of 255, divided here to the 0..1 window
                // scale, with 255 used when the setting is absent.
                initialBrightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
            }
        }

        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorLayout.bringToFront();
        indicatorIcon.setImageResource(R.drawable.adjust_brightness);

        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.screenBrightness = initialBrightness + ((distance) / 2);
        // Clamped to 0.1..1, so a long downward drag never sets the window brightness to zero.
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.1) {
            lp.screenBrightness = 0.1f;
        }
        ((Activity) context).getWindow().setAttributes(lp);

        //改变滑动条的布局
        ViewGroup.LayoutParams layoutParams = indicatorBar.getLayoutParams();
        // The bar width follows the clamped brightness, e.g. 0.525 of 300 pixels gives 157.
        layoutParams.width = (int) (ScreenUtils.dpToPx(context, 100) * lp.screenBrightness);
        indicatorBar.setLayoutParams(layoutParams);
    }

    public void setIndicatorLayout(RelativeLayout indicatorLayout) {
        this.indicatorLayout = indicatorLayout;
    }

    public void setIndicatorIcon(ImageView indicatorIcon) {
        this.indicatorIcon = indicatorIcon;
    }

    public void setIndicatorBar(ImageView indicatorBar) {
        this.indicatorBar = indicatorBar;
    }

    /**
     * Writes back the volume captured at construction, but only when it differs from the current
     * level.
     */
    public void restoreVolume() {
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (originalVolume != currentVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            }
        }
    }
}
