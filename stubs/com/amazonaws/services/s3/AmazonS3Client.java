/*
 * Stand-in for the OOS SDK's AmazonS3Client, and for the OOS server behind it (neither can be
 * had here). putObject stores the file's bytes as <bucket>/<key> under the folder named by the
 * system property "oos.storage" (default: <java.io.tmpdir>/oos), firing the SDK's progress
 * codes: 0 with the bytes of each chunk, then 4 completed, or 8 failed.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AmazonS3Client implements AmazonS3 {
    private final BasicAWSCredentials credentials;
    private String endpoint;

    public AmazonS3Client(BasicAWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void putObject(PutObjectRequest request) {
        File root = new File(System.getProperty("oos.storage", System.getProperty("java.io.tmpdir") + File.separator + "oos"));
        File target = new File(root, request.getBucketName() + File.separator + request.getKey());
        ProgressListener listener = request.getGeneralProgressListener();
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    fire(listener, ProgressEvent.BYTE_TRANSFER_EVENT_CODE, len);
                }
            }
            fire(listener, ProgressEvent.COMPLETED_EVENT_CODE, 0);
        } catch (Exception e) {
            fire(listener, ProgressEvent.FAILED_EVENT_CODE, 0);
            throw new RuntimeException("putObject " + request.getKey() + " to " + endpoint, e);
        }
    }

    private static void fire(ProgressListener listener, int code, long bytes) {
        if (listener != null) {
            listener.progressChanged(new ProgressEvent(code, bytes));
        }
    }
}
