/*
 * Draws the theme's list divider drawable under each visible row of a RecyclerView. The drawable
 * is read once, when the decoration is constructed.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
	private Drawable divider;
	private static final int[] ATTRS = new int[]{
			android.R.attr.listDivider
	};

	public ListDividerDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		a.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		// The divider is inset 15 pixels inside the padding at each end.
		int left = parent.getPaddingLeft() + 15;
		int right = parent.getWidth() - parent.getPaddingRight() - 15;
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The strip starts just below the child's bottom margin and is one pixel high,
			// whatever height the drawable itself has.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + 1;
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
