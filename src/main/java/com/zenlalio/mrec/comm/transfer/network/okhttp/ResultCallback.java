package com.zenlalio.mrec.comm.transfer.network.okhttp;

import okhttp3.Request;

/**
 * Result of a request: the response, or the error, then the end.
 */
public abstract class ResultCallback<T> {

    public abstract void onResponse(T response);

    public abstract void onError(Request request, Exception e);

    public abstract void onFinish();
}
