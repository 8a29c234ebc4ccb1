/*
 * Lazily builds one OkHttpClient with a ten-second connect timeout, shared by every caller of
 * getDefaultClient.
 */
package com.ixvolio.mallsdk.common.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpFacade {

    private static final long API_REQUEST_TIMEOUT = 10 * 1000;
    private static volatile OkHttpClient apiClient;

    public static OkHttpClient getDefaultClient() {
        // The volatile field lets this unlocked check see a fully built client, and the second
        // check under the lock stops two threads from both building one.
        if (apiClient == null) {
            synchronized (HttpFacade.class) {
                if (apiClient == null) {
                    apiClient = new OkHttpClient.Builder()
                            .connectTimeout(API_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }
        return apiClient;
    }
}
