/*
 * Declares the Retrofit endpoint that posts one multipart file part to course/1003 and emits the
 * wrapped string response.
 */
package com.example.zhongqi.http;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {
    @Multipart
    @POST("course/1003")
    Observable<BaseResponse<String>> uploadFile(
            @Part MultipartBody.Part file
    );
}
