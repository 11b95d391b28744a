/*
 * List of callbacks that Browser runs in insertion order, with the url, whenever a page finishes
 * loading.
 */
package com.galdaria.webapp.browser.listeners;

import android.content.Context;

import com.galdaria.webapp.browser.Browser;

import java.util.ArrayList;

public class PageReadyListeners extends ArrayList<PageReadyListeners.PageReadyListener> {
    public interface PageReadyListener {
        void run(Context context, Browser browser, String url);
    }
}
