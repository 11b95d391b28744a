/*
 * Shows a full-screen splash dialog that the user cannot cancel. After a fixed delay it either
 * opens the guide on first launch or shows a cached ad image for a set time, then dismisses
 * itself. onStart reads resource flags and schedules redirectByTime. That runnable picks a branch,
 * schedules the close through myDismiss and calls compareWithDownload to fetch the current ad
 * metadata. When the remote image name differs from the name stored under "advName", the response
 * is serialized into "advObject" and DownloadAdveService downloads the image, so a new ad can only
 * appear on a later launch.
 */
package com.galdaria.webapp.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galdaria.webapp.https.BaseDelegate;
import com.galdaria.webapp.https.OkHttpClientManager;
import com.galdaria.webapp.ke.R;
import com.galdaria.webapp.modes.AdveMode;
import com.galdaria.webapp.modes.CheckUpdate;
import com.galdaria.webapp.service.DownloadAdveService;
import com.galdaria.webapp.utils.ObjectSerializer;
import com.galdaria.webapp.utils.SPUtils;
import com.galdaria.webapp.utils.Utils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告类。 isAdve 是否有广告；首次启动时显示引导页。
 */
public class SplashFragment extends DialogFragment implements View.OnClickListener {
    private ImageView mAdveImage;
    /**
     * isAdve and is_copyright mirror boolean resources read in onStart.
     */
    private boolean isAdve, is_copyright, showAdveIng;
    private int time;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * delayTime (3000 ms) is both the wait before the redirect decision and the default ad display
     * time; adveShowTime starts equal to it and takes the ad's own delay when a serialized ad is
     * found.
     */
    private long delayTime = 3000, adveShowTime = delayTime;
    private String adveURL, titleText = "";
    private Context context;
    private View v;
    private TextView tv_about;
    private AdveMode adveMode;
    /**
     * One Handler carries both the redirect and the dismiss runnables, so onDestroy can cancel all
     * pending work with a single call.
     */
    private final Handler handler = new Handler();

    @Override public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override public void onStart() {
        super.onStart();
        isAdve = getResources().getBoolean(R.bool.is_adve);
        is_copyright=getResources().getBoolean(R.bool.is_copyright);
        if (is_copyright){
            String versionName = Utils.longVersionName(context);
            String inside_version_code = getResources().getString(R.string.inside_version_code);
            String about=getResources().getString(R.string.copyright)+" V"+versionName+inside_version_code;
            tv_about.setText(about);
        }
        if (isAdve) {
            // adveURL stays null when ads are disabled; compareWithDownload checks isAdve, so the
            // null URL is never requested.
            adveURL = getResources().getString(R.string.api_adve);
        }
        // Runs on every onStart, and each call posts its own delayed redirect.
        redirectByTime();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        v = inflater.inflate(R.layout.activity_splash, container, false);
        mAdveImage = v.findViewById(R.id.ivAdvertisement);
        mAdveImage.setOnClickListener(this);
        tv_about=v.findViewById(R.id.tv_about);
        return v;
    }

