package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides left to show the buttons past its right edge. Released past half the
 * buttons' width it opens, otherwise it springs back. The adapter of the RecyclerView holding the
 * row, when a SwipeMenuListener, keeps track of the open row so only one stays open.
 */
public class SlidingMenu extends HorizontalScrollView {

    public interface SwipeMenuListener {
        void setBoundMenu(SlidingMenu menu);

        void setOpenMenu(SlidingMenu menu);

        void closeOpenMenu();
    }

    private boolean open = false;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        smoothScrollTo(0, 0);
        open = false;
    }

    private int menuWidth() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    private SwipeMenuListener findListener() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) parent).getAdapter();
                return adapter instanceof SwipeMenuListener ? (SwipeMenuListener) adapter : null;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SwipeMenuListener listener = findListener();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.setBoundMenu(this);
            if (!open) {
                listener.closeOpenMenu();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int width = menuWidth();
            open = width > 0 && getScrollX() >= width / 2;
            smoothScrollTo(open ? width : 0, 0);
            SwipeMenuListener listener = findListener();
            if (open && listener != null) {
                listener.setOpenMenu(this);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
