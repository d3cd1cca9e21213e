/*
 * Hosts a portal web app in a WebView and gives its pages native features through a JavaScript
 * bridge named android: PDF and live views, version and network queries, APK download, push tags
 * and aliases, full-screen toggling, and image or video picking. Picked images return to the page
 * as a file URL plus Base64. Picked videos are compressed, given a JPEG cover and uploaded by
 * OOSAction threads, whose progress events reach a main-thread Handler as Messages. Results go
 * back to the page as javascript: calls run on the UI thread, and fields such as apkUrl, picId,
 * isStatus and count carry state from bridge calls to later callbacks.
 */
package com.example.zhongqi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CtyunBucketDataLocation;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.example.zhongqi.http.ApiService;
import com.example.zhongqi.http.BaseObserver;
import com.example.zhongqi.http.RetrofitManager;
import com.example.zhongqi.util.AndroidBug5497Workaround;
import com.example.zhongqi.util.AppUtil;
import com.example.zhongqi.util.BucketConfig;
import com.example.zhongqi.util.BucketSave;
import com.example.zhongqi.util.Dialog;
import com.example.zhongqi.util.GlideEngine;
import com.example.zhongqi.util.LoadingDialog;
import com.example.zhongqi.util.ProgressWebView;
import com.example.zhongqi.util.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vincent.videocompressor.VideoCompress;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.codec.EncoderException;
import org.jcodec.api.JCodecException;
import org.jcodec.api.android.AndroidFrameGrab;

public class MainActivity extends AppCompatActivity {

    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * Start page loaded in initView, and also the reference origin: isPortalUrl keeps in the
     * WebView only links with this scheme, host and port 8003.
     */
    private static final String PORTAL_URL = "https://portal.example:8003/app/login.html";
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    /**
     * Passed to setResult when the user picks Exit in the missing-permission dialog, just before
     * the activity finishes.
     */
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast instead of exiting.
     */
    private long exitTime = 0;
    private ProgressWebView wb;
    private LinearLayout mErrorView;
    private Context context;

    private String apkUrl;
    private DownloadBuilder builder;
    private Handler handler;
    LoadingDialog dialog;
    TextView tipTextView;
    /**
     * Sums the per-event byte counts from upload progress messages, and is reset to 0 when an
     * upload completes or fails, so the percentage restarts for the next video.
     */
    private long bucketUploaded = 0; //已经上传数据量
    /**
     * Image slot id given by the page in getImageSourse and echoed back to showPicture when the
     * picker returns, so the page knows which slot to fill.
     */
    private int picId = 0;
    private String cameraType;
    /**
     * Last value passed to changeAndroidstatusBar; onKeyDown sends the back key to the page
     * instead of the WebView while it equals "full".
     */
    private String isStatus;
    /**
     * 1 when the last finished page ends with index.html#/ or login.html, otherwise 0; onKeyDown
     * only navigates WebView history while it is 0.
     */
    private int count;
    private static final int CODE_REQUEST_CAMERA_PERMISSIONS = 1;
    private static final int CODE_REQUEST_STORAGE_PERMISSIONS = 2;
    private static final int CODE_REQUEST_PDFVIEW = 3;
    private static final int CODE_REQUEST_IMAGESELECTOR = 4;
    private static final String TAG = "android interface:";
    public void setPicId(int picId) {
        this.picId = picId;
    }

    /**
     * Storage permissions that must be granted before an APK download starts; videoPermissions
     * adds CAMERA and is checked before any image or video picker opens.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] videoPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Public Downloads directory, computed once when the activity object is created; compressed
     * videos are written here before upload.
     */
    private String outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath();