    @Override public void onDestroy() {
        // Drops the pending redirect and dismiss runnables so they cannot run against a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar, and no cancelling, so the back key cannot close
        // the splash before the scheduled dismiss does.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    private void redirectByTime() {

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // Defaults to true, so a fresh install takes the guide branch; showGuide clears
                // the flag only when guide images are enabled.
                boolean isfirst = (boolean) SPUtils.get(getActivity(), "isfirst", true);
                if (isfirst) {
                    /**
                     *  首次启动：显示引导页，延迟1秒后关闭
                     */
                    if (isResumed()) showGuide();
                    // Closes after 1 s without posting CheckUpdate, since the guide dialog is
                    // shown on top.
                    myDismiss(1000, false);
                    compareWithDownload(adveURL);
                } else {
                    // A cached ad needs both a stored key and a non-empty file name; otherwise the
                    // else branch closes at once and tries to fetch one.
                    if (SPUtils.contains(getActivity(), "advName") && !TextUtils.isEmpty((String) SPUtils.get(getActivity(), "advName", ""))) {
                        File cacheDir = context.getExternalCacheDir();
                        String cachePath = String.valueOf(cacheDir);
                        String cacheImageName = (String) SPUtils.get(getActivity(), "advName", "");
                        // getExternalCacheDir can return null, and the storage must be mounted
                        // before the cached file is read.
                        if (cacheDir != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(cacheDir))) {
                            try {
                                File file = new File(cachePath + File.separator + cacheImageName);
                                if (file.exists()) {
                                    Glide.with(context).load(file).fitCenter().into(mAdveImage);
                                    String ser = (String) SPUtils.get(context, "advObject", "");
                                    // An image with no serialized ad is shown for the default 3000
                                    // ms, and adveMode stays null, so clicks on it do nothing.
                                    if (TextUtils.isEmpty(ser)) {
                                        adveShowTime = delayTime;
                                        myDismiss(delayTime, true);
                                    } else {
                                        adveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                                        // The ad's delay is passed straight to postDelayed, so it
                                        // is taken as milliseconds.
                                        adveShowTime = adveMode.getDatas().getAd_delay_time();
                                        myDismiss(adveMode.getDatas().getAd_delay_time(), true);
                                    }
                                    // The remote check runs after the cached ad is shown; any
                                    // newer image is only downloaded, for a later launch.
                                    compareWithDownload(adveURL);
                                } else {
                                    // The name is recorded but the file is gone, so the splash
                                    // closes immediately and this path starts no refresh.
                                    myDismiss(0, true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Failures in deserializing or loading close the splash at once
                                // instead of leaving it open.
                                myDismiss(0, true);
                            }
                        } else {//外部存储不可用的处理方式
                            myDismiss(0, true);
                        }
                    } else {//没下载广告图片的处理方式
                        myDismiss(0, true);
                        // With no cached ad the splash closes immediately and a background fetch
                        // is tried.
                        compareWithDownload(adveURL);
                    }
                }
            }
        }, delayTime);

    }

    private void compareWithDownload(String adveURL) {
        if (isAdve) {
            // The stored file name, or "" when none, is compared with the remote one.
            compareImageVersionByName(adveURL, (String) SPUtils.get(context, "advName", ""));
        }
    }

    public void showGuide() {
        boolean isGuidImages = getResources().getBoolean(R.bool.is_guid_images);
        if (isGuidImages) {
            GuideFragment guideFragment = new GuideFragment();
            guideFragment.show(getFragmentManager(), "guideFragment");
            // The flag is set only here, so when guide images are disabled every launch still
            // takes the first-launch branch.
            SPUtils.put(getActivity(), "isfirst", false);
        }
    }

    @Override public void onClick(View v) {
        if (adveMode != null) {
            // adveMode is set only when a serialized ad was restored, so a click opens the ad link
            // with an ACTION_VIEW intent only in that case.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adveMode.getDatas().getAd_url())));
        }
    }

    /**
     * @param time 销毁时长
     * @param postCheckUpdate 是否在关闭后发送检查更新事件
     */
    private void myDismiss(long time, final boolean postCheckUpdate) {
        // When the runnable fires on a fragment that is not resumed, it finishes the host activity
        // instead of dismissing the dialog.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (isResumed()) {
                    dismiss();
                    // CheckUpdate goes out on the default EventBus only after the splash is gone.
                    if (postCheckUpdate) EventBus.getDefault().post(new CheckUpdate());
                } else {
                    getActivity().finish();
                }
            }
        }, time);
    }

    /**
     * 比较名字的方式，没有很科学
     *
     * @param url         广告网址
     * @param storageFile 本地广告名称
     */
    private void compareImageVersionByName(@NonNull final String url, @Nullable final String storageFile) {
        // A result of 0 means no network, and then no request is made.
        if (Utils.isNetworkAvailable(context) != 0) {
            OkHttpClientManager.getAsyn(context,url, new BaseDelegate.ResultCallback<AdveMode>() {
                @Override
                public void onError(Request request, Object tag, Exception e) {

                }

                @Override
                public void onResponse(AdveMode response, Object tag) {
                    // The response is used only if its code is "200" and it carries a non-empty ad
                    // link.
                    if ("200".equals(response.getCode()) && !TextUtils.isEmpty(response.getDatas().getAd_url())) {
                        String newName = response.getDatas().getAd_pic().substring(response.getDatas().getAd_pic().lastIndexOf("/") + 1);

                        // An unchanged name needs no work; otherwise the whole response is stored
                        // so a later launch can read its delay and link.
                        if (!newName.equals(storageFile)) {
                            //广告对象序列化保存
                            try {
                                String serialize = ObjectSerializer.serialize(response);
                                SPUtils.put(context, "advObject", serialize);

                            } catch (final IOException e) {
                                e.printStackTrace();
                                // An empty value makes a later launch fall back to the default
                                // delay and no click link.
                                SPUtils.put(context, "advObject", "");
                            }
                            DownloadAdveService.startDownloadAdve(context, response.getDatas().getAd_pic());
                        }
                    }
                }
            });
        }
    }
}
