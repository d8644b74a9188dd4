/*
 * An eagerly built singleton that hands out one default-configured OkHttpClient, so callers share
 * its connection and thread pools.
 */
package com.elrotro.mgarden.job;

import okhttp3.OkHttpClient;

public class OKHttp {

    private static final OKHttp ourInstance = new OKHttp();
    OkHttpClient client = new OkHttpClient.Builder()
            .build();

    public OkHttpClient getClient() {
        return client;
    }

    public static OKHttp getInstance() {
        return ourInstance;
    }

    private OKHttp() {
    }
}
