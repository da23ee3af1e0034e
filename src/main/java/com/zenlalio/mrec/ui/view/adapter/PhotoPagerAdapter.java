/*
 * Builds one full-size ImageView for each StorageFileInfo when the pager asks for a page, loads
 * the file into it with Glide, and removes it again when the pager drops the page. Every page
 * shares this adapter as its click listener, so a tap on any page flips the same flag and passes
 * the new value to the dialog.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.view.PicturePreviewDialog;

import java.io.File;
import java.util.List;

/**
 * One page per file, showing the picture at its path. A tap on a page switches the dialog's
 * auto-play on or off (and with it the toolbar).
 */
public class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private List<StorageFileInfo> files;
    private PicturePreviewDialog dialog;
    /**
     * Holds the last value sent to the dialog, or the value set through setShowControls; a tap
     * sends its inverse.
     */
    private boolean showControls = false;

    public PhotoPagerAdapter(Context context, List<StorageFileInfo> files, PicturePreviewDialog dialog) {
        this.context = context;
        this.files = files;
        this.dialog = dialog;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView itself, because instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(this);
        // Loads from the local path of the entry at this position; Glide fills the view
        // asynchronously.
        Glide.with(context).load(new File(files.get(position).getFilePath())).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        showControls = !showControls;
        dialog.switchAutoPlay(showControls);
    }
}
