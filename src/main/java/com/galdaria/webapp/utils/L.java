package com.galdaria.webapp.utils;

import android.util.Log;

/**
 * Debug logger with the tag webapp; a null message is logged as the text null.
 */
public class L {
    public static void d(String msg) {
        Log.d("webapp", String.valueOf(msg));
    }
}
