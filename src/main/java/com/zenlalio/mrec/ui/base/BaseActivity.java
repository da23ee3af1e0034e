/*
 * Base activity that manages an optional title bar and records whether the running instance is a
 * YCallActivity. The title bar is made of three TextViews with the ids left_tv, title and
 * right_tv. setTitleStyle must run first, after the layout is set, because it is the only place
 * the three view fields are looked up. Until then setLeftInfo, setRightInfo and every setTitle
 * variant return false. The class also routes the hardware volume keys to the music stream, offers
 * a helper that hides the soft keyboard, and supplies empty hooks; BaseFragment calls two of those
 * hooks.
 */
package com.zenlalio.mrec.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.call.YCallActivity;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.event.CallStateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements BaseView
{
    //标题部分
    private TextView leftTextView = null;
    private TextView titleTextView = null;
    private TextView rightTextView = null;

    /**
     * True only between onCreate and onDestroy of an instance that is a YCallActivity; every other
     * subclass keeps false.
     */
    private boolean isCallActivity = false;

    /**
     * Assigned only by the persistable onCreate overload, so it is often null; hideSoftInput
     * fetches the service itself in that case.
     */
    protected InputMethodManager inputMethodManager;

    static {
        // Turns on AppCompat support for vector drawables referenced from resources. Being in a
        // static block, it runs once when the class loads, before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Android calls this two-argument overload only for activities that persist across reboots.
     * Ordinary launches run the one-argument onCreate instead, which leaves inputMethodManager
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Looks the three title views up in the activity layout, so it must run after setContentView.
     * It returns false only when none of the three exists. Mode 0 shows just the title, mode 1
     * adds a left back button, mode 2 adds a right button and mode 3 shows both. Any other mode
     * stores the views, changes no visibility and returns true.
     */
    public boolean setTitleStyle(@SuppressLint("WrongConstant") int mode)
    {
        leftTextView = findViewById(R.id.left_tv);
        titleTextView = findViewById(R.id.title);
        rightTextView = findViewById(R.id.right_tv);

        if (leftTextView == null && titleTextView == null && rightTextView == null)
        {
            return false;
        }

        if (mode == 0)
        {
            if (leftTextView != null)
            {
                leftTextView.setVisibility(View.GONE);
            }
            if (rightTextView != null)
            {
                rightTextView.setVisibility(View.GONE);
            }
            if (titleTextView != null)
            {
                titleTextView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 1)
        {
            if (leftTextView != null)
            {
                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setClickable(true);
                leftTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Gives the caller an explicit RESULT_CANCELED before closing.
                        BaseActivity.this.setResult(Activity.RESULT_CANCELED);
                        BaseActivity.this.finish();
                    }
                });
            }
            if (rightTextView != null)
            {
                rightTextView.setVisibility(View.GONE);
            }
            if (titleTextView != null)
            {
                titleTextView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2)
        {
            if (leftTextView != null)
            {
                leftTextView.setVisibility(View.GONE);
            }
            if (rightTextView != null)
            {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setClickable(true);
                // Placeholder that only logs an error; setRightInfo must install the real
                // listener.
                rightTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LogHelper.logError("please check implement special OnClickListener!!!!![func: setRightInfo]");
                    }
                });
            }
            if (titleTextView != null)
            {
                titleTextView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 3)
        {
            if (leftTextView != null)
            {
                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setClickable(true);
                // Unlike mode 1, this back button finishes without calling setResult. The caller
                // therefore gets whatever result was set earlier, which is RESULT_CANCELED if none
                // was set.
                leftTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BaseActivity.this.finish();
                    }
                });
            }
            if (rightTextView != null)
            {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setClickable(true);
                rightTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LogHelper.logError("please check implement special OnClickListener!!!!![func: setRightInfo]");
                    }
                });
            }
            if (titleTextView != null)
            {
                titleTextView.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    //左上角图标及文字
    public boolean setLeftInfo(int imgResId, String tips, View.OnClickListener listener)
    {
        // Works only after setTitleStyle has found left_tv. An imgResId of 0 or less keeps the
        // current left icon. A null tips clears the text, while a null listener keeps the previous
        // one.
        if (leftTextView != null)
        {
            if (imgResId > 0)
            {
                Drawable drawable = getResources().getDrawable(imgResId);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size here. Without this step the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                leftTextView.setCompoundDrawables(drawable, null, null, null);
            }

            if (tips != null)
            {
                leftTextView.setText(tips);
            } else
            {
                leftTextView.setText("");
            }

            if (listener != null)
            {
                leftTextView.setClickable(true);
                leftTextView.setOnClickListener(listener);
            }

            return true;
        }

        return false;
    }

    //右上角图标及文字
    public boolean setRightInfo(int imgResId, int tipsResId, View.OnClickListener listener)
    {
        String tips = null;

        // A tipsResId of 0 or less passes null text on, which leaves the current right text
        // unchanged.
        if (tipsResId > 0)
            tips = getString(tipsResId);

        return setRightInfo(imgResId, tips, listener);
    }

    //右上角图标及文字
    public boolean setRightInfo(int iconResId, String text, View.OnClickListener listener)
    {
        // An iconResId above 0 sets the right icon, exactly -1 removes it, and 0 or any other
        // negative keeps the current one. A null text keeps the current text, unlike setLeftInfo,
        // which clears it. For example, setRightInfo(-1, "Save", l) removes the icon, shows Save
        // and replaces the placeholder click handler with l.
        if (rightTextView != null)
        {
            if (iconResId > 0)
            {
                Drawable drawable = getResources().getDrawable(iconResId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rightTextView.setCompoundDrawables(null, null, drawable, null);
            } else
            {
                if (iconResId == -1)
                    rightTextView.setCompoundDrawables(null, null, null, null);
            }

            //修改右上角文字提示
            if (text != null)
            {
                rightTextView.setText(text);
            }

            if (listener != null)
            {
                rightTextView.setClickable(true);
                rightTextView.setOnClickListener(listener);
            }

            return true;
        }

        return false;
    }

    //标题文字
    public boolean setTitleRes(int textId)
    {
        String text = null;

        // A textId of 0 or less leaves the title text unchanged; no listener is installed by this
        // method.
        if (textId > 0)
            text = getString(textId);

        return setTitle(text, null);
    }

    public boolean selectByName(String name)
    {
        // Sets only the title text. A null name changes nothing but still returns true once the
        // title view exists.
        return setTitle(name, null);
    }

    public boolean setTitle(int textId, View.OnClickListener listener)
    {
        String text = null;

        if (textId > 0)
            text = getString(textId);

        return setTitle(text, listener);
    }

    public boolean setTitle(String text, View.OnClickListener listener)
    {
        // A null text or null listener keeps the current one. Returns false until setTitleStyle
        // has found a title view.
        if (titleTextView != null)
        {
            if (text != null)
            {
                titleTextView.setText(text);
            }

            if (listener != null)
            {
                titleTextView.setClickable(true);
                titleTextView.setOnClickListener(listener);
            }

            return true;
        }

        return false;
    }

    /**
     * ThreadMode.POSTING delivers this on whatever thread posted the event, so it may run off the
     * main thread. It only logs the event type.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCallState(CallStateEvent event)
    {
        LogHelper.logError("base scall :" + event.eventType);
    }

    public void initView(View parentView)
    {

    }

    public void onLoadData()
    {

    }

    public void onRegisterListener()
    {

    }

    /**
     * Called through BaseFragment.notifyDetach, while onAttachFragment is called from
     * BaseFragment.onAttach; both do nothing here.
     */
    public void onDetachFragment()
    {

    }

    public void onAttachFragment()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The test is on the runtime class, so the flag follows the concrete subclass.
        if (this instanceof YCallActivity)
        {
            isCallActivity = true;
            LogHelper.logError("call act create");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (this instanceof YCallActivity)
        {
            isCallActivity = false;
            LogHelper.logError("call act destroy");
        }
    }

    protected void hideSoftInput()
    {
        // Skips only when the window's softInputMode equals SOFT_INPUT_STATE_HIDDEN exactly.
        // Otherwise the keyboard is hidden through the focused view's window token, so nothing
        // happens when no view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if (getCurrentFocus() != null)
            {
                if (inputMethodManager == null)
                {
                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public boolean isCallActivity()
    {
        return isCallActivity;
    }
}
