/*
 * Gives the review service one lazily created, process-wide Retrofit setup. getInstance builds the
 * single instance with double-checked locking on a volatile field. Construction builds Retrofit
 * with the client from getOkHttpClient, and createRequest turns a service interface into a
 * callable implementation.
 */
package com.dralatro.rbvoicereview

import com.orhanobut.logger.Logger
import com.dralatro.baselibrary.retrofit.ObservableCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RBReviewRetrofit {
    private val TAG = "RBReviewRetrofit";

    /**
     * The base URL is read from the rb.review.url system property when the instance is
     * constructed, with a default if the property is unset. Setting the property after the first
     * getInstance call has no effect.
     */
    private var retrofit: Retrofit? = Retrofit.Builder()
        .baseUrl(System.getProperty("rb.review.url", "https://speech.vendor.example/scoring/"))
        .addCallAdapterFactory(ObservableCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(getOkHttpClient())
        .build();

    fun <T> createRequest(request_interface: Class<T>): T {
        return retrofit!!.create(request_interface);
    }

    private fun getOkHttpClient(): OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor {
            Logger.d("RBReview  $it");
        };
        // BASIC logs only request and response lines with timing, never headers or bodies.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC;

        val builder = OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // Keeps up to 32 idle connections, and each one is evicted after 5 idle minutes.
        builder.connectionPool(ConnectionPool(32, 5, TimeUnit.MINUTES));
        builder.addInterceptor(httpLoggingInterceptor);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    companion object {
        @Volatile
        private var myRetrofit: RBReviewRetrofit? = null;

        fun getInstance(): RBReviewRetrofit {
            // The second null check inside the lock means that if two threads race past the first
            // check, only one of them constructs the instance.
            if (myRetrofit == null) {
                synchronized(RBReviewRetrofit::class.java) {
                    if (myRetrofit == null) {
                        myRetrofit = RBReviewRetrofit()
                    }
                }
            }
            return myRetrofit!!
        }
    }
}
