/*
 * Holds the views of one note row, found once by id when the holder is created. setItemTag writes
 * one tag on all nine, so whichever view fires a callback can report its row.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;

/**
 * 便签列表的view holder
 */

public class RemarkViewHolder extends RecyclerView.ViewHolder
{
    public CheckBox selectBox = null;
    public TextView titleView = null;
    public TextView timeView = null;
    /**
     * The view under R.id.slidingMenu must be a SlidingMenu, or the cast throws
     * ClassCastException.
     */
    public SlidingMenu menu = null;
    public CheckBox importantBox = null;
    public ImageView deleteView = null;
    public ImageView shareView = null;
    public ImageView scheduleView = null;
    public LinearLayout container = null;

    public RemarkViewHolder(View itemView)
    {
        super(itemView);
        selectBox = (CheckBox)itemView.findViewById(R.id.select_remark_cb);
        titleView = (TextView)itemView.findViewById(R.id.remark_tv);
        timeView = (TextView)itemView.findViewById(R.id.remark_time_tv);
        menu = (SlidingMenu)itemView.findViewById(R.id.slidingMenu);
        importantBox = (CheckBox)itemView.findViewById(R.id.important_cb);
        shareView = (ImageView)itemView.findViewById(R.id.remark_share_iv);
        deleteView = (ImageView)itemView.findViewById(R.id.delete_remark_iv);
        scheduleView = (ImageView)itemView.findViewById(R.id.remark_to_schedule_iv);
        container = (LinearLayout)itemView.findViewById(R.id.remark_ll);
    }

    /**
     * Every lookup in the constructor must have found its view, as each is used here without a
     * null check; RemarkAdapter passes the position as a string such as "3".
     */
    public void setItemTag(Object tag)
    {
        selectBox.setTag(tag);
        titleView.setTag(tag);
        menu.setTag(tag);
        importantBox.setTag(tag);
        deleteView.setTag(tag);
        scheduleView.setTag(tag);
        timeView.setTag(tag);
        shareView.setTag(tag);
        container.setTag(tag);
    }
}
