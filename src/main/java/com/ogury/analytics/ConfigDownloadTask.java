/*
 * Turns a downloaded byte payload into a RemoteConfig off the main thread, then reports the result
 * through the config manager's listener. doInBackground parses the payload through parseConfig and
 * records any exception in success and error instead of throwing. onPostExecute reads those fields
 * to decide whether to store the result in the manager before it notifies. In the "prod"
 * environment the payload is read as plain JSON text; in any other environment it is first
 * decrypted with a key built from the API key.
 */
package com.ogury.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDownloadTask extends BaseAsyncTask {

    public static final String environment = SdkBuildConfig.ENVIRONMENT;
    public byte[] payload;
    public Context context;
    public String apiKey;
    public DownloadCallback callback;
    /**
     * Set to true by the constructor and cleared only by doInBackground on a parse failure, so
     * onPostExecute must run after doInBackground.
     */
    public boolean success;
    public Exception error;


    public ConfigDownloadTask(Context context, byte[] payload, String apiKey, DownloadCallback callback) {
        this.context = context;
        this.payload = payload;
        this.apiKey = apiKey;
        this.callback = callback;
        this.success = true;
    }

    @Override
    public void onPostExecute(Object result) {
        RemoteConfig config = (RemoteConfig) result;
        if (callback != null) {
            // callback must be a ConfigDownloadListener, or this cast throws ClassCastException.
            ConfigDownloadListener listener = (ConfigDownloadListener) callback;
            if (success) {
                // On failure the result is null and is not stored, so the manager keeps its
                // previous config.
                listener.manager.config = config;
            } else {
                ErrorLogger.log(error, 1);
            }
            // The listener gets the manager's current config, whether or not the download succeeded
            ConfigManager manager = listener.manager;
            RemoteConfig currentConfig = manager.config;
            ConfigManager.ConfigListener configListener = manager.configListener;
            if (configListener != null) {
                configListener.onConfigLoaded(currentConfig);
            }
        }
    }

    @Override
    public RemoteConfig doInBackground(Object... voids) {
        RemoteConfig remoteConfig = null;
        try {
            remoteConfig = parseConfig(payload);
        } catch (Exception e) {
            success = false;
            error = e;
        }
        return remoteConfig;
    }

    public final RemoteConfig parseConfig(byte[] payload) throws JSONException {
        JSONObject jsonPayload;
        if ("prod".equals(environment)) {
            jsonPayload = new JSONObject(new String(payload));
        } else {
            // The key comes from a single-stage chain run over apiKey, which is the same
            // derivation ConfigUploadTask.encodeConfig uses.
            byte[] key = new StageChain()
                    .addStage(1)
                    .process(apiKey).getBytes();
            jsonPayload = new JSONObject(
                    new String(
                            new TransformPipeline()
                                    .addTransform(2)
                                    .addTransform(0)
                                    .setKey(key)
                                    .decrypt(payload)
                    )
            );
        }
        // A JSONException from malformed text propagates to doInBackground, which turns it into
        // success = false.
        return new VersionedPayload(context).fromJson(jsonPayload);
    }

    public interface DownloadCallback {
    }
}
