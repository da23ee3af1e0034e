/*
 * Holds one download_item row's child views, found once in the constructor so DownloadFileAdapter
 * can set text, icons and listeners on each bind without searching the view tree again. The
 * adapter shows or hides these views for each row.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.view.widget.CircleProgressBar;

public class DownloadViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout imageLayout = null;

    public ImageView thumbnail = null;

    public ImageView playIcon = null;

    public TextView nameText = null;

    public TextView sizeText = null;

    public TextView dateText = null;

    public LinearLayout selectLayout = null;

    public CheckBox checkBox = null;

    /**
     * Custom circular bar that receives the upload percentage and a position tag for its click
     * handler.
     */
    public CircleProgressBar progressBar = null;

    public ImageView impIcon = null;

    public ImageView uploadedIcon = null;

    public RelativeLayout uploadingLayout = null;

    /**
     * Hidden in most states; the adapter still tags it with the position and attaches its click
     * handler where a download applies.
     */
    public ImageView downloadIcon = null;

    public DownloadViewHolder(View itemView) {
        super(itemView);

        imageLayout = (RelativeLayout) itemView.findViewById(R.id.img_rl);
        thumbnail = (ImageView) itemView.findViewById(R.id.img_iv);
        playIcon = (ImageView) itemView.findViewById(R.id.play_iv);
        nameText = (TextView) itemView.findViewById(R.id.name_tv);
        selectLayout = (LinearLayout) itemView.findViewById(R.id.select_rl);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        sizeText = (TextView) itemView.findViewById(R.id.size_tv);
        dateText = (TextView) itemView.findViewById(R.id.date_tv);
        progressBar = (CircleProgressBar) itemView.findViewById(R.id.file_upload_pb);
        impIcon = (ImageView) itemView.findViewById(R.id.file_impiv);
        uploadedIcon = (ImageView) itemView.findViewById(R.id.file_upload_iv);
        uploadingLayout = (RelativeLayout) itemView.findViewById(R.id.uploading_rl);
        downloadIcon = (ImageView) itemView.findViewById(R.id.download_iv);
    }
}
