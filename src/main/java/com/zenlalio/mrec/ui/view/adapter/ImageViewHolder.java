/*
 * Finds the content image, play icon and delete icon of one row once, and setItemTag stores the
 * same row tag on all three: keyed by R.id.imageid on the content image and plain on the other
 * two, which is how ImageAdapter.onClick reads them back.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenlalio.mrec.R;

/**
 * 日程图片的view holder
 */

public class ImageViewHolder extends RecyclerView.ViewHolder
{
    public ImageView imageView = null;
    public ImageView playView = null;
    public ImageView deleteView = null;

    public ImageViewHolder(View itemView)
    {
        super(itemView);
        imageView = (ImageView)itemView.findViewById(R.id.iv_content);
        playView = (ImageView)itemView.findViewById(R.id.play_iv);
        deleteView = (ImageView)itemView.findViewById(R.id.delete_iv);
    }

    public void setItemTag(String tag)
    {
        imageView.setTag(R.id.imageid, tag);
        playView.setTag(tag);
        deleteView.setTag(tag);
    }
}