    /**
     * Order matters: context must be set before initView, because the Handler built there takes
     * context.getMainLooper(), and setMarginTop must run after initView because it reads wb's
     * layout params. The reflection block sets an internal DecorView field to transparent on API
     * 24+, and any failure such as a missing field is printed and ignored.
     */
    @SuppressLint({"JavascriptInterface", "UnsafeExtensionInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                @SuppressLint("PrivateApi") Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_main);
        StatusBarUtil.setStatusBar(this,true,true);
        AndroidBug5497Workaround.assistActivity(this);
        context = this;
        initView();
        setMarginTop(getStatusBarHeight(context));

    }

    /**
     * Pushes the WebView down by the status bar height, or to the top when given 0. The cast means
     * wb's parent must be a RelativeLayout, otherwise a ClassCastException is thrown. Below API 20
     * it does nothing.
     */
    private void setMarginTop(int statusBarHeight) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wb.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Configures the WebView, builds the upload Handler, installs the bridge and the navigation
     * client, then loads the portal. Network images stay blocked until onPageFinished unblocks
     * them, and LOAD_NO_CACHE with app cache off makes every visit fetch from the network.
     */
    private void initView() {

        // 从layout中实例化WebView
        wb = findViewById(R.id.wb_login);
        mErrorView = findViewById(R.id.load_error);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        wb.getSettings().setAllowFileAccess(true);
        wb.getSettings().setSupportZoom(false);
        wb.getSettings().setAppCacheEnabled(false);
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setDatabaseEnabled(true);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wb.getSettings().setBlockNetworkImage(true);
        wb.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wb.getSettings().setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 创建消息处理器对象
        handler = new Handler(context.getMainLooper()) {
            // Set on the first failed event and never cleared in this handler, so after one
            // failure later MP4 messages no longer reopen the loading dialog, though text updates
            // and toasts still run.
            boolean isTerminal = false;

            @Override
            public void handleMessage(Message msg) {

                // The cast assumes every message carries a Bean in obj, which OOSAction always
                // sends. The dialog and its text view are created lazily and shared with
                // compressVideoAndUpload's progress display.
                if (!isTerminal && ((Bean) msg.obj).fileType == Constant.OSS_UPLOAD_FILE_MP4) {
                    if (dialog == null) {
                        dialog = new LoadingDialog(context);
                    }
                    if (tipTextView == null) {
                        tipTextView = dialog.getTipTextView();
                    }
                    dialog.show();
                }


                Bean resBean = (Bean) msg.obj;
                if (resBean.fileType == Constant.OSS_UPLOAD_FILE_MP4) {
                    switch (msg.what) {
                        // Each progress event's transferredBytes is added to the running total.
                        // For a 10,485,760-byte file with 5,242,880 bytes counted, the text reads
                        // "正在上传:10.0Mb,进度:50%", because the long total divided by the float length
                        // gives 0.5, times 100.
                        case 0: // 传输进度
                            float bucketUploadTotal = resBean.totalBytes;//需要上传文件长度
                            long progress = resBean.transferredBytes;//已经传输文件长度
                            bucketUploaded += progress;
                            //当前进度
                            tipTextView.setText("正在上传:" + String.format("%.1f", bucketUploadTotal / 1024 / 1024) + "Mb,进度:" + (int) (bucketUploaded / bucketUploadTotal * 100.0f) + "%");
                            break;
                        // Event codes other than 0, COMPLETED, FAILED and 32 fall through the
                        // switch and change nothing.
                        case ProgressEvent.COMPLETED_EVENT_CODE: // 上传完成
                            dialog.dismiss();
                            Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                            bucketUploaded = 0;
                            break;
                        case ProgressEvent.FAILED_EVENT_CODE: // 上传失败
                            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                            isTerminal = true;
                            bucketUploaded = 0;
                            dialog.dismiss();
                            break;
                        case 32: // 重新尝试
                            Toast.makeText(context, "再次尝试...", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };

        // Exposes JSCode to the page as window.android; its methods are called from the WebView's
        // background thread, which is why several of them post WebView work with runOnUiThread.
        wb.addJavascriptInterface(new JSCode(), "android");


        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the shared loading dialog for every page start; onPageFinished or
                // onReceivedSslError dismisses it.
                Dialog.showLoading(context, "加载中...");
            }

            // Links with the portal's scheme, host and port load in the WebView; anything else
            // goes to the system as ACTION_VIEW. If no app can handle it, the exception is printed
            // and navigation is still cancelled by returning true, so the page stays put.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (isPortalUrl(uri)) {
                    view.loadUrl(uri.toString());
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }


            // Cancels the load on any certificate error and closes the loading dialog that
            // onPageStarted opened, since onPageFinished may not follow.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
                Dialog.dissmiss();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Unblocks images blocked in initView so they load after the page itself has
                // loaded.
                webView.getSettings().setBlockNetworkImage(false);
                // The app's root pages set count to 1 so the back key goes to the exit prompt
                // rather than to earlier history.
                if(s.endsWith("index.html#/") || s.endsWith("login.html")){
                    count=1;
                }else {
                    count=0;
                }
                Dialog.dissmiss();
                // Shows the error layer if the device is offline after a load; tapping it calls
                // reload.
                showError();
            }
        });
        wb.loadUrl(PORTAL_URL); // 获取网页
    }

