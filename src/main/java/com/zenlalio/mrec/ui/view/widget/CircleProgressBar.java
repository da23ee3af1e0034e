/*
 * setProgress stores the value and invalidates the view; onDraw then paints the full track and the
 * progress arc with one reused stroke paint.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.mrec.R;

/**
 * Upload progress as a ring: a grey track with a blue arc from 12 o'clock over progress percent of
 * the circle.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by a full stroke so the
        // ring fits: a 100x100 view gets a stroke of 10 and an oval from 10 to 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(getResources().getColor(R.color.gray1));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.main_blue));
        // The sweep is 3.6 degrees per percent, starting from -90 at the top: 25 gives 90 degrees,
        // ending at 3 o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
