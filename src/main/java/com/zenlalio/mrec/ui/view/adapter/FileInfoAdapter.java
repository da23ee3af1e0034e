/*
 * Backs a list of recorded files: setItems copies and sorts the caller's list, and
 * onBindViewHolder fills each row with its name, remark, time, size, upload progress, duration,
 * deletion countdown, checkbox and thumbnail. Each row's views carry the row position as a string
 * tag, and every click handler parses that tag back to an index and calls getItemAt before
 * reporting to the FileInfoActionListener. The items list is shared by binding, counting and the
 * handlers, and most of those accesses lock on the adapter. A non-empty keyword set through
 * setKeyword colours the first match in the name and remark text.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.StorageFileComparator;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileInfoAdapter extends RecyclerView.Adapter
{
	/**
	 * Owned by the adapter: setItems copies into it rather than keeping the caller's list.
	 */
	private ArrayList<StorageFileInfo> items = new ArrayList<StorageFileInfo>();
	private Context context = null;
	/**
	 * True shows a checkbox on every row; a long press turns it on again after it has been
	 * switched off.
	 */
	private boolean selectable = true;
	private FileInfoActionListener listener = null;
	/**
	 * Stored trimmed; null or empty turns off highlighting.
	 */
	private String keyword = null;

	public FileInfoAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Does not notify the RecyclerView, so the caller must refresh after this call; a null list
	 * just empties the adapter, and otherwise the copy is sorted by StorageFileComparator.
	 */
	public void setItems(ArrayList<StorageFileInfo> items)
	{
		synchronized (this)
		{
			this.items.clear();
			if(items == null)
			{
				return ;
			}
			this.items.addAll(items);
			Collections.sort(this.items, new StorageFileComparator());
		}
	}
	
	/**
	 * Returns the adapter's own list rather than a copy.
	 */
	public ArrayList<StorageFileInfo> getItems()
	{
		synchronized (this)
		{
			return this.items;
		}
	}
	
	/**
	 * The list change happens under the lock, but the notification is sent after the lock is
	 * released.
	 */
	public void removeAt(int position)
	{
		synchronized (this)
		{
			this.items.remove(position);
		}
		notifyItemRemoved(position);
	}

	public void setListener(FileInfoActionListener listener)
	{
		this.listener = listener;
	}
	
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}
	
	public boolean isSelectable()
	{
		return this.selectable;
	}
		
	/**
	 * Sets the flag on every item; with needNotify false the checkboxes only change when rows are
	 * next bound.
	 */
	public void selectAll(boolean status, boolean needNotify)
	{
		if(this.items == null)
		{
			return ;
		}
		for (StorageFileInfo tempStorageFileInfo : this.items)
		{
			tempStorageFileInfo.setSelectStatus(status);
		}
		if(needNotify)
		{
			notifyDataSetChanged();
		}
	}
	

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_fileinfo_item, null);
		FileInfoViewHolder viewHolder = new FileInfoViewHolder(itemView);
        return viewHolder;
    }

	/**
	 * Binds the item at position to a recycled holder, resetting every view whose state depends on
	 * the item so nothing from a previous row remains.
	 */
	@SuppressLint("WrongConstant")
	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
		synchronized (this)
		{
			StorageFileInfo fileInfo = this.items.get(position);
			FileInfoViewHolder fileInfoViewHolder = (FileInfoViewHolder) viewHolder;
			if (fileInfoViewHolder != null)
			{
				// Handlers read this string back with Integer.parseInt, so it must stay a plain
				// decimal position.
				fileInfoViewHolder.setAllTags(""+position);
				// Remark text is "name  content" with two spaces, shown only when the remark name
				// is non-empty.
				if (fileInfo.getRemarkName()!= null && fileInfo.getRemarkName().length()>0)
				{
					String str = fileInfo.getRemarkName()+"  "+ fileInfo.getRemarkContent();
					if(!StringUtils.isEmpty(keyword)){
						if (str.contains(keyword)) {
							SpannableString sp = new SpannableString(str);
							int firstIndex = str.indexOf(keyword);
							// Only the first match is coloured, and the match is case-sensitive:
							// with keyword "ab", "ab ab" colours just characters 0 to 2.
							sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue)), firstIndex,firstIndex+keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							fileInfoViewHolder.infoText.setText(sp);
						}else{
							fileInfoViewHolder.infoText.setText(str);
						}
					}else{
						fileInfoViewHolder.infoText.setText(str);
					}
					fileInfoViewHolder.infoText.setVisibility(View.VISIBLE);
				}else{
					fileInfoViewHolder.infoText.setVisibility(View.GONE);
				}
				String fileName = "";
				// replace removes every occurrence of the upper-case extension, not only a
				// trailing one; a type other than 0, 1 or 2 leaves the name empty.
				if(fileInfo.getFileType() == 1){
					fileName = fileInfo.getFileName().replace(".MP4", "");
				}else if(fileInfo.getFileType() == 0){
					fileName = fileInfo.getFileName().replace(".JPG", "");
				}else if(fileInfo.getFileType() == 2){
					fileName = fileInfo.getFileName().replace(".WAV", "");
				}
				if(!StringUtils.isEmpty(keyword)){	//搜索高亮显示
					if (fileName.contains(keyword)) {
						SpannableString sp = new SpannableString(fileName);
						int firstIndex = fileName.indexOf(keyword);
						sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_blue)), firstIndex,firstIndex+keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						fileInfoViewHolder.fileName.setText(sp);
					}else{
						fileInfoViewHolder.fileName.setText(fileName);
					}
				}else{
					fileInfoViewHolder.fileName.setText(fileName);
				}
				// The time comes from the file name, not from the stored file data.
				fileInfoViewHolder.timeText.setText(parseFileTime(fileInfo.getFileName()));
				fileInfoViewHolder.sizeText.setText(StorageUtils.formatFileSize(fileInfo.getFileSize()));
				// Any "IMP" substring anywhere in the name marks the file.
				if (fileInfo.getFileName().contains("IMP"))
				{
					fileInfoViewHolder.impIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					fileInfoViewHolder.impIcon.setVisibility(View.INVISIBLE);
				}
				
				// Negative percent hides all upload views; 0 to 99 shows the progress ring, for
				// example 45 fills it to 45; 100 or more shows only the uploaded icon.
				if (fileInfo.getPercent() < 0)
				{
					fileInfoViewHolder.uploadIcon.setVisibility(View.GONE);
					fileInfoViewHolder.uploadText.setVisibility(View.GONE);
					fileInfoViewHolder.uploadProgress.setVisibility(View.GONE);
					fileInfoViewHolder.uploadingIcon.setVisibility(View.GONE);
					fileInfoViewHolder.uploadText.setText("");
				}
				else if(fileInfo.getPercent() < 100)
				{
					fileInfoViewHolder.uploadIcon.setVisibility(View.GONE);
					fileInfoViewHolder.uploadingIcon.setVisibility(View.VISIBLE);
					fileInfoViewHolder.uploadProgress.setVisibility(View.VISIBLE);
					fileInfoViewHolder.uploadProgress.setProgress(fileInfo.getPercent());
					// Only the in-progress ring reports upload clicks; getItemAt may return null,
					// which is passed on unchanged.
					fileInfoViewHolder.uploadProgress.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View view)
						{
							if (listener != null)
							{
								StorageFileInfo storageFileInfo = getItemAt(Integer.parseInt(view.getTag().toString()));
								listener.onUploadClick(storageFileInfo);
							}
						}
					});
				}
				else
				{
					fileInfoViewHolder.uploadingIcon.setVisibility(View.GONE);
					fileInfoViewHolder.uploadProgress.setVisibility(View.GONE);
					fileInfoViewHolder.uploadIcon.setVisibility(View.VISIBLE);
					fileInfoViewHolder.uploadText.setVisibility(View.GONE);
					fileInfoViewHolder.uploadText.setText("");
				}
				
				// Only type 1 rows show a duration.
				if (fileInfo.getFileType() != 1)
				{
					fileInfoViewHolder.durationText.setVisibility(View.GONE);
				}
				else
				{
					fileInfoViewHolder.durationText.setVisibility(View.VISIBLE);
					fileInfoViewHolder.durationText.setText(fileInfo.getDuration());
				}
				
				if (fileInfo.getDeleteTime() == null || fileInfo.getDeleteTime().isEmpty())
				{
					fileInfoViewHolder.deleteHint.setVisibility(View.GONE);
				}
				else
				{
					fileInfoViewHolder.deleteHint.setVisibility(View.VISIBLE);
					// A positive count gives "N" followed by the day string; zero or negative
					// shows the "soon" string instead, and either result is wrapped in
					// parentheses.
					int leftDays = StorageUtils.daysLeft(fileInfo.getDeleteTime());
					String deleteStr = "";
					if (leftDays > 0)
					{
						deleteStr = leftDays + " " + context.getString(R.string.file_delete_last_day);
					}
					else
					{
						deleteStr = context.getString(R.string.file_will_be_delete_soon);
					}
					
					fileInfoViewHolder.deleteHint.setText("(" + deleteStr + ")");
				}
				
				if(this.selectable)
				{
					fileInfoViewHolder.selectCheck.setVisibility(View.VISIBLE);
					fileInfoViewHolder.selectCheck.setChecked(fileInfo.isSelectStatus());
				}
				else
				{
					fileInfoViewHolder.selectCheck.setVisibility(View.GONE);
				}
				// Thumbnail clicks and body clicks go to separate callbacks; only the body click
				// also passes the position.
				fileInfoViewHolder.imageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FileInfoAdapter.this.listener != null)
						{
							int pos = Integer.parseInt(v.getTag().toString());
							FileInfoAdapter.this.listener.onImageClick(getItemAt(pos));
						}
					}
				});
				fileInfoViewHolder.imageInfoLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FileInfoAdapter.this.listener != null)
						{
							int pos = Integer.parseInt(v.getTag().toString());
							FileInfoAdapter.this.listener.onItemClick(getItemAt(pos), pos);
						}
					}
				});
				// Clearing first cancels any load still running for the recycled view, so a late
				// image cannot land on this row.
				Glide.with(context).clear(fileInfoViewHolder.fileImage);
				if(fileInfo.getFileType() == 2){
					fileInfoViewHolder.fileImage.setImageResource(R.drawable.bf_audio);
				}else if(!fileInfo.isExist()){
					fileInfoViewHolder.fileImage.setImageResource(R.drawable.bf_pic);
				} else {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.centerCrop();
					Glide.with(context)
							.load(fileInfo.getFilePath())
							.apply(requestOptions)
							.into(fileInfoViewHolder.fileImage);
				}

				// The first long press enters selection mode and selects the pressed item; once
				// selection mode is on, a long press is consumed without changing anything.
				fileInfoViewHolder.itemView.setOnLongClickListener(new OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						if (selectable != true)
						{
							selectable = true;
							fileInfo.setSelectStatus(true);
							notifyDataSetChanged();
						}
						return true;
					}

				});

				// setChecked above runs before this listener is replaced, so the old listener
				// fires with the tag already set to this position and writes back the value just
				// read from the item.
				fileInfoViewHolder.selectCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(buttonView.getTag()!= null){
							int pos = Integer.parseInt(buttonView.getTag().toString());
							items.get(pos).setSelectStatus(isChecked);
						}
					}
				});

			}
		}
    }

	@Override
    public int getItemCount()
    {
		synchronized (this)
		{
			return this.items.size();
		}
    }
	
	
	/**
	 * Removes every underscore and parses the first 14 characters with the default format; a name
	 * shorter than 14 characters, or one that does not parse, makes the catch return an empty
	 * string.
	 */
	private String parseFileTime(String fname){
		try {
			String time = fname.replace("_", "").substring(0,14);
			Date date = DateFormatter.parseDate(time,DateFormatter.defaultParseFormat);
			return DateFormatter.formatDate(date,DateFormatter.slashMinuteFormat);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Receives the taps that the row handlers decode from the position tags.
	 */
	public static interface FileInfoActionListener
	{
		void onItemClick (StorageFileInfo storageFileInfo, int pos);
		void onUploadClick (StorageFileInfo storageFileInfo);
		void onImageClick(StorageFileInfo storageFileInfo);
	}
	

	/**
	 * Returns null when the position is past the end instead of throwing.
	 */
	public StorageFileInfo getItemAt(int position){
		if(this.items == null){
			return null;
		}
		if(this.items.size() <= position){
			return null;
		}
		return  this.items.get(position);
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword == null ? null : keyword.trim();
	}

}
