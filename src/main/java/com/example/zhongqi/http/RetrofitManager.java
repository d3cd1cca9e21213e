/*
 * Shares one OkHttp client, with 15-second connect and 30-second read timeouts, across Retrofit
 * service proxies that convert JSON with Gson and return RxJava 2 types. Each create call builds a
 * fresh Retrofit from the base URL current at that moment, so services made after
 * Constant.HTTP_BASE_URL changes use the new address.
 */
package com.example.zhongqi.http;

import com.example.zhongqi.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static RetrofitManager instance;
    private final OkHttpClient client;

    private RetrofitManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * 每次按当前的 Constant.HTTP_BASE_URL 创建
     */
    public <T> T create(Class<T> service) {
        // Retrofit rejects a base URL whose path lacks a trailing '/'.
        return new Retrofit.Builder()
                .baseUrl(Constant.HTTP_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
