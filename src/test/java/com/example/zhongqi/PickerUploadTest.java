/*
 * Robolectric tests for picking media and uploading it through MainActivity's JavaScript bridge.
 * Before each test, the "oos.storage" system property is pointed at a temporary folder that the
 * tests read back as the upload bucket, and a fresh MainActivity and bridge are built. A test asks
 * for a pick with getVideoSourse or getImageSourse, then answers it with a PictureSelector result.
 * It then checks what the page receives through loaded javascript: URLs, along with toasts, the
 * progress dialog, and the files written. Video inputs are small MP4s encoded with JCodec, or a
 * sparse 151 MB file for the size limit. Upload progress is driven by calling MainActivity's
 * private handler directly.
 */
package com.example.zhongqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.example.zhongqi.util.BucketConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerUploadTest {
    /**
     * These are granted before most picks so the picker opens straight away. The camera test
     * leaves them out to reach the permission request instead.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the upload store. Uploaded objects appear under "outer.train/" followed by their
     * key.
     */
    private File bucket;
    private MainActivity main;
    private WebView wb;
    private MainActivity.JSCode js;

    @Before
    public void start() throws Exception {
        // Created under the TemporaryFolder rule, so it is new and empty for every test.
        bucket = tmp.newFolder("oos");
        System.setProperty("oos.storage", bucket.getPath());
        // the picker ignores a second open within 800 ms of the clock, which restarts with each test
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so null is passed as the target object.
        lastClick.setLong(null, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wb = main.findViewById(R.id.wb_login);
        js = (MainActivity.JSCode) shadowOf(wb).getJavascriptInterface("android");
    }

    /**
     * Grants every permission, asks the bridge for a video from the given source ("library" or
     * "camera"), and returns the picker launch recorded by the shadow activity.
     */
    private ShadowActivity.IntentForResult picked(String type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        js.getVideoSourse(type);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Answers a pick with one LocalMedia item. If compressed is true, the compress path equals the
     * original path. Otherwise it is null, so the app has to work from the original path.
     */
    private void answer(ShadowActivity.IntentForResult request, File file, boolean compressed) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setCompressPath(compressed ? file.getPath() : null);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /**
     * Encodes three blank 64x64 frames at 25 fps into a temporary file. This gives a small but
     * real video that the app can read to make a cover image.
     */
    private File video() throws Exception {
        File video = tmp.newFile();
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, 25);
        for (int i = 0; i < 3; i++) {
            encoder.encodeNativeFrame(Picture.create(64, 64, ColorSpace.RGB));
        }
        encoder.finish();
        return video;
    }

    @Test
    public void pickedVideoIsCompressedCoveredAndUploaded() throws Exception {
        File video = video();
        ShadowActivity.IntentForResult request = picked("library");
        assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode);
        assertTrue(request.intent.getComponent().getClassName().endsWith("PictureSelectorWeChatStyleActivity"));
        // The answer is uncompressed, so the app works from the original file.
        answer(request, video, false);

        Await.until(() -> shadowOf(wb).getLastLoadedUrl().contains("setVideoSrcA"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The last loaded URL must be setVideoSrcA with an https address on the QingDao pool host
        // and the "outer.train/" prefix. The key must look like trainApp/8 digits/6
        // digits/digits.mp4. Group 1 captures that key for the file checks below.
        Matcher m = Pattern.compile("javascript:setVideoSrcA\\('https://" + BucketConfig.getOssDataPool("QingDao")
                + "/outer\\.train/(trainApp/\\d{8}/\\d{6}/(\\d+)\\.mp4)'\\)").matcher(shadowOf(wb).getLastLoadedUrl());
        assertTrue(shadowOf(wb).getLastLoadedUrl(), m.matches());
        String key = m.group(1);
        File mp4 = new File(bucket, "outer.train/" + key);
        File jpg = new File(bucket, "outer.train/" + key + ".jpg");
        // Uploading may still be running when the page is told the address, so the test waits
        // until the cover exists and the video has its full length.
        Await.until(() -> jpg.exists() && mp4.length() == video.length());
        // The stored video must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(mp4.toPath()));
        // The cover is also written to public Downloads as VID_8 digits_6 digits.mp4.jpg. Exactly
        // one such file must exist, and it must equal the uploaded cover.
        File[] outputs = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getPath()).listFiles((d, n) -> n.matches("VID_\\d{8}_\\d{6}\\.mp4\\.jpg"));
        assertEquals(1, outputs.length);
        assertArrayEquals(Files.readAllBytes(outputs[0].toPath()), Files.readAllBytes(jpg.toPath()));
        assertTrue(main.tipTextView.getText().toString().startsWith("正在上传:"));
    }

    @Test
    public void failedUploadGivesThePageNoAddress() throws Exception {
        // The storage path is now a regular file, not a folder, so no objects can be created
        // beneath it and the upload fails.
        System.setProperty("oos.storage", tmp.newFile().getPath());
        answer(picked("library"), video(), false);
        Await.until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the page gets neither an evaluated script nor a setVideoSrcA load, and the
        // progress dialog is closed.
        assertNull(shadowOf(wb).getLastEvaluatedJavascript());
        assertFalse(shadowOf(wb).getLastLoadedUrl().contains("setVideoSrcA"));
        assertFalse(main.dialog.isShowing());
    }

    /**
     * Builds a Bean with 100 total bytes and the given transferred count. It then passes the
     * message with code what straight to the handler's handleMessage on the test thread, without
     * going through the message queue.
     */
    private void uploadEvent(int what, int fileType, long transferred) throws Exception {
        Bean bean = new Bean();
        bean.fileType = fileType;
        bean.totalBytes = 100;
        bean.transferredBytes = transferred;
        Field handler = MainActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(main)).handleMessage(Message.obtain(null, what, bean));
    }

    @Test
    public void onlyTheVideoShowsUploadProgressAndAFailureResetsIt() throws Exception {
        uploadEvent(0, Constant.OSS_UPLOAD_FILE_MP4, 50);
        uploadEvent(4, Constant.OSS_UPLOAD_FILE_MP4, 0);
        uploadEvent(0, Constant.OSS_UPLOAD_FILE_JPG, 10);
        // Progress for the JPG cover must not bring up the dialog, even right after MP4 progress
        // and code 4.
        assertFalse(main.dialog.isShowing());
        uploadEvent(0, Constant.OSS_UPLOAD_FILE_MP4, 50);
        uploadEvent(8, Constant.OSS_UPLOAD_FILE_MP4, 0);
        uploadEvent(0, Constant.OSS_UPLOAD_FILE_MP4, 10);
        // After code 8, MP4 progress is shown again. The 100 total bytes format as 0.0Mb, and 10
        // of 100 bytes show as 10%, replacing the earlier 50.
        assertEquals("正在上传:0.0Mb,进度:10%", main.tipTextView.getText().toString());
    }

    @Test
    public void videoOverLimitIsNotUploaded() throws Exception {
        // setLength creates a 151 MB file without writing any data. It is over the upload limit,
        // so no upload starts and the bucket stays empty.
        File video = tmp.newFile("big.mp4");
        try (RandomAccessFile big = new RandomAccessFile(video, "rw")) {
            big.setLength(151L * 1024 * 1024);
        }
        ShadowActivity.IntentForResult request = picked("library");
        answer(request, video, false);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("超过上传视频大小", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bucket.list().length);
        assertFalse(main.dialog.isShowing());

        // The file is shrunk to 3 bytes and the same request is answered again. The test only
        // checks that this run ends with the dialog closed.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        answer(request, video, false);
        Await.until(() -> !main.dialog.isShowing());
    }

    @Test
    public void cameraNeedsPermissionsAndRefusalExplains() {
        // With no permissions granted, a camera pick first asks for them with request code 1.
        // Denying the first permission brings up an explanation dialog with an exit button.
        js.getVideoSourse("camera");
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onRequestPermissionsResult(1, ALL, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // picked grants everything, so this camera pick opens the picker's camera activity with
        // CHOOSE_REQUEST.
        ShadowActivity.IntentForResult request = picked("camera");
        assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode);
        assertTrue(request.intent.getComponent().getClassName().endsWith("PictureSelectorCameraEmptyActivity"));
    }

    @Test
    public void pickedImageReachesPageAsUrlAndBase64() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        // getImageSourse(7, 1, 0) must launch the picker with request code 4, camera enabled, and
        // video preview off. The 7 comes back to the page as the second showPicture argument.
        js.getImageSourse(7, 1, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        assertTrue(PictureSelectionConfig.getInstance().isCamera);
        assertFalse(PictureSelectionConfig.getInstance().enPreviewVideo);
        File image = tmp.newFile("small.jpg");
        // A few fixed bytes are written so the expected Base64 text is known exactly.
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9});
        answer(request, image, true);
        assertEquals("javascript:showPicture('file://" + image.getPath() + "',7,'"
                + Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())) + "\n');", shadowOf(wb).getLastLoadedUrl());
        // A file that does not exist still sends its URL, but the Base64 argument becomes 'null'.
        answer(request, new File(tmp.getRoot(), "gone.jpg"), true);
        assertTrue(shadowOf(wb).getLastLoadedUrl().endsWith("gone.jpg',7,'null');"));
    }
}
