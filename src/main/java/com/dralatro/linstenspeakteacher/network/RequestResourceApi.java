/*
 * Declares a Retrofit multipart POST that uploads one file part plus query parameters and emits
 * the server's map-shaped result as an Observable.
 */
package com.dralatro.linstenspeakteacher.network;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 资源系统对外api
 */

public interface RequestResourceApi {

    @Multipart
    @POST("/api/v1/file_upload")
    Observable<RequestResult<Map<String, Object>>> uploadReciteFile(@Part MultipartBody.Part file, @QueryMap Map<String, Object> params);
}
