/*
 * Robolectric tests for in-app updates started through updateAndroidApp, on both MainActivity's
 * bridge and JSLoadActivity's bridge. Before each test, the server is given one body of 100,000
 * pseudo-random bytes and a fresh MainActivity is built. The tests check several things: the APK
 * saved as ZQ.apk in public Downloads, the install intent, and the progress notification. They
 * also check the permission flow: request code 2 when storage is not granted, a download after the
 * grant, and a dialog offering settings or exit after a refusal.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final MockWebServer server = new MockWebServer();
    /**
     * The bytes come from a fixed seed of 1, so each run serves the same content for the
     * byte-for-byte check.
     */
    private final byte[] apk = new byte[100_000];
    private Application app;
    private MainActivity main;
    private MainActivity.JSCode js;

    @Before
    public void start() throws Exception {
        new Random(1).nextBytes(apk);
        // Only one response is queued, enough for a single download per test.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.start();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView wb = main.findViewById(R.id.wb_login);
        js = (MainActivity.JSCode) shadowOf(wb).getJavascriptInterface("android");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The install activity is started through the application after the download finishes on
     * another thread. The helper waits for it on the app's shadow and then takes it.
     */
    private Intent installed() throws Exception {
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void apkIsDownloadedWithProgressThenInstalled() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        js.updateAndroidApp(server.url("/app.apk").toString());
        Intent install = installed();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ZQ.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point at the saved file.
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        // The final notification text must show the download complete.
        assertEquals("下载进度:100%/100%", shadowOf(n).getContentText().toString());
    }

    @Test
    public void emptyUrlDoesNothing() {
        shadowOf(app).grantPermissions(STORAGE);
        // An empty URL makes no request and starts nothing, even with permissions granted.
        js.updateAndroidApp("");
        assertEquals(0, server.getRequestCount());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionIsAskedAndGrantStartsDownload() throws Exception {
        js.updateAndroidApp(server.url("/app.apk").toString());
        // Without storage permission, the call asks for it with request code 2. Clearing the
        // recorded starts lets installed() see only the install intent.
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(2, STORAGE, new int[]{0, 0});
        assertEquals(Intent.ACTION_VIEW, installed().getAction());
    }

    @Test
    public void refusedPermissionOffersExitOrSettings() {
        js.updateAndroidApp(server.url("/app.apk").toString());
        // Both permissions are refused, so a dialog is shown. The recorded starts are cleared so
        // the next one is the one made by the button.
        main.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(app).clearNextStartedActivities();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click handler before the test checks for
        // the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.zhongqi", settings.getDataString());
        // The negative button finishes MainActivity with PERMISSIONS_DENIED, and no download is
        // ever made.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.PERMISSIONS_DENIED, shadowOf(main).getResultCode());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void webContainerDownloadsOnceGranted() throws Exception {
        // JSLoadActivity has its own bridge class but must follow the same flow: request code 2,
        // then a download and install once storage is granted.
        JSLoadActivity web = Robolectric.buildActivity(JSLoadActivity.class).setup().get();
        WebView view = web.findViewById(R.id.webview);
        ((JSLoadActivity.JSCode) shadowOf(view).getJavascriptInterface("android")).updateAndroidApp(server.url("/app.apk").toString());
        assertEquals(2, shadowOf(web).getNextStartedActivityForResult().requestCode);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(STORAGE);
        web.onRequestPermissionsResult(2, STORAGE, new int[]{0, 0});
        assertEquals(Intent.ACTION_VIEW, installed().getAction());
    }
}
