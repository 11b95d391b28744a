/*
 * Small helpers, each taking the caller's Context, for reading the app's own package info and
 * version name, testing for a connected network and showing a short toast.
 */
package com.galdaria.webapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {
    public static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of the app's own package is rethrown unchecked, so callers need not handle
            // NameNotFoundException.
            throw new IllegalStateException(e);
        }
    }

    public static String longVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * Returns 1 when the active network is connected, and 0 when it is not or when no network is
     * active at all.
     */
    public static int isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
