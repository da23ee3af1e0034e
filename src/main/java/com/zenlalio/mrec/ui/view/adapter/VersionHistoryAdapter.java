/*
 * Lists older app versions, one row per OldUpgradeVersion, showing its version with a fixed suffix
 * and its date. The adapter itself is the click listener for every row; it reads the position back
 * from the row's string tag and hands the view and position to the OnVersionClickListener.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.UpgradeVersion.OldUpgradeVersion;

import java.util.ArrayList;

public class VersionHistoryAdapter extends RecyclerView.Adapter implements OnClickListener
{
	private ArrayList<OldUpgradeVersion> versions = new ArrayList<OldUpgradeVersion>();
	private Context context = null;
	private OnVersionClickListener listener = null;
	public VersionHistoryAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The argument must not be null, since addAll would throw; the RecyclerView is not notified
	 * here.
	 */
	public void setVersions(ArrayList<OldUpgradeVersion> versions)
	{
		this.versions.clear();
		this.versions.addAll(versions);
	}
	
	public void setListener(OnVersionClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(this.context).inflate(R.layout.version_history_item, null);
		VersionViewHolder vHolder = new VersionViewHolder(itemView);
		return vHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		VersionViewHolder vHolder = (VersionViewHolder) holder;
		OldUpgradeVersion oldUpgradeVersion = this.versions.get(position);
		// The version is shown with a fixed suffix appended to it.
		vHolder.titleText.setText(oldUpgradeVersion.version + "主要更新");
		vHolder.dateText.setText(oldUpgradeVersion.date);
		// The tag has to be set before a click can arrive, because onClick parses it as an int.
		vHolder.setAllTags(""+position);
		// One shared listener serves every row, so nothing per row is allocated on each bind.
		vHolder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount()
	{
		return this.versions.size();
	}
	
	public static interface OnVersionClickListener
	{
		void onItemClick (View view, int pos);
	}
	
	public class VersionViewHolder extends RecyclerView.ViewHolder
	{
		public TextView titleText = null;
		public TextView dateText = null;
		public VersionViewHolder(View itemView)
		{
			super(itemView);
			
			this.titleText = (TextView)itemView.findViewById(R.id.historyTitle_tv);
			this.dateText = (TextView)itemView.findViewById(R.id.historyDate_tv);
		}
		
		public void setAllTags(String tag)
		{
			this.itemView.setTag(tag);
			this.titleText.setTag(tag);
			this.dateText.setTag(tag);
		}
	}

	/**
	 * Reports the clicked view and the position parsed from its tag; without a listener the click
	 * is dropped.
	 */
	@Override
	public void onClick(View view)
	{
		if (this.listener != null)
		{
			int pos = Integer.parseInt(view.getTag().toString());
			this.listener.onItemClick(view, pos);
		}
	}
}
