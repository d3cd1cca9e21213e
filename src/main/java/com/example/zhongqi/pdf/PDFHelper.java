/*
 * Downloads one PDF on a background thread and reports the outcome on the main thread.
 * Constructing a PDFHelper starts the work at once: it builds the service for baseUrl, streams the
 * response for pdfFileName into a file of the same name under the app's external "pdfs" directory,
 * and hands each step to a listener that logs it. Success posts onSuccess, while an HTTP error, an
 * empty body or any exception posts onError, each through mainHandler.
 */
package com.example.zhongqi.pdf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 下载 baseUrl + pdfFileName 到 getExternalFilesDir("pdfs")，完成后在主线程回调
 */
public class PDFHelper {
    private static final String TAG = "PDFHelper";
    /**
     * Bound to the main looper, so onSuccess and onError run on the UI thread even though the
     * listener is called from the download thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PDFHelper(Context context, String pdfFileName, String waterMark, String baseUrl, Handler handler,
                     Callable<Void> onSuccess, Callable<Void> onError) {
        Log.d(TAG, "download:" + baseUrl + pdfFileName + " waterMark:" + waterMark);
        File file = new File(context.getExternalFilesDir("pdfs"), pdfFileName);
        PDFServices services = RetrofitSettings.createRetrofitService(PDFServices.class, baseUrl, handler);
        download(services, pdfFileName, file, new DownloadListener() {
            @Override
            public void start(long size) {
                Log.d(TAG, "start:" + size);
            }

            @Override
            public void loading(int progress) {
                Log.d(TAG, "loading:" + progress);
            }

            @Override
            public void complete(String path) {
                Log.d(TAG, "complete:" + path);
                post(onSuccess);
            }

            @Override
            public void fail(int code, String message) {
                Log.e(TAG, "fail:" + code + " " + message);
                post(onError);
            }

            @Override
            public void loadfail(String message) {
                Log.e(TAG, "loadfail:" + message);
                post(onError);
            }
        });
    }

    /**
     * execute() blocks until the reply arrives, so it runs on its own thread; Android forbids
     * network I/O on the main thread.
     */
    private void download(PDFServices services, String pdfFileName, File file, DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResponseBody> response = services.downloadPDF(pdfFileName).execute();
                    // A non-2xx status or missing body is reported with the HTTP code and reason
                    // phrase, before any file is opened.
                    if (!response.isSuccessful() || response.body() == null) {
                        listener.fail(response.code(), response.message());
                        return;
                    }
                    ResponseBody body = response.body();
                    // OkHttp gives -1 when the length is unknown, and then no progress is
                    // reported.
                    long total = body.contentLength();
                    listener.start(total);
                    file.getParentFile().mkdirs();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // done*100 is computed in long before the cast; for total 200000
                                // and done 50000 this gives 25.
                                listener.loading((int) (done * 100 / total));
                            }
                        }
                    }
                    listener.complete(file.getAbsolutePath());
                } catch (Exception e) {
                    // Exceptions from the request or the copy land here and are reported by their
                    // message alone.
                    listener.loadfail(e.getMessage());
                }
            }
        }).start();
    }

    private void post(Callable<Void> callable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the callback are logged, so one failing callback does not
                    // crash the main thread.
                    callable.call();
                } catch (Exception e) {
                    Log.e(TAG, "callback", e);
                }
            }
        });
    }
}
