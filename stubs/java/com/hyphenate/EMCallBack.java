// Stand-in for the Hyphenate (Easemob) chat SDK's EMCallBack (com.hyphenate, not served by any registry).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
