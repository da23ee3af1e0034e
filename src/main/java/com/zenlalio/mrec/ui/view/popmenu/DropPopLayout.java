package com.zenlalio.mrec.ui.view.popmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlalio.mrec.R;

/**
 * Content of the drop-down menu: the item container between an upward arrow above it and a
 * downward arrow below it; only the arrow pointing at the anchor is shown.
 */
public class DropPopLayout extends LinearLayout {
    private TriangleIndicatorView triangleUp;
    private TriangleIndicatorView triangleDown;
    private LinearLayout container;

    public DropPopLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        triangleUp = new TriangleIndicatorView(context);
        triangleDown = new TriangleIndicatorView(context);
        triangleDown.setOrientation(false);
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setBackgroundColor(getResources().getColor(R.color.drop_pop_menu_bg_color));
        addView(triangleUp, new LayoutParams(triangleUp.getRealWidth(), triangleUp.getRealHeight()));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(triangleDown, new LayoutParams(triangleDown.getRealWidth(), triangleDown.getRealHeight()));
        setOrientation(false);
    }

    public TriangleIndicatorView getTriangleUpIndicatorView() {
        return triangleUp;
    }

    public TriangleIndicatorView getTriangleDownIndicatorView() {
        return triangleDown;
    }

    public LinearLayout getContainerLayout() {
        return container;
    }

    /**
     * above: the menu opens above its anchor, so the arrow under the items shows.
     */
    public void setOrientation(boolean above) {
        triangleUp.setVisibility(above ? View.GONE : View.VISIBLE);
        triangleDown.setVisibility(above ? View.VISIBLE : View.GONE);
    }
}
