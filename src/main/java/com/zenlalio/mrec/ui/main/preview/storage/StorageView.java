/*
 * Callbacks through which the presenter asks the file screen to redraw a row, report uploads or
 * reload.
 */
package com.zenlalio.mrec.ui.main.preview.storage;

import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.base.BaseView;

/**
 * 文件管理
 */
public interface StorageView extends BaseView {
	void removeItem(StorageFileInfo item);
	void onUploadFinished(int successCount);
	void onFilesDeleted();
}
