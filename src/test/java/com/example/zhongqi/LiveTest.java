/*
 * Checks that both web bridges open LiveActivity with a stream address and that LiveActivity hands
 * it to its VideoView and starts playback.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Never connected to: the shadow VideoView only records the URI and state.
     */
    private static final String STREAM = "http://127.0.0.1:8935/live/class.m3u8";

    /**
     * Checks that the intent targets LiveActivity, then launches it with that same intent, so the
     * "url" extra must survive the trip.
     */
    private static void assertPlays(Intent live) {
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(STREAM, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void liveUrlFromPortalPlays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView wb = main.findViewById(R.id.wb_login);
        ((MainActivity.JSCode) shadowOf(wb).getJavascriptInterface("android")).setLiveUrl(STREAM);
        assertPlays(shadowOf(main).getNextStartedActivity());
        // BaseApplication logs "LiveActivityCreated." under its tag once the activity exists.
        assertTrue(ShadowLog.getLogsForTag("BaseApplication").stream().anyMatch(l -> l.msg.equals("LiveActivityCreated.")));
    }

    @Test
    public void liveUrlFromWebContainerPlays() {
        // JSLoadActivity's bridge must start the same activity with the same extra.
        JSLoadActivity web = Robolectric.buildActivity(JSLoadActivity.class).setup().get();
        WebView view = web.findViewById(R.id.webview);
        ((JSLoadActivity.JSCode) shadowOf(view).getJavascriptInterface("android")).setLiveUrl(STREAM);
        assertPlays(shadowOf(web).getNextStartedActivity());
    }
}
