/*
 * Dialog whose only view is a ProgressBar, shown while a page loads.
 */
package com.galdaria.webapp.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(getActivity());
    }

    public void myDissmis() {
        // Does nothing unless the dialog is added, and allows state loss so it can be called from
        // onPause without throwing.
        if (isAdded()) dismissAllowingStateLoss();
    }
}
