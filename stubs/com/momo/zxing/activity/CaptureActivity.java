/*
 * Stand-in for the code scanner library's CaptureActivity, which drives the camera: it only says so.
 */
package com.momo.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Stand-in for the code scanner: no camera here.");
        setContentView(text);
    }
}
