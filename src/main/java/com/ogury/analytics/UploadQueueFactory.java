package com.ogury.analytics;

import android.content.Context;

/**
 * The Dispatcher's uploader: posts on the transport executor, and any 2xx status is a success.
 */
public class UploadQueueFactory extends AbstractUploader {

    public UploadQueueFactory(Context ctx, UploadConfig uc) throws ConfigException {
        super(ctx, uc);
    }

    public UploadQueueFactory(Context ctx, UploadConfig uc, UploadState sl) throws ConfigException {
        super(ctx, uc, sl);
    }

    @Override
    public UploadRequest createRequest(Context ctx, UploadConfig uc) {
        return new UploadRequest(ServiceLocator.getInstance().getTransport());
    }

    @Override
    public boolean isSuccess(int code) {
        return code / 100 == 2;
    }
}
