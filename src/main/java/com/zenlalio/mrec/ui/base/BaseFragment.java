/*
 * Base fragment that keeps its root view and its hosting BaseActivity, and manages an optional
 * title bar. The title bar has a left image, left text, title and right text. onViewCreated stores
 * the root and hands it to the abstract initViews. setTitleMode then looks the title views up
 * inside that root, so it must run after onViewCreated, and setTitle returns false until it has.
 * Attaching to a BaseActivity calls that activity's onAttachFragment. The matching
 * onDetachFragment is sent only when notifyDetach is called explicitly, not by onDetach.
 */
package com.zenlalio.mrec.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.utils.log.LogHelper;

public abstract class BaseFragment extends Fragment implements BaseView
{
    //标题部分
    private ImageView leftImageView = null;
    private TextView leftTextView = null;
    private TextView titleTextView = null;
    private TextView rightTextView = null;

    /**
     * Null until onViewCreated assigns it; setTitleMode depends on it.
     */
    private View rootView = null;
    /**
     * Set only when the host is a BaseActivity and cleared in onDetach. getBaseActivity therefore
     * returns null for any other host and after detach.
     */
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment adds no options menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews(rootView);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof BaseActivity)
        {
            activity = (BaseActivity) context;
            activity.onAttachFragment();
        }
    }

    @Override
    public void onDetach()
    {
        activity = null;
        super.onDetach();
    }

    public void notifyDetach()
    {
        // activity is null once detached, so this must be called while the fragment is still
        // attached or it does nothing.
        if (activity != null)
        {
            activity.onDetachFragment();
        }
    }

    public BaseActivity getBaseActivity()
    {
        return activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogHelper.logError("onDestroy");
    }

    /**
     * Returns false when left text, title and right text are all missing; the left image is not
     * counted. Mode 0 shows only the title. In mode 1 the left text always ends hidden, and only a
     * left image, if present, shows and finishes the host. In mode 2 the left text finishes the
     * host unless a left image exists, in which case the image replaces it, and a right button
     * with a logging placeholder appears. Other modes change nothing and return true.
     */
    public boolean setTitleMode(@SuppressLint("WrongConstant") int mode)
    {
        leftImageView = rootView.findViewById(R.id.left_iv);
        leftTextView = rootView.findViewById(R.id.left_tv);
        titleTextView = rootView.findViewById(R.id.title);
        rightTextView = rootView.findViewById(R.id.right_tv);

        if (leftTextView == null && titleTextView == null && rightTextView == null)
            return false;

        if (mode == 0)
        {
            if (leftImageView != null)
                leftImageView.setVisibility(View.GONE);
            if (leftTextView != null)
                leftTextView.setVisibility(View.GONE);
            if (rightTextView != null)
                rightTextView.setVisibility(View.GONE);
            if (titleTextView != null)
                titleTextView.setVisibility(View.VISIBLE);
        } else if (mode == 1)
        {
            if (leftTextView != null)
            {
                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the activity field at click time, so it relies on the fragment
                        // still being attached to a BaseActivity.
                        BaseFragment.this.activity.finish();
                    }
                });
                leftTextView.setVisibility(View.GONE);
            }
            if (leftImageView != null)
            {
                leftImageView.setVisibility(View.VISIBLE);
                if (leftTextView != null)
                    leftTextView.setVisibility(View.GONE);
                leftImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BaseFragment.this.activity.finish();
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
                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BaseFragment.this.activity.finish();
                    }
                });
            }
            if (leftImageView != null)
            {
                leftImageView.setVisibility(View.VISIBLE);
                if (leftTextView != null)
                    leftTextView.setVisibility(View.GONE);
                leftImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BaseFragment.this.activity.finish();
                    }
                });
            }
            if (rightTextView != null)
            {
                rightTextView.setVisibility(View.VISIBLE);
                // Placeholder listener that only logs; a caller must replace it on right_tv.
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

    //标题文字
    public boolean setTitle(int textId)
    {
        String text = null;

        // A textId of 0 or less keeps the current title text.
        if (textId > 0)
            text = getString(textId);

        return setTitle(text, null);
    }

    public boolean setTitle(String text, View.OnClickListener listener)
    {
        // A null text or null listener keeps the current one; setOnClickListener alone also makes
        // the title clickable. Returns false before setTitleMode has found a title view.
        if (titleTextView != null)
        {
            if (text != null)
                titleTextView.setText(text);

            if (listener != null)
                titleTextView.setOnClickListener(listener);

            return true;
        }

        return false;
    }

    public void onInit()
    {

    }

    /**
     * Called from onViewCreated right after rootView is stored, so a subclass may call
     * setTitleMode from here.
     */
    protected abstract void initViews(View view);

    public void onPrepare()
    {

    }
}
