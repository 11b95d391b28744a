/*
 * List of callbacks that Browser runs in order, with the failing url, when a page load fails.
 */
package com.galdaria.webapp.browser.listeners;

import android.content.Context;

import com.galdaria.webapp.browser.Browser;

import java.util.ArrayList;

public class PageErrorListeners extends ArrayList<PageErrorListeners.PageErrorListener> {
    public interface PageErrorListener {
        void run(Context context, Browser browser, String url);
    }
}
