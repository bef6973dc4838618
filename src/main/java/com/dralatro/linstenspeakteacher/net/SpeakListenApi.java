package com.dralatro.linstenspeakteacher.net;

import com.dralatro.linstenspeakteacher.beans.BackData;
import com.dralatro.linstenspeakteacher.beans.WebUrl;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 听说服务器对外api
 */
public interface SpeakListenApi {

    /**
     * The agreement, privacy policy and children's privacy urls; params is the signed map.
     */
    @GET("api/v1/web_url")
    Observable<BackData<WebUrl>> getWebUrl(@QueryMap Map<String, Object> params);
}
