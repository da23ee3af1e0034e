// Stand-in for EaseTitleBar (com.easeui, a fork of Easemob EaseUI that no registry serves): a title between a left (back) area and a
// right area with an image.
package com.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Built in code: a "<" text in the clickable left frame, a centred title taking the spare width,
 * and an image in the clickable right frame.
 */
public class EaseTitleBar extends LinearLayout {
    private final FrameLayout leftLayout;
    private final TextView titleView;
    private final FrameLayout rightLayout;
    private final ImageView rightImage;

    public EaseTitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        leftLayout = new FrameLayout(context);
        TextView back = new TextView(context);
        back.setText("<");
        leftLayout.addView(back);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        rightLayout = new FrameLayout(context);
        rightImage = new ImageView(context);
        rightLayout.addView(rightImage);
        addView(leftLayout);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightLayout);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    public FrameLayout getRightLayout() {
        return rightLayout;
    }
}
