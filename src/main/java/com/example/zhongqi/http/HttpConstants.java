/*
 * Holds the response code that BaseObserver treats as success.
 */
package com.example.zhongqi.http;

public class HttpConstants {

    public static final int SUCCESS_CODE = 0;

}
