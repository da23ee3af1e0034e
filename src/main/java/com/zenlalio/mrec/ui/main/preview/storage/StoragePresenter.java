/*
 * Presenter for a storage screen: it hands out file lists kept in Constants, filters and marks
 * StorageFileInfo entries by their select status, and drives two dialogs. Deletion sits behind a
 * password dialog. Its confirm handler checks the typed text against the stored password and
 * passes the list saved in selectedFiles to the Constants delete methods. Upload starts in
 * showUploadDialog, which gathers entries with percent -1 into pendingUploads and checks their
 * size against cloud capacity. On confirm it hands them to startUpload, which queues them with
 * UploadManager and Constants. Each dialog is built once and shown again on later calls, and
 * detachView dismisses any that is showing.
 */
package com.zenlalio.mrec.ui.main.preview.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.UploadManager;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class StoragePresenter<V extends StorageView> extends Presenter<V>{

	
	/**
	 * Built on the first showDeleteDialog call and reused after that; it is set back to null only
	 * when detachView finds it showing.
	 */
	private AlertDialog passwordDialog = null;
	private AlertDialog uploadDialog = null;
	private EditText passwordEdit = null;
	private TextView uploadHintText = null;
	/**
	 * Replaced on every showDeleteDialog call and read later by the confirm handler, so the list
	 * from the most recent call is the one deleted.
	 */
	private ArrayList<StorageFileInfo> selectedFiles;
	/**
	 * The same list instance is cleared and refilled on each showUploadDialog call; the upload
	 * confirm handler reads it when clicked, not when the dialog is built.
	 */
	private ArrayList<StorageFileInfo> pendingUploads = new ArrayList<StorageFileInfo>();
	
	/**
	 * Returns the image list held by Constants. The five getters below each pass through a
	 * different Constants list, in order: video, audio, import, marked and recycle.
	 */
	public ArrayList<StorageFileInfo> getAllFiles() {
	    return Constants.getImageFiles();
	}
	
	public ArrayList<StorageFileInfo> getLocalFiles() {
	    return Constants.getVideoFiles();
	}
	
	public ArrayList<StorageFileInfo> getCloudFiles() {
        return Constants.getAudioFiles();
	}
	
	public ArrayList<StorageFileInfo> getRecycledFiles() {
        return Constants.getImportFiles();
	}

	public ArrayList<StorageFileInfo> getSharedFiles() {
	    return Constants.getMarkedFiles();
	}

	public ArrayList<StorageFileInfo> getStarredFiles() {
        return Constants.getRecycleFiles();
    }
	
	/**
	 * Keeps list order. An empty input, or one with nothing selected, gives an empty list.
	 */
	public ArrayList<StorageFileInfo> getSelectedFiles(ArrayList<StorageFileInfo> fileInfos) {
		ArrayList<StorageFileInfo> selectedFiles = new ArrayList<StorageFileInfo>();
        for(StorageFileInfo info : fileInfos) {
            if(info.isSelectStatus()) {
                selectedFiles.add(info);
            }
        }
		return selectedFiles;
	}
	
	/**
	 * Stops at the first selected entry and is false for an empty list.
	 */
	public boolean hasSelectedFiles(ArrayList<StorageFileInfo> fileInfos) {
        for (StorageFileInfo info : fileInfos) {
            if (info.isSelectStatus()) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * True as soon as one entry is not selected, and false for an empty list.
	 */
	public boolean hasUnselectedFiles(ArrayList<StorageFileInfo> fileInfos) {
        for (StorageFileInfo info : fileInfos) {
            if (!info.isSelectStatus()) {
                return true;
            }
        }
        return false;
	}
	
	 /**
	  * Gives the same selected entries as getSelectedFiles, returned as a raw ArrayList.
	  */
	 public ArrayList copySelectedFiles(ArrayList<StorageFileInfo> fileInfos) {
        ArrayList<StorageFileInfo> markFiles = new ArrayList<StorageFileInfo>();
        for (StorageFileInfo info : fileInfos) {
            if (info.isSelectStatus()) {
                markFiles.add(info);
            }
        }

        return markFiles;
    }
	 
	 /**
	  * Returns the positions of the selected entries, for use with saveRemarks. Example: in three
	  * entries where 0 and 2 are selected, the result is [0, 2].
	  */
	 public ArrayList<Integer> getSelectedIndices(ArrayList<StorageFileInfo> fileInfos) {
	     ArrayList<Integer> positions = new ArrayList<Integer>();
	     for (int i=0; i< fileInfos.size(); i++) {
	         if (fileInfos.get(i).isSelectStatus()) {
	             positions.add(Integer.valueOf(i));
	         }
	     }
	     
	     return positions;
	 }
	 
	 /**
	  * Each position indexes fileInfos and must be in range. The entry gets the remark name and
	  * content. The cache record for the current user and that entry's path gets remarkName as its
	  * file path and remarkContent as its upload URL. Then Constants.updateMarkStatus runs. The
	  * method always returns 0.
	  */
	 public int saveRemarks(ArrayList<StorageFileInfo> fileInfos, ArrayList<Integer> positions, String remarkName, String remarkContent) {
        LogHelper.logError("saveinfos " + fileInfos.size() + " " + positions.size());
        for(int i=0; i<positions.size(); i++) {
            StorageFileInfo info = fileInfos.get(positions.get(i)) ;
            info.setRemarkName(remarkName); 
            info.setRemarkContent(remarkContent);
            // The lookup uses the entry's own path, so the record must still be stored under that
            // path for the update to happen; when no record is found only an error is logged.
            StorageFileData sdf = StorageFileCache.getInstance().findFile(
                    ParamStore.getInstance().getParam().mUsername, info.getFilePath());
            if (sdf != null) {
                sdf.setFilePath(remarkName);
                sdf.setUploadUrl(remarkContent);
                StorageFileCache.getInstance().update(sdf);
            } else {
                LogHelper.logError("saveRemarkInfos err sdf is null!");
            }
            Constants.updateMarkStatus(info);
        }
	     return 0;
	 }
	 
	  /**
	   * Returns 0 whatever happens. Entries are processed one at a time, and a failure on one does
	   * not stop the rest.
	   */
	  private int startUpload(Context context, ArrayList<StorageFileInfo> uploadFilesBeforeFilter) {
	      for (StorageFileInfo info : uploadFilesBeforeFilter) {
	          // Only selected entries that are not already queued (percent -1) go through. Setting
	          // percent to 0 next makes a repeat call skip them.
	          if (!info.isSelectStatus() || info.getPercent() != -1) continue;
	          try {
	              info.setPercent(0);
	              StorageFileData sdf = StorageFileCache.getInstance()
	                      .findFile(ParamStore.getInstance().getParam().mUsername, info.getFilePath());
	              if (sdf != null) {
	                  sdf.setUploadPercent(0);
	                  StorageFileCache.getInstance().update(sdf);
	              }
	              // The entry is handed to both the UploadManager queue and the Constants upload
	              // queue.
	              UploadManager.getInstance(context).enqueueUpload(info);
	              Constants.enqueueUpload(info);
	          } catch (Exception e) {
	              StringWriter writer = new StringWriter();
	              PrintWriter out = new PrintWriter(writer);
	              e.printStackTrace(out);
	              for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
	                  cause.printStackTrace(out);
	              }
	              LogHelper.logError("update database err:" + info.getFilePath() + "\n" + writer.toString());
	          }
	      }
	      return 0;
	  }
	
	/**
	 * Returns a new list and leaves source unchanged. A null or empty source, or a null key, gives
	 * an empty list.
	 */
	public ArrayList<StorageFileInfo> searchFiles(ArrayList<StorageFileInfo> source, String key) {
        ArrayList<StorageFileInfo> searchFiles = new ArrayList<StorageFileInfo>();
        if( null == source || 0 == source.size()) {
            return searchFiles;
        }
        if( null == key ) return searchFiles;
        for (StorageFileInfo info : source) {
            // An empty key matches every entry, so the whole source is copied.
            if (key.length() == 0) {
                searchFiles.add(info);
            } else {
                // 根据当前文件名搜索
                if (info.getFileName().indexOf(key) >= 0) {
                    searchFiles.add(info);
                // 根据备注名搜索
                } else if (info.getRemarkName() != null && info.getRemarkName().indexOf(key) >= 0) {
                    searchFiles.add(info);
                }
            }
        }
        return searchFiles;
	}
	
	
	/**
	 * Clears the select flag on every selected entry and passes those entries, along with
	 * removeVideo, to Constants.restoreOrDeleteRecycled. Returns true only if at least one entry
	 * was selected.
	 */
	public boolean deselectFiles(boolean removeVideo, ArrayList<StorageFileInfo> filterSource) {
	    ArrayList<StorageFileInfo> deleteFiles = new ArrayList<StorageFileInfo>();
        for (StorageFileInfo info : filterSource) {
            if (info.isSelectStatus()) {
                info.setSelectStatus(false);
                deleteFiles.add(info);
            }
        }
	    boolean changed = false;
        if (!deleteFiles.isEmpty()) {
            Constants.restoreOrDeleteRecycled(removeVideo, deleteFiles);
            changed = true;
        }
        return changed;
	}
	
	public void showDeleteDialog(ArrayList<StorageFileInfo> fileInfos) {
        selectedFiles = fileInfos;
        if(null == passwordDialog) {
            // The view is cast to Context, so the attached view must be an Activity or other
            // Context.
            passwordDialog = new AlertDialog.Builder((Context) getView()).create();
            LayoutInflater inflater = LayoutInflater.from((Context) getView());
            // The dialog is shown before its window is set up. Setting the custom layout as the
            // window content later replaces the default AlertDialog body.
            passwordDialog.show();
            passwordDialog.setCanceledOnTouchOutside(true);
            passwordDialog.setCancelable(true);
            Window window = passwordDialog.getWindow();
            View view = inflater.inflate(R.layout.dlg_verifypwd, null);
            Button cancelBt = (Button) view.findViewById(R.id.cancel_bt);
            Button sureBt = (Button) view.findViewById(R.id.sure_bt);
            passwordEdit = ((EditText) view
                    .findViewById(R.id.delete_pwd_et));
            sureBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String passwd = passwordEdit.getText().toString().trim();
                    // The input is trimmed and must be non-empty, so a blank entry is rejected
                    // even if the stored password is blank.
                    if(!StringUtils.isEmpty(passwd) && passwd.equals(ParamStore.getInstance().getParam().mPassword)) {
                        passwordEdit.setText(null);
                        passwordDialog.dismiss();

                        // Each of the three delete methods receives the whole list.
                        if(selectedFiles.size()>0) {
                            Constants.deleteImages(selectedFiles);
                            Constants.deleteVideos(selectedFiles);
                            Constants.deleteAudios(selectedFiles);
                        }
                        // The view is told the files were deleted after any correct password, even
                        // when the list was empty.
                        getView().onFilesDeleted();
                      
                    }else{
                        ToastHelper.showToastRes(R.string.password_err);
                    }
                }
            });
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    passwordDialog.dismiss();
                }
            });
            // Clearing this flag lets the soft keyboard open for the password field inside the
            // dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is five sixths of the screen, using integer math. Example: a width of 1080
            // gives 900.
            lp.width = ScreenUtils.getScreenWidth((Context) getView()) * 5 / 6;
            window.setAttributes(lp);
            window.setContentView(view);
            // A transparent background lets the inflated layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }else{
            // On reuse, any earlier input is cleared before the dialog shows again.
            passwordEdit.setText(null);
            passwordDialog.show();
        }
	}

    public void showUploadDialog(Context context, ArrayList<StorageFileInfo> fileInfos) {
        pendingUploads.clear();
        for (StorageFileInfo info : fileInfos) {
            if (info.getPercent() == -1) {
                pendingUploads.add(info);
            }
        }
        if (pendingUploads.isEmpty()) {
            // When nothing is waiting to upload, the view is told 0 and no dialog opens.
            getView().onUploadFinished(0);
            return;
        }

        String networkType = NetworkUtils.getNetworkTypeName(context);
        // A null network type counts as not wifi.
        boolean wifiNetwork = (networkType != null && networkType.equals("wifi"));

        String uploadSize = StorageUtils.totalFileSize(pendingUploads);
        long actualsize = 0;
        // Sums only the files offered for upload, in pendingUploads.
        for (StorageFileInfo info : pendingUploads) {
            actualsize += info.getFileSize();
        }
        // Constants.lastScanTime is added to the size of the pending files, and the sum is checked
        // against the capacity.
        long useCapacity = actualsize + Constants.lastScanTime;
        // cloud capacity is given in MB
        LogHelper.logError("size: " + actualsize + ", useCapacity: " + useCapacity + 
                ", Constants.totalCapacity:" + ParamStore.getInstance().getParam().mCloudCapacity * 1024L * 1024L);
        // The capacity setting is converted from MB to bytes. Example: 100 becomes 104857600. With
        // 5000000 pending bytes and a lastScanTime of 100000000, the sum is 105000000, which is
        // over the limit. The warning then shows a remainder of 4857600.
        if (useCapacity > ParamStore.getInstance().getParam().mCloudCapacity * 1024L * 1024L) {
            long leftCapacity = ParamStore.getInstance().getParam().mCloudCapacity * 1024L * 1024L - Constants.lastScanTime;
            DialogHelper.showConfirm(context,
                    context.getString(R.string.upload_err_tip) + "\n" + context.getString(R.string.cur_select_size) + ":"
                            + StorageUtils.formatSizeOneDecimal(actualsize) + "\n" + context.getString(R.string.space_last) + ":"
                            + StorageUtils.formatSizeOneDecimal(leftCapacity), null);
            return;
        }

        String hint1Text = context.getString(R.string.file_upload_hint1);
        // The file count is wrapped in quotes before it fills the format string, for example "3".
        String hint1 = String.format(hint1Text, "\"" + pendingUploads.size() + "\"");
        // On wifi the size line is left out, and only the count hint and the closing hint are
        // shown.
        String hintText = wifiNetwork ? hint1 : hint1 + String.format(context.getString(R.string.file_upload_hint), uploadSize);
        hintText += context.getString(R.string.file_upload_hint2);
        if (null == uploadDialog) {
            uploadDialog = new AlertDialog.Builder((Context) getView()).create();
            LayoutInflater inflater = LayoutInflater.from((Context) getView());
            uploadDialog.show();
            uploadDialog.setCanceledOnTouchOutside(true);
            uploadDialog.setCancelable(true);
            Window window = uploadDialog.getWindow();
            View view = inflater.inflate(R.layout.dlg_uploadhint, null);
            Button cancelBt = (Button) view.findViewById(R.id.cancel_bt);
            Button sureBt = (Button) view.findViewById(R.id.sure_bt);
            uploadHintText = ((TextView) view.findViewById(R.id.tv_upload_hint));

            uploadHintText.setText(hintText);
            sureBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();

                    // startUpload also requires the select flag, so pending entries that are not
                    // selected are not queued.
                    startUpload((Context) getView(), pendingUploads);
                    // Reports how many entries were offered for upload, not how many startUpload
                    // actually queued.
                    getView().onUploadFinished(pendingUploads.size());
                }
            });

            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    uploadDialog.dismiss();
                }
            });
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth((Context) getView()) * 5 / 6;
            window.setAttributes(lp);
            window.setContentView(view);
            window.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            // On reuse, only the hint text is refreshed, because the click handlers already read
            // pendingUploads when they run.
            uploadHintText.setText(hintText);
            uploadDialog.show();
        }
    }

    @Override
    public void detachView() {
        // Only a dialog that is showing is dismissed and dropped, so the next show call builds it
        // again. A hidden dialog stays cached.
        if (null != passwordDialog && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
        if (null != uploadDialog && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        super.detachView();
    }
    
    /**
     * True only when the stored web host is non-empty and the port is positive.
     */
    public boolean isWebConfigured() {
        String webHost = ParamStore.getInstance().getParam().mWebHost;
        int webPort = ParamStore.getInstance().getParam().mWebPort;
        return !StringUtils.isEmpty(webHost) && webPort > 0;
    }
	
    public void cancelUpload(Context context, StorageFileInfo info) {
        // Only entries in progress, with percent 0 to 99, are cancelled. Any other value does
        // nothing.
        if (info.getPercent() >= 0 && info.getPercent() < 100) {
            UploadManager.getInstance(context).cancel(info);
            try {
                StorageFileData sdf = StorageFileCache.getInstance().findFile(
                        ParamStore.getInstance().getParam().mUsername, info.getFilePath());
                if (sdf != null) {
                    sdf.setUploadPercent(-1);
                    StorageFileCache.getInstance().update(sdf);
                }
            } catch (Exception e) {
                // A failed cache lookup is only logged, and the local state below is still reset.
                LogHelper.logError("find err:" + e.toString());
            }

            // Resetting to -1 lets a later showUploadDialog offer this file again.
            info.setPercent(-1);
            getView().removeItem(info);
            ToastHelper.showToastRes(R.string.file_upload_cancel);
            Constants.dequeueUpload(info);
        }
    }
}
