/*
 * Arranges its children in a fixed three-column grid with as many rows as needed, sizing every
 * cell from the first child. onMeasure measures each child with no constraint and asks for three
 * first-child widths by the row count times its height. onLayout splits the real size into equal
 * cells and centers each child, taken in order row by row, inside its cell. The four padding
 * fields stay 0, since nothing in the class assigns them.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ButtonGridLayout extends ViewGroup {
	private final int columns = 3;
	private int bottomPadding = 0;
	private int leftPadding = 0;
	private int rightPadding = 0;
	private int topPadding = 0;

	public ButtonGridLayout(Context context) {
		super(context);
	}

	public ButtonGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		int top = topPadding;
		int rows = getRows();

		View child = getChildAt(0);

		// Cells divide the space evenly: with width 300 and no padding each cell is 100 wide, and
		// an 80-wide child gets xPadding 10, so the children land at left 10, 110 and 210.
		int heightPerCell = (getHeight() - topPadding - bottomPadding) / rows;
		int widthPerCell = (getWidth() - leftPadding - rightPadding) / 3;

		int childW = child.getMeasuredWidth();
		int childH = child.getMeasuredHeight();

		int xPadding = (widthPerCell - childW) / 2;
		int yPadding = (heightPerCell - childH) / 2;

		for (int row = 0; row < rows; row++) {
			int left = leftPadding;

			for (int col = 0; col < columns; col++) {
				int index = (row * columns) + col;
				if (index >= childCount) {
					break;
				}

				child = getChildAt(index);
				child.layout(left + xPadding, top + yPadding, left + xPadding + childW, top + yPadding + childH);

				left += widthPerCell;
			}

			top += heightPerCell;
		}
	}

	private int getRows() {
		int childCount = getChildCount();
		// Ceiling division by the column count: 7 children give (7 + 2) / 3 = 3 rows, and 6 give
		// 2.
		int rows = (childCount + 3 - 1) / 3;
		return rows;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int totalHPadding = leftPadding + rightPadding;
		int totalVPadding = topPadding + bottomPadding;
		int maxWidth = 0;
		int maxHeight = 0;

		View child = getChildAt(0);

		child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		maxWidth = child.getMeasuredWidth();
		maxHeight = child.getMeasuredHeight();

		for (int i = 1, count = getChildCount(); i < count; i++) {
			child = getChildAt(i);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}

		int heightSize = totalVPadding + (getRows() * maxHeight);
		int widthSize = totalHPadding + (maxWidth * columns);

		setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
	}
}
