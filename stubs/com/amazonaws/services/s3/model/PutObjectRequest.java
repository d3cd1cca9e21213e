/*
 * Stand-in for the OOS SDK's PutObjectRequest (the SDK is not served).
 */
package com.amazonaws.services.s3.model;

import com.amazonaws.event.ProgressListener;

import java.io.File;

public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private final File file;
    private ObjectMetadata metadata;
    private ProgressListener generalProgressListener;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    /**
     * Only stored: with no getter here, the metadata never reaches the stubbed upload, while the
     * SDK sends it along with the object.
     */
    public void setMetadata(ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public ProgressListener getGeneralProgressListener() {
        return generalProgressListener;
    }

    public void setGeneralProgressListener(ProgressListener generalProgressListener) {
        this.generalProgressListener = generalProgressListener;
    }
}
