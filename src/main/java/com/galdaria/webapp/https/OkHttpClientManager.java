/*
 * Sends GET requests through one shared OkHttp client and returns results to a ResultCallback on
 * the main thread. Each request is tagged with the passed context, and that tag comes back to the
 * callback. A body is parsed with Gson into the callback's captured type. A failed call, a non-2xx
 * status, a null parse result or any exception while parsing all reach onError instead.
 */
package com.galdaria.webapp.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkHttpClientManager {
    private static final OkHttpClient client = new OkHttpClient();

    public static <T> void getAsyn(Context context, String url, BaseDelegate.ResultCallback<T> callback) {
        // OkHttp calls back on its own thread, so results are posted to the main looper where
        // callbacks may touch views.
        Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).tag(context).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.post(() -> callback.onError(request, request.tag(), e));
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // isSuccessful covers only codes 200 to 299; a 404 goes to onError as "HTTP
                    // 404".
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    T result = new Gson().fromJson(response.body().string(), callback.type);
                    if (result == null) throw new IOException("empty body");
                    handler.post(() -> callback.onResponse(result, response.request().tag()));
                } catch (Exception e) {
                    handler.post(() -> callback.onError(response.request(), response.request().tag(), e));
                }
            }
        });
    }
}
