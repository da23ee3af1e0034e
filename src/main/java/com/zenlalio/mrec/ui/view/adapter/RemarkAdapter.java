/*
 * Binds a list of Schedule records to note rows, each showing the category as title, its weekday
 * text, a selection checkbox and an important checkbox. A boolean array parallel to the list
 * tracks which rows are selected: setItems and setItemsWithReset rebuild or keep it, selectAll
 * fills it, and getSelectStatus hands it out. Each bind stores the row position as a tag on the
 * row's views. The click and check callbacks parse that tag back, look up the record and forward
 * it to the RemarkListener.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 便签列表的适配器
 */

public class RemarkAdapter extends SlidingMenuAdapter
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SlidingMenu.SwipeMenuListener
{
    private ArrayList<Schedule> items = new ArrayList<Schedule>();
    /**
     * One flag per row at the same index as items; null when no list has been set or the list
     * given was null.
     */
    private boolean[] selectStatus = null;
    private Context context = null;
    public RemarkListener listener = null;
    /**
     * Text to highlight in titles; null or empty turns highlighting off.
     */
    public String keyword = null;

    public RemarkAdapter(Context context)
    {
        this.context = context;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public void setItems(List<Schedule> items)
    {
        this.items.clear();
        this.selectStatus = null;
        if (items != null)
        {
            this.items.addAll(items);
            // A new array starts all false, so every replacement of the list clears the selection.
            selectStatus = new boolean[this.items.size()];
            for (int i=0; i < items.size(); i++)
            {
                selectStatus[i] = false;
            }
        }
    }

    /**
     * With reset true the selection is cleared as in setItems. With reset false the existing array
     * is kept as is, so flags stay tied to indices, not to records. A null list always drops the
     * array.
     */
    public void setItemsWithReset(List<Schedule> items, boolean reset)
    {
        this.items.clear();
        if (items != null)
        {
            this.items.addAll(items);
            if(reset){
                selectStatus = null;
                selectStatus = new boolean[this.items.size()];
                for(int i = 0; i < items.size(); i++){
                    selectStatus[i] = false;
                }
            }
        }
        else {
            selectStatus = null;
        }
    }

    /**
     * Requires a non-null list to have been set, since it writes into the existing array.
     */
    public void selectAll(boolean bSelectAll)
    {
        for (int i = 0; i < selectStatus.length; i++)
        {
            selectStatus[i] = bSelectAll;
        }
    }

    /**
     * Returns the adapter's own array, not a copy, so a caller sees later checkbox changes.
     */
    public boolean[] getSelectStatus()
    {
        return selectStatus;
    }

    public void setListener(RemarkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.remark_item, parent, false);
        RemarkViewHolder holder = new RemarkViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        RemarkViewHolder h = (RemarkViewHolder)holder;

        h.setItemTag(position + "");
        LogHelper.logError("onCheckedChanged mSelectStatusList[index]: " + selectStatus[position] );
            LogHelper.logError("position： " + position);

        Schedule schedule = items.get(position);
        // Only the first case-sensitive match is coloured: for category "team meeting" and keyword
        // "meet", indexOf gives 5 and the span covers characters 5 to 9.
        if (keyword != null && keyword.length() > 0)
        {
            SpannableString ss = new SpannableString(schedule.getCategory());
            int idx = schedule.getCategory().indexOf(keyword);
            if (idx >= 0)
            {
                ForegroundColorSpan cs = new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue));
                ss.setSpan(cs, idx, idx + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            h.titleView.setText(ss);
        }
        else
        {
            h.titleView.setText(schedule.getCategory());
        }

        // Reminder records get a red title; the else branch sets black again because a recycled
        // row may still be red.
        if (schedule.isReminder())
        {
            h.titleView.setTextColor(context.getResources().getColor(R.color.red));
        }
        else
        {
            h.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }


        if (schedule.getWeekday() != null)
        {
            h.timeView.setText(schedule.getWeekday());
        }
        else
        {
            h.timeView.setText("");
        }

        if (h.selectBox != null)
        {
            // The listener is removed before setChecked so that restoring a recycled row's state
            // does not run onCheckedChanged, which would overwrite a flag or notify the listener.
            h.selectBox.setOnCheckedChangeListener(null);
            h.selectBox.setChecked(selectStatus[position]);
            h.selectBox.setOnCheckedChangeListener(this);
        }

        if (h.importantBox != null)
        {
            h.importantBox.setOnCheckedChangeListener(null);
            h.importantBox.setChecked(schedule.isReminder());
            h.importantBox.setOnCheckedChangeListener(this);
        }

        // Title and container both lead to onContentClick; the delete and schedule icons have
        // their own cases in onClick.
        if (h.container != null)
        {
            h.container.setOnClickListener(this);
        }
        if (h.titleView != null)
        {
            h.titleView.setOnClickListener(this);
        }
        if (h.deleteView != null)
        {
            h.deleteView.setOnClickListener(this);
        }
        if (h.scheduleView != null)
        {
            h.scheduleView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onClick(View v)
    {
        int position;
        switch (v.getId())
        {
            // Each case parses the tag set in onBindViewHolder, so the position is the one the row
            // had when last bound; with no listener nothing is parsed.
            case R.id.remark_to_schedule_iv:
                if (listener != null)
                {
                    position = Integer.parseInt(v.getTag().toString());
                    Schedule schedule = items.get(position);
                    listener.onScheduleClick(v, schedule, position);
                }
                break;

            case R.id.delete_remark_iv:
                if (listener != null)
                {
                    position = Integer.parseInt(v.getTag().toString());
                    Schedule schedule = items.get(position);
                    listener.onDeleteClick(v, schedule, position);
                }
                break;
            case R.id.remark_tv:
            case R.id.remark_ll:
                if (listener != null)
                {
                    position = Integer.parseInt(v.getTag().toString());
                    Schedule schedule = items.get(position);
                    listener.onContentClick(v, schedule, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Both checkboxes share this handler. The view id decides whether the tap is a selection,
        // kept locally, or an importance change, passed to the listener with the new state.
        int index = Integer.parseInt(buttonView.getTag().toString());
        if (buttonView.getId() == R.id.select_remark_cb)
        {
            selectStatus[index] = isChecked;
            LogHelper.logError("onCheckedChanged mSelectStatusList[index]: " + selectStatus[index] );
        }
        else
        {
            Schedule schedule = items.get(index);
            listener.onCheckedChange(buttonView, schedule, index, isChecked);
        }
    }

    /**
     * Callbacks for the row's controls; position is the index into the adapter's list at bind
     * time.
     */
    public interface RemarkListener
    {
        void onContentClick(View view, Schedule schedule, int position);
        void onDeleteClick(View view, Schedule schedule, int position);
        void onCheckedChange(View view, Schedule schedule, int position, boolean isChecked);
        void onScheduleClick(View view, Schedule schedule, int position);
    }
}
