/*
 * List of callbacks that Browser runs in insertion order when a page starts loading, passing the
 * url and the favicon from WebView.
 */
package com.galdaria.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdaria.webapp.browser.Browser;

import java.util.ArrayList;

public class PageStartedListeners extends ArrayList<PageStartedListeners.PageStartedListener> {
    public interface PageStartedListener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }
}
