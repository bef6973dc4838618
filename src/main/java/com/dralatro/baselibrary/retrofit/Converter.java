package com.dralatro.baselibrary.retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class Converter {

    /**
     * Gson converter for request and response bodies.
     */
    public static class CustomGsonConverterFactory {

        public static GsonConverterFactory create() {
            return GsonConverterFactory.create();
        }
    }
}
