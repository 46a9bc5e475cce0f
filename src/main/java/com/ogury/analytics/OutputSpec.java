/*
 * Mutable bundle of the url, content type, executor wrapper and body stream for one POST.
 */
package com.ogury.analytics;

import java.io.InputStream;

/**
 * What ApiRequester posts: the body to send to url.
 */
public class OutputSpec {
    public static final String CONTENT_TYPE = "application/json";

    public String url;
    public String contentType;
    public UploadRequest request;
    /**
     * ApiRequester.post closes this stream after sending, so each OutputSpec is good for one post
     * only.
     */
    public InputStream body;

    public OutputSpec(String url, String contentType, UploadRequest request, InputStream body) {
        this.url = url;
        this.contentType = contentType;
        this.request = request;
        this.body = body;
    }
}
