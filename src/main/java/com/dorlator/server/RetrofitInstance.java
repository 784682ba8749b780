/*
 * Lazily builds and caches two Retrofit clients for the ad-config server, one on the release path
 * and one on the debug path, each using Gson and an OkHttp client with 2500 ms connect, read and
 * write timeouts. LoadData picks between them; CheckServer uses the release one.
 */
package com.dorlator.server;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitInstance {
    private RetrofitInstance() {
    }

    /**
     * Each built once, then reused by its getter.
     */
    private static Retrofit mRetrofit;
    private static Retrofit mRetrofitDebug;
    /**
     * Shared by both getters and overwritten on every call; it only feeds baseUrl when a client is
     * first built.
     */
    private static String url;

    private static final int TIME_OUT = 2500;

    /**
     * The ad-config server; the system property "adconfig.url" points it elsewhere.
     */
    private static final String SERVER = System.getProperty("adconfig.url", "https://adserver.example/");

    /**
     * The client built here is used only on the first call of each getter.
     */
    static Retrofit getmRetrofit() {
        url = SERVER + "adconfignew/api/";

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
    static Retrofit getmRetrofitDebug() {
        url = SERVER + "adconfignew_debug/api/";

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();
        if (mRetrofitDebug == null) {
            mRetrofitDebug = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitDebug;
    }


}
