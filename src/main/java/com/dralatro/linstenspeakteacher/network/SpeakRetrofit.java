/*
 * Supplies Retrofit API proxies from a lazily created singleton whose base host is read from
 * BaseApplication, or from a one-off client for another host. Every client gets its own
 * OkHttpClient with 60-second timeouts, AgentInterceptor and body-level logging. getAuthSignature
 * is independent of the clients and returns a device id, a seconds timestamp and an MD5 signature
 * as a map.
 */
package com.dralatro.linstenspeakteacher.network;

import android.os.Build;

import com.orhanobut.logger.Logger;
import com.dralatro.baselibrary.retrofit.Converter.CustomGsonConverterFactory;
import com.dralatro.baselibrary.retrofit.ObservableCallAdapterFactory;
import com.dralatro.linstenspeakteacher.BaseApplication;
import com.dralatro.linstenspeakteacher.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * 该类封装了对“听说通”网络请求OkHttpClient、Retrofit
 *
 * @see OkHttpClient
 * @see Retrofit
 */

public class SpeakRetrofit {

    private static final String TAG = SpeakRetrofit.class.getName();

    public static final String APPLICATION_ID = "com.dralatro.readboyenglishlisteningandspeaking";

    private static SpeakRetrofit myRetrofit;
    /**
     * Public and mutable, but only the constructor reads it, so changes after the first
     * getInstance call never reach the default client.
     */
    public static String DEFAULT_SERVER_HOST = BaseApplication.getSPEAK_RECORD_HOST();

    public static SpeakRetrofit getInstance() {

        // The unlocked check lets calls skip synchronization once the instance exists.
        if (myRetrofit == null) {
            synchronized (SpeakRetrofit.class) {
                //进入同步块以后 再检测一次 myRetrofit实例是否已被初始化
                if (myRetrofit == null) {
                    myRetrofit = new SpeakRetrofit();
                }
            }
        }
        return myRetrofit;
    }

    private final Retrofit retrofit;

    private SpeakRetrofit() {

        retrofit = new Retrofit.Builder()
                .baseUrl(DEFAULT_SERVER_HOST)
                .addCallAdapterFactory(ObservableCallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();
    }

    /**
     * Proxies from here share the singleton's client and its default host.
     */
    public <T> T createRequest(Class<T> tClass) {
        return retrofit.create(tClass);
    }

    /**
     * Each call builds a new Retrofit and OkHttpClient, so nothing is cached per host; Retrofit's
     * builder rejects a serverHost it cannot parse as a base URL.
     */
    public <T> T createRequest(String serverHost, Class<T> tClass) {
        return new Retrofit.Builder()
                .baseUrl(serverHost)
                .addCallAdapterFactory(ObservableCallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .client(getOkHttpClient())
                .build().create(tClass);
    }

    private OkHttpClient getOkHttpClient() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.i("OkHttp====Message:111" + message);
            }
        });
        // BODY logs headers and full bodies of every request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);//设置超时
        builder.readTimeout(60, TimeUnit.SECONDS);
        // AgentInterceptor is added before the logger, so the logger sees the request after
        // AgentInterceptor has handled it.
        builder.addInterceptor(new AgentInterceptor());
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    public static Map<String, Object> getAuthSignature() {
        // Whole seconds; the same value feeds both the signature and the "t" entry, so the two
        // always match.
        long t = System.currentTimeMillis() / 1000;
        String type = "3";
        // The fifth slot is empty, which gives "//" in the id:
        // "3/android/Model/com.dralatro.linstenspeakteacher/12//code/uuid".
        String deviceId = String.format("%s/android/%s/%s/%s/%s/%s/%s", type,
                Build.MODEL,
                "com.dralatro.linstenspeakteacher",
                BaseApplication.instance.getVersioncode(),
                "",
                BaseApplication.instance.getDeviceCode(),
                BaseApplication.instance.getDeviceUUid());

        // The device id, the key and the timestamp are joined with no separators before hashing,
        // and the hex digest is lowercased.
        String sn = MD5Util.getMd5(deviceId + "YOUR_SIGN_KEY" + t).toLowerCase();

        // Values mix types: the id and sn are strings, while t stays a boxed long.
        Map<String, Object> authMap = new HashMap<>();
        authMap.put("device_id", deviceId);
        authMap.put("t", t);
        authMap.put("sn", sn);

        return authMap;
    }
}
