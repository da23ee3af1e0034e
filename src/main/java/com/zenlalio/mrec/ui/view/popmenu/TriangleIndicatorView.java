/*
 * Draws a filled triangle in the popup's background color, pointing up or down. Its 16 by 8 dp
 * size is turned into pixels once during construction. DropPopMenu reads the pixel size through
 * getRealWidth and getRealHeight to place the arrow and reserve height, and onLayout copies the
 * same size into the layout params.
 */
package com.zenlalio.mrec.ui.view.popmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.mrec.R;

/**
 * Description: 向上或向下的三角形
 */

public class TriangleIndicatorView extends View {
    private int arrowWidth ;
    private int arrowHeight ;
    private int color ;
    private boolean upward;

    public TriangleIndicatorView(Context context) {
        super(context);
        arrowWidth = 16 ;
        arrowHeight = 8 ;
        color = getResources().getColor ( R.color.drop_pop_menu_bg_color);
        upward = true ;
        updateSizes();
    }

    public TriangleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowWidth = 16 ;
        arrowHeight = 8 ;

        color = getResources().getColor ( R.color.drop_pop_menu_bg_color);
        upward = true ;
        updateSizes();
    }

    /**
     * Converts the dp values to pixels in place, so it must run exactly once. For example, density
     * 3 gives 48x24 px.
     */
    private void updateSizes() {
        arrowWidth = dpToPx(getContext(), arrowWidth);
        arrowHeight = dpToPx(getContext(), arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint mPaint = new Paint();
        mPaint.setColor(color);
        Path mPath = new Path();

        if (upward) {
            // Pointing up: the apex is at the top center and the base runs along the bottom edge.
            mPath.moveTo ( arrowWidth / 2 , 0);
            mPath.lineTo (0 , arrowHeight );
            mPath.lineTo(arrowWidth , arrowHeight );
        }
        else {
            // Pointing down: the base runs along the top edge and the apex is at the bottom
            // center.
            mPath.moveTo(0, 0);
            mPath.lineTo ( arrowWidth , 0);
            mPath.lineTo ( arrowWidth / 2 , arrowHeight );
        }

        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Overrides whatever size the parent assigned with the arrow's pixel size.
        getLayoutParams().height = arrowHeight;
        getLayoutParams().width = arrowWidth;
    }

    public int getRealWidth() {
        return arrowWidth;
    }

    public int getRealHeight() {
        return arrowHeight;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Unlike setColor, this does not invalidate, so the new direction appears on the next draw.
     */
    public void setOrientation(boolean upward) {
        this.upward = upward;
    }


    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
