/*
 * Hosts a bundled HTML page in a WebView and exposes a JavaScript bridge through which the page
 * opens native screens, reads the app version and network state, switches full-screen mode, starts
 * an APK download and picks or records a video for upload. Bridge calls that need runtime
 * permissions first save their argument in a field (apkUrl, cameraType), so that
 * onRequestPermissionsResult can resume the same action once the user answers. Results from the
 * PDF screen and the video picker arrive in onActivityResult and go back to the page by running
 * the JavaScript functions finishedPDFView and setVideoSrcA. Any running download is cancelled in
 * onDestroy.
 */
package com.example.zhongqi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.example.zhongqi.http.ApiService;
import com.example.zhongqi.http.BaseObserver;
import com.example.zhongqi.http.RetrofitManager;
import com.example.zhongqi.util.AppUtil;
import com.example.zhongqi.util.Dialog;
import com.example.zhongqi.util.GlideEngine;
import com.example.zhongqi.util.ProgressWebView;
import com.example.zhongqi.util.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * web容器
 */
public class JSLoadActivity extends Activity {

    private LinearLayout mErrorView;
    private ProgressWebView wb;
    private Context context;
    private int count;
    private long exitTime = 0;
    /**
     * URL passed to updateAndroidApp, kept so the download can start later from
     * onRequestPermissionsResult after storage permission is granted.
     */
    private String apkUrl;
    /**
     * Download builder from the last download call; it is replaced on every call.
     */
    private DownloadBuilder builder;

