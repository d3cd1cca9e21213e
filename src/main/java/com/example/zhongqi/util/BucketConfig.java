/*
 * Static settings for the S3-compatible storage client, plus a lookup from region name to data
 * pool.
 */
package com.example.zhongqi.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 天翼云 OOS 配置（发布时填入真实的地址与密钥）
 */
public class BucketConfig {
    public static String ENDPOINT = "OOS_ENDPOINT";
    public static String ACCESS_KEY = "OOS_ACCESS_KEY";
    public static String SECRET_KEY = "OOS_SECRET_KEY";

    private static final Map<String, String> DATA_POOLS = new HashMap<>();

    static {
        DATA_POOLS.put("QingDao", "OOS_DATA_POOL_QINGDAO");
    }

    /**
     * 数据池域名
     */
    public static String getOssDataPool(String region) {
        // Only "QingDao" is registered; any other region, or null, gives null.
        return DATA_POOLS.get(region);
    }
}
