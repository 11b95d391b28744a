/*
 * List of callbacks that Browser runs in insertion order whenever the WebView reports a page
 * title.
 */
package com.galdaria.webapp.browser.listeners;

import android.content.Context;

import com.galdaria.webapp.browser.Browser;

import java.util.ArrayList;

public class ReceivedTitleListeners extends ArrayList<ReceivedTitleListeners.ReceivedTitleListener> {
    public interface ReceivedTitleListener {
        void run(Context context, Browser browser, String title);
    }
}
