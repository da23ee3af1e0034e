/*
 * Turns a list of Schedule records into a sectioned card list. setItems splits the input by sort
 * order into an upcoming section (0) and a recorded section (1), each led by a synthetic header
 * record with sort order -1 whose category holds the section title. onBindViewHolder draws headers
 * as plain titles and other rows as cards with content, time range, memo, up to three media
 * thumbnails and, in edit mode, a selection checkbox. Row positions and thumbnail slots travel in
 * view tags, which the click and check handlers parse to look up the record in items and call the
 * ScheduleListener. A boolean array parallel to items holds the edit-mode selection.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程列表的适配器
 */

public class ScheduleAdapter extends SlidingMenuAdapter implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SlidingMenu.SwipeMenuListener
{
    private Context context = null;
    /**
     * The sectioned list, headers included; every position used by binding and by the handlers
     * indexes this list.
     */
    private ArrayList<Schedule> items = new ArrayList<>();
    /**
     * The input as given, without headers, including records whose sort order is neither 0 nor 1.
     */
    private ArrayList<Schedule> displayItems = new ArrayList<>();
    /**
     * One flag per entry of items, header rows included, so after setItems its length equals
     * getItemCount.
     */
    private boolean[] selectStatus = null;
    private ScheduleListener listener = null;
    /**
     * Decides in onBindViewHolder whether selection controls are shown and in onCheckedChanged
     * whether selection taps are recorded; visible rows only change when rebound.
     */
    private boolean editMode = false;
    public String keyword = null;