    private static boolean isPortalUrl(Uri uri) {
        Uri portal = Uri.parse(PORTAL_URL);
        return uri != null
                && portal.getScheme().equalsIgnoreCase(uri.getScheme())
                && portal.getHost().equalsIgnoreCase(uri.getHost())
                && portal.getPort() == uri.getPort();
    }

    /**
     * 显示网络错误画面
     */
    protected void showError() {
        mErrorView.setVisibility(AppUtil.isNetworkConnected(this) ? View.GONE : View.VISIBLE);
    }

    /**
     * 重新加载网页时调用
     */
    protected void reload() {
        // Clears the old content before reloading and sets the error layer from current
        // connectivity, without waiting for the reload to finish.
        wb.clearView();
        wb.reload();
        mErrorView.setVisibility(AppUtil.isNetworkConnected(this) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets fitsSystemWindows on the first child of the content frame, which is the root view
     * inflated by setContentView; nothing happens if the frame has no children or on API below 19.
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup contentGroup = activity.findViewById(android.R.id.content);
            if (contentGroup.getChildCount() > 0) {
                ViewGroup rootView = (ViewGroup) contentGroup.getChildAt(0);
                if (rootView != null) {
                    rootView.setFitsSystemWindows(fitSystemWindows);
                }
            }
        }
    }

