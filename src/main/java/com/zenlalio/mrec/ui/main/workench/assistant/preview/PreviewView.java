/*
 * Callback through which the preview presenter reports a camera's connection state and id.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview;

import com.zenlalio.mrec.ui.base.BaseView;

public interface PreviewView extends BaseView {
    void onDeviceConnected(boolean connected, String deviceId);
}
