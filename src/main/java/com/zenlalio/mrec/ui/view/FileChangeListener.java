/*
 * Callback telling callers which file a preview now shows, by path and type.
 */
package com.zenlalio.mrec.ui.view;

public interface FileChangeListener {
    public void onFileChanged(String filePath, int fileType);
}
