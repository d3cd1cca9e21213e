/*
 * Stand-in for CheckVersionLib's DownloadBuilder (not served). executeMission downloads the
 * url with OkHttp into the public Downloads folder as <apkName>.apk, shows a notification
 * whose text carries the progress, then hands the file to the installer (ACTION_VIEW).
 * Dialog and foreground-service options are taken and not shown.
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static final int NOTIFICATION_ID = 1;
    private static final List<Call> RUNNING = new ArrayList<>();

    private final UIData uiData;
    private String apkName = "app";
    private boolean showNotification;
    private NotificationBuilder notificationBuilder = NotificationBuilder.create();

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setDirectDownload(boolean directDownload) {
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean show) {
        return this;
    }

    /**
     * Ignored here, so the file is fetched again on every call, while in the library this flag
     * decides whether an already downloaded apk is downloaded anew.
     */
    public DownloadBuilder setForceRedownload(boolean force) {
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setRunOnForegroundService(boolean foreground) {
        return this;
    }

    public DownloadBuilder setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public static void cancelAll() {
        synchronized (RUNNING) {
            for (Call call : RUNNING) {
                call.cancel();
            }
            RUNNING.clear();
        }
    }

    public void executeMission(Context context) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName + ".apk");
        if (showNotification) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("download", "download", NotificationManager.IMPORTANCE_LOW));
        }
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(uiData.downloadUrl).build());
        synchronized (RUNNING) {
            RUNNING.add(call);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = call.execute()) {
                    // A failed response ends the mission without any notification update or
                    // report, while the library tells the user that the download failed.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    long total = response.body().contentLength();
                    long done = 0;
                    int shown = -1;
                    apk.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                notifyProgress(app, progress);
                            }
                        }
                    }
                    notifyProgress(app, 100);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            app.startActivity(install);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (RUNNING) {
                        RUNNING.remove(call);
                    }
                }
            }
        }).start();
    }

    private void notifyProgress(Context context, int progress) {
        if (!showNotification) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder's ringtone flag is never applied here, while the library's download
        // notification plays a sound when that flag is set.
        Notification notification = new Notification.Builder(context, "download")
                .setSmallIcon(notificationBuilder.icon)
                .setTicker(notificationBuilder.ticker)
                .setContentTitle(notificationBuilder.contentTitle)
                .setContentText(String.format(notificationBuilder.contentText, progress))
                .setProgress(100, progress, false)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
