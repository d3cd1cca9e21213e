/*
 * Checks MainActivity's WebView shell around the web portal: the first page and status bar offset,
 * the isKill flag derived from the last destruction time, the error view tied to connectivity,
 * which links stay in the WebView, back key handling, and the JavaScript bridge's version, network
 * status, status bar mode and cache clearing. Each test starts a fresh activity through setup and
 * reaches the bridge under the name "android".
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PORTAL = "https://portal.example:8003/app/login.html";
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView wb;
    private MainActivity.JSCode js;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // The controller is kept so a test can drive pause, stop and destroy.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        wb = activity.findViewById(R.id.wb_login);
        js = (MainActivity.JSCode) shadowOf(wb).getJavascriptInterface("android");
    }

    private int topMargin() {
        return ((RelativeLayout.LayoutParams) wb.getLayoutParams()).topMargin;
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Calls onKeyDown directly; the result says whether the key was consumed.
     */
    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A main-frame GET with a user gesture and no headers, for feeding URLs to
     * shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void startLoadsPortalBelowStatusBar() {
        assertEquals(PORTAL, shadowOf(wb).getLastLoadedUrl());
        assertTrue(MainActivity.getStatusBarHeight(activity) > 0);
        // The WebView sits below the status bar by a top margin equal to its height.
        assertEquals(MainActivity.getStatusBarHeight(activity), topMargin());
    }

    @Test
    public void isKillOnlyWithinTwentySecondsOfLastDestruction() {
        // Destroying the activity records the current time as "lastTime" in the "zq" preferences.
        controller.pause().stop().destroy();
        long lastTime = app.getSharedPreferences("zq", 0).getLong("lastTime", 0);
        assertTrue(System.currentTimeMillis() - lastTime < 5000);
        // Re-running the application's onCreate recomputes isKill from lastTime: just destroyed
        // gives true, 21 seconds ago gives false, matching a 20-second window.
        app.onCreate();
        assertTrue(BaseApplication.isKill);
        assertTrue(js.setKillProcess());
        // commit writes synchronously, so the onCreate below reads the new value.
        app.getSharedPreferences("zq", 0).edit().putLong("lastTime", System.currentTimeMillis() - 21000).commit();
        app.onCreate();
        assertFalse(BaseApplication.isKill);
        assertFalse(js.setKillProcess());
    }

    @Test
    public void errorViewFollowsNetworkAndTapReloads() {
        View error = activity.findViewById(R.id.load_error);
        shadowOf(wb).getWebViewClient().onPageFinished(wb, PORTAL);
        assertEquals(View.GONE, error.getVisibility());
        // With no active network, the finished page shows the error view; tapping it reloads once.
        shadowOf(cm()).setActiveNetworkInfo(null);
        shadowOf(wb).getWebViewClient().onPageFinished(wb, PORTAL);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(1, shadowOf(wb).getReloadInvocations());
    }

    @Test
    public void portalLinksStayOthersOpenOutside() {
        String inPortal = "https://portal.example:8003/app/index.html#/course";
        // A link with the portal's scheme, host and port loads inside the WebView and is consumed.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, request(inPortal)));
        assertEquals(inPortal, shadowOf(wb).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Changing only the port, the scheme or the host sends the link to an outside ACTION_VIEW
        // activity instead.
        for (String other : new String[]{"https://portal.example/app/a.html", "http://portal.example:8003/a", "https://other.example:8003/a"}) {
            shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, request(other));
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(other, view.getDataString());
        }
        // None of the outside links navigated the WebView.
        assertEquals(inPortal, shadowOf(wb).getLastLoadedUrl());
    }

    @Test
    public void backInFullScreenGoesToPage() {
        // In full-screen mode, back is handed to the page's appAndroidBack function instead of the
        // WebView history.
        js.changeAndroidstatusBar("full");
        assertTrue(back());
        assertEquals("javascript:appAndroidBack()", shadowOf(wb).getLastEvaluatedJavascript());
        assertEquals(0, shadowOf(wb).getGoBackInvocations());
    }

    @Test
    public void backGoesBackInHistoryElsewhereAsksToPressAgain() {
        shadowOf(wb).pushEntryToHistory(PORTAL);
        shadowOf(wb).pushEntryToHistory("https://portal.example:8003/app/course.html");
        // On course.html with history, back goes back in the WebView.
        shadowOf(wb).getWebViewClient().onPageFinished(wb, "https://portal.example:8003/app/course.html");
        assertTrue(back());
        assertEquals(1, shadowOf(wb).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // On the index page back ignores history and asks to press again; the goBack count stays
        // at 1.
        shadowOf(wb).getWebViewClient().onPageFinished(wb, "https://portal.example:8003/app/index.html#/");
        assertTrue(back());
        assertEquals(1, shadowOf(wb).getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithoutHistoryAsksToPressAgain() {
        // With no history, back on an inner page also asks to press again.
        shadowOf(wb).getWebViewClient().onPageFinished(wb, "https://portal.example:8003/app/course.html");
        assertTrue(back());
        assertEquals(0, shadowOf(wb).getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        assertEquals("1.2.1", js.getAPPversion());
        // The bridge reports the build's version name.
        assertEquals(BuildConfig.VERSION_NAME, js.getAPPversion());
    }

    @Test
    public void netStatusFollowsTheActiveNetwork() {
        // Each case installs fresh capabilities before adding a transport, so the earlier
        // transport does not linger.
        shadowOf(cm()).setNetworkCapabilities(cm().getActiveNetwork(),
                ShadowNetworkCapabilities.newInstance());
        shadowOf(cm().getNetworkCapabilities(cm().getActiveNetwork())).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("ReachableViaWiFi", js.getNetstatus());
        shadowOf(cm()).setNetworkCapabilities(cm().getActiveNetwork(),
                ShadowNetworkCapabilities.newInstance());
        shadowOf(cm().getNetworkCapabilities(cm().getActiveNetwork())).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("ReachableViaWWAN", js.getNetstatus());
        shadowOf(cm()).setActiveNetworkInfo(null);
        assertEquals("NotReachable", js.getNetstatus());
    }

    @Test
    public void statusBarFullHidesBarsOtherwiseShowsThem() {
        // Returns the screen height in dp, truncated: 1920 pixels at density 3.0 gives 640;
        // "normal" returns the same value.
        int dp = js.changeAndroidstatusBar("full");
        assertEquals(0, topMargin());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // "full" sets SYSTEM_UI_FLAG_FULLSCREEN and drops the top margin; "normal" clears the flag
        // and restores the margin.
        assertTrue((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (activity.getResources().getDisplayMetrics().heightPixels / density), dp);

        assertEquals(dp, js.changeAndroidstatusBar("normal"));
        assertEquals(MainActivity.getStatusBarHeight(activity), topMargin());
        flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(0, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void clearCacheDeletesWebDatabases() {
        // The WebView database files are created first so their deletion can be seen.
        app.openOrCreateDatabase("WebView.db", 0, null).close();
        app.openOrCreateDatabase("WebViewCache.db", 0, null).close();
        js.clearCache();
        assertFalse(app.getDatabasePath("WebView.db").exists());
        assertFalse(app.getDatabasePath("WebViewCache.db").exists());
        assertTrue(shadowOf(wb).wasClearCacheCalled());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }
}
