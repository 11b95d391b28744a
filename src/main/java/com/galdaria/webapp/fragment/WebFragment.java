/*
 * Hosts a Browser web view inside a swipe-to-refresh layout, with an optional title bar, a
 * left-menu button and a share/scan popup menu. onCreate reads the URL, title and first-load flag
 * from the arguments. onCreateView inflates the view only once and reuses mRootView afterwards,
 * and initView wires the clicks and registers listeners on the Browser's page-started, page-ready,
 * page-error and title lists. While isFirstLoad is true, the inherited loadingView dialog covers
 * the first page load; later loads show the swipe spinner instead.
 */
package com.galdaria.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaria.webapp.activity.MainActivity;
import com.galdaria.webapp.browser.Browser;
import com.galdaria.webapp.browser.listeners.PageErrorListeners;
import com.galdaria.webapp.browser.listeners.PageReadyListeners;
import com.galdaria.webapp.browser.listeners.PageStartedListeners;
import com.galdaria.webapp.browser.listeners.ReceivedTitleListeners;
import com.galdaria.webapp.ke.R;
import com.galdaria.webapp.modes.NavMenuConfig;
import com.galdaria.webapp.utils.L;
import com.galdaria.webapp.utils.OverrideUrlUtils;
import com.galdaria.webapp.utils.Utils;
import com.galdaria.webapp.views.ActionMenuPopuWindow;
import com.momo.zxing.activity.CaptureActivity;

/**
 * 主界面加载的网页界面
 */


public class WebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnTabReselectListener{
    private Browser browser;
    private ImageView mLeftMenu, imgReload, share;
    private MainActivity mMainActivity;
    /**
     * isFirstLoad starts as true but is overwritten from the arguments whenever a bundle exists.
     */
    private boolean isLeftMenu, isFirstLoad = true;
    private View layoutError;
    private SwipeRefreshLayout mSwipeLayout;
    private ActionMenuPopuWindow popuWindow;
    /**
     * An empty titleText lets the first page title received from the browser fill the bar.
     */
    private String url, titleText = "";


