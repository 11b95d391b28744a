/*
 * Reads four parameters out of a share URL and opens a system chooser with an ACTION_SEND intent
 * built from them: title as subject, content plus target URL as text, and the image value appended
 * to an android.resource URI as the stream.
 */
package com.galdaria.webapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OverrideUrlUtils {
    public static void share(Context context, String url) {
        String title = param(url, "title", "content");
        String content = param(url, "content", "targeturl");
        String targetUrl = param(url, "targeturl", "imageurl");
        String imageUrl = param(url, "imageurl", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + targetUrl);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + context.getPackageName() + "/" + imageUrl));
        context.startActivity(Intent.createChooser(intent, title));
    }

    private static String param(String url, String key, String next) {
        // A value runs from just after "key=" up to "&next=", or to the end when next is null; for
        // "s?title=A&content=B", start is 2+6=8 and the end is 9, giving "A"; the next key is
        // searched from start, so keys must come in the order used above.
        int start = url.indexOf(key + "=") + key.length() + 1;
        return next == null ? url.substring(start) : url.substring(start, url.indexOf("&" + next + "=", start));
    }
}
