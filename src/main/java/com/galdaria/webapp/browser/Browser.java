/*
 * Extends WebView with JavaScript turned on and passes its page events to four public listener
 * lists, each run in insertion order. When a page finishes, a script reads the page's meta
 * description into description. A file-chooser request opens a content picker with request code 1
 * and keeps the callback until activityResult.run delivers the result. The first url passed to
 * loadUrl is kept as the original url.
 */
package com.galdaria.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdaria.webapp.browser.listeners.PageErrorListeners;
import com.galdaria.webapp.browser.listeners.PageReadyListeners;
import com.galdaria.webapp.browser.listeners.PageStartedListeners;
import com.galdaria.webapp.browser.listeners.ReceivedTitleListeners;
import com.google.gson.Gson;

public class Browser extends WebView {
    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();
    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();
    public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
    public final ActivityResult activityResult = new ActivityResult();
    /**
     * Filled in asynchronously after each page finishes; it is an empty string when the page has
     * no description meta tag.
     */
    public String description;
    /**
     * Set by the first loadUrl call only, so later navigation leaves it unchanged.
     */
    private String mOriginalUrl;
    /**
     * The pending chooser callback; ActivityResult delivers to it once and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                for (PageStartedListeners.PageStartedListener listener : pageStartedListeners)
                    listener.run(getContext(), Browser.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script result comes back JSON-encoded, so Gson strips the quotes: a value of
                // "\"Shop\"" becomes Shop. The callback runs later, so the ready listeners below
                // may still see the previous description.
                evaluateJavascript("(document.querySelector('meta[name=description]')||{}).content||''",
                        value -> description = new Gson().fromJson(value, String.class));
                for (PageReadyListeners.PageReadyListener listener : pageReadyListeners)
                    listener.run(getContext(), Browser.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String text, String failingUrl) {
                // The view is hidden before error listeners run, so they see it as not shown.
                setVisibility(GONE);
                for (PageErrorListeners.PageErrorListener listener : pageErrorListeners)
                    listener.run(getContext(), Browser.this, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                for (ReceivedTitleListeners.ReceivedTitleListener listener : receivedTitleListeners)
                    listener.run(getContext(), Browser.this, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A newer request replaces any callback that is still waiting.
                filePathCallback = callback;
                ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 1);
                // Returning true tells WebView the app will answer through the stored callback.
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        if (mOriginalUrl == null) mOriginalUrl = url;
        super.loadUrl(url);
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    /**
     * Hands a picker result back to the page; the host must forward onActivityResult calls here.
     */
    public class ActivityResult {
        public void run(int requestCode, int resultCode, Intent data) {
            // With no chooser waiting, any other activity result is ignored.
            if (filePathCallback == null) return;
            Uri uri = data == null ? null : data.getData();
            // A cancelled pick or a result without a uri is passed as null, which tells the page
            // no file was chosen.
            filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && uri != null ? new Uri[]{uri} : null);
            filePathCallback = null;
        }
    }
}
