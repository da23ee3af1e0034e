/*
 * Process-wide entry point for previewing storage files: show copies the list, opens a
 * PicturePreviewDialog for a picture entry or a toast for anything else, and tells the registered
 * FileChangeListener which file was requested. It holds at most one dialog reference, cleared by
 * dismiss or by its own dismiss callback. The dialog calls back into dismiss when the user pages
 * onto a non-picture entry, and into show once that dismissal completes.
 */
package com.zenlalio.mrec.ui.view;

import android.content.Context;
import android.content.DialogInterface;

import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewManager implements DialogInterface.OnDismissListener {
    private PicturePreviewDialog dialog;
    /**
     * Given to each new dialog only when showListener is true, but notified by show on every call.
     */
    private FileChangeListener listener;
    private static volatile PicturePreviewManager instance;

    private PicturePreviewManager() {
    }

    public synchronized void setFileChangeListener(FileChangeListener listener) {
        this.listener = listener;
    }

    public static PicturePreviewManager getInstance() {
        if (instance == null) {
            synchronized (PicturePreviewManager.class) {
                instance = new PicturePreviewManager();
            }
        }
        return instance;
    }

    /**
     * position must lie within fileList, because List.get throws for an index out of range; the
     * listener is notified on every call, whatever the file type.
     */
    public synchronized void show(Context context, int position, List<StorageFileInfo> fileList, boolean showListener) {
        // Works on a copy so later changes to the caller's list do not reach the dialog.
        List<StorageFileInfo> files = new ArrayList();
        files.addAll(fileList);
        LogHelper.logError("pos:" + position + "   size:" + fileList.size());

        StorageFileInfo info = files.get(position);
        String filePath = info.getFilePath();
        int fileType = info.getFileType();
        switch (fileType) {
            case 0:
                this.showDialog(context, position, files, showListener);//显示图片
                break;
            default:
                ToastHelper.showToastBottom("file type unknown");//不是图片类型，提示未知文件
        }

        if (this.listener != null) {
            this.listener.onFileChanged(filePath, fileType);
        }

    }

    private void showDialog(Context context, int position, List<StorageFileInfo> files, boolean showListener) {
        // With showListener false the dialog gets no listener, so its page changes and its closing
        // report nothing.
        this.dialog = new PicturePreviewDialog(context, showListener ? this.listener : null);
        // Set before showPictures, which puts the dialog's own dismiss listener in its place.
        this.dialog.setOnDismissListener(this);
        this.dialog.showPictures(position, files);
        this.dialog.show();
    }

    /**
     * The field is cleared even when no dialog is showing.
     */
    public synchronized void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.dialog = null;
    }

    /**
     * Clears the reference when a dialog that still uses this listener closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog = null;

    }
}
