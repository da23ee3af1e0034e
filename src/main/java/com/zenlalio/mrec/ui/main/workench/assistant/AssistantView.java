/*
 * Callback the assistant presenter uses to report whether WiFi is connected and the SSID segment
 * it read.
 */
package com.zenlalio.mrec.ui.main.workench.assistant;

import com.zenlalio.mrec.ui.base.BaseView;

public interface AssistantView extends BaseView {
    void onWifiConnectResult(boolean state, String ssid);
}
