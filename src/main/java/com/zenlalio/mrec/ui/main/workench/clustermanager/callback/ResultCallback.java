/*
 * Receives an operation's outcome as a code plus text, or a message.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.callback;

public interface ResultCallback {
    void onResult(int code, String result);

    void onMessage(String message);
}
