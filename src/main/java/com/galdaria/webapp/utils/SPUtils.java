/*
 * Wraps one private preferences file named "webapp": put stores a value under a key, get returns
 * what was stored or a default, and contains tests for the key.
 */
package com.galdaria.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("webapp", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Anything not Boolean, numbers included, is stored as its string form, so get later
            // returns a String; null becomes the text "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // getAll keeps each stored type, so no typed getter is needed and the caller casts.
        Object value = preferences(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }

    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }
}