    @Override
    public void onTabReselect() {
        // getUrl can be null before any load; the empty check skips reselect handling in that
        // case.
        String currentUrl = browser.getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            // The start URL is reloaded only when the browser has moved away from its original
            // URL, so reselecting on the home page does nothing.
            if (!browser.getmOriginalUrl().equals(currentUrl)) {
                browser.loadUrl(url);
            }
        }
    }

    /**
     * Callers must set the arguments themselves; without them url stays null.
     */
    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * 当Fragment与Activity发生关联时调用获取Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, otherwise this cast throws; the left-menu click
        // relies on it.
        mMainActivity = (MainActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The popup is built only when a nav menu is configured; onItemClick depends on this
            // instance.
            if (isNav && isNavMenu && mNavMenuConfig != null) {
                popuWindow = new ActionMenuPopuWindow(getContext(), mNavMenuConfig.getNavigtionMenu());
                popuWindow.onEventCallback(this);
            }
            // A missing key gives false, which turns off the loading dialog for the first load.
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            url = bundle.getString("url");
        }
    }

    /**
     * 为fragment绘制视图的方法，根视图只创建一次
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root must be detached from its old parent before it is returned, or adding it
        // to the new container throws IllegalStateException.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_web, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Uses getView, so this must run after onCreateView has returned the root.
        title = getView().findViewById(R.id.navTitle);
        title.setText(titleText);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initView(View v) {
        // With the nav bar hidden, neither share nor mLeftMenu is looked up, and both stay null.
        if (!isNav)
            v.findViewById(R.id.navLayout).setVisibility(View.GONE);
        else {
            v.findViewById(R.id.navLayout).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_color));
            if (isNavMenu && mNavMenuConfig != null && !mNavMenuConfig.getNavigtionMenu().isEmpty()) {
                share = v.findViewById(R.id.share);
                share.setOnClickListener(this);
                share.setVisibility(View.VISIBLE);
            }
            isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
            if (isLeftMenu) {
                mLeftMenu = v.findViewById(R.id.ivOpenLeft);
                mLeftMenu.setVisibility(View.VISIBLE);
                mLeftMenu.setOnClickListener(this);
            }
        }
        //自定义View 实例化
        browser = v.findViewById(R.id.browser);
        layoutError = v.findViewById(R.id.layoutError);
        imgReload = v.findViewById(R.id.imgReload);
        imgReload.setOnClickListener(this);
        // Starts loading the URL from the arguments.
        browser.loadUrl(url);
        mSwipeLayout = v.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        //设置进度动画的颜色
        mSwipeLayout.setColorSchemeColors(0xff00DDFF, 0xff99CC00, 0xffFFBB33, 0xffFF4444);
        //注册页面加载完成监听器
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {

            @Override
            public void run(Context context, Browser browser, String url) {
                // The first finished page closes the loading dialog; clearing the flag makes later
                // loads use the swipe spinner instead.
                if (isFirstLoad) {
                    if (loadingView != null && loadingView.isAdded() && !loadingView.isHidden() && isResumed()) {
                        loadingView.dismiss();
                    }
                    isFirstLoad = false;
                }
                mSwipeLayout.setRefreshing(false);
                // The error layout is hidden only if the browser itself is visible.
                if (browser.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }
            }
        });
        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                // 0 means no network: a toast is shown and the spinner is stopped instead of
                // showing progress.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (isFirstLoad) {
                        // The isAdded check keeps the loading dialog from being shown twice.
                        if (!loadingView.isAdded() && !getActivity().isFinishing()) {
                            loadingView.show(getFragmentManager(), "load");
                        }
                    } else { //刷新数据
                        mSwipeLayout.setRefreshing(true);
                    }
                }
            }
        });
        //注册页面加载失败监听器
        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                // A failed first load also removes the dialog and ends first-load mode, so a retry
                // uses the spinner.
                if (isFirstLoad) {
                    if (loadingView != null && loadingView.isAdded()) {
                        loadingView.dismiss();
                    }
                    isFirstLoad = false;
                }
                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        });
        //注册设置页面标题监听器
        browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {
            @Override
            public void run(Context context, Browser browser, String titleStr) {
                // A fixed title from the arguments wins; otherwise the first received title
                // sticks, because titleText is then no longer empty.
                if (TextUtils.isEmpty(titleText)) {
                    titleText = titleStr;
                    title.setText(titleText);
                }
            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Browser's own handler.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.setRefreshing(false);
        } else {
            // String.valueOf turns a null URL into "null", so the equals check below cannot throw.
            String currentUrl = String.valueOf(browser.getUrl());
            // On the bundled error page, going back retries the page that failed; reloading would
            // only reload the error page.
            if (currentUrl.equals("file:///android_asset/error.html")) {
                browser.goBack();
            } else {
                browser.reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                // The browser is made visible again before the reload so the new page can be seen.
                browser.setVisibility(View.VISIBLE);
                browser.reload();
                break;
            case R.id.ivOpenLeft:
                mMainActivity.openLeftMenu();
                break;
            case R.id.share:
                if (popuWindow != null)
                    popuWindow.showAsDropDown(share, 0, -10);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same menu list the popup was built from in onCreate.
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            // Item id 100 shares the current page and 200 opens the barcode capture screen; other
            // ids only close the popup.
            case 100: {
                String title = browser.getTitle();
                String content = browser.description;
                // The page description is preferred, and the title is used when the description is
                // empty.
                if (TextUtils.isEmpty(content))
                    content = title;
                L.d(content);
                String targetUrl = browser.getUrl();
                StringBuffer shareProtocol = new StringBuffer();
                // Builds a share request in query form for OverrideUrlUtils.share; imageurl
                // carries the integer resource id of the launcher icon, not a web address.
                shareProtocol.append("http://local/share?");
                shareProtocol.append("title=" + title).append("&").append("content=" + content).append("&")
                        .append("targeturl=" + targetUrl).append("&").append("imageurl=" + R.mipmap.ic_launcher);
                OverrideUrlUtils.share(context, shareProtocol.toString());
                break;
            }
            case 200: {
                Intent intent = new Intent(context, CaptureActivity.class);
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
        // The popup is closed after any item, including unknown ids.
        popuWindow.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadingView.myDissmis is called on resume, on pause and when the view is destroyed,
        // whenever a loadingView exists.
        if (loadingView != null) {
            loadingView.myDissmis();
        }
    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.myDissmis();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.myDissmis();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
