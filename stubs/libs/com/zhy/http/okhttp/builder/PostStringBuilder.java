/*
 * Builds an okhttp3 POST; unlike okhttputils, no headers or request id can be set.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for the okhttputils POST-a-string builder (not served): builds an okhttp3 request.
 */
public class PostStringBuilder {

    private Object tag;
    private String url;
    private String content;
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Throws IllegalArgumentException for a URL okhttp3 cannot use.
     */
    public RequestCall build() {
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(RequestBody.create(content, mediaType))
                .build();
        return new RequestCall(request);
    }
}
