/*
 * After each request finishes the chain, sends mHandler a message carrying the response's
 * content-length header, then returns the response unchanged.
 */
package com.example.zhongqi.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 把每个响应的 content-length 发给 mHandler
 */
public class PDFViewInterceptor implements Interceptor {
    /**
     * Must be assigned before the first request passes through, or intercept throws.
     */
    public Handler mHandler;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Message msg = mHandler.obtainMessage();
        Bundle bd = new Bundle();
        bd.putString("content-length", response.header("content-length"));
        msg.setData(bd);
        mHandler.sendMessage(msg);
        return response;
    }
}
