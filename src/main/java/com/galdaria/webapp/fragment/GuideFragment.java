/*
 * Full-screen dialog that shows the guide_images drawables one at a time. Each tap on the image
 * moves to the next one, and a tap on the last one closes the dialog.
 */
package com.galdaria.webapp.fragment;

import android.app.DialogFragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdaria.webapp.ke.R;

public class GuideFragment extends DialogFragment implements View.OnClickListener {
    private TypedArray images;
    private ImageView image;
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        images = getResources().obtainTypedArray(R.array.guide_images);
        image = new ImageView(getActivity());
        // If an entry is not a resource, this yields id 0.
        image.setImageResource(images.getResourceId(index, 0));
        image.setOnClickListener(this);
        return image;
    }

    @Override
    public void onClick(View v) {
        // Pre-increment: with three images, taps move the index to 1, then 2, then 3, which equals
        // the length and dismisses.
        if (++index < images.length()) {
            image.setImageResource(images.getResourceId(index, 0));
        } else {
            dismiss();
        }
    }
}
