/*
 * OkHttp interceptor that rewrites the User-Agent header of each outgoing request and then passes
 * the request down the chain.
 */
package com.dralatro.linstenspeakteacher.network;

import android.os.Build;

import com.dralatro.linstenspeakteacher.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the User-Agent to the app and device, e.g. "com.dralatro.linstenspeakteacher/1.2.1 (Android 15; Pixel)".
 */
public class AgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Rebuilt for each request from build constants and the device's release and model.
        String agent = BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        // header() replaces any existing User-Agent rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build());
    }
}
