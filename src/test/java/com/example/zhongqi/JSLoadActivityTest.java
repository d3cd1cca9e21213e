/*
 * Checks JSLoadActivity through the JavaScript bridge it registers as "android" on its
 * ProgressWebView. One test covers the local page and simple bridge calls, one sends a PDF result
 * back to the page, and one follows a picked video from the picker result through a multipart
 * upload to a MockWebServer and on to the page script.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.example.zhongqi.util.ProgressWebView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JSLoadActivityTest {
    private JSLoadActivity web;
    private ProgressWebView view;
    private JSLoadActivity.JSCode js;

    @Before
    public void start() {
        web = Robolectric.buildActivity(JSLoadActivity.class).setup().get();
        view = web.findViewById(R.id.webview);
        js = (JSLoadActivity.JSCode) shadowOf(view).getJavascriptInterface("android");
    }

    @Test
    public void localPageAndItsBridgeAnswer() {
        // The activity starts on the bundled index.html asset page.
        assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
        js.showToast();
        assertEquals("我被js调用了", ShadowToast.getTextOfLatestToast());
        assertEquals("1.2.1", js.getAPPversion());
        // setKillProcess reports the app-wide isKill flag.
        assertEquals(BaseApplication.isKill, js.setKillProcess());
        js.clearCache();
        assertTrue(shadowOf(view).wasClearCacheCalled());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // "full" lets the page reach the top; "normal" restores a top margin equal to the status
        // bar height.
        js.changeAndroidstatusBar("full");
        assertEquals(0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
        js.changeAndroidstatusBar("normal");
        assertEquals(JSLoadActivity.getStatusBarHeight(web), ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
    }

    @Test
    public void pdfResultReachesPageWithItsStatus() {
        js.toAndroidPDFView("c2", "c2.pdf", 3);
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(PDFViewActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(3, request.intent.getIntExtra("pageNumber", 0));
        // The result extras become finishedPDFView(status, timeLong, pageCount, learnedPageNum);
        // the string status "1" appears unquoted, giving (1,42,5,4).
        Intent result = new Intent().putExtra("status", "1").putExtra("timeLong", 42L)
                .putExtra("pageCount", 5).putExtra("learnedPageNum", 4);
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("javascript:finishedPDFView(1,42,5,4);", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pickedVideoIsUploadedAndItsUrlGivenToPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":\"https://cdn.example/v1.mp4\"}"));
        server.start();
        // Point the client at the mock server before the upload is triggered, since each service
        // is built from the base URL current at creation.
        Constant.HTTP_BASE_URL = server.url("/zq/").toString();
        // Storage and camera permissions are granted up front for the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        js.getVideoSourse("library");
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        // "library" opens the picker for a result under CHOOSE_REQUEST.
        assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode);

        File video = File.createTempFile("picked", ".mp4");
        // A few bytes of content, so the upload body can be checked for them below.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        LocalMedia media = new LocalMedia();
        media.setPath(video.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));

        // The upload finishes off the main thread, so Await polls and runs the main looper until
        // the success toast appears.
        Await.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The returned URL reaches the page through evaluateJavascript, not loadUrl.
        assertEquals("javascript:setVideoSrcA('https://cdn.example/v1.mp4')", shadowOf(view).getLastEvaluatedJavascript());
        RecordedRequest upload = server.takeRequest();
        // Relative to the base URL, the upload goes to course/1003 as a POST.
        assertEquals("POST /zq/course/1003 HTTP/1.1", upload.getRequestLine());
        String body = upload.getBody().readUtf8();
        // The multipart part is named "file" and carries the picked file's name and bytes.
        assertTrue(body.contains("name=\"file\"; filename=\"" + video.getName() + "\""));
        assertTrue(body.contains("ftyp"));
        server.shutdown();
    }
}
