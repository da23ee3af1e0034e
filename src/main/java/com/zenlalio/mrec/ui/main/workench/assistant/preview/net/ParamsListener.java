/*
 * Callback pair UdpManager invokes with set results and received device parameters.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.net;

public interface ParamsListener {
      void onSetResult(int ret);
      void onParamsReceived(ZfyParameters params);
}
