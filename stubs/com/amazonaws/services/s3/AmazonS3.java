/*
 * Stand-in for the OOS SDK's AmazonS3 client interface (the SDK is not served).
 */
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.PutObjectRequest;

public interface AmazonS3 {
    void putObject(PutObjectRequest putObjectRequest);
}
