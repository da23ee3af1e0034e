/*
 * Adapts OkHttpHelper's ResponseCallback to the simpler ResponseListener by forwarding each event:
 * onStart becomes onStart followed by onRequest, the body-only onSuccess passes straight through,
 * and the request-and-body onSuccess becomes onResponse.
 */
package com.zenlalio.mrec.comm.transfer.network;

import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;

import okhttp3.Request;

/**
 * Passes the events of one request on to its listener.
 */
public class NetworkRequest implements OkHttpHelper.ResponseCallback {

    /**
     * Must be set before the request is sent, because every forwarding method calls it without a
     * null check.
     */
    private ResponseListener listener;

    public interface ResponseListener {
        void onStart();

        void onRequest(Request request);

        void onFailure(Request request, Exception e);

        // the reply with its request; listeners that only need the body use onSuccess
        default void onResponse(Request request, String response) {
        }

        void onSuccess(String response);
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(Request request) {
        listener.onStart();
        listener.onRequest(request);
    }

    @Override
    public void onFailure(Request request, Exception e) {
        listener.onFailure(request, e);
    }

    @Override
    public void onSuccess(String response) {
        listener.onSuccess(response);
    }

    @Override
    public void onSuccess(Request request, String response) {
        // onResponse has an empty default, so listeners that ignore the request need not implement
        // it.
        listener.onResponse(request, response);
    }
}
