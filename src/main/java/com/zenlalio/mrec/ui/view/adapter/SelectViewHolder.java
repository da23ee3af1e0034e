/*
 * Holds the four child views of a file-select row, and bindTag gives them all the row position so
 * listeners can find their entry.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.mrec.R;

public class SelectViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;

    public CheckBox checkBox;

    public ImageView impIcon;

    public TextView durationText;

    public SelectViewHolder(View itemView) {
        super(itemView);

        this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_file_img);
        this.checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
        this.impIcon = (ImageView) itemView.findViewById(R.id.iv_file_imp);
        this.durationText = (TextView) itemView.findViewById(R.id.tv_play_duration);
    }

    public void bindTag(Object tag) {
        // The thumbnail's tag is stored under the R.id.imageid key, which its click handler reads
        // with getTag(R.id.imageid); the other views use the plain tag, which the checkbox
        // listener reads.
        this.thumbnail.setTag(R.id.imageid, tag);
        this.itemView.setTag(tag);
        this.checkBox.setTag(tag);
        this.impIcon.setTag(tag);
        this.durationText.setTag(tag);
    }

}
