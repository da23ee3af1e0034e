/*
 * Looks up the views of one file row once, when the holder is created, and keeps them in public
 * fields that FileInfoAdapter reads directly while binding. setAllTags stamps the row position on
 * every one of those views so any click handler can recover the row from the view it receives.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.view.widget.CircleProgressBar;

public class FileInfoViewHolder extends RecyclerView.ViewHolder
{

	public ImageView fileImage = null;
	public ImageView playIcon = null;
	public TextView fileName = null;
	public ImageView uploadIcon = null;
	public CheckBox selectCheck = null;
	public TextView timeText = null;
	public TextView sizeText = null;
	public TextView uploadText = null;
	public ImageView impIcon = null;
	public TextView deleteHint = null;
	public RelativeLayout infoLayout = null;
	public CircleProgressBar uploadProgress = null;
	public TextView durationText = null;
	public ImageView uploadingIcon = null;
	public RelativeLayout imageInfoLayout = null;
	public RelativeLayout imageLayout = null;
	public TextView infoText = null;

	/**
	 * Every id must exist in the inflated layout, because setAllTags calls setTag on each field
	 * without a null check.
	 */
	public FileInfoViewHolder(View itemView)
	{
		super(itemView);
		this.fileImage = (ImageView)itemView.findViewById(R.id.file_img);
		this.playIcon = (ImageView)itemView.findViewById(R.id.play_iv);
		this.fileName = (TextView)itemView.findViewById(R.id.file_name_tv);
		this.uploadIcon = (ImageView)itemView.findViewById(R.id.file_upload_iv);
		this.selectCheck = (CheckBox)itemView.findViewById(R.id.select_cb);
		this.timeText = (TextView)itemView.findViewById(R.id.file_time_tv);
		this.sizeText = (TextView)itemView.findViewById(R.id.file_size_tv);
		this.uploadText = (TextView)itemView.findViewById(R.id.file_upload_tv);
		this.impIcon = (ImageView)itemView.findViewById(R.id.file_impiv);
		this.deleteHint = (TextView)itemView.findViewById(R.id.file_delete_hint);
		this.infoLayout = (RelativeLayout)itemView.findViewById(R.id.rl_fileinfo);
		this.uploadProgress = (CircleProgressBar)itemView.findViewById(R.id.file_upload_pb);
		this.durationText = (TextView)itemView.findViewById(R.id.play_duration);
		this.uploadingIcon = (ImageView)itemView.findViewById(R.id.file_uploading_iv);
		this.imageInfoLayout = (RelativeLayout)itemView.findViewById(R.id.file_imginfo_rl);
		this.imageLayout = (RelativeLayout)itemView.findViewById(R.id.file_img_rl);
		this.infoText = (TextView)itemView.findViewById(R.id.file_info_tv);
	}
	
	/**
	 * Called on each bind, so a recycled holder's tags always match the position it currently
	 * shows.
	 */
	public void setAllTags(Object tag)
	{
		// The thumbnail keeps the tag under a key, leaving its plain tag free; Glide keeps its own
		// request in an ImageView's plain tag.
		this.fileImage.setTag(R.id.imageid,tag);
		this.itemView.setTag(tag);
		this.playIcon.setTag(tag);
		this.fileName.setTag(tag);
		this.uploadIcon.setTag(tag);
		this.selectCheck.setTag(tag);
		this.timeText.setTag(tag);
		this.sizeText.setTag(tag);
		this.uploadText.setTag(tag);
		this.impIcon.setTag(tag);
		this.deleteHint.setTag(tag);
		this.infoLayout.setTag(tag);
		this.uploadProgress.setTag(tag);
		this.durationText.setTag(tag);
		this.uploadingIcon.setTag(tag);
		this.imageInfoLayout.setTag(tag);
		this.imageLayout.setTag(tag);
		this.infoText.setTag(tag);
	}
	
}
