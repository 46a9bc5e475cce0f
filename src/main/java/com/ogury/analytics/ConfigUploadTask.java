/*
 * Serializes a RemoteConfig into bytes off the main thread and then uploads them. doInBackground
 * calls encodeConfig and stores any exception in success and error. If a callback is set,
 * onPostExecute either logs that error or sends the bytes with a ConfigUploader bound to the
 * listener's manager, using the transport from ServiceLocator. Outside "prod" the JSON text is
 * encrypted with a key derived from the API key.
 */
package com.ogury.analytics;

import android.content.Context;

import org.json.JSONObject;

public class ConfigUploadTask extends BaseAsyncTask<Void, byte[]> {

    public static final String environment = SdkBuildConfig.ENVIRONMENT;

    public RemoteConfig config;

    public Context context;

    public String apiKey;

    public UploadCallback callback;

    public boolean success;

    public Exception error;

    public ConfigUploadTask(Context context, RemoteConfig config, String apiKey, UploadCallback callback) {
        this.context = context;
        this.config = config;
        this.apiKey = apiKey;
        this.callback = callback;
        this.success = true;
    }

    @Override
    public void onPostExecute(byte[] bytes) {
        if (callback != null) {
            // callback must be a ConfigUploadListener, or this cast throws ClassCastException.
            ConfigUploadListener listener = (ConfigUploadListener) callback;
            if (success) {
                ConfigManager manager = listener.manager;
                try {
                    Request transport = ServiceLocator.getInstance().getTransport();
                    new ConfigUploader(manager.getContext(), new UploadResultHandler(manager))
                            .upload(transport, false, new byte[][]{bytes});
                } catch (UploadException e) {
                    // UploadException is logged with a different second argument than other
                    // failures.
                    ErrorLogger.log(e, 0);
                } catch (Exception e) {
                    ErrorLogger.log(e, 1);
                }
            } else {
                ErrorLogger.log(error, 1);
            }
        }
    }

    @Override
    public byte[] doInBackground(Void... voids) {
        byte[] bytes = null;
        try {
            bytes = encodeConfig(config);
        } catch (Exception e) {
            success = false;
            error = e;
        }
        return bytes;
    }

    public final byte[] encodeConfig(RemoteConfig config) {
        JSONObject jsonConfig = new VersionedPayload(context).toJson(config);
        if ("prod".equals(environment)) {
            // Uses the platform default charset, the same one ConfigDownloadTask uses to turn the
            // bytes back into text.
            return jsonConfig.toString().getBytes();
        }

        // Outside production the payload is encrypted with a key derived from the API key
        return new TransformPipeline()
                .addTransform(0)
                .setKey(
                        new StageChain().addStage(1)
                                .process(apiKey).getBytes()
                ).addTransform(2)
                .encrypt(
                        jsonConfig.toString().getBytes()
                );
    }

    public interface UploadCallback {
    }
}