    private static final int CODE_REQUEST_CAMERA_PERMISSIONS = 1; //视频权限
    private static final int CODE_REQUEST_PDFVIEW = 3; //PDF阅读页
    private static final int CODE_REQUEST_STORAGE_PERMISSIONS = 2;
    /**
     * Storage permissions required before an APK download; checked and requested as one group.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Storage plus camera permissions, required before either video picker opens.
     */
    private String[] videoPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Last mode string passed to changeAndroidstatusBar.
     */
    private String isStatus;
    /**
     * Picker type from getVideoSourse; "library" selects the gallery and any other value selects
     * the camera, including after a permission request.
     */
    private String cameraType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jsload);
        // Set before initView so the bridge and the page-start loading dialog have a Context.
        context = this;
        initView();
    }

    private void setMarginTop(int margin) {
        // Only changes the WebView's top margin above KitKat; on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wb.getLayoutParams();
            lp.setMargins(0, margin, 0, 0);
        }
    }

    private void initView() {
        wb = findViewById(R.id.webview);
        // Registers the bridge as the global JavaScript object "android", so the page calls
        // window.android.methodName(...).
        wb.addJavascriptInterface(new JSCode(), "android");
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows a loading dialog each time a page starts loading.
                Dialog.showLoading(JSLoadActivity.this.context,"加载中...");
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads every navigated URL in this same WebView and returns true, so no external
                // browser is opened.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled, and the loading dialog is
                // dismissed because the page will not finish.
                handler.cancel();
                Dialog.dissmiss();
            }
        });

        WebSettings webSettings = wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        wb.setWebViewClient(new WebViewClient());
        // Starts from the app's bundled asset page; all later navigation happens from there.
        wb.loadUrl("file:///android_asset/index.html");
    }

    /**
     * 无网络时显示加载失败的视图，否则隐藏
     */
    protected void showError() {
        mErrorView.setVisibility(AppUtil.isNetworkConnected(this) ? View.GONE : View.VISIBLE);
    }

    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);
            // If the content frame has no child yet (for example, before setContentView), nothing
            // is changed.
            if (contentFrameLayout.getChildCount() > 0) {
                ViewGroup parentView = (ViewGroup) contentFrameLayout.getChildAt(0);
                if (parentView != null) {
                    parentView.setFitsSystemWindows(fitSystemWindows);
                }
            }
        }
    }

    //沉侵式管理
    private void hideScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them for a
            // moment without leaving this mode.
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));

        } else {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    private void showScreen() {
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(option);
        // Restores normal system UI and hands status bar styling to StatusBarUtil.
        StatusBarUtil.setStatusBar(this, true, true);
    }

    //获取手机屏幕高度
    public int getRealHeight(Context context) {
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // On API 17 and later, getRealMetrics includes the navigation bar area. For example,
        // heightPixels 2340 and density 3.0 give 780 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //新方法(可获取包含虚拟键的全尺寸)
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            realHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //反射（获取包含虚拟键的全尺寸）
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                // getRawHeight is called by reflection, and its value is returned as is, without
                // dividing by density. Below API 14 neither branch runs and 0 is returned.
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                //使用传统方法
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                realHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
            }

        }
        return realHeight;
    }

    //获取屏幕高度(dp)，含导航栏、不含状态栏
    private int getScreenSize() {
        DisplayMetrics dm0 = new DisplayMetrics();
        WindowManager manager0 = getWindowManager();
        manager0.getDefaultDisplay().getMetrics(dm0);
        // Adds the navigation bar and removes the status bar from the usable height. For example,
        // 2200 + 126 - 72 = 2254 px, and at density 3.0 this gives 751 dp.
        int screenHeight = dm0.heightPixels + getDaoHangHeight(context) - getStatusBarHeight(context);
        int dpHeight = (int) (screenHeight / dm0.density);
        Log.e("ddd", "height" + screenHeight);
        return dpHeight;
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the framework's own dimension resource. If it is not found, the id is 0 and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    //获取底部navigationBar的高度
    public static int getDaoHangHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Checks only that the boolean resource exists, not its value, so the navigation bar
        // height is returned whenever that id resolves.
        if (resourceId != 0) {
            int resourceId2 = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId2);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void download(Context context, String url) {
        // An empty or null URL ends the method without starting a download.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(
                        UIData.create().setDownloadUrl(url)

                );
        // The download starts at once without a confirm dialog, downloads again even if a file
        // exists, and runs in a foreground service with a progress notification.
        builder.setDirectDownload(true);
        builder.setShowDownloadingDialog(true);
        builder.setShowDownloadFailDialog(false);
        builder.setForceRedownload(true);
        builder.setShowNotification(true);
        builder.setRunOnForegroundService(true);
        builder.setApkName("ZQ");
        builder.setNotificationBuilder(NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.icon_launcher)
                .setTicker("custom_ticker")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("下载进度:%d%%/100%%"));

        // Starts the download using the options set above.
        builder.executeMission(context);
    }

    /**
     * 是否拥有权限
     *
     * @param permissions 需要校验的权限
     * @return true有权限 false无权限
     */
    private boolean checkPermissions(String... permissions) {
        // Returns false at the first permission that is not granted. An empty argument list
        // returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, permissions,
                CODE_REQUEST_STORAGE_PERMISSIONS);
    }

    private void requestVideoPermissions() {
        ActivityCompat.requestPermissions(this, videoPermissions, CODE_REQUEST_CAMERA_PERMISSIONS);

    }

    /**
     * 处理回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code tells which bridge action to resume. If permission is denied, nothing
        // happens and the page is not told.
        switch (requestCode) {
            case CODE_REQUEST_CAMERA_PERMISSIONS:
                if (hasAllPermissionsGranted(grantResults)) {
                    // Uses the cameraType saved by getVideoSourse, because the permission callback
                    // does not carry the original argument.
                    if ("library".equals(cameraType)) {
                        takeVideoforGallery();
                    } else {
                        takeVideoforCamera();
                    }
                }
                break;
            case CODE_REQUEST_STORAGE_PERMISSIONS:
                if (hasAllPermissionsGranted(grantResults)) {
                    // Uses apkUrl saved by updateAndroidApp.
                    download(context, apkUrl);
                }

                break;
        }
    }

    /**
     * 返回true的时候，表示权限已满足
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array (for example, a cancelled request) counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    public void takeVideoforGallery() {
        // Opens a gallery limited to videos, where the user picks one item. The selection comes
        // back to onActivityResult with PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .setOutputCameraPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" + File.separator)// 自定义拍照保存路径
                .closeAndroidQChangeWH(true)
                .selectionMode(PictureConfig.SINGLE)// 单选
                .isCamera(false)// 是否显示拍照按钮
                .isWeChatStyle(true)
                .maxVideoSelectNum(1)
                .imageSpanCount(4)
                .isPreviewVideo(true)
                .isCompress(true)
                .isAutomaticTitleRecyclerTop(true)// 连续点击跳动到第一项
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void takeVideoforCamera() {
        // Records one video in the camera (recording limit 3600 seconds). The result comes back
        // through the same CHOOSE_REQUEST path as the gallery picker.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)
                .imageEngine(GlideEngine.createGlideEngine())
                .setOutputCameraPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" + File.separator)// 自定义拍照保存路径
                .closeAndroidQChangeWH(true)
                .selectionMode(PictureConfig.SINGLE)// 单选
                .isWeChatStyle(true)
                .recordVideoSecond(60 * 60)// 视频录制秒数
                .maxVideoSelectNum(1)
                .imageSpanCount(4)
                .isPreviewVideo(true)
                .isCamera(false)// 是否显示拍照按钮
                .isCompress(true)
                .videoQuality(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("result:", resultCode + "");
        switch (requestCode) {
            case CODE_REQUEST_PDFVIEW:
                //回调函数
                if (data != null) {
                    String status = data.getStringExtra("status");
                    Long timeLong = data.getLongExtra("timeLong", 0L);
                    Integer pageCount = data.getIntExtra("pageCount", 0);
                    Integer learnedPageNum = data.getIntExtra("learnedPageNum", 0);
                    Log.i("status",status+"-"+timeLong);

                    // Puts the values directly into a JavaScript call. For example, status "1",
                    // timeLong 120, pageCount 10 and learnedPageNum 5 give
                    // javascript:finishedPDFView(1,120,10,5);. A missing status becomes the text
                    // null.
                    String callback = "javascript:finishedPDFView(" + status + "," + timeLong + "," + pageCount + "," + learnedPageNum + ");";
                    wb.loadUrl(callback);
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // 图片或视频选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is uploaded. An empty selection does nothing.
                if (selectList.size() > 0) {
                    String doc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
                    File file = new File(doc);
                    LocalMedia media = selectList.get(0);
                    String path;
                    // Uses the copied Android Q path when the picker gives one, and otherwise the
                    // media's own path.
                    if (TextUtils.isEmpty(media.getAndroidQToPath())) {
                        path = media.getPath();
                    } else {
                        path = media.getAndroidQToPath();
                    }
                    File upload = new File(path);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), upload);
                    // Sends the file as the multipart field "file" with its own file name.
                    uploadFile(MultipartBody.Part.createFormData("file", upload.getName(), requestBody));
                }
                break;
        }

    }


    /**
     * API 24 以下获取系统语言方法
     *
     * @param config config
     * @return locale
     */
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    private Locale getLocale() {
        Configuration config = getResources().getConfiguration();
        Locale sysLocale;
        // From API 24 on, the first entry of the locale list is the primary locale. Earlier
        // versions use the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        return sysLocale;
    }


    final class JSCode {
        @JavascriptInterface
        public void setLiveUrl(String url) {
            // Opens LiveActivity with the page-supplied URL as the "url" extra.
            Intent intent = new Intent(context, LiveActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public String getAPPversion() {

            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                String version = info.versionName;
                Log.d("aaaaaaaa", "getAPPversion: " + version);
                return version;
            } catch (Exception e) {
                e.printStackTrace();
                // If the package info lookup throws, an error message string is returned to the
                // page instead of a version.
                return "找不到版本号！";
            }

        }

        @JavascriptInterface
        public String getNetstatus() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // No active network gives "NotReachable". Wi-Fi gives "ReachableViaWiFi", and any
            // other connection type is reported as "ReachableViaWWAN".
            if (networkInfo == null)
                return "NotReachable";
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return "ReachableViaWiFi";
            else
                return "ReachableViaWWAN";
        }

        @JavascriptInterface
        public void toAndroidPDFView(String courseId, String url, Integer pageNumber) {
            Intent intent = new Intent(JSLoadActivity.this, PDFViewActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("url", url);
            intent.putExtra("pageNumber", pageNumber);
            // Opens the PDF screen for a result. Its reply is handled in onActivityResult under
            // CODE_REQUEST_PDFVIEW.
            startActivityForResult(intent, CODE_REQUEST_PDFVIEW);
        }

        @JavascriptInterface
        public boolean setKillProcess() {
            // Only returns the BaseApplication.isKill flag to the page; nothing is stopped here.
            return BaseApplication.isKill;
        }

        @JavascriptInterface
        public void showToast() {
            Toast.makeText(JSLoadActivity.this, "我被js调用了", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void updateAndroidApp(String downloadPath) {
            // Saved first, so the download can resume after an asynchronous permission request.
            apkUrl = downloadPath;
            // Runtime permissions only exist from API 23. Below that, the download starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean flag = checkPermissions(permissions);
                if (flag) {
                    //进行操作
                    download(context, downloadPath);
                } else {
                    requestStoragePermissions();
                }
            } else {
                download(context, downloadPath);
            }

        }

        @JavascriptInterface
        public void getVideoSourse(String type) {
            cameraType = type;
            // From API 23 storage and camera permissions must be granted before either picker
            // opens. Otherwise the request is made and onRequestPermissionsResult resumes the
            // action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean flag = checkPermissions(videoPermissions);
                if (flag) {
                    if ("library".equals(type)) {
                        takeVideoforGallery();
                    } else {
                        takeVideoforCamera();
                    }
                } else {
                    requestVideoPermissions();
                }
            } else {
                if ("library".equals(type)) {
                    takeVideoforGallery();
                } else {
                    takeVideoforCamera();
                }
            }
        }

        @JavascriptInterface
        public void clearCache() {
            //清除数据库，
            deleteDatabase("WebView.db");
            deleteDatabase("WebViewCache.db");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wb.clearCache(true);
                }
            });
            Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public int changeAndroidstatusBar(String status) {
            isStatus = status;
            // "full" removes the top margin and hides the system bars. Any other value adds a
            // margin equal to the status bar height and shows the bars again.
            if ("full".equals(status)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMarginTop(0);
                        hideScreen();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMarginTop(getStatusBarHeight(context));
                        showScreen();
                    }
                });
            }
            // Returns right away, before the posted UI changes run. The value is the display
            // height from getRealHeight, which does not depend on the mode just set.
            return getRealHeight(context);
        }

    }

    private void uploadFile(MultipartBody.Part part) {
        // The upload runs on an IO thread and its result is observed on the main thread, so
        // onSuccess can use the WebView directly.
        RetrofitManager.getInstance().create(ApiService.class).uploadFile(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String url) {
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Passes the returned URL to the page's setVideoSrcA inside single
                            // quotes. evaluateJavascript is used from KitKat, and older versions
                            // use a javascript: URL.
                            wb.evaluateJavascript("javascript:setVideoSrcA('" + url + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Log.e("tag", value);
                                }
                            });
                        } else {
                            wb.loadUrl("javascript:setVideoSrcA('" + url + "')");
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that may still be showing and cancels any running downloads,
        // so neither outlives the activity.
        Dialog.dissmiss();
        //停止所有任务
        AllenVersionChecker.getInstance().cancelAllMission();

    }
}
