/*
 * Abstract ViewGroup base for sub-views. It only passes the three standard constructors through to
 * ViewGroup and implements BaseSubViewContract, which declares no methods, so subclasses still
 * supply onLayout.
 */
package com.zenlalio.mrec.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class BaseSubView extends ViewGroup implements BaseSubViewContract
{
    public BaseSubView(Context context)
    {
        super(context);
    }

    public BaseSubView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseSubView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
