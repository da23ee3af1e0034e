/*
 * View contract for the download screen, asking it to refresh its download state.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.download;

import com.zenlalio.mrec.ui.base.BaseView;

public interface DownloadView extends BaseView {
    void refreshDownloadState();
}
