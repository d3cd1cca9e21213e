/*
 * Robolectric tests for the push alias and tag calls the page makes through MainActivity's bridge.
 * Each call is checked through the "jpush" shared preferences, where the device alias and tag set
 * are expected to be stored. TagAliasOperatorHelper.sequence is also checked: it rises by one for
 * each operation. A last test checks that the manifest lets PushService be found by the action the
 * push library resolves.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences device = app.getSharedPreferences("jpush", 0);

    private MainActivity.JSCode js() {
        WebView wb = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.wb_login);
        return (MainActivity.JSCode) shadowOf(wb).getJavascriptInterface("android");
    }

    /**
     * Compares the stored alias, then the stored tags as a set, so order is ignored and duplicates
     * collapse.
     */
    private void assertDevice(String alias, String... tags) {
        assertEquals(alias, device.getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList(tags)), device.getStringSet("tags", null));
    }

    @Test
    public void pageSetsAliasAndTagsOnDevice() {
        MainActivity.JSCode js = js();
        int sequence = TagAliasOperatorHelper.sequence;
        // "a,b,a" is split on commas and the duplicate dropped. Setting tags and setting the alias
        // count as two operations.
        js.registerAndroidPushInfo("a,b,a", "u1");
        assertEquals(sequence + 2, TagAliasOperatorHelper.sequence);
        assertDevice("u1", "a", "b");
        js.addTags("c");
        assertDevice("u1", "a", "b", "c");
        js.setTags("x");
        assertDevice("u1", "x");
        js.setAlias("u2");
        js.addAlias("u3");
        assertDevice("u2", "x");
        // The six operations are two from registering plus one each for addTags, setTags, setAlias
        // and addAlias. addAlias still uses a sequence number even though the alias stays "u2".
        assertEquals(sequence + 6, TagAliasOperatorHelper.sequence);
    }

    @Test
    public void invalidTagInListSetsNoTags() {
        MainActivity.JSCode js = js();
        js.setTags("x");
        // A list that holds any invalid entry, such as one with a space or an empty item, sets no
        // tags, so "x" remains. The punctuation tag below is accepted and added.
        js.setTags("ok,bad tag");
        js.addTags("ok,,b");
        js.addTags("好_1!@#$&*+=.|");
        assertDevice(null, "x", "好_1!@#$&*+=.|");
        // Neither an empty list nor getTag changes the stored alias or tags.
        js.setTags("");
        new JPushUtil(app).getTag("x");
        assertDevice(null, "x", "好_1!@#$&*+=.|");
    }

    @Test
    public void pushServiceIsRegisteredAsJPushLooksItUp() {
        // The intent is limited to the app's own package, and exactly one service must answer the
        // action.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("cn.jiguang.user.service.action").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(PushService.class.getName(), services.get(0).serviceInfo.name);
    }
}
