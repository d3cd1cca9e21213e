/*
 * Builds Retrofit services whose HTTP client sends every request through a PDFViewInterceptor
 * holding the caller's Handler.
 */
package com.example.zhongqi.pdf;

import android.os.Handler;
import android.util.Log;

import com.example.zhongqi.util.PDFViewInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitSettings {
    /**
     * A new client and interceptor are built on each call, with a 30-second read timeout and a
     * 15-second connect timeout.
     */
    private static OkHttpClient client(Handler mHandler){
        PDFViewInterceptor pdfInterceptor = new PDFViewInterceptor() ;
        pdfInterceptor.mHandler=mHandler;
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(15,TimeUnit.SECONDS)
                .addInterceptor(pdfInterceptor).build();
    }

    public static <T> T createRetrofitService(final Class<T> clazz, final String baseUrl, Handler mHandler) {

        Log.d("baseUrl:=",baseUrl);

        // No converter factory is added, so service methods must return types Retrofit handles
        // itself, such as Call<ResponseBody>.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client(mHandler))
                .build();


        return retrofit.create(clazz);
    }

}
