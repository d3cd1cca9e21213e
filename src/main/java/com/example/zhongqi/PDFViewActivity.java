/*
 * Shows a PDF either from the app's assets or, for http(s) URLs, through PDFHelper, and tracks
 * reading progress. onCreate wires the views, the loading dialog and the handler, then parseData
 * restores progress and picks the source. Page callbacks update the current and furthest page.
 * Both are kept as a "max;current" string, in the saved instance state and in a private file named
 * after the course id. Leaving through the toolbar or the back key returns progress, time spent
 * and page count to the caller, and onDestroy deletes the local copy and writes the progress file.
 */
package com.example.zhongqi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.example.zhongqi.pdf.PDFHelper;
import com.example.zhongqi.util.LoadingDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public class PDFViewActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    private static final String TAG = PDFViewActivity.class.getSimpleName();

    private Context context;
    /**
     * Last scroll offset reported by the viewer's page-scroll listener; saveResult reports only
     * the first character of its formatted value.
     */
    private float status = 0;

    PDFView pdfView;
    WebView wb;

    Uri uri;
    /**
     * Page to open at: taken from the intent, replaced by restored progress if any, then kept
     * current by onPageChanged.
     */
    Integer pageNumber = 0;
    private String waterMark = "";
    String pdfFileName;
    /**
     * Set when showPDF starts loading; zero means the PDF was never shown, so saveResult then
     * reports zero seconds.
     */
    Long startTime = 0L;
    Integer pageCount = 0;
    String courseId = "";
    /**
     * Furthest page reached; it only grows, because onPageChanged takes the maximum.
     */
    Integer maxViewedPageNumber = 0;

    private static final int CODE_REQUEST_PDFVIEW = 3;

    TextView titleBar;

    public float getStatus() {
        return status;
    }

    public void setStatus(float status) {
        this.status = status;
    }

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pdfview);
        pdfView = findViewById(R.id.pdfView);
        wb = findViewById(R.id.pdfwb);
        titleBar = findViewById(R.id.title);

        WebSettings webSettings = wb.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Loading dialog that dismisses itself on a touch outside its window; returning false
        // leaves every touch event unconsumed.
        dialog = new LoadingDialog(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    System.out.println("TOuch outside the dialog ******************** ");
                    dismiss();
                }
                return false;
            }
        };

        // Back inside the dialog finishes the activity with RESULT_OK but no data, unlike the
        // toolbar and back-key paths, which return saveResult; the repeat-count check acts only on
        // the first key event.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    setResult(Activity.RESULT_OK, null);
                    finish();
                }
                return false;
            }
        });

        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stores '0' under the course id in the page's localStorage each time a page
                // finishes loading; evaluateJavascript exists only from API 19, so older devices
                // skip this.
                String s = "window.localStorage.setItem('" + courseId + "','0');";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(s, null);
                }
            }
        });

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }
        // Up navigation returns the progress Intent before finishing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK, saveResult());
                finish();
            }
        });

        // Handles messages posted through mHandler, which is handed to PDFHelper, by setting the
        // dialog text and showing the loading dialog over this activity.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bd = msg.getData();
                try {
                    long size = Long.parseLong(bd.getString("content-length"));
                } catch (Exception e) {
                }

                dialog.getTipTextView().setText("加载中");
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.type = 8;
                attributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                dialog.getWindow().setAttributes(attributes);
                dialog.setOwnerActivity(PDFViewActivity.this);
                dialog.show();
            }
        };

        // Runs last so the views, the dialog and mHandler exist before a download or asset load
        // starts.
        parseData(getIntent(), savedInstanceState);
    }

    private Intent saveResult() {
        Long timeLong = 0L;
        if (!startTime.equals(0L)) {
            // Elapsed whole seconds, e.g. 90500 ms gives 90.
            timeLong = (System.currentTimeMillis() - startTime) / 1000;
        }
        Intent data = new Intent();
        // Only the first character is kept: 0.5 formats as "0.5000" and yields "0", while 1.0
        // yields "1".
        data.putExtra("status", String.format("%4.4f", getStatus()).trim().substring(0, 1));
        data.putExtra("timeLong", timeLong);
        data.putExtra("pageCount", pdfView.getPageCount());
        data.putExtra("learnedPageNum", maxViewedPageNumber);
        return data;
    }

    private void parseData(Intent data, Bundle savedInstanceState) {
        data.setType("application/pdf");
        try {
            String url = data.getStringExtra("url");
            courseId = data.getStringExtra("courseId");
            pageNumber = data.getIntExtra("pageNumber", 0);
            waterMark = data.getStringExtra("waterMark");
            // A recreated activity restores from the bundle entry saved under the course id; a
            // fresh start reads the progress file instead.
            if (savedInstanceState != null) {
                String restore = savedInstanceState.getString(courseId);
                if (restore != null && !restore.equals("")) {
                    parseLastData(restore);
                }
                Log.d("restore data:", restore);
            } else {
                String lastData = getLastData();
                Log.d("restore:", lastData);
                if (!lastData.equals("")) {
                    parseLastData(lastData);
                }
            }
            uri = Uri.parse(url);
            // A URL whose uppercase form starts with HTTP (which covers HTTPS) goes to PDFHelper;
            // anything else is treated as an asset path.
            if (url.toUpperCase().indexOf("HTTP") == 0 || url.toUpperCase().indexOf("HTTPS") == 0) {
                displayFromUri(uri, url);
            } else {
                displayFromAsset(url);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(PDFViewActivity.this, "PDF 文件打开错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a "max;current" string, e.g. "7;4" sets maxViewedPageNumber to 7 and pageNumber to 4;
     * non-numeric parts become 0 through getInt.
     */
    private void parseLastData(String str) {
        String[] temp = str.split(";");
        maxViewedPageNumber = getInt(temp[0]);
        pageNumber = getInt(temp[1]);
    }

    /**
     * Returns 0 instead of throwing on null or non-numeric text.
     */
    private Integer getInt(String str) {
        Integer result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads a single buffer of up to 1024 bytes from the private file named after the course id;
     * on any failure, such as no file yet, it logs and returns an empty string.
     */
    private String getLastData() {
        String lastData = "";
        try (FileInputStream inStream = openFileInput(courseId + "")) {
            byte[] buffer = new byte[1024];
            int len = inStream.read(buffer);
            lastData = new String(buffer, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastData;
    }

    private void displayFromAsset(String asset) {
        pdfFileName = asset;
        // Opens at the restored page; unlike showPDF, this path sets no page-scroll listener or
        // start time, so status and timeLong keep their defaults.
        pdfView.fromAsset(pdfFileName)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    private void displayFromUri(Uri uri, String url) {
        pdfFileName = getFileName(uri);
        // part of the URL in front of the file name
        String encodedPath = uri.getEncodedPath();
        String baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + encodedPath.substring(0, encodedPath.lastIndexOf('/') + 1);
        ButterKnife.bind(this);
        // PDFHelper receives the file name, watermark, base URL and mHandler; the first callback
        // dismisses the dialog and shows the PDF, the second dismisses it and shows an error
        // toast.
        new PDFHelper(this,
                pdfFileName,
                waterMark,
                baseUrl,
                mHandler,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        dialog.dismiss();
                        showPDF();
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        dialog.dismiss();
                        showError();
                        return null;
                    }
                });
    }

    public void showPDF() {
        // Reads the file of that name from the app-specific external "pdfs" directory, the same
        // path onDestroy deletes.
        String pdfFullFileName = getExternalFilesDir("pdfs") + File.separator + pdfFileName;
        File pdfFile = new File(pdfFullFileName);
        pdfView.fromFile(pdfFile)
                .defaultPage(pageNumber)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .onPageChange(this)
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int i, float v) {
                        PDFViewActivity.this.setStatus(v);
                    }
                })
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(5) // in dp
                .onPageError(this)
                .load();
        // Timing starts here, so saveResult measures from when the file is handed to the viewer.
        startTime = System.currentTimeMillis();
    }

    public void showError() {
        Toast.makeText(PDFViewActivity.this, "PDF 下载错误 ", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the local copy before writing progress to the course's file.
        String pdfFullFileName = getExternalFilesDir("pdfs") + File.separator + pdfFileName;
        new File(pdfFullFileName).delete();
        saveProgressData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the progress Intent and finishes; returning true consumes the key so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK, saveResult());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // e.g. visiting pages 0, 5, then 3 leaves maxViewedPageNumber at 5 and pageNumber at 3.
        maxViewedPageNumber = Math.max(page, maxViewedPageNumber);
        pageNumber = page;
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "第" + page + "页加载错误");
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    LoadingDialog dialog;
    Handler mHandler;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("save data:", maxViewedPageNumber + ";" + pageNumber);
        // Keyed by the course id so parseData can look it up with the same key after recreation.
        outState.putSerializable(courseId, getCurrData());
    }

    private String getCurrData() {
        // Serialised as "max;current", the format parseLastData splits on ';'.
        return "" + maxViewedPageNumber + ";" + pageNumber;
    }

    /**
     * MODE_PRIVATE replaces any earlier progress for this course.
     */
    private void saveProgressData() {
        try {
            // Same file name that getLastData reads on the next fresh start.
            FileOutputStream outStream = openFileOutput(courseId + "", MODE_PRIVATE);
            Log.d("save:", getCurrData());
            outStream.write(getCurrData().getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        titleBar.setText(title);
    }

    public String getFileName(Uri uri) {
        String result = null;
        // For content URIs the provider's display name is preferred; other schemes, or a missing
        // name, fall back to the last path segment, e.g. a.pdf.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Logs each bookmark's title and page index, recursing into children with one more '-' in the
     * prefix per level.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
