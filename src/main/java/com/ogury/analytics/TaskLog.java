/*
 * Shuts down a Request's single worker. Work already queued still runs, nothing new is accepted,
 * and a null request is ignored.
 */
package com.ogury.analytics;

/**
 * Ends the requests that were made for a single task once that task is done.
 */
public class TaskLog {
    public static void remove(Request request) {
        if (request != null) {
            request.service.shutdown();
        }
    }
}
