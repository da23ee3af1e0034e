/*
 * View contract for a call screen covering status text, toasts, the ringing indicator and ending
 * the call.
 */
package com.zenlalio.mrec.ui.main.call;

import com.zenlalio.mrec.ui.base.BaseView;

public interface CallView extends BaseView {

    void showStatus(String status);

    void showToast(String message);

    void showRinging();

    void hideRinging();

    void finishCall();
}
