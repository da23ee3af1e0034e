// Stand-in for the Hyphenate chat SDK's EMValueCallBack (com.hyphenate, not served by any registry).
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
