/*
 * Turns a non-2xx status into an UploadError carrying that status. Otherwise it starts
 * ConfigDownloadTask on the primary pool with the body, the config's API key and a listener bound
 * to the manager.
 */
package com.ogury.analytics;

/**
 * Hands the config server's answer to ConfigDownloadTask; a failed post is reported.
 */
public class UploadResultHandler implements ApiRequester.ResponseCallback {
    public ConfigManager manager;

    public UploadResultHandler(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(OutputSpec output, UploadResult result) {
        // Example: status 404 gives 404 / 100 = 4, so onError logs an UploadError with message 404
        // and code 0.
        if (result.statusCode / 100 != 2) {
            onError(output, new UploadError(String.valueOf(result.statusCode)), 0);
            return;
        }
        try {
            new ConfigDownloadTask(manager.getContext(), result.body, manager.config.apiKey,
                    new ConfigDownloadListener(manager))
                    .execute(ServiceLocator.getInstance().getPrimaryExecutor(), false);
        } catch (AbortSignal e) {
            ErrorLogger.log(e, 0);
        }
    }

    @Override
    public void onError(OutputSpec output, Exception error, int errorCode) {
        ErrorLogger.log(error, errorCode);
    }
}
