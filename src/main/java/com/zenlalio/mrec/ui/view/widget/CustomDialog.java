/*
 * Dialog subclass that defaults to the Transparent theme and lets callers set the window's size
 * and background with setDialogSize. It ties its EventBus registration to the dialog's lifecycle:
 * it registers on create and on start, and unregisters on dismiss, so any posted BaseMarker closes
 * every showing instance.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseMarker;
import com.zenlalio.mrec.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog that closes itself when any BaseMarker event is posted. It registers with EventBus in
 * onCreate and again in onStart when not registered, and unregisters in dismiss.
 */
public class CustomDialog extends Dialog {
    /**
     * Pixel value converted from dp by the (int, Context) constructor; zero means no value was
     * given. It is read only inside setDialogSize.
     */
    private int style = 0;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    public CustomDialog(int style, Context context) {
        this(context);
        // The incoming number is treated as dp and converted by ScreenUtils before it is stored.
        this.style = ScreenUtils.dpToPx(context, style);

    }

    public CustomDialog(Context context) {
        this(context, R.style.Transparent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here makes the dialog receive BaseMarker posts as soon as it is created.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check is needed because dismiss unregisters. A dialog shown again after dismissal
        // reaches onStart without onCreate and must re-register. Registering an object that is
        // already registered makes EventBus throw, so the first onStart after onCreate must skip
        // the call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Returning false leaves long presses unhandled by this dialog.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void dismiss() {

        super.dismiss();
        // Unregistering after the window closes stops further BaseMarker deliveries. onStart
        // registers again if the dialog is reshown.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogDismissEvent(BaseMarker customEventMarker) {
        if (this.isShowing() == true) {
            dismiss();
        }
    }

    /**
     * Width and height go straight into the window's LayoutParams, so they are pixels or
     * LayoutParams constants such as MATCH_PARENT. The call also replaces the window background
     * with shape_dialog_bg.
     */
    public void setDialogSize(int width, int height) {
        Window window = this.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        if (this.style != 0) {
            window.setGravity(Gravity.CENTER);
        } else {

            window.setGravity(Gravity.CENTER);
        }

        Log.e("dlg:", "wh" + width + "x" + height);
        wl.width = width;
        wl.height = height;
        // The edited params take effect only once they are written back with setAttributes.
        window.setAttributes(wl);

    }
}
