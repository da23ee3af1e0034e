/*
 * Draws group headers for a RecyclerView driven by a LinearLayoutManager, keyed by the adapter
 * position where each group starts. getItemOffsets reserves headerHeight above each group-start
 * item and dividerHeight below items whose next position is not a group start. onDraw paints a
 * header into each reserved gap among the attached children. onDrawOver paints one floating header
 * at the top for the group that owns the first visible item. findGroup maps any position to its
 * group by walking back to the nearest key, and both draw paths share the paints, text offset and
 * alignment that the setters configure.
 */
package com.zenlalio.mrec.ui.view.calendar.group;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration<Group, Child> extends RecyclerView.ItemDecoration {

    /**
     * Maps the adapter position of a group's first item to that group, whose toString() becomes
     * the header text. Positions between two keys belong to the nearest lower key.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, Group> groupHeaders = new HashMap<>();
    protected Paint textPaint;
    /**
     * Baseline distance from a header's top edge, recomputed by setTextSize and setHeaderHeight.
     * It stays 0 until one of them runs.
     */
    protected float textOffset;
    protected Paint backgroundPaint;
    protected int headerHeight;
    protected int dividerHeight;
    protected int textPaddingLeft;
    protected int textPaddingRight;
    protected boolean textCentered;
    protected boolean headersInline;

    public StickyHeaderDecoration() {
        super();
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFF5F7F8);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xFF353535);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawGroupHeaders(c, parent);
    }

    /**
     * Only attached children are visited, so headers of items scrolled out of view are not drawn
     * here. Each header fills the gap that getHeaderOffsets left above its item, starting
     * headerHeight above the item's top margin.
     */
    protected void drawGroupHeaders(Canvas c, RecyclerView parent) {
        int bgLeft = parent.getPaddingLeft();
        int bgRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            if (groupHeaders.containsKey(params.getViewLayoutPosition())) {
                int cTop = view.getTop() - params.topMargin - headerHeight;
                c.drawRect(bgLeft, cTop, bgRight, cTop + headerHeight, backgroundPaint);
                String text = groupHeaders.get(params.getViewLayoutPosition()).toString();
                float x;
                if (textCentered) {
                    // Centering uses integer halves: a width of 1081 gives 540 before the text
                    // half-width is subtracted.
                    x = parent.getMeasuredWidth() / 2 - measureTextHalfWidth(text);
                } else {
                    x = textPaddingLeft;
                }
                c.drawText(text, x, cTop + textOffset, textPaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        drawFloatingHeader(c, parent);
    }

    /**
     * The floating header follows the group of the first visible item, not the first header on
     * screen, so it stays shown while scrolling through the body of a group.
     */
    protected void drawFloatingHeader(Canvas c, RecyclerView parent) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        Group group = findGroup(firstVisiblePosition);
        if (group == null) {
            return;
        }

        String text = group.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        boolean shouldTranslateHeader = false;
        // When the item after the first visible one starts another group, the header shifts up by
        // how far the first item's bottom sits above headerHeight. With headerHeight 40, top -15
        // and height 30, the bottom is at 15, so the header moves up 25 and its lower edge meets
        // the incoming group.
        Group nextGroup = findGroup(firstVisiblePosition + 1);
        if (nextGroup != null && !group.equals(nextGroup)) {
            View firstHeader = parent.findViewHolderForAdapterPosition(firstVisiblePosition).itemView;
            // push the sticky header up while the next group scrolls in
            if (firstHeader.getTop() + firstHeader.getMeasuredHeight() < headerHeight) {
                // save and restore bracket the translate so the shift does not leak into other
                // drawing on this canvas; restore runs only when save did.
                c.save();
                c.translate(0, firstHeader.getTop() + firstHeader.getMeasuredHeight() - headerHeight);
                shouldTranslateHeader = true;
            }
        }
        int bgLeft = parent.getPaddingLeft();
        int bgRight = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        c.drawRect(bgLeft, top, bgRight, top + headerHeight, backgroundPaint);
        float x;
        if (textCentered) {
            x = parent.getMeasuredWidth() / 2 - measureTextHalfWidth(text);
        } else {
            x = textPaddingLeft;
        }
        c.drawText(text, x, top + textOffset, textPaint);
        if (shouldTranslateHeader) {
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        getHeaderOffsets(outRect, view, parent, parent.getChildViewHolder(view).getAdapterPosition());
    }

    /**
     * A group-start item gets headerHeight on top. Any item gets dividerHeight below unless the
     * next position starts a group, because that header's gap takes the divider's place. For
     * example, with keys {0, 5}, position 4 gets no bottom inset and position 5 gets headerHeight
     * on top.
     */
    protected void getHeaderOffsets(Rect outRect, View view, RecyclerView parent, int pos) {
        if (!groupHeaders.containsKey(pos)) {
            if (groupHeaders.containsKey(pos + 1)) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, dividerHeight);
            }
        } else {
            if (groupHeaders.containsKey(pos + 1)) {
                outRect.set(0, headerHeight, 0, 0);
            } else {
                outRect.set(0, headerHeight, 0, dividerHeight);
            }
        }
    }

    /**
     * Scans down from position to 0 and returns the first key it hits. It returns null when no
     * group starts at or before that position, for example when the map is empty. Cost grows with
     * the distance back to the previous key.
     */
    protected Group findGroup(int position) {
        for (int i = position; i >= 0; i--) {
            if (groupHeaders.containsKey(i)) {
                return groupHeaders.get(i);
            }
        }
        return null;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setHeaderBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * This method and setHeaderHeight each recompute textOffset from the other's current value, so
     * they can be called in either order. The formula centres the full line height (bottom minus
     * top) vertically, and headerHeight / 2 uses integer division.
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textOffset = (headerHeight / 2) - fm.descent + ((fm.bottom - fm.top) / 2);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textOffset = (headerHeight / 2) - fm.descent + ((fm.bottom - fm.top) / 2);
    }

    public void setTextPadding(int textPaddingLeft, int textPaddingRight) {
        this.textPaddingLeft = textPaddingLeft;
        this.textPaddingRight = textPaddingRight;
    }

    public void setTextCentered(boolean textCentered) {
        this.textCentered = textCentered;
    }

    public void setHeadersInline(boolean headersInline) {
        this.headersInline = headersInline;
    }

    /**
     * Uses the drawn glyph bounds; integer division drops an odd pixel, so bounds 75 wide give 37.
     */
    protected float measureTextHalfWidth(String text) {
        Rect r = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), r);
        return r.width() / 2;
    }

}
