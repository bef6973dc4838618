package com.dralatro.baselibrary.retrofit;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Call adapter for rx.Observable (RxJava 1) service methods.
 */
public class ObservableCallAdapterFactory {

    public static CallAdapter.Factory create() {
        return RxJavaCallAdapterFactory.create();
    }
}
