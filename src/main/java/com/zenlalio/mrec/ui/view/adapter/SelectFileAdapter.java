/*
 * Shows local StorageFileInfo entries as selectable thumbnails and keeps each selection flag on
 * the entry itself. The checkbox listener enforces a nine-item cap and a size limit before storing
 * a choice and calling onSelectionChanged. getSelectedFiles gathers the flagged entries and
 * refreshes selectedCount, which the cap reads, so it has to run after each change for the cap to
 * hold. setFiles, getItems, onBindViewHolder and getItemCount synchronize on the adapter while
 * using the list.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SelectFileAdapter extends RecyclerView.Adapter {

    /**
     * Rows in order: the first list from setFiles, then the second.
     */
    private ArrayList<StorageFileInfo> items = new ArrayList<>();

    private Context context = null;

    /**
     * Never changed in this class, so the checkbox branch in onBindViewHolder is the one taken.
     */
    private boolean selectable = true;

    private SelectFileAdapter.OnSelectListener listener = null;

    /**
     * Number of flagged entries as of the last getSelectedFiles call; the checkbox listener does
     * not update it.
     */
    private int selectedCount = 0;

    public SelectFileAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * A null first list leaves the adapter empty even if a second list is given. No notify is
     * sent, so callers refresh the view.
     */
    public void setFiles(ArrayList<StorageFileInfo> files, ArrayList<StorageFileInfo> files2) {
        synchronized (this) {
            this.items.clear();
            if (files == null) {
                return;
            }
            this.items.addAll(files);
            if (files2 != null) {
                this.items.addAll(files2);
            }
        }
    }

    /**
     * Returns the live list, not a copy; the lock covers only the return.
     */
    public ArrayList<StorageFileInfo> getItems() {
        synchronized (this) {
            return items;
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Passing update as false lets a caller change the flags and refresh later. selectedCount is
     * not recomputed here.
     */
    public void setAllSelected(boolean flag, boolean update) {
        if (this.items == null) {
            return;
        }
        Iterator<StorageFileInfo> iter = this.items.iterator();
        while (iter.hasNext()) {
            StorageFileInfo info = iter.next();
            info.setSelectStatus(flag);
        }
        if (update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_fileselect_item, null);

        SelectViewHolder viewHolder = new SelectViewHolder(view);

        return viewHolder;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        synchronized (this) {
            final StorageFileInfo info = items.get(position);

            SelectViewHolder aholder = (SelectViewHolder) holder;

            if (aholder != null) {
                // Tags are set first so that the listeners attached below read this row's
                // position.
                aholder.bindTag("" + position);

                // Case-sensitive: "IMP" in the file name shows the badge; otherwise the badge is
                // made invisible but keeps its space.
                if (info.getFileName().contains("IMP")) {
                    aholder.impIcon.setVisibility(View.VISIBLE);
                } else {
                    aholder.impIcon.setVisibility(View.INVISIBLE);
                }

                // Names containing ".JPG" show no duration; all other names show getDuration().
                if (info.getFileName().indexOf(".JPG") >= 0) {
                    aholder.durationText.setVisibility(View.GONE);
                } else {
                    aholder.durationText.setVisibility(View.VISIBLE);
                    aholder.durationText.setText(info.getDuration());
                }

                if (selectable) {
                    aholder.checkBox.setVisibility(View.VISIBLE);
                    // Detaches the previous listener before setChecked, so restoring this row's
                    // state on a recycled holder does not run the cap, the size check or the
                    // callback.
                    aholder.checkBox.setOnCheckedChangeListener(null);
                    aholder.checkBox.setChecked(info.isSelectStatus());
                } else {
                    aholder.checkBox.setVisibility(View.GONE);
                }

                aholder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.logError("play click ");
                        if (listener != null) {
                            // The position comes from the keyed tag set by bindTag; getFileAt
                            // returns null for a position past the end, and onPlay would receive
                            // that null.
                            listener.onPlay(getFileAt(Integer.parseInt(v.getTag(R.id.imageid).toString())));
                        }
                    }
                });

                RequestOptions options = new RequestOptions();
                options.centerCrop();

                // The custom target draws the loaded image as the view's background and uses the
                // image resource only for the error drawable. Clearing removes the background, so
                // a recycled row does not keep the old picture.
                Glide.with(context)
                        .load(info.getFilePath())
                        .apply(options)
                        .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(aholder.thumbnail) {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                view.setImageResource(R.drawable.img_load_err);
                            }

                            @Override
                            public void onResourceReady(Drawable resource,
                                    com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                view.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                super.onLoadCleared(placeholder);
                                view.setBackground(null);
                            }
                        });

                aholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.getTag() != null) {
                            // The cap is checked first: with selectedCount at 9, checking another
                            // box reverts it and shows a hint. The revert re-enters this listener
                            // with isChecked false, which stores false and notifies the listener.
                            if (isChecked && selectedCount >= 9) {
                                buttonView.setChecked(false);
                                ToastHelper.showToastRes(R.string.select_max_hint);
                                return;
                            }
                            int position = Integer.parseInt(buttonView.getTag().toString());
                            LogHelper.logError("position: " + position + ":" + isChecked);
                            StorageFileInfo info = items.get(position);
                            if (isChecked) {
                                // Integer division rounds down, so only 11 MiB or more is refused:
                                // 11,000,000 bytes gives 10 and is accepted, while 11,534,336
                                // gives 11 and brings up a dialog and unchecks the box.
                                long maxSize = 10;
                                File fff = new File(info.getFilePath());
                                if (fff.length() / 1024 / 1024 > maxSize) {
                                    DialogHelper.showConfirm(context,
                                            context.getString(R.string.file_size_too_big), null);
                                    buttonView.setChecked(false);
                                    return;
                                }
                            }

                            // The flag is kept on the entry, so it survives rebinding and is what
                            // getSelectedFiles reads.
                            info.setSelectStatus(isChecked);
                            if (listener != null) {
                                listener.onSelectionChanged();
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return items.size();
        }
    }

    /**
     * Walks items in order and also stores the result's size in selectedCount, which the nine-item
     * cap depends on.
     */
    public ArrayList<StorageFileInfo> getSelectedFiles() {
        ArrayList<StorageFileInfo> files = new ArrayList<>();
        for (StorageFileInfo info : this.items) {
            if (info.isSelectStatus()) {
                files.add(info);
            }
        }
        this.selectedCount = files.size();
        return files;
    }

    /**
     * Returns null instead of throwing for a position at or beyond the end.
     */
    public StorageFileInfo getFileAt(int pos) {
        if (this.items == null) {
            return null;
        }
        if (this.items.size() <= pos) {
            return null;
        }
        return this.items.get(pos);
    }

    /**
     * onSelectionChanged fires after a checkbox change is accepted and stored; onPlay fires on a
     * thumbnail tap with the entry, which may be null.
     */
    public interface OnSelectListener {
        void onSelectionChanged();

        void onPlay(StorageFileInfo info);
    }

}
