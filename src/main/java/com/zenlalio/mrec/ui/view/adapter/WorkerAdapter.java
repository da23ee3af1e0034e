/*
 * Shows a grid of actions as rows of WorkerGroup: type 1 rows are group headings, and type 2 rows
 * hold one or two WorkerSubItem cells. getItemViewType returns the group's type, so
 * onCreateViewHolder can configure each holder for headings or cells once and onBindViewHolder
 * only fills in content. Each cell's text and container carry the sub-item's tag and share the
 * adapter as click listener, which forwards the tapped view to OnWorkerClickListener.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;

public class WorkerAdapter extends RecyclerView.Adapter implements OnClickListener
{
	private Context context = null;
	private ArrayList<WorkerGroup> items = new ArrayList<WorkerAdapter.WorkerGroup>();
	private OnWorkerClickListener listener = null;

	public WorkerAdapter(Context context)
	{
		this.context = context;
	}

	public void setListener(OnWorkerClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * A null list empties the adapter; no notification is sent here.
	 */
	public void setItems(ArrayList<WorkerGroup> items)
	{
		this.items.clear();
		if (items != null)
		{
			this.items.addAll(items);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(this.context).inflate(R.layout.worker_adpater, parent, false);
		WorkerViewHolder inViewHolder = new WorkerViewHolder(view);
		// Visibility is set once per holder here, since RecyclerView only reuses a holder for rows
		// of the same view type.
		inViewHolder.applyViewType(viewType);
		return inViewHolder;
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		WorkerGroup workerGroup = this.items.get(position);
		WorkerViewHolder inViewHolder = (WorkerViewHolder) holder;
		// 1: group title row, 2: row with up to two items
		if (workerGroup.type == 1)
		{
			inViewHolder.setGroupTitle(workerGroup.title);
		}
		else if (workerGroup.type == 2)
		{
			// A type 2 group must have at least one sub-item, or get(0) throws.
			inViewHolder.image1.setBackgroundResource(workerGroup.subItems.get(0).icon);
			inViewHolder.title1.setText(workerGroup.subItems.get(0).label);
			// The icon also becomes the text's top drawable; bounds are required because
			// setCompoundDrawables does not size the drawable itself.
			Drawable drawable1 = context.getResources().getDrawable(workerGroup.subItems.get(0).icon);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			inViewHolder.text1.setCompoundDrawables(null, drawable1, null, null);
			// Text and container both carry the sub-item tag, so the listener can identify the
			// cell whichever one was tapped.
			inViewHolder.text1.setTag(workerGroup.subItems.get(0).tag);
			inViewHolder.text1.setOnClickListener(this);
			inViewHolder.item1.setTag(workerGroup.subItems.get(0).tag);
			inViewHolder.item1.setOnClickListener(this);
			inViewHolder.background1.setBackgroundResource(workerGroup.subItems.get(0).background);
			if (workerGroup.subItems.size() >= 2)
			{
				inViewHolder.text2.setVisibility(View.VISIBLE);
				inViewHolder.background2.setVisibility(View.VISIBLE);
				inViewHolder.title2.setVisibility(View.VISIBLE);
				inViewHolder.image2.setBackgroundResource(workerGroup.subItems.get(1).icon);
				Drawable drawable2 = this.context.getResources().getDrawable(workerGroup.subItems.get(1).icon);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				inViewHolder.title2.setText(workerGroup.subItems.get(1).label);
				inViewHolder.text2.setCompoundDrawables(null, drawable2, null, null);
				inViewHolder.text2.setTag(workerGroup.subItems.get(1).tag);
				inViewHolder.text2.setOnClickListener(this);
				inViewHolder.item2.setTag(workerGroup.subItems.get(1).tag);
				inViewHolder.item2.setOnClickListener(this);
				inViewHolder.background2.setBackgroundResource(workerGroup.subItems.get(1).background);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the second column's space, so a single cell
				// stays in the left half.
				inViewHolder.text2.setVisibility(View.INVISIBLE);
				inViewHolder.background2.setVisibility(View.INVISIBLE);
				inViewHolder.title2.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * type is 1 for a heading that uses title, or 2 for a cell row that uses the first one or two
	 * subItems; any other value makes a row with nothing bound.
	 */
	public static class WorkerGroup
	{
		public int type = 0;
		public String title = null;
		public ArrayList<WorkerSubItem> subItems = new ArrayList<WorkerSubItem>();

		public static class WorkerSubItem
		{
			public int icon = 0;
			public String label = null;
			/**
			 * Set on the clicked view, so the listener reads it from the view it receives.
			 */
			public Object tag = null;
			public int background = 0;
		}

	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Exposes the group type as the view type, which is the value applyViewType later
		// receives.
		return this.items.get(position).type;
	}

	@Override
	public void onClick(View view)
	{
		// Every click is written to the error log before it is forwarded.
		LogHelper.logError("1111 v: " + view );
		if(this.listener != null)
		{
			this.listener.onItemClick(view);
		}
	}

	public static interface OnWorkerClickListener
	{
		void onItemClick(View view);
	}
}
