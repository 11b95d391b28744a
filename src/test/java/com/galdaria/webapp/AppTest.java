/*
 * Robolectric tests that launch MainActivity against a local HTTP server and check the splash,
 * guide and ad flow, update checks, page loading and errors, the share and scanner menu,
 * navigation and file choosing. Each test fills served with path-to-body answers before launching;
 * the server records each requested path in hits, which awaitAnswer consumes. Time moves only
 * through idle, which advances the main looper's clock, while await and awaitAnswer also sleep for
 * real so server and background threads can finish. EventBus registration lets onEvent count
 * CheckUpdate posts in updates.
 */
package com.galdaria.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.webkit.WebViewClient;
import android.widget.*;

import com.galdaria.webapp.activity.MainActivity;
import com.galdaria.webapp.browser.Browser;
import com.galdaria.webapp.fragment.WebFragment;
import com.galdaria.webapp.ke.R;
import com.galdaria.webapp.modes.*;
import com.galdaria.webapp.service.DownloadAdveService;
import com.galdaria.webapp.utils.*;
import com.google.gson.Gson;
import com.momo.zxing.activity.CaptureActivity;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Base for every page and answer; its port must match the server created in serve.
     */
    private static final String HOST = "http://localhost:8123/";
    /**
     * Ad answer in lenient JSON with single quotes; its picture points back at this server's
     * /ad.png, and ad_delay_time 2000 is the wait one test expects before CheckUpdate.
     */
    private static final String AD = "{code:'200',datas:{ad_url:'http://ad/click',ad_pic:'" + HOST + "ad.png',ad_delay_time:2000}}";
    /**
     * Path to response body; a missing or empty body is answered with 404.
     */
    private final Map<String, String> served = new HashMap<>();
    /**
     * Synchronized because the server thread adds paths while the test thread removes them.
     */
    private final Set<String> hits = Collections.synchronizedSet(new HashSet<>());
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int updates;

    /**
     * Found by name when this object is registered with EventBus; each CheckUpdate post adds one.
     */
    public void onEvent(CheckUpdate event) {
        updates++;
    }

    @Before
    public void serve() throws Exception {
        // Backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8123), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), body = served.getOrDefault(path, "");
            // A length of -1 sends no body, so the 404 answers carry nothing.
            exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
            // Recorded only after the answer is closed, so a hit means the response has been sent.
            hits.add(path);
        });
        server.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Every test calls launch, so controller is set; stopping the server frees the port for
        // the next test's serve.
        controller.destroy();
        server.stop(0);
    }

    @Test
    public void firstLaunchShowsPageSplashAndGuideThenDownloadsTheAd() throws Exception {
        // Both the ad config and its 7-byte picture are served, and isfirst is unset, so this is a
        // first launch.
        served.put("/adve.json", AD);
        served.put("/ad.png", "picture");
        launch();
        assertEquals(HOST + "home.html", browser().getUrl());
        TextView about = dialog("splash").getView().findViewById(R.id.tv_about);
        assertEquals("Copyright © 2026 Galdaria V1.0.0(1)", about.getText().toString());
        // After 3000 ms the guide is shown and isfirst has been saved as false.
        idle(3000);
        View guide = dialog("guideFragment").getView();
        assertEquals(false, SPUtils.get(app, "isfirst", true));
        // One more second removes the splash, still without any CheckUpdate post.
        idle(1000);
        assertNull(dialog("splash"));
        assertEquals(0, updates);
        // Two taps close the guide; idle(0) runs whatever the taps posted.
        guide.performClick();
        guide.performClick();
        idle(0);
        assertNull(dialog("guideFragment"));
        // The ad config arrives on another thread, so the test polls until the app has asked to
        // start a service.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedService() != null));
        // Robolectric does not run started services itself; this runs the download synchronously.
        Robolectric.buildIntentService(DownloadAdveService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
        // 7 is the length of the served body "picture", saved under the file name kept in advName.
        assertEquals(7, new File(app.getExternalCacheDir(), (String) SPUtils.get(app, "advName", "")).length());
        assertEquals("http://ad/click", ((AdveMode) ObjectSerializer.deserialize((String) SPUtils.get(app, "advObject", ""))).getDatas().getAd_url());
    }

    @Test
    public void laterLaunchShowsTheCachedAdForItsTimeOpensItOnTapThenPostsCheckUpdate() throws Exception {
        served.put("/adve.json", AD);
        // Preferences and an empty ad.png are set up as an earlier launch would leave them, and
        // the cache directory is reported mounted.
        SPUtils.put(app, "isfirst", false);
        SPUtils.put(app, "advName", "ad.png");
        SPUtils.put(app, "advObject", ObjectSerializer.serialize(new Gson().fromJson(AD, AdveMode.class)));
        new FileOutputStream(new File(app.getExternalCacheDir(), "ad.png")).close();
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), "mounted");
        launch();
        idle(3000);
        // Tapping the ad opens ad_url as the started activity's data.
        dialog("splash").getView().findViewById(R.id.ivAdvertisement).performClick();
        assertEquals(Uri.parse("http://ad/click"), shadowOf(activity).getNextStartedActivity().getData());
        // No CheckUpdate after 1900 more ms, one after 100 more: 2000 ms in all, the served
        // ad_delay_time.
        idle(1900);
        assertEquals(0, updates);
        idle(100);
        assertEquals(1, updates);
        // The ad config is still fetched, but no download service is expected.
        awaitAnswer("/adve.json");
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void adRefreshSavesNothingFromAFailedOrUnreadableAnswer() throws Exception {
        // One error code and one body that is not valid JSON; each pass relaunches, and
        // preferences persist between passes.
        for (String body : new String[]{"{code:'500'}", "["}) {
            served.put("/adve.json", body);
            launch();
            idle(3000);
            awaitAnswer("/adve.json");
            // The extra second gives the answer time to be handled before checking that nothing
            // was stored.
            idle(1000);
            assertFalse(SPUtils.contains(app, "advObject"));
        }
    }

    /**
     * The shadow reports no external cache and no ad file exists, so no ad can be shown.
     */
    @Test
    @Config(shadows = NoExternalCache.class)
    public void laterLaunchWithoutAdClosesAtOnceAndOffersOnlyANewerVersion() throws Exception {
        // version_code 1 must bring no dialog; the later answer with 2 must bring one.
        served.put("/update.json", "{code:'200',datas:{version_code:1}}");
        SPUtils.put(app, "isfirst", false);
        SPUtils.put(app, "advName", "ad.png");
        launch();
        launch();
        // With no ad to show, the splash must be gone within 3000 ms.
        idle(3000);
        assertNull(dialog("splash"));
        awaitAnswer("/update.json");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        served.put("/update.json", "{code:'200',datas:{version_code:2,download_url:'http://dl/app.apk'}}");
        // A direct post triggers a fresh update check with the newer answer in place.
        EventBus.getDefault().post(new CheckUpdate());
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The positive button must open download_url.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Uri.parse("http://dl/app.apk"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Implements(Environment.class)
    public static class NoExternalCache extends ShadowEnvironment {
        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            return new File[0];
        }
    }

    @Test
    public void pageShowsLoadingThenItsTitleRefreshesOnlyOnlineAndReloadsAfterAnError() {
        launch();
        Browser browser = browser();
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client callbacks are driven by hand.
        client.onPageStarted(browser, browser.getUrl(), null);
        idle(0);
        assertNotNull(dialog("load"));
        client.onPageFinished(browser, browser.getUrl());
        idle(0);
        assertNull(dialog("load"));
        // The received title must appear in the navigation bar.
        shadowOf(browser).getWebChromeClient().onReceivedTitle(browser, "Home");
        assertEquals("Home", ((TextView) activity.findViewById(R.id.navTitle)).getText().toString());
        page().onRefresh();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error view must appear.
        client.onReceivedError(browser, -2, "offline", browser.getUrl());
        View error = activity.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, error.getVisibility());
        activity.findViewById(R.id.imgReload).performClick();
        client.onPageFinished(browser, browser.getUrl());
        assertEquals(View.GONE, error.getVisibility());
        // A null active network makes the next refresh show the offline toast instead of
        // reloading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page().onRefresh();
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        // 2 counts the online refresh and the reload tap; the offline refresh adds none.
        assertEquals(2, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void navMenuSharesThePageAndOpensTheScanner() {
        launch();
        String url = HOST + "home.html?a=1&b=2";
        Browser browser = browser();
        // After onPageFinished the page has evaluated JavaScript; the callback answers with a
        // JSON-quoted string, as evaluateJavascript does.
        browser.loadUrl(url);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
        shadowOf(browser).getLastEvaluatedJavascriptCallback().onReceiveValue("\"About\"");
        activity.findViewById(R.id.share).performClick();
        // The share button opens a popup whose content is the menu ListView; row 0 shares, row 1
        // opens the scanner.
        ListView menu = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        // The chooser wraps the send intent in EXTRA_INTENT; the subject is the URL and the text
        // puts the script's answer before it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("About " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("android.resource://com.galdaria.webapp.ke/2130903060"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu.performItemClick(null, 1, 0);
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftMenuAndTabsOpenThePagesAndReselectReloadsAMovedPage() {
        launch();
        activity.findViewById(R.id.ivOpenLeft).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer slides by animation, so the clock is advanced before checking that it is
        // open.
        idle(1000);
        drawer.computeScroll(); // the frame that would be drawn
        idle(0);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((ListView) activity.findViewById(R.id.leftMenu)).performItemClick(null, 1, 0);
        // Left menu row 1 must load the news page into the fragment now in the container.
        assertEquals(HOST + "news.html", ((Browser) page().getView().findViewById(R.id.browser)).getUrl());
        View home = ((ViewGroup) activity.findViewById(R.id.tabBar)).getChildAt(0);
        home.performClick();
        assertTrue(browser().isShown());
        // Reselecting the home tab after its page has moved must load home.html again.
        browser().loadUrl(HOST + "other.html");
        home.performClick();
        assertEquals(HOST + "home.html", browser().getUrl());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        launch();
        Uri file = Uri.parse("content://files/1");
        // An array cell lets the lambda store the result.
        Uri[][] chosen = new Uri[1][];
        shadowOf(browser()).getWebChromeClient().onShowFileChooser(browser(), uris -> chosen[0] = uris, null);
        // Delivers a result for the intent the app started, carrying one file URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    /** The start, outside the tests: Robolectric hosts the app, launched twice, and prints what the screen shows. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), "mounted");
            for (int launch = 1; launch <= 2; launch++) {
                Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                View splash = activity.getFragmentManager().findFragmentByTag("splash").getView();
                System.out.println("splash: " + ((TextView) splash.findViewById(R.id.tv_about)).getText());
                pass(3600);
                // Prints guide, ad or no ad, from the guide fragment and whether the ad image has
                // a drawable.
                System.out.println(activity.getFragmentManager().findFragmentByTag("guideFragment") != null ? "guide" : ((ImageView) splash.findViewById(R.id.ivAdvertisement)).getDrawable() != null ? "ad" : "no ad");
                pass(3000);
                Intent download = shadowOf(app).getNextStartedService();
                // The next started service, if any, is run by hand as DownloadAdveService.
                if (download != null) Robolectric.buildIntentService(DownloadAdveService.class, download).create().handleIntent();
                System.out.println("page: " + ((Browser) activity.findViewById(R.id.browser)).getUrl());
            }
        }

        /**
         * Advances ms of main-looper time in 100 ms steps, sleeping 20 ms of real time per step so
         * server and download threads can progress; 3600 ms takes 36 steps.
         */
        private static void pass(long ms) throws InterruptedException {
            for (long t = 0; t < ms; t += 100) {
                Thread.sleep(20);
                idle(100);
            }
        }
    }

    private void launch() {
        // Only one MainActivity lives at a time; the earlier one is destroyed first.
        if (controller != null) controller.destroy();
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs main-looper tasks due within ms of virtual time; idle(0) runs only those already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks up to 250 times, about 5 s of real sleeping, idling the main looper between checks so
     * results posted from other threads are handled.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
            idle(0);
        }
        return false;
    }

    private void awaitAnswer(String path) throws InterruptedException {
        // remove succeeds once per request, so a later call waits for a new request.
        assertTrue(await(() -> hits.remove(path)));
        // The pause lets the app read the answer on its own thread before the looper runs what it
        // posted.
        Thread.sleep(300);
        idle(0);
    }

    /**
     * Looks up any fragment by tag, dialog or not; null when absent.
     */
    private Fragment dialog(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private Browser browser() {
        return activity.findViewById(R.id.browser);
    }

    /**
     * The fragment currently in the container, cast to WebFragment.
     */
    private WebFragment page() {
        return (WebFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }
}
