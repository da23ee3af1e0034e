/*
 * Builds GET or POST requests from key/value pairs and runs them asynchronously on one shared
 * OkHttpClient, reporting to a ResponseCallback. Every public entry point funnels into send, and
 * they differ only in method, headers and tag; none of them uses the Context argument. onStart
 * runs synchronously on the calling thread before the call is queued. Failure and success are
 * posted to the main looper, and a success calls both onSuccess overloads in turn.
 */
package com.zenlalio.mrec.comm.transfer.network.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's HTTP requests. The tag (the base URL of the call) is set on the request, and the
 * replies reach the callback on the main looper.
 */
public class OkHttpHelper {

    /**
     * A single client serves all requests, so they share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface ResponseCallback {
        void onStart(Request request);

        void onFailure(Request request, Exception e);

        void onSuccess(String response);

        void onSuccess(Request request, String response);
    }

    /**
     * Used as a query parameter, a form field or a header, depending on which array of send it is
     * passed in.
     */
    public static class HttpParam {
        public String key;
        public String value;

        public HttpParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static void get(Context context, String url, HttpParam[] params, ResponseCallback callback) {
        send(false, url, params, null, callback, null);
    }

    public static void get(Context context, String url, HttpParam[] params, HttpParam[] headers, ResponseCallback callback) {
        send(false, url, params, headers, callback, null);
    }

    public static void sendRequest(Context context, String url, HttpParam[] params, ResponseCallback callback, String tag) {
        send(false, url, params, null, callback, tag);
    }

    public static void sendRequestWithParams(Context context, String url, HttpParam[] params, HttpParam[] headers, ResponseCallback callback, String tag) {
        send(false, url, params, headers, callback, tag);
    }

    public static void post(Context context, String url, HttpParam[] params, ResponseCallback callback, String tag) {
        send(true, url, params, null, callback, tag);
    }

    public static void post(Context context, String url, HttpParam[] params, HttpParam[] headers, ResponseCallback callback) {
        send(true, url, params, headers, callback, null);
    }

    // GET puts the params in the query, POST sends them as a form
    private static void send(boolean post, String url, HttpParam[] params, HttpParam[] headers, final ResponseCallback callback, String tag) {
        // url must be an absolute http or https URL, because HttpUrl.parse returns null for
        // anything it cannot parse.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (HttpParam param : params) {
                // For example, params {a=1, b=2} become the body a=1&b=2 for a POST, or the query
                // ?a=1&b=2 added to the URL for a GET.
                if (post) {
                    form.add(param.key, param.value);
                } else {
                    urlBuilder.addQueryParameter(param.key, param.value);
                }
            }
        }
        // tag is null for both get overloads and for the post overload that takes headers.
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            for (HttpParam header : headers) {
                builder.addHeader(header.key, header.value);
            }
        }
        // Without a body the builder keeps OkHttp's default method, GET, so the unused form is
        // simply dropped.
        if (post) {
            builder.post(form.build());
        }
        final Request request = builder.build();
        // OkHttp runs its callbacks on dispatcher threads, so this main-looper handler carries
        // every result to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // This runs on the caller's thread before the call is enqueued, so the listener always
        // sees the start before any result.
        callback.onStart(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    // A non-2xx status is turned into an IOException so that it takes the same
                    // path as a network error; for example, a 404 reaches onFailure with
                    // "Unexpected HTTP status 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected HTTP status " + response.code());
                    }
                    // string() reads the whole body and closes it, so the body is read here on the
                    // dispatcher thread and only the finished String is posted.
                    body = response.body().string();
                } catch (IOException e) {
                    // Closing the body releases the connection when the body was never read.
                    response.body().close();
                    // Calls this callback's own onFailure, so status and read errors are posted to
                    // the main thread exactly like network errors.
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both overloads run in this order inside one main-thread task, so a
                        // NetworkRequest listener gets onSuccess before onResponse.
                        callback.onSuccess(body);
                        callback.onSuccess(request, body);
                    }
                });
            }
        });
    }
}
