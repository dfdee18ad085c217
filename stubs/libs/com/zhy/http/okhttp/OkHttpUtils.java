package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for com.zhy:okhttputils (not served): the postString() chain builds an okhttp3 POST and
 * sends it with one shared OkHttpClient.
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
