package com.mimefen.kara;

import android.content.Context;

import androidx.core.content.ContextCompat;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on Constant.baseUrl; every call carries the session's Bearer token, and its callbacks
 * run on the main thread, where they touch views.
 */
public class ApiClient {

    public static Retrofit getClient(Context context) {
        // The interceptor reads Constant.token each time a request is sent, not when the client is
        // built, so a token set after this call is still used.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + Constant.token)
                        .build()))
                .build();

        // Retrofit rejects a base URL that does not end in "/", and the relative paths in
        // ApiInterface are added after it.
        return new Retrofit.Builder()
                .baseUrl(Constant.baseUrl)
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