    /**
     * Full-screen mode: on API 21+ the immersive sticky flag hides both status and navigation bars
     * until the user swipes them back; a black status bar color is set as well.
     */
    private void hideScreen() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Clears the full-screen flags and reapplies the same status-bar style onCreate uses, undoing
     * hideScreen.
     */
    private void showScreen() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        StatusBarUtil.setStatusBar(this,true,true);

    }

    /**
     * @Description 获取真实的屏幕高度,
     */

    public int getRealHeight(Context context) {

        // Returns display height in dp on API 17+ from the real metrics, for example 2340 px at
        // density 3.0 gives 780. On API 14–16 the hidden getRawHeight is called by reflection and
        // its value returned as is, falling back to heightPixels divided by density if reflection
        // fails; older versions return 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int realValue = 0;
        DisplayMetrics metrics;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            // Android4.2版本起提供 getRealMetrics方法
        {
            metrics = new DisplayMetrics();
            //调用方法
            display.getRealMetrics(metrics);
            //获取高度值
            realValue = (int) (metrics.heightPixels / metrics.density);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            // 4.0 <= android < 4.2 版本 反射 Display的 getRawHeight 高度方法
        {
            try {
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRawHeight");
                //使刚获取的方法可以被调用
                realValue = (Integer) method.invoke(display);
            } catch (Exception e) {
                //反射失败时仍然获取直接的高度值
                metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                realValue = (int) (metrics.heightPixels / metrics.density);

            }

        } else {
            // 默认值为0
            realValue = 0;
        }
        return realValue;
    }

    /**
     * 屏幕可用高度(dp)
     *
     * @return
     */
    private int getScreenSize() {
        int currSysHeight;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕真实高度=虚拟屏幕高度+底部虚拟按键高度-顶部状态栏高度
        currSysHeight = dm.heightPixels + getDaoHangHeight(context) - getStatusBarHeight(context);

        //dip = px / density; // 反回屏幕密度下 单位dp.
        int realsizeheightdp = (int) (currSysHeight / dm.density);
        Log.e("ddd", "height" + currSysHeight);
        return realsizeheightdp;
    }


    /**
     * 返回状态栏高度
     *
     * @param context
     * @return
     */


    public static int getStatusBarHeight(Context context) {
        // Reads the framework dimen status_bar_height in pixels; 0 when the resource id is not
        // found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }


    /**
     * 根据设备信息获取当前导航栏的高度
     *
     * @param context
     * @return
     */
    public static int getDaoHangHeight(Context context) {
        // Only checks that the framework bool config_showNavigationBar exists, not its value, then
        // reads navigation_bar_height in pixels; returns 0 when the bool resource id is missing.
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * 监听返回键，使按返回键时不退出应用，而是返回上一个页面
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Three cases in order: in "full" mode the page's appAndroidBack() handles back and the
        // key is consumed; otherwise WebView history is used when possible and count is 0;
        // otherwise a double press exits. A first press at 10,000 ms shows the toast, a second at
        // 11,500 is within 2,000 ms and exits, while one at 12,500 shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("full".equals(isStatus)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    wb.evaluateJavascript("javascript:appAndroidBack()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("tag", value);
                        }
                    });
                } else {
                    wb.loadUrl("javascript:appAndroidBack()");
                }
                return true;
            }

            // 如果WebView能够返回前趋页面，则让WebView返回；如果不能，则直接退出
            if (wb.canGoBack() && count == 0) {
                wb.goBack();
                return true;
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    // Ends the whole process, not just this activity, so onDestroy may not run.
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing for a null or empty URL. Otherwise starts a download-only mission, skipping any
     * version check dialog, that always downloads again, runs in a foreground service, and reports
     * progress in a notification whose text fills %d with the percentage; the file is named ZQ.
     */
    private void download(Context context,String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(
                        UIData.create().setDownloadUrl(apkUrl)
                );
        builder.setDirectDownload(true);
        builder.setShowDownloadingDialog(true);
        builder.setShowDownloadFailDialog(false);
        builder.setForceRedownload(true);
        builder.setShowNotification(true);
        builder.setRunOnForegroundService(true);
        //自定义文件名
        builder.setApkName("ZQ");
        NotificationBuilder notificationBuilder = NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.icon_launcher)
                .setTicker("custom_ticker")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("下载进度:%d%%/100%%");

        builder.setNotificationBuilder(notificationBuilder);
        builder.executeMission(context);
    }

    /**
     * 检查权限
     */
    private boolean checkPermissions(String... permissions) {
        // True only if every listed permission is granted; an empty list gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * 请求权限
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(MainActivity.this, permissions, CODE_REQUEST_STORAGE_PERMISSIONS);
    }


    /**
     * 请求权限
     */
    private void requestVideoPermissions() {
        ActivityCompat.requestPermissions(MainActivity.this, videoPermissions, CODE_REQUEST_CAMERA_PERMISSIONS);
    }


    /**
     * Camera grants only clear the way: the picker is not reopened, so the page must call again. A
     * storage grant starts the download with apkUrl saved earlier by updateAndroidApp, since the
     * request is asynchronous.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_CAMERA_PERMISSIONS:
                if (!hasAllPermissionsGranted(grantResults)) {
                    showMissingPermissionDialog();
                }

                break;
            case CODE_REQUEST_STORAGE_PERMISSIONS:
                if (hasAllPermissionsGranted(grantResults)) {
                    download(context,apkUrl);
                } else {
                    showMissingPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
        // Exit finishes the activity with PERMISSIONS_DENIED; Settings opens this app's details
        // page so the user can grant permissions by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("权限需求");
        builder.setMessage("需要权限");

        // 拒绝, 退出应用
        builder.setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.setResult(PERMISSIONS_DENIED);
                        MainActivity.this.finish();
                    }
                });
        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI such as package:com.example.zhongqi, which the app-details screen needs to
        // know which app to show.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    /**
     * 检测是否说有的权限都已经授权
     * @param grantResults
     * @return
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Returns true when no entry is PERMISSION_DENIED, including for an empty array, which the
        // system can return when a request is interrupted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Single-video gallery picker with the in-picker camera off; its result arrives in
     * onActivityResult under PictureConfig.CHOOSE_REQUEST, which compresses and uploads the video.
     */
    public void takeVideoforGallery() {
        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .setOutputCameraPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" + File.separator)// 自定义拍照保存路径,可不填
                .closeAndroidQChangeWH(true)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .maxVideoSelectNum(1)
                .imageSpanCount(4)// 列表多少列，相册和图片剪裁相同
                .isPreviewVideo(true)
                .isCompress(true)
                .isAutomaticTitleRecyclerTop(true)// 连续点击标题栏RecyclerView滚动到顶部
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Opens the camera to record one video of at most 60 * 60 = 3600 seconds; the result goes
     * through the same CHOOSE_REQUEST path as the gallery picker.
     */
    public void takeVideoforCamera() {
        PictureSelector.create(MainActivity.this)
                .openCamera(PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)
                .imageEngine(GlideEngine.createGlideEngine())
                .setOutputCameraPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" + File.separator)// 自定义拍照保存路径,可不填
                .closeAndroidQChangeWH(true)
                .selectionMode(PictureConfig.SINGLE)
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .recordVideoSecond(60 * 60)
                .maxVideoSelectNum(1)
                .imageSpanCount(4)// 列表多少列，相册和图片剪裁相同
                .isPreviewVideo(true)
                .isCamera(false)
                .isCompress(true)
                .videoQuality(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Single-image picker with compression on; its result uses CODE_REQUEST_IMAGESELECTOR so
     * onActivityResult sends it to showPicture rather than to the video upload.
     */
    public void takeImageforGallery(Boolean isCamera, Boolean isPreviewVedio) {
        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .closeAndroidQChangeWH(true)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(isCamera)
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .maxSelectNum(1)
                .imageSpanCount(4)// 列表多少列，相册和图片剪裁相同
                .isPreviewVideo(isPreviewVedio)
                .isCompress(true)
                .isAutomaticTitleRecyclerTop(true)// 连续点击标题栏RecyclerView滚动到顶部
                .forResult(CODE_REQUEST_IMAGESELECTOR);//结果回调onActivityResult code
    }

    /**
     * Posts loadUrl to the UI thread, because callers such as OOSAction threads and activity
     * results may not run there and WebView methods must be called on the UI thread.
     */
    private void runWebView(String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wb.loadUrl(content);
            }
        });
    }


    /**
     * 处理PDF view 与视频选择
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so the page gets no callback in those
        // cases.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_REQUEST_PDFVIEW:
                    if (data != null) {
                        // The values are inserted into finishedPDFView without quotes, so status
                        // must already be a JS literal; status "1", timeLong 120, pageCount 10 and
                        // learnedPageNum 4 give javascript:finishedPDFView(1,120,10,4);. Missing
                        // numeric extras default to 0.
                        String status = data.getStringExtra("status");
                        Long timeLong = data.getLongExtra("timeLong", 0);
                        Integer pageCount = data.getIntExtra("pageCount", 0);
                        Integer learnedPageNum = data.getIntExtra("learnedPageNum", 0);
                        Log.i("status", status + "-" + timeLong);
                        String url = "javascript:finishedPDFView(" + status + "," + timeLong + "," + pageCount + "," + learnedPageNum + ");";
                        runWebView(url);
                    }
                    break;
                case CODE_REQUEST_IMAGESELECTOR:
                    List<LocalMedia> selectListForImage = PictureSelector.obtainMultipleResult(data);
                    if (selectListForImage.size() > 0) {
                        String imageUrl = "file://";
                        imageUrl += selectListForImage.get(0).getCompressPath();

                        String imageBase64 = null;
                        try {
                            imageBase64 = imageToBase64(selectListForImage.get(0).getCompressPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (EncoderException e) {
                            e.printStackTrace();
                        }
                        String url = "javascript:showPicture('" + imageUrl + "'," + picId +",'"+imageBase64+"');";
                        runWebView(url);
                    }
                    break;

                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        // Uses the Android Q copy path when the picker provides one, otherwise the
                        // original path. The file size in KB is passed on only for the progress
                        // text, and the output is named VID_ followed by the current time in
                        // yyyyMMdd_HHmmss and .mp4, inside outputDir.
                        LocalMedia media = selectList.get(0);
                        String path;
                        if (TextUtils.isEmpty(media.getAndroidQToPath())) {
                            path = media.getPath();
                        } else {
                            path = media.getAndroidQToPath();
                        }

                        File file = new File(path);
                        long fileLengthKb = file.length() / 1024;
                        String fileName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(new Date()) + ".mp4";
                        String destPath = outputDir + File.separator + fileName;
                        compressVideoAndUpload(path, destPath, fileLengthKb);
                    }
                    break;
            }
        }
    }


    private void uploadByHttp(String srcPath) {
        Dialog.showLoading(context, "正在上传...");
        File file = new File(srcPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RetrofitManager.getInstance().create(ApiService.class).uploadFile(body)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String url) {
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

    /**
     * Object key is BUCKET_ROOT/date/time/millis.mp4: the formatted "yyyyMMdd HHmmss" string has
     * its date in characters 0–7, a space at 8 and the time in 9–14, which substring(0, 8) and
     * substring(9, 15) pick out. The cover is expected at srcPath + ".jpg", the name
     * compressVideoAndUpload writes.
     */
    private void uploadByOSSSDK(String srcPath) {
        String ossSavedFilePath = Constant.BUCKET_ROOT;
        long startTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        String time = sdf.format(startTime);
        ossSavedFilePath += "/" + time.substring(0, 8) + "/" + time.substring(9, 15) + "/" + startTime + ".mp4";
        String imagePath = srcPath + ".jpg";

        try {
            // bucketUpload only starts threads and returns, so the normal path returns here and
            // the page receives the video URL later from OOSAction; only an exception reaches the
            // code below, with the path emptied.
            bucketUpload(srcPath, ossSavedFilePath, Constant.OSS_UPLOAD_FILE_MP4);//上传视频
            bucketUpload(imagePath, ossSavedFilePath + ".jpg", Constant.OSS_UPLOAD_FILE_JPG);//上传截图
            return;//上传在 OOSAction 线程中进行，视频上传完成后才把地址交给页面
        } catch (Exception e) {
            ossSavedFilePath = "";//上传失败地址为空
            e.printStackTrace();
            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wb.evaluateJavascript("javascript:setVideoSrcA('https://" + BucketConfig.getOssDataPool("QingDao") + "/outer.train/" + ossSavedFilePath + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e("tag", value);
                }
            });
            System.out.println(BucketConfig.getOssDataPool("QingDao"));
        } else {
            wb.loadUrl("javascript:setVideoSrcA('" + ossSavedFilePath + "')");
        }
    }
    /**
     * Creates the shared dialog if needed and compresses in low quality to destPath; the listener
     * shows the dialog on start and reports percentages through tipTextView, which the upload
     * handler also writes to.
     */
    public void compressVideoAndUpload(String srcPath, String destPath, long fileLength) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }

        VideoCompress.compressVideoLow(srcPath, destPath, new VideoCompress.CompressListener() {

            @Override
            public void onStart() {
                Log.e("MainActivity", "onProgressUpdate==========" + "onStart()");
                dialog.show();
            }

            @Override
            public void onSuccess() {
                Log.e("MainActivity", "onProgressUpdate==========" + "onSuccess()===>" + destPath);
                File file = new File(destPath);
                // Integer division gives whole megabytes, so 150.9 MB counts as 150 and is
                // allowed, while 151 MB or more is rejected and the dialog closed.
                long fileLengthMb = file.length() / 1024 / 1024;
                Log.e("MainActivity", "onProgressUpdate==========" + "onSuccess()===>" + fileLengthMb + "M");

                if (fileLengthMb > 150) {
                    Toast.makeText(context, "超过上传视频大小", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else {
                    String coverPath = destPath + ".jpg";  //视频封面图

                    // Grabs frame 1 from the source video, not the compressed one, as a JPEG at
                    // quality 30 next to destPath, then starts the upload; a failed grab or write
                    // closes the dialog and skips the upload.
                    try (FileOutputStream cover = new FileOutputStream(coverPath)) {
                        AndroidFrameGrab.getFrame(new File(srcPath), 1).compress(Bitmap.CompressFormat.JPEG, 30, cover);

                        uploadByOSSSDK(destPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    } catch (JCodecException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }


                }
            }

            @Override
            public void onFail() {
                Log.e("MainActivity", "onProgressUpdate==========" + "onFail()");
                dialog.dismiss();
            }

            @Override
            public void onProgress(float percent) {

                // fileLength is in KB, so dividing by 1024 gives whole megabytes: 51,200 KB at
                // 37.8% shows "视频:50Mb , 压缩进度:37%".
                int percentInt = (int) percent;
                if (tipTextView == null) {
                    tipTextView = dialog.getTipTextView();
                }
                tipTextView.setText("视频:" + fileLength / 1024 + "Mb" + " , 压缩进度:" + percentInt + "%");
                Log.e("MainActivity", "onProgressUpdate==========" + percentInt);
            }
        });
    }

    /**
     * 上传文件
     */
    public String bucketUpload(String filePath, String fileName, int fileType) throws Exception {

        // Builds the client through BucketSave, turns off V4 signing through a JVM-wide system
        // property, and starts an OOSAction thread; it returns fileName as soon as the thread
        // starts, not when the upload ends. Exceptions from client setup are printed and rethrown;
        // failures inside the thread are not seen by the caller.
        BucketSave bucketSave = new BucketSave();
        AmazonS3 ossClient;
        try {
            // Get OOSClient
            ossClient = bucketSave.getAmazonS3();
            System.setProperty("com.amazonaws.services.s3.enableV4", "false");


            System.out.println("\n\n");
            System.out.println("===========OOS Java Sample Boot OK!================\n\n\n");
            System.out.println(fileName);


            new OOSAction(ossClient, filePath, fileName, fileType).start();

            System.out.println("                congratulation!                   \n\n\n");
            System.out.println("===========OOS Java Sample Test OK!================\n");
        } catch (Exception e) {
            System.out.println("===Please check the next exception:===============");
            throw e;
        }
        return fileName;
    }


    /**
     * 获取语言code
     *
     * @return
     */
    private Locale getLocale() {
        // Chooses the first of the user's locales on API 24+, where Configuration.getLocales
        // exists, and the single deprecated locale field before that; used to format the video
        // file name.
        Configuration config = getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getSystemLocale(config) : getSystemLocaleLegacy(config);
    }

    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @Override
    protected void onDestroy() {
        // Closes the shared loading dialog and cancels download missions started by download so
        // they do not outlive the activity.
        super.onDestroy();
        Dialog.dissmiss();
        AllenVersionChecker.getInstance().cancelAllMission();
    }

    /**
     * Bridge object reached from page scripts as android.methodName(...). Every method here runs
     * on the WebView's JavaScript thread, not the main thread.
     */
    final class JSCode {
        /**
         * 及时响应webview界面的调用方法
         */
        @JavascriptInterface
        public void toAndroidPDFView(String certificateID, String url, Integer learnedPageNum, String courseName) {
            Intent intent = new Intent(context, PDFViewActivity.class);
            intent.putExtra("courseId", certificateID);
            intent.putExtra("url", url);
            intent.putExtra("pageNumber", learnedPageNum);
            intent.putExtra("waterMark", courseName);
            startActivityForResult(intent, CODE_REQUEST_PDFVIEW);
        }

        @JavascriptInterface
        public void setLiveUrl(String url) {
            Intent intent = new Intent(context, LiveActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        /**
         * Returns the installed versionName, or a fixed message if the package lookup throws.
         */
        @JavascriptInterface
        public String getAPPversion() {
            String versionName = "";
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                Log.d("JS interface", "getAPPversion: " + versionName);
            } catch (Exception e) {
                e.printStackTrace();
                return "找不到版本号！";
            }

            return versionName;
        }

        /**
         * Returns one of three strings. Below API 23 the active NetworkInfo type decides; from 23
         * the active network's capabilities do, with Wi-Fi checked first. Any other transport,
         * such as Ethernet, or no active network leaves NotReachable.
         */
        @JavascriptInterface
        public String getNetstatus() {
            String netType = "NotReachable";
            String netTypeReachableViaWiFi = "ReachableViaWiFi";
            String netTypeReachableViaWWAN = "ReachableViaWWAN";

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (context != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                    if (ni != null) {
                        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = netTypeReachableViaWiFi;
                        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                            netType = netTypeReachableViaWWAN;
                        }
                    }
                } else {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                        if (nc != null) {
                            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                netType = netTypeReachableViaWiFi;
                            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                netType = netTypeReachableViaWWAN;
                            }
                        }
                    }

                }
            }
            return netType;
        }

        /**
         * Only reads and returns BaseApplication.isKill; nothing is changed here.
         */
        @JavascriptInterface
        public boolean setKillProcess() {
            return BaseApplication.isKill;
        }

        /**
         * Saves the URL in apkUrl first so onRequestPermissionsResult can download it after an
         * asynchronous storage grant; on API below 23 or with storage already granted it downloads
         * at once.
         */
        @JavascriptInterface
        public void updateAndroidApp(String url) {
            apkUrl = url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermissions(permissions))
                    download(context,apkUrl);
                else
                    requestStoragePermissions();
            } else
                download(context,apkUrl);

        }

        /**
         * "library" opens the gallery picker; any other value, including null, opens the camera. A
         * permission request does not reopen the picker afterwards.
         */
        @JavascriptInterface
        public void getVideoSourse(String type) {
            cameraType = type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermissions(videoPermissions)) {
                    if ("library".equals(type))
                        takeVideoforGallery();
                    else
                        takeVideoforCamera();
                } else
                    requestVideoPermissions();
            } else {
                if ("library".equals(type))
                    takeVideoforGallery();
                else
                    takeVideoforCamera();
            }
        }


        /**
         * Stores the slot id before opening the picker so the later result can be matched to it;
         * the int flags mean true only when equal to 1. Camera and storage permissions are both
         * required here.
         */
        @JavascriptInterface
        public void getImageSourse(int id, int isCamera, int isPreviewVedio) {
            setPicId(id);
            Log.d(TAG, "getImageSourse: "+id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermissions(videoPermissions)) {
                    takeImageforGallery(isCamera == 1, isPreviewVedio == 1);
                } else {
                    requestVideoPermissions();
                }
            } else {
                takeImageforGallery(isCamera == 1, isPreviewVedio == 1);
            }
        }

        @JavascriptInterface
        public void clearCache() {
            // The database deletions can run on this thread, but WebView.clearCache is posted to
            // the UI thread.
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


        /**
         * Each push method builds a new JPushUtil on the application context, so the activity's
         * lifetime does not matter to it.
         */
        @JavascriptInterface
        public void registerAndroidPushInfo(String tags, String alias) {

            JPushUtil jPushUtil = new JPushUtil(getApplicationContext());
            jPushUtil.setAlias(alias);
            jPushUtil.setTags(tags);

        }

        @JavascriptInterface
        public void setAlias(String alias) {

            JPushUtil jPushUtil = new JPushUtil(getApplicationContext());
            jPushUtil.setAlias(alias);
        }

        @JavascriptInterface
        public void addAlias(String alias) {

            JPushUtil jPushUtil = new JPushUtil(getApplicationContext());
            jPushUtil.addAlias(alias);
        }

        @JavascriptInterface
        public void addTags(String tags) {

            JPushUtil jPushUtil = new JPushUtil(getApplicationContext());
            jPushUtil.addTags(tags);
        }

        @JavascriptInterface
        public void setTags(String tags) {

            JPushUtil jPushUtil = new JPushUtil(getApplicationContext());
            jPushUtil.setTags(tags);
        }

        /**
         * Stores the mode for onKeyDown and posts the layout change to the UI thread. The returned
         * height is computed at once, before the posted change has run, so it reflects the
         * display, not the resized WebView.
         */
        @JavascriptInterface
        public int changeAndroidstatusBar(String status) {
            isStatus = status;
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
            return getRealHeight(context);
        }

    }

    /**
     * One thread per file: uploads filePath to the bucket "outer.train" under ossSavedFilePath
     * with its data location set to the region "QingDao", turning each SDK progress event into a
     * Message for the main-thread handler.
     */
    public class OOSAction extends Thread {
        AmazonS3 ossClient;
        String filePath = "";
        String ossSavedFilePath = "";
        MainActivity mParentActivity;
        int fileType;

        public OOSAction(AmazonS3 ossClient, String filePath, String ossSavedFilePath, int fileType) {
            this.filePath = filePath;
            this.ossClient = ossClient;
            this.ossSavedFilePath = ossSavedFilePath;
            this.fileType = fileType;
        }

        @Override
        public void run() {

            try {
                File fileToUpload = new File(filePath);
                //需要上传文件总长度
                final long totalBytes = fileToUpload.length();// your file
                // In the constructor, file is the file instance for uploading.
                PutObjectRequest putObjectRequest = new PutObjectRequest("outer.train", ossSavedFilePath, fileToUpload);


                ObjectMetadata metadata = new ObjectMetadata();
                CtyunBucketDataLocation dataLocation = new CtyunBucketDataLocation();
                dataLocation.setType(CtyunBucketDataLocation.CtyunBucketDataType.Specified);

                List<String> regions = new ArrayList<>();
                regions.add("QingDao");
                dataLocation.setDataRegions(regions);
                metadata.setDataLocation(dataLocation);
                putObjectRequest.setMetadata(metadata);


                putObjectRequest.setGeneralProgressListener(new ProgressListener() {
                    @Override
                    public void progressChanged(ProgressEvent progressEvent) {
                        System.out.println(progressEvent.getEventCode() + "=" + progressEvent.getBytesTransferred());
                        Bean data = new Bean();
                        data.totalBytes = totalBytes;
                        data.transferredBytes = progressEvent.getBytesTransferred();
                        data.fileType = fileType;

                        // msg.what carries the SDK event code, which the handler's switch matches
                        // against 0, COMPLETED, FAILED and 32.
                        Message msg = new Message();
                        msg.what = progressEvent.getEventCode();
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                });

                // putObject blocks this thread until the upload finishes or throws. Only the MP4
                // upload hands the public URL to the page; the cover upload just ends.
                ossClient.putObject(putObjectRequest);
                if (fileType == Constant.OSS_UPLOAD_FILE_MP4) {
                    runWebView("javascript:setVideoSrcA('https://" + BucketConfig.getOssDataPool("QingDao") + "/outer.train/" + ossSavedFilePath + "')");
                }
                System.out.println("                congratulation!                   \n\n\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file into a buffer sized by available() with a single read, closes the stream in
     * finally, and returns the bytes in Android Base64 DEFAULT encoding; IOException is printed
     * and rethrown to the caller.
     */
    public static String imageToBase64(String path) throws IOException, EncoderException {

        InputStream in = null;
        byte[] data = null;
        //读取图片字节数组
        try {
            in = new FileInputStream(path);
            data = new byte[in.available()];
            in.read(data);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally {
            if(null != in){
                in.close();
            }
        }

        //对字节数组Base64编码
        return Base64.encodeToString(data, Base64.DEFAULT);//返回Base64编码过的字节数组字符串
    }
}
