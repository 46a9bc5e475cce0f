/*
 * Wraps one single-thread ExecutorService that nothing here shuts down; TaskLog.remove is what
 * stops it.
 */
package com.ogury.analytics;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor the library's tasks, reads and uploads run on. Each one has a single worker,
 * so what is handed to it runs in the order it was handed.
 */
public class Request implements Executor {
    public final ExecutorService service = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        // Once the service is shut down, it rejects new commands with RejectedExecutionException,
        // which reaches the caller of execute.
        service.execute(command);
    }
}
