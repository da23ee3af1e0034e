/*
 * Holds the views of one WorkerAdapter row: a group heading plus two cell columns, each with an
 * image, a text, a title, a container and a background. applyViewType runs once when the holder is
 * created and decides whether the heading or the cell views are visible, and setGroupTitle fills
 * the heading text when a heading row is bound.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;

public class WorkerViewHolder extends RecyclerView.ViewHolder
{
	public TextView groupTitle = null;
	public ImageView image1 = null;
	public TextView text1 = null;
	public ImageView image2 = null;
	public TextView text2 = null;
	public LinearLayout item1 = null;
	public LinearLayout item2 = null;
	public RelativeLayout background1=null;
	public RelativeLayout background2=null;
	public TextView title1 = null;
	public TextView title2 = null;
	
	public WorkerViewHolder(View itemView)
	{
		super(itemView);
		this.groupTitle = (TextView) itemView.findViewById(R.id.groupTextview);
		this.image1 = (ImageView) itemView.findViewById(R.id.imageview_1);
		this.text1 = (TextView)itemView.findViewById(R.id.textview_1);
		this.image2 = (ImageView) itemView.findViewById(R.id.imageview_2);
		this.text2 = (TextView)itemView.findViewById(R.id.textview_2);
		this.item1 = (LinearLayout)itemView.findViewById(R.id.item_1);
		this.item2 = (LinearLayout)itemView.findViewById(R.id.item_2);
		this.background1=(RelativeLayout)itemView.findViewById(R.id.bg_rl_1);
		this.background2=(RelativeLayout)itemView.findViewById(R.id.bg_rl_2);
		this.title1 = (TextView) itemView.findViewById(R.id.title_tv_1);
		this.title2 = (TextView) itemView.findViewById(R.id.title_tv_2);
		// The texts are made clickable up front, so they take taps before any listener is
		// attached.
		this.text2.setClickable(true);
		this.text1.setClickable(true);
	}
	
	/**
	 * Type 1 shows only the heading; any other type hides the heading and shows both texts, and
	 * both image views are hidden in every case.
	 */
	@SuppressLint("WrongConstant")
	public void applyViewType(int viewType)
	{
		int visibility1 = 0;
		int visibility2 = 0;
		// type 1 is a group title row
		if(viewType == 1)
		{
			visibility1 = View.VISIBLE;
			visibility2 = View.GONE;
		}
		else
		{
			visibility1 = View.GONE;
			visibility2 = View.VISIBLE;
		}
		
		this.groupTitle.setVisibility(visibility1);
		// The image views stay hidden because the adapter also shows the icon as the text's top
		// drawable.
		this.image1.setVisibility(View.GONE);
		this.text1.setVisibility(visibility2);
		this.image2.setVisibility(View.GONE);
		this.text2.setVisibility(visibility2);
		
	}
	
	/**
	 * Only meaningful on holders configured as type 1, where the heading is visible.
	 */
	public void setGroupTitle(String groupTitle)
	{
		this.groupTitle.setText(groupTitle);
	}
}
