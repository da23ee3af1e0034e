package com.zenlalio.mrec.ui.view.calendar.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The schedule list: a RecyclerView that StickyHeaderDecoration draws the group headers on.
 */
public class GroupRecyclerView extends RecyclerView {

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
