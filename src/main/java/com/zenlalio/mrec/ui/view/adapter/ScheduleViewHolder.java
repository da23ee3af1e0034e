/*
 * Holds the views of one schedule row, looked up once in the constructor so binding code can reach
 * them through the public fields. setAllTags puts one string tag on most of those views, which
 * lets a handler attached to any of them find the row it belongs to. The row includes a
 * SlidingMenu, important and select checkboxes, delete and share images, and three image slots
 * with matching text and play views.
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

public class ScheduleViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * The three play views line up with image1 to image3 and text1 to text3 by number.
	 */
	public ImageView play1 = null;
	public ImageView play2 = null;
	public ImageView play3 = null;
	public TextView title = null;
	public TextView content = null;
	public ImageView image1 = null;
	public ImageView image3 = null;
	public TextView text1 = null;
	public TextView text2 = null;
	public TextView text3 = null;
	public TextView time = null;
	public TextView memo = null;
	public TextView line = null;
	public LinearLayout imageLayout = null;
	public LinearLayout roundLayout = null;
	/**
	 * A SlidingMenu from this package; the cast in the constructor requires the layout to use
	 * exactly that class.
	 */
	public SlidingMenu slidingMenu = null;
	public CheckBox importantCheckBox = null;
	public ImageView deleteImage = null;
	public ImageView shareImage = null;
	public CheckBox selectCheckBox = null;
	public RelativeLayout clickSelectLayout = null;
	public ImageView image2 = null;
	/**
	 * Declared after image2 but looked up with the other image views in the constructor.
	 */
	public TextView imageMore = null;

	
	public ScheduleViewHolder(View itemView)
	{
		super(itemView);
		// Each lookup must succeed, since setAllTags dereferences every field except the image
		// views without a null check.
		this.title = (TextView)itemView.findViewById(R.id.schedule_title);
		this.content = (TextView)itemView.findViewById(R.id.schedule_content);
		this.imageLayout = (LinearLayout)itemView.findViewById(R.id.schedule_image_ll);
		this.image1 = (ImageView)itemView.findViewById(R.id.schedule_image1);
		this.image2 = (ImageView)itemView.findViewById(R.id.schedule_image2);
		this.image3 = (ImageView)itemView.findViewById(R.id.schedule_image3);
		this.text1 = (TextView)itemView.findViewById(R.id.schedule_text1);
		this.text2 = (TextView)itemView.findViewById(R.id.schedule_text2);
		this.text3= (TextView)itemView.findViewById(R.id.schedule_text3);
		this.play1 = (ImageView)itemView.findViewById(R.id.schedule_play1);
		this.play2 = (ImageView)itemView.findViewById(R.id.schedule_play2);
		this.play3 = (ImageView)itemView.findViewById(R.id.schedule_play3);
		this.imageMore = (TextView)itemView.findViewById(R.id.schedule_image_more);
		this.line = (TextView)itemView.findViewById(R.id.line);
		this.time = (TextView)itemView.findViewById(R.id.schedule_time);
		this.roundLayout = (LinearLayout)itemView.findViewById(R.id.round_rl);
		this.memo = (TextView)itemView.findViewById(R.id.content_memo);
		// A view with this id that is not a SlidingMenu makes the cast throw when the holder is
		// created.
		this.slidingMenu = (SlidingMenu)itemView.findViewById(R.id.schedule_slidingmenu);
		this.importantCheckBox = (CheckBox)itemView.findViewById(R.id.schedule_important_cb);
		this.deleteImage = (ImageView) itemView.findViewById(R.id.delete_schedule_iv);
		this.shareImage = (ImageView) itemView.findViewById(R.id.schedule_share_iv);
		this.selectCheckBox = (CheckBox)itemView.findViewById(R.id.schedule_select_cb);
		this.clickSelectLayout = (RelativeLayout)itemView.findViewById(R.id.clickSelect_rl);
	}
	
	/**
	 * Puts the same tag on every listed view so a handler attached to any of them can find its
	 * row. image1, image2 and image3 are not included and keep their previous tags.
	 */
	public void setAllTags(String tag)
	{
		this.title.setTag(tag);
		this.content.setTag(tag);
		this.imageLayout.setTag(tag);
		this.text1.setTag(tag);
		this.text2.setTag(tag);
		this.text3.setTag(tag);
		this.play1.setTag(tag);
		this.play2.setTag(tag);
		this.play3.setTag(tag);
		this.imageMore.setTag(tag);
		this.line.setTag(tag);
		this.time.setTag(tag);
		this.roundLayout.setTag(tag);
		this.memo.setTag(tag);
		this.slidingMenu.setTag(tag);
		this.importantCheckBox.setTag(tag);
		this.deleteImage.setTag(tag);
		this.shareImage.setTag(tag);
		this.selectCheckBox.setTag(tag);
		this.clickSelectLayout.setTag(tag);
	}
}
