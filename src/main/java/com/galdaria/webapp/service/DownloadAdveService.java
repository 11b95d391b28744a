package com.galdaria.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.galdaria.webapp.utils.SPUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

/**
 * IntentService that downloads the file at the given url on its worker thread. It saves the file
 * into the external cache directory under the last path segment of the url, then stores that name
 * under advName in preferences. An IO failure is only logged, and the name is stored only after
 * the file has been written.
 */
public class DownloadAdveService extends IntentService {
    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    /**
     * Queues a download; requests run one at a time in the service.
     */
    public static void startDownloadAdve(Context context, String url) {
        context.startService(new Intent(context, DownloadAdveService.class).putExtra("url", url));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // Keeps the text after the last slash: a url ending in /img/ad.png gives ad.png.
        String name = url.substring(url.lastIndexOf("/") + 1);
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // try-with-resources closes the file sink even if writing fails.
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(getExternalCacheDir(), name)))) {
                sink.writeAll(response.body().source());
            }
            // Stored only after a complete write, so the saved name never refers to a failed
            // download.
            SPUtils.put(this, "advName", name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
