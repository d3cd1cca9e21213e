/*
 * Checks startup in one test. The application must be BaseApplication, and the push init flag must
 * already be set in the "jpush" preferences. The launcher entry must open MainActivity, whose
 * WebView loads the portal login page and exposes the "android" bridge.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsPortalInMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // No activity has been built yet at this point, so the flag has to be set while the
        // application is created.
        assertTrue(app.getSharedPreferences("jpush", 0).getBoolean("init", false));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof MainActivity);
        WebView wb = activity.findViewById(R.id.wb_login);
        // The whole URL must match, including scheme, port and path.
        assertEquals("https://portal.example:8003/app/login.html", shadowOf(wb).getLastLoadedUrl());
        assertNotNull(shadowOf(wb).getJavascriptInterface("android"));
    }
}
