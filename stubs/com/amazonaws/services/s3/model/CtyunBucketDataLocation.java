/*
 * Stand-in for the OOS SDK's CtyunBucketDataLocation (the SDK is not served): where an
 * object's data is kept.
 */
package com.amazonaws.services.s3.model;

import java.util.List;

public class CtyunBucketDataLocation {
    public enum CtyunBucketDataType {
        Local, Specified
    }

    private CtyunBucketDataType type;
    private List<String> dataRegions;

    public void setType(CtyunBucketDataType type) {
        this.type = type;
    }

    public void setDataRegions(List<String> dataRegions) {
        this.dataRegions = dataRegions;
    }
}
