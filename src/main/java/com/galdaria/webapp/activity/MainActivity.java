/*
 * Builds one WebFragment per entry of the tab_urls array and offers two ways to pick one, a tab
 * bar and a drawer list, both built from tab_titles. selectTab is the single switch point: it
 * hides the current fragment and shows or adds the chosen one, or hands a repeat selection to that
 * fragment. The activity is registered with EventBus, so a posted CheckUpdate event starts an
 * asynchronous update request, and a newer server version code leads to a download dialog.
 * Activity results go on to whichever fragment is current.
 */
package com.galdaria.webapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaria.webapp.fragment.SplashFragment;
import com.galdaria.webapp.fragment.WebFragment;
import com.galdaria.webapp.https.BaseDelegate;
import com.galdaria.webapp.https.OkHttpClientManager;
import com.galdaria.webapp.ke.R;
import com.galdaria.webapp.modes.CheckUpdate;
import com.galdaria.webapp.utils.Utils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

public class MainActivity extends Activity {
    private DrawerLayout drawerLayout;
    private WebFragment[] fragments;
    /**
     * -1 means no fragment has been shown yet, so the first selectTab call has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        LinearLayout tabBar = findViewById(R.id.tabBar);
        String[] titles = getResources().getStringArray(R.array.tab_titles);
        String[] urls = getResources().getStringArray(R.array.tab_urls);
        fragments = new WebFragment[urls.length];
        // tab_titles and tab_urls are read as parallel arrays, so index i pairs a title with a
        // url.
        for (int i = 0; i < urls.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("url", urls[i]);
            bundle.putBoolean("isFirstLoad", true);
            fragments[i] = WebFragment.newInstance();
            fragments[i].setArguments(bundle);
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            // Copied into a local so the click lambda keeps this loop's value.
            int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            // Zero width with weight 1 splits the bar evenly; with four urls each tab takes a
            // quarter.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        ListView leftMenu = findViewById(R.id.leftMenu);
        // The drawer shows the same titles in the same order, so a row position is also a fragment
        // index.
        leftMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        leftMenu.setOnItemClickListener((parent, view, position, id) -> {
            selectTab(position);
            drawerLayout.closeDrawers();
        });
        // The first fragment is shown at once, which relies on tab_urls having at least one entry.
        selectTab(0);
        // The splash dialog appears only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) new SplashFragment().show(getFragmentManager(), "splash");
    }

    private void selectTab(int index) {
        // Selecting the tab that is already current switches nothing and lets the fragment decide
        // what to do.
        if (index == current) {
            fragments[index].onTabReselect();
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (current >= 0) transaction.hide(fragments[current]);
        if (fragments[index].isAdded()) transaction.show(fragments[index]);
        else transaction.add(R.id.container, fragments[index]);
        transaction.commit();
        // Running the transaction now makes isAdded true at once, so a fast second selection shows
        // the fragment instead of adding it twice.
        getFragmentManager().executePendingTransactions();
        current = index;
    }

    public void openLeftMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Only the arrival of the event matters; its own fields are not read, and the response is
     * parsed into a fresh CheckUpdate.
     */
    public void onEventMainThread(CheckUpdate event) {
        OkHttpClientManager.getAsyn(this, getString(R.string.api_update), new BaseDelegate.ResultCallback<CheckUpdate>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(CheckUpdate response, Object tag) {
                // Returns early unless the code is "200" and the server version is higher: server
                // 13 with installed 12 shows the dialog, and 12 with 12 does not.
                if (!"200".equals(response.getCode())
                        || response.getDatas().getVersion_code() <= Utils.packageInfo(MainActivity.this).versionCode) return;
                Uri url = Uri.parse(response.getDatas().getDownload_url());
                new AlertDialog.Builder(MainActivity.this).setMessage("发现新版本")
                        .setPositiveButton("下载", (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, url)))
                        .setNegativeButton("取消", null).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // current is set by the selectTab(0) call in onCreate, so a fragment is always selected
        // here.
        fragments[current].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the finished activity gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
