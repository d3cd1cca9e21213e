/*
 * Retrofit endpoint that fetches a raw response body from a full URL.
 */
package com.example.zhongqi.pdf;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PDFServices {

    @GET
    Call<ResponseBody> downloadPDF(@Url String url);
}
