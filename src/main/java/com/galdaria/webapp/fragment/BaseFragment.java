/*
 * Base for the app's fragments. During onCreate it keeps the activity as context, reads the is_nav
 * and is_nav_menu flags, parses the nav_menu_config string resource into NavMenuConfig with Gson,
 * and creates a LoadingFragment for subclasses to show. Once the view exists, onViewCreated calls
 * the initTitle and initData hooks, so subclasses override those instead.
 */
package com.galdaria.webapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdaria.webapp.ke.R;
import com.galdaria.webapp.modes.NavMenuConfig;
import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View mRootView;
    protected Context context;
    protected boolean isNav, isNavMenu;
    protected NavMenuConfig mNavMenuConfig;
    protected TextView title;
    protected LoadingFragment loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        isNav = getResources().getBoolean(R.bool.is_nav);
        isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);
        mNavMenuConfig = new Gson().fromJson(getString(R.string.nav_menu_config), NavMenuConfig.class);
        loadingView = new LoadingFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initTitle runs before initData, and both run only after onCreateView has returned a
        // view.
        initTitle();
        initData();
    }

    protected void initTitle() {
    }

    protected abstract void initView();

    protected abstract void initView(View v);

    protected abstract void initData();

    @Override
    public void onClick(View v) {
    }
}
