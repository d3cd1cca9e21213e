/*
 * Builds a new S3 client from BucketConfig's keys and endpoint on every call, so changes to those
 * static fields apply to later clients.
 */
package com.example.zhongqi.util;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

public class BucketSave {
    public AmazonS3 getAmazonS3() {
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(BucketConfig.ACCESS_KEY, BucketConfig.SECRET_KEY));
        client.setEndpoint(BucketConfig.ENDPOINT);
        return client;
    }
}
