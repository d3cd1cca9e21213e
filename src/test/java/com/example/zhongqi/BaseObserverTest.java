/*
 * Checks how BaseObserver turns upload replies into callbacks and toasts. Each call goes through
 * RetrofitManager to a MockWebServer: code 0 hands data to onSuccess with no toast, and other
 * codes toast msg, or "请求失败" when it is empty. HTTP errors toast the body's msg if any,
 * unparseable JSON and lost connections toast their kind, and any other error toasts a generic
 * text.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.zhongqi.http.ApiService;
import com.example.zhongqi.http.BaseObserver;
import com.example.zhongqi.http.RetrofitManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {
    private final MockWebServer server = new MockWebServer();
    private String data;

    private final BaseObserver<String> observer = new BaseObserver<String>() {
        @Override
        public void onSuccess(String s) {
            data = s;
        }
    };

    @Before
    public void serve() throws Exception {
        server.start();
        // Set before each test; Retrofit requires the trailing '/'.
        Constant.HTTP_BASE_URL = server.url("/zq/").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The call completes during subscribe, since the plain RxJava 2 adapter runs on the calling
     * thread, so the latest toast can be read right after. Resetting first makes null mean no
     * toast from this call, and a null reply enqueues nothing.
     */
    private String upload(MockResponse reply) {
        if (reply != null) {
            server.enqueue(reply);
        }
        ShadowToast.reset();
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), "v");
        RetrofitManager.getInstance().create(ApiService.class)
                .uploadFile(MultipartBody.Part.createFormData("file", "v.mp4", body)).subscribe(observer);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void successReachesOnSuccessOtherCodesToastTheirMessage() {
        assertNull(upload(new MockResponse().setBody("{\"code\":0,\"data\":\"https://cdn.example/v.mp4\"}")));
        assertEquals("https://cdn.example/v.mp4", data);
        assertEquals("课程不存在", upload(new MockResponse().setBody("{\"code\":3,\"msg\":\"课程不存在\"}")));
        assertEquals("请求失败", upload(new MockResponse().setBody("{\"code\":3,\"msg\":\"\"}")));
    }

    @Test
    public void httpErrorsToastTheBodysMessageOrNothing() {
        assertEquals("服务器维护", upload(new MockResponse().setResponseCode(503).setBody("{\"code\":503,\"msg\":\"服务器维护\"}")));
        assertNull(upload(new MockResponse().setResponseCode(500)));
    }

    @Test
    public void streamErrorsToastTheirKind() throws Exception {
        assertEquals("数据解析错误", upload(new MockResponse().setBody("<html>not json</html>")));
        // A string where the number code is expected also counts as a parse error.
        assertEquals("数据解析错误", upload(new MockResponse().setBody("{\"code\":\"zero\"}")));
        // With the server gone the connection fails.
        server.shutdown();
        assertEquals("网络连接异常", upload(null));
        observer.onError(new IllegalStateException());
        assertEquals("程序抛锚了~", ShadowToast.getTextOfLatestToast());
    }
}
