/*
 * Fills the two hooks AbstractUploader leaves open: which executor a request runs on, and which
 * status codes count as success.
 */
package com.ogury.analytics;

import android.content.Context;

/**
 * The Dispatcher's uploader: posts on the transport executor, and any 2xx status is a success.
 */
public class UploadQueueFactory extends AbstractUploader {

    public UploadQueueFactory(Context ctx, UploadConfig config) throws ConfigException {
        super(ctx, config);
    }

    public UploadQueueFactory(Context ctx, UploadConfig config, UploadState state) throws ConfigException {
        super(ctx, config, state);
    }

    @Override
    public UploadRequest createRequest(Context ctx, UploadConfig config) {
        // Every request shares the one transport executor, so uploads run one at a time in the
        // order they were submitted.
        return new UploadRequest(ServiceLocator.getInstance().getTransport());
    }

    @Override
    public boolean isSuccess(int code) {
        // Integer division maps 200 to 299 onto 2, so 204 succeeds while 199, 300 and 503 fail.
        return code / 100 == 2;
    }
}
