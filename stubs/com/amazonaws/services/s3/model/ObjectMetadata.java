/*
 * Stand-in for the OOS SDK's ObjectMetadata (the SDK is not served).
 */
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
    private CtyunBucketDataLocation dataLocation;

    public void setDataLocation(CtyunBucketDataLocation dataLocation) {
        this.dataLocation = dataLocation;
    }
}
