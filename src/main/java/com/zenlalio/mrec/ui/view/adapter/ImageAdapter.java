/*
 * Binds a list of file paths to thumbnail rows in a RecyclerView and loads each file into the
 * row's image view with Glide. onBindViewHolder writes the row position as a string tag on the
 * holder's views. onClick parses that tag back, looks up the path and passes it, with the
 * position, to the registered ImageListener. Paths ending in "MP4" send taps to the play icon
 * instead of the image, and the delete icon is active on every row.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zenlalio.mrec.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 日程图片的适配器
 */

public class ImageAdapter extends RecyclerView.Adapter
        implements View.OnClickListener
{
    private Context context = null;
    /**
     * The adapter's own list, refilled by setItems, so later changes to the structure of the
     * caller's list do not reach it.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private ImageListener listener = null;

    public ImageAdapter(Context context)
    {
        this.context = context;
    }

    public void setItems(ArrayList<String> items)
    {
        // A null argument leaves the list empty; no change notification is raised here.
        this.items.clear();
        if (items != null)
        {
            this.items.addAll(items);
        }
    }

    public void setListener(ImageListener listener)
    {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.schedule_iv_item, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ImageViewHolder h = (ImageViewHolder)holder;
        // The tag carries the position to onClick, for example "4" for the fifth row, and is
        // rewritten on every bind because holders are reused.
        h.setItemTag(position + "");
        String schedule = items.get(position);
        File file = new File(schedule);

        Glide.with(context).load(file.getAbsolutePath()).into(h.imageView);
        // The check is case-sensitive: "clip.MP4" counts as video, "clip.mp4" does not. Clearing
        // the other view's listener matters because a recycled holder may still carry one from its
        // previous row.
        if (schedule.endsWith("MP4"))
        {
            h.imageView.setOnClickListener(null);
            h.playView.setOnClickListener(this);
            h.playView.setVisibility(View.VISIBLE);
        }
        else
        {
            h.imageView.setOnClickListener(this);
            h.playView.setOnClickListener(null);
            h.playView.setVisibility(View.GONE);
        }
        h.deleteView.setOnClickListener(this);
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
            case R.id.delete_iv:
                position = Integer.parseInt(v.getTag().toString());
                if (listener != null)
                {
                    listener.onDeleteClick(v, items.get(position), position);
                }
                break;

            case R.id.iv_content:
                // The content image keeps its position under the R.id.imageid key, while the
                // delete and play icons use the plain tag, matching ImageViewHolder.setItemTag.
                position = Integer.parseInt(v.getTag(R.id.imageid).toString());
                if (listener != null)
                {
                    listener.onContentClick(v, items.get(position), position);
                }
                break;

            case R.id.play_iv:
                position = Integer.parseInt(v.getTag().toString());
                if (listener != null)
                {
                    listener.onPlayClick(v, items.get(position), position);
                }
                break;

            default: break;
        }
    }

    public interface ImageListener
    {
        void onContentClick(View view, String path, int position);
        void onDeleteClick(View view, String path, int position);
        void onPlayClick(View view, String path, int position);
    }
}
