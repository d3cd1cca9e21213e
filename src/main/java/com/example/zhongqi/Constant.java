/*
 * App-wide settings: server base URLs, the storage bucket root, and numeric codes for upload file
 * types.
 */
package com.example.zhongqi;

public class Constant {
    public static final boolean DEBUG = false;

    public static final String BASE_URL = "https://train-server.example:8003/zhongqi/";

    public static String HTTP_BASE_URL = "https://app-server.example/zq/";
    public static String BUCKET_ROOT = "trainApp";

    /**
     * These are mutable statics, not final.
     */
    public static int OSS_UPLOAD_FILE_MP4 = 0;
    public static int OSS_UPLOAD_FILE_JPG = 1;
}
