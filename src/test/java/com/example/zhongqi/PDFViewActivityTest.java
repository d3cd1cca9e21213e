/*
 * Robolectric tests for the PDF reader activity. A MockWebServer is started before each test and
 * shut down after it, and it serves PDFs that PDFBox builds in memory. The first test follows a
 * full round trip: the page's JavaScript bridge in MainActivity starts the reader, which downloads
 * the file, shows it, and returns a result on the back key. MainActivity then hands that result to
 * the WebView as a JavaScript call. The other tests check that reading progress is saved and
 * restored per course, that file names are percent-encoded in the request path, and that both an
 * HTTP error and a closed server end in an error toast.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and its
     * own queue of responses.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serve() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Adds the given number of blank pages and saves the document into memory. The bytes come back
     * as an okio Buffer that MockResponse.setBody accepts. For example, pdf(3) gives a file that
     * the reader should report as having 3 pages.
     */
    private static Buffer pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            // Saving inside try-with-resources closes the document once its bytes are written out.
            doc.save(out);
        }
        return new Buffer().write(out.toByteArray());
    }

    /**
     * Builds the minimal launch intent, with course "c1" and start page 0. The url can be a bare
     * file name when a test expects no download at all.
     */
    private static Intent course(String url) {
        return new Intent().putExtra("courseId", "c1").putExtra("url", url).putExtra("pageNumber", 0);
    }

    @Test
    public void courseIsDownloadedReadAndReportedToPage() throws Exception {
        server.enqueue(new MockResponse().setBody(pdf(3)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView wb = main.findViewById(R.id.wb_login);
        MainActivity.JSCode js = (MainActivity.JSCode) shadowOf(wb).getJavascriptInterface("android");
        String url = server.url("/docs/course.pdf").toString();
        // Calls the bridge the way page script would. The last argument is expected to arrive in
        // the started intent as the "waterMark" extra.
        js.toAndroidPDFView("c1", url, 0, "Course");

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PDFViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Course", started.getStringExtra("waterMark"));
        // The reader is built from a copy of the intent MainActivity started, so it sees exactly
        // the extras the bridge put in.
        ActivityController<PDFViewActivity> reader = Robolectric.buildActivity(PDFViewActivity.class, new Intent(started)).setup();
        PDFViewActivity pdf = reader.get();
        // The download is expected in the app's external "pdfs" directory, under the last segment
        // of the URL path.
        File file = new File(pdf.getExternalFilesDir("pdfs"), "course.pdf");
        // Download and rendering run off the test thread, so the assertions below wait until all 3
        // pages are loaded.
        Await.until(() -> pdf.pdfView.getPageCount() == 3);
        assertEquals("/docs/course.pdf", server.takeRequest().getPath());
        assertTrue(file.exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        // The loading dialog must have been created with its tip text, and it must be hidden once
        // the document is shown.
        assertFalse(dialog.isShowing());

        // Going to page index 2 and then back to 1 leaves maxViewedPageNumber at the highest page
        // reached, which is 2, not the current page, which is 1.
        pdf.pdfView.jumpTo(2);
        pdf.pdfView.jumpTo(1);
        assertEquals(Integer.valueOf(2), pdf.maxViewedPageNumber);
        // The back key ends the reader with RESULT_OK. The result carries status "0", pageCount 3,
        // and learnedPageNum 2, which is taken from the highest page viewed rather than the
        // current one.
        pdf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        Intent result = shadowOf(pdf).getResultIntent();
        assertEquals("0", result.getStringExtra("status"));
        assertEquals(3, result.getIntExtra("pageCount", 0));
        assertEquals(2, result.getIntExtra("learnedPageNum", 0));
        // Destroying the reader is expected to delete the downloaded file.
        reader.pause().stop().destroy();
        assertFalse(file.exists());
        // Delivers the result to MainActivity as the system would. MainActivity must forward it as
        // finishedPDFView(status, timeLong, pageCount, learnedPageNum). timeLong is read back from
        // the result because it depends on elapsed time.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("javascript:finishedPDFView(0," + result.getLongExtra("timeLong", -1) + ",3,2);",
                shadowOf(wb).getLastLoadedUrl());
    }

    @Test
    public void progressIsSavedPerCourseAndRestored() throws Exception {
        // Page changes to 4 and then to 2 leave a maximum of 4 and a current page of 2. A new
        // reader for the same course must restore both values after the first one is destroyed.
        ActivityController<PDFViewActivity> first = Robolectric.buildActivity(PDFViewActivity.class, course("c1.pdf")).setup();
        first.get().onPageChanged(4, 9);
        first.get().onPageChanged(2, 9);
        first.pause().stop().destroy();
        PDFViewActivity again = Robolectric.buildActivity(PDFViewActivity.class, course("c1.pdf")).setup().get();
        assertEquals(Integer.valueOf(4), again.maxViewedPageNumber);
        assertEquals(Integer.valueOf(2), again.pageNumber);
        assertEquals("c1.pdf", again.pdfFileName);

        // Saved instance state is keyed by course id in the form "max;current". Here "7;6" must
        // give 7 and 6, which wins over the stored progress of 4 and 2.
        Bundle state = new Bundle();
        state.putString("c1", "7;6");
        PDFViewActivity restored = Robolectric.buildActivity(PDFViewActivity.class, course("c1.pdf")).setup(state).get();
        assertEquals(Integer.valueOf(7), restored.maxViewedPageNumber);
        assertEquals(Integer.valueOf(6), restored.pageNumber);
        // "c1.pdf" is not a server URL, so none of these launches reaches the mock server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void encodedFileNameIsDownloaded() throws Exception {
        server.enqueue(new MockResponse().setBody(pdf(1)));
        // Uses a file name containing CJK characters and spaces to exercise encoding of the path.
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, course(server.url("/docs/第 1 课.pdf").toString())).setup().get();
        Await.until(() -> pdf.pdfView.getPageCount() == 1);
        // The requested path must carry the UTF-8 percent-encoded name, with spaces as %20 and not
        // "+".
        assertEquals("/docs/%E7%AC%AC%201%20%E8%AF%BE.pdf", server.takeRequest().getPath());
    }

    @Test
    public void failedDownloadToastsError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        String missing = server.url("/docs/missing.pdf").toString();
        Robolectric.buildActivity(PDFViewActivity.class, course(missing)).setup();
        // The toast is posted after the download fails on another thread, so the test waits for it
        // to appear.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("PDF 下载错误", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        // After shutdown the second attempt fails while connecting, not with an HTTP status. The
        // same toast is still expected.
        server.shutdown();
        Robolectric.buildActivity(PDFViewActivity.class, course(missing)).setup();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("PDF 下载错误", ShadowToast.getTextOfLatestToast().trim());
    }
}