    public ScheduleAdapter(Context context)
    {
        this.context = context;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public void setItems(List<Schedule> items)
    {
        this.items.clear();
        this.displayItems.clear();
        this.selectStatus = null;

        if (items != null)
        {
            this.displayItems.addAll(items);

            ArrayList<Schedule> upcoming = new ArrayList<Schedule>();
            ArrayList<Schedule> record = new ArrayList<Schedule>();
            // Records with any other sort order are left out of items. Example: sort orders [1, 0,
            // 0] give header, second, third, header, first, which is five entries in all.
            for(Schedule schedule : items){
                if(schedule.getSortOrder() == 0){
                    upcoming.add(schedule);
                }
                else if(schedule.getSortOrder() == 1){
                    record.add(schedule);
                }
            }

            // A header is added only for a non-empty section, so an empty input, or one with no 0
            // or 1 records, leaves items empty.
            if(upcoming.size() > 0) {
                Schedule a = new Schedule();
                a.setSortOrder(-1);
                a.setCategory(context.getString(R.string.upcoming));
                this.items.add(a);

                this.items.addAll(upcoming);
            }

            if(record.size() > 0) {
                Schedule b = new Schedule();
                b.setSortOrder(-1);
                b.setCategory(context.getString(R.string.shooting_record));
                this.items.add(b);

                this.items.addAll(record);
            }

            // Sized after the headers are inserted so indices line up with items; all flags start
            // false.
            selectStatus = new boolean[this.items.size()];
        }


    }

    /**
     * Index 0 is a header whenever items is non-empty. A later header, such as the one at index 3
     * in the example above, is set like any card row. Needs setItems to have run with a non-null
     * list.
     */
    public void selectAll(boolean bSelectAll)
    {
        for (int i = 1; i < selectStatus.length; i++)   // schedule items are started from 1.
        {
            selectStatus[i] = bSelectAll;
        }
    }

    /**
     * Logs every flag, then returns the adapter's own array rather than a copy.
     */
    public boolean[] getSelectStatus()
    {
        for(boolean b : selectStatus ){
            LogHelper.logError("b: " + b);
        }

        return selectStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.schedule_item, parent, false);
        ScheduleViewHolder holder = new ScheduleViewHolder(view);
        return holder;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Schedule schedule = items.get(position);
        ScheduleViewHolder hh = (ScheduleViewHolder)holder;
        if (hh != null)
        {
            // The title is hidden first because a recycled holder may have shown a header; only
            // the header branch turns it back on.
            if (hh.title.getVisibility() != View.GONE)
            {
                hh.title.setVisibility(View.GONE);
            }

            hh.setAllTags(position + "");
            // A new listener is attached on each bind; it reads the row position back from the tag
            // and ignores header records.
            hh.roundLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        int pos = Integer.parseInt(v.getTag().toString());
                        Schedule schedule = items.get(pos);
                        if(schedule.getSortOrder() != -1) {
                            listener.onItemClick(v, schedule, pos);
                        }
                    }
                }
            });

            // Header rows, added by setItems, show only their section title; every card part is
            // hidden because the holder may have been a card before.
            if(schedule.getSortOrder() == -1)
            {
                hh.roundLayout.setVisibility(View.GONE);    // ScheduleCard container
                hh.content.setVisibility(View.GONE);
                hh.title.setVisibility(View.VISIBLE);       // Section title ( upcoming or shooting record )
                hh.imageLayout.setVisibility(View.GONE);    // Images at the bottom of Schedule Card.
                hh.time.setVisibility(View.GONE);
                hh.title.setText(schedule.getCategory());
                hh.clickSelectLayout.setVisibility(View.GONE);
            }
            else
            {
                if(schedule.getSortOrder() == 0){
                    hh.title.setText(R.string.upcoming);
                }
                else {
                    hh.title.setText(R.string.shooting_record);
                }

                hh.roundLayout.setVisibility(View.VISIBLE);

                hh.line.setVisibility(View.GONE);

                // In edit mode the checkbox shows this row's flag, and detaching the listener
                // around setChecked keeps the restore from writing selectStatus. Outside edit mode
                // the area is hidden but still routed to onClick, which ignores it.
                if (editMode)
                {
                    hh.clickSelectLayout.setVisibility(View.VISIBLE);
                    hh.selectCheckBox.setVisibility(View.VISIBLE);
                    hh.selectCheckBox.setOnCheckedChangeListener(null);
                    hh.selectCheckBox.setChecked(selectStatus[position]);
                    hh.selectCheckBox.setOnCheckedChangeListener(this);

                    hh.clickSelectLayout.setOnClickListener(this);
                }
                else
                {
                    hh.clickSelectLayout.setVisibility(View.GONE);
                    hh.selectCheckBox.setOnCheckedChangeListener(null);
                    hh.clickSelectLayout.setOnClickListener(this);

                    hh.selectCheckBox.setVisibility(View.GONE);
                }

                if (schedule.getCategory() != null && schedule.getCategory().length() != 0)
                {
                    // Both branches detach the important checkbox's listener before setChecked, so
                    // the restored state does not reach the listener as a user change; it is
                    // reattached further down.
                    if (schedule.isReminder())
                    {
                        hh.importantCheckBox.setOnCheckedChangeListener(null);
                        hh.content.setTextColor(context.getResources().getColor(R.color.red));
                        hh.importantCheckBox.setChecked(true);
                    }
                    else
                    {
                        hh.importantCheckBox.setOnCheckedChangeListener(null);
                        hh.content.setTextColor(context.getResources().getColor(R.color.black));
                        hh.importantCheckBox.setChecked(false);
                    }

                    if (keyword != null && keyword.length() > 0)
                    {
                        SpannableString ss = new SpannableString(schedule.getCategory());
                        int idx = schedule.getCategory().indexOf(keyword);
                        if (idx >= 0)
                        {
                            ForegroundColorSpan cs = new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue));
                            ss.setSpan(cs, idx, idx + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        hh.content.setText(ss);
                    }
                    else
                    {
                        hh.content.setText(schedule.getCategory());
                    }

                    // The range takes the second space-separated token of getExtraFour and of
                    // getTeacher: "a 09:00" and "b 10:30" show as "09:00 ～ 10:30".
                    if(schedule.getExtraFour() != null && schedule.getExtraFour().length() > 0 ){
                        String timeStart[] = schedule.getExtraFour().split(" ");
                        String timeEnd[] = schedule.getTeacher().split(" ");
                        hh.time.setText(timeStart[1] + " ～ " + timeEnd[1]);
                        hh.time.setVisibility(View.VISIBLE);
                    }
                    else {
                        hh.time.setVisibility(View.GONE);
                    }



                    hh.importantCheckBox.setOnCheckedChangeListener(null);
                    // Attached only after setChecked above, so from here on only user toggles
                    // reach onCheckedChanged.
                    hh.importantCheckBox.setOnCheckedChangeListener(this);
                    hh.deleteImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null)
                            {
                                int pos = Integer.parseInt(v.getTag().toString());
                                Schedule schedule = items.get(pos);
                                listener.onDeleteClick(v, schedule, pos);
                            }
                        }
                    });
                    hh.shareImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null)
                            {
                                int pos = Integer.parseInt(v.getTag().toString());
                                Schedule schedule = items.get(pos);
                            }
                        }
                    });

                    hh.content.setVisibility(View.VISIBLE);
                // A non-empty server id becomes the memo line; otherwise the memo is hidden so a
                // recycled card does not keep old text.
                if (schedule.getServerId() != null && schedule.getServerId().length() > 0)
                {
                    hh.memo.setText(schedule.getServerId());
                    hh.memo.setVisibility(View.VISIBLE);
                }
                else
                {
                    hh.memo.setVisibility(View.GONE);
                }
                }
                else
                {
                    // With no category the text parts are hidden; the thumbnail strip below still
                    // follows the participants list.
                    hh.time.setVisibility(View.GONE);
                    hh.content.setVisibility(View.GONE);
                    hh.memo.setVisibility(View.GONE);
                }
                if (schedule.getParticipants() != null && schedule.getParticipants().size() != 0)
                {
                    // Participants are file paths and there are three slots at most; with more
                    // than three the more indicator appears. INVISIBLE rather than GONE keeps its
                    // layout space when there are three or fewer.
                    int num = schedule.getParticipants().size() >= 3 ? 3 : schedule.getParticipants().size(); // one line only 3 images
                    if (schedule.getParticipants().size() > 3)
                    {
                        hh.imageMore.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        hh.imageMore.setVisibility(View.INVISIBLE);
                    }

                    for (int ii = 0; ii < num; ii++)
                    {       // only 3 images is allowed in one line
                        File imageFile = new File(schedule.getParticipants().get(ii));

                        ImageView image = null;
                        TextView text = null;
                        ImageView play = null;
                        if (ii == 0)
                        {
                            text = hh.text1;
                            image = hh.image1;
                            play = hh.play1;
                        }
                        else if (ii == 1)
                        {
                            text = hh.text2;
                            image = hh.image2;
                            play = hh.play2;
                        }
                        else if (ii == 2)
                        {
                            text = hh.text3;
                            image = hh.image3;
                            play = hh.play3;
                        }
                        // Slot tags have the form "slot row", e.g. "2 7" for the third thumbnail
                        // of row 7. The image uses the R.id.imageid key and text and play use the
                        // plain tag, which is the order in which onClick checks them.
                        text.setTag(ii + " " + position);
                        play.setTag(ii + " " + position);
                        image.setTag(R.id.imageid, ii + " " + position);

                        text.setOnClickListener(this);
                        image.setOnClickListener(this);
                        play.setOnClickListener(this);

                        // A missing file shows the text slot instead of the image. An existing
                        // file loads through Glide with img_load_err as placeholder and fallback,
                        // and a name ending in the case-sensitive "MP4" gets the play icon.
                        if (imageFile.exists())
                        {
                            RequestOptions options = new RequestOptions();
                            image.setVisibility(View.VISIBLE);
                            options.fallback(R.drawable.img_load_err);
                            options.placeholder(R.drawable.img_load_err);
                            Glide.with(context).load(imageFile.getAbsolutePath()).apply(options).into(image);
                            text.setVisibility(View.GONE);
                            if (imageFile.getName().endsWith("MP4"))
                            {
                                play.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                play.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            image.setVisibility(View.GONE);
                            text.setVisibility(View.VISIBLE);
                            play.setVisibility(View.GONE);
                        }
                    }
                    // Slots past the participant count are hidden because a recycled card may
                    // still show thumbnails from another row: with two participants, slot 2 is
                    // hidden.
                    if (num < 3)
                    {  // hide the remaining image slots
                        for (int index = num; index < 3; index++)
                        {
                            ImageView image = null;
                            TextView text = null;
                            ImageView play = null;
                            if (index == 0)
                            {
                                text = hh.text1;
                                image = hh.image1;
                                play = hh.play1;
                            }
                            else if (index == 1)
                            {
                                text = hh.text2;
                                image = hh.image2;
                                play = hh.play2;
                            }
                            else if (index == 2)
                            {
                                text = hh.text3;
                                image = hh.image3;
                                play = hh.play3;
                            }
                            text.setVisibility(View.GONE);
                            image.setVisibility(View.GONE);
                            play.setVisibility(View.GONE);
                        }
                    }
                    hh.imageLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // No participants hides the whole thumbnail strip.
                    hh.imageLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // The count is read under the adapter's monitor; the other methods here take no lock.
        synchronized (this)
        {
            return items.size();
        }
    }

    public void setListener(ScheduleListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // Without a listener every tap is ignored, including the edit-mode selection area.
        if (listener != null)
        {
            int index = 0;
            int pos = 0;
            // Thumbnail images carry their tag under R.id.imageid and other views use the plain
            // tag. A view with neither tag falls through with slot 0 and row 0.
            Object tag = v.getTag(R.id.imageid);
            if (tag != null)
            {
                String[] ss = v.getTag(R.id.imageid).toString().split(" ");
                index = Integer.parseInt(ss[0]);
                pos = Integer.parseInt(ss[1]);
            }
            else
            {
                if (v.getId() == R.id.clickSelect_rl)   // click select area
                {
                    // performClick on the checkbox toggles it, which runs onCheckedChanged and
                    // updates selectStatus; outside edit mode the tap is dropped.
                    if (editMode)   // in select mode, simulate a click on the checkbox
                    {
                        View view = v.findViewById(R.id.schedule_select_cb);
                        view.performClick();
                    }
                    return;
                }
                else if (v.getTag() != null)
                {
                    String[] ss = v.getTag().toString().split(" ");
                    index = Integer.parseInt(ss[0]);
                    pos = Integer.parseInt(ss[1]);
                }
            }
            Schedule schedule = items.get(pos);
            // The listener receives the thumbnail slot, not the row position, as its position
            // argument; the record comes from the row.
            listener.onContentClick(v, schedule, index);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The selection checkbox's tag is parsed as a plain row number, unlike the "slot row" form
        // of thumbnail tags.
        if (buttonView.getId() == R.id.schedule_select_cb)
        {
            if (editMode)   // only editmode, use to set select status.
            {
                int index = Integer.parseInt(buttonView.getTag().toString());
                selectStatus[index] = isChecked;
                LogHelper.logError("position: " + index + ", " + selectStatus[index]);
            }
        }
        else // importantCheckBox
        {
            if (listener != null)
            {
                int pos = Integer.parseInt(buttonView.getTag().toString());
                Schedule schedule = items.get(pos);
                listener.onCheckedChange(buttonView, schedule, pos, isChecked);
            }
        }
    }

    /**
     * onItemClick comes from the card body, onContentClick from the text and thumbnail slots,
     * onDeleteClick from the delete icon and onCheckedChange from the important checkbox.
     */
    public interface ScheduleListener
    {
        void onContentClick(View view, Schedule schedule, int position);

        void onItemClick(View view, Schedule schedule, int position);

        void onDeleteClick(View view, Schedule schedule, int position);

        void onCheckedChange(View view, Schedule schedule, int position, boolean isChecked);
    }
}
