/*
 * Groups the Callback type used to report that uploads have finished.
 */
package com.ogury.analytics;

public interface UploadHandler {
    /**
     * Told once the uploads started by a drain have all reported.
     */
    interface Callback {
        void onUploadsFinished();
    }
}
