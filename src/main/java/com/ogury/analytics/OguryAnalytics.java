package com.ogury.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/**
 * Manages analytics tracking, uploading, caching policy, etc.
 */
public class OguryAnalytics {

    private static final String TAG = "Ogury.Analytics";

    public static volatile OguryAnalytics sInstance;
    public Context context;
    public boolean sending;
    public AnalyticsStorage storage;
    public ShutdownListener lifecycleListener;

    /**
     * Analytics control/session/tracking
     *
     * @param context application context or most generic possible context
     * @return instance of OguryAnalytics bound to the given context
     */
    public static OguryAnalytics getInstance(Context context) {
        // The first context passed wins; later calls return the same instance whatever context
        // they pass.
        if (sInstance == null) {
            sInstance = new OguryAnalytics(context);
        }
        return sInstance;
    }

    /**
     * Manager constructor
     *
     * @param appContext context to get config and persisted data
     */
    public OguryAnalytics(Context appContext) {
        // With a null context every field stays null, no handler is installed and nothing is
        // migrated.
        if (appContext == null) {
            Log.e(TAG, "The provided context is null");
        } else {
            // The application context is held rather than the given one, so this long-lived
            // instance does not retain an Activity.
            this.context = appContext.getApplicationContext();
            this.storage = new AnalyticsStorage(context);
            this.sending = false;
            // The current handler is read before the wrapper is installed, so the wrapper forwards
            // to the previous handler instead of to itself.
            installExceptionHandler(Looper.getMainLooper().getThread().getUncaughtExceptionHandler());
            // Runs last because it reads storage, which is assigned above.
            migrateFiles();
        }
    }

    /**
     * Moves a config file left in the files directory to its current location.
     */
    public final void migrateFiles() {
        // Only from API 21. Below that getConfigFile points into the files directory, so source
        // and destination would be the same file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File configFile = new File(storage.context.getFilesDir(), AnalyticsStorage.configFileName);
            if (configFile.exists()) {
                FileCopyTask.FileCopy[] files = new FileCopyTask.FileCopy[]{
                        new FileCopyTask.FileCopy(new File(storage.context.getFilesDir(), AnalyticsStorage.configFileName), storage.getConfigFile()),
                };
                try {
                    // A null callback makes onPostExecute do nothing. If scheduling fails, the
                    // file stays where it is and the move is tried again the next time an instance
                    // is built.
                    new FileCopyTask(context, null).execute(
                            ServiceLocator.getInstance().getSecondaryExecutor(),
                            false,
                            files
                    );
                } catch (Exception e) {
                    //Ignoring silently
                }
            }
        }
    }

    /**
     * Log a message
     *
     * @param eventType boolean, true -> INFO, false -> DEBUG
     * @param stringRes   message
     */
    public void logMessage(boolean eventType, int stringRes) {
        // true logs at INFO, false at DEBUG.
        if (eventType) {
            log(Log.INFO, stringRes);
        } else {
            log(Log.DEBUG, stringRes);
        }
    }

    /**
     * Log a warning
     *
     * @param stringRes message
     */
    public void logWarning(int stringRes) {
        log(Log.WARN, stringRes);
    }

    /**
     * Runs a log task in the background. Analytics are shut down if the task
     * cannot be started.
     *
     * @param logLevel  log level
     * @param stringRes message or format string
     * @param args      optional format arguments
     */
    public final void log(int logLevel, int stringRes, Object... args) {
        try {
            TaskExecutor request = ServiceLocator.getInstance().getSecondaryExecutor();
            new LogTask(context, logLevel, stringRes, args, new LogTask.Callback() {
            }).execute(request, false, new Void[0]);
        } catch (Exception anyException) {
            shutdown();
        }
    }

    /**
     * Loads the remote configuration, then starts uploading cached events when
     * the uploader is not active. Event files left in the files directory are
     * moved to their current location before the upload.
     */
    public final void uploadEvents(final int priority, final boolean force) {
        // Nothing is done while the uploader is active; flush covers that case.
        if (!EventUploader.getInstance(context).isActive()) {
            start(new AnalyticsStorage.Listener() {
                @Override
                public void onResult(RemoteConfig config) {
                    // This reads storage.remoteConfig, not the config argument.
                    if (storage.remoteConfig != null && storage.remoteConfig.enabled && storage.remoteConfig.requiresApiKey) {
                        ErrorLogger.getHandler().post(new RemoteConfigRunnable(context, storage));
                    }
                    EventUploader uploader = EventUploader.getInstance(context);
                    AnalyticsStorage uploadStorage = storage;
                    EventUploader.UploadListener uploadListener = new EventUploader.UploadListener() {
                    };
                    if (uploadStorage == null) {
                        uploader.onError(new NullPointerException());
                    }
                    try {
                        // The state switches from 0 to 1 once, so setup and sending happen for a
                        // single caller only. A call that finds any other state does nothing.
                        if (uploader.state.compareAndSet(0, 1)) {
                            Assertions.check(ExecutorUtils.validatePriority(priority));
                            Assertions.check(ExecutorUtils.validatePriority(100));
                            uploader.listener = uploadListener;
                            uploader.storage = uploadStorage;
                            uploader.force = force;
                            uploader.executors = new UploadExecutors();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Only the events file decides whether to migrate, but all four
                                // files are queued together.
                                if (new File(uploader.storage.context.getFilesDir(), AnalyticsStorage.eventsFileName).exists()) {
                                    FileCopyTask.FileCopy[] files = new FileCopyTask.FileCopy[]{
                                            new FileCopyTask.FileCopy(new File(uploader.storage.context.getFilesDir(),
                                                    AnalyticsStorage.eventsFileName), uploader.storage.getEventsFile()),
                                            new FileCopyTask.FileCopy(new File(uploader.storage.context.getFilesDir(),
                                                    AnalyticsStorage.sessionFileName), uploader.storage.getSessionFile()),
                                            new FileCopyTask.FileCopy(new File(uploader.storage.context.getFilesDir(),
                                                    AnalyticsStorage.userFileName), uploader.storage.getUserFile()),
                                            new FileCopyTask.FileCopy(new File(uploader.storage.context.getFilesDir(),
                                                    AnalyticsStorage.cacheFileName), uploader.storage.getCacheFile()),
                                    };
                                    // Sending is left to MigrationCallback, which runs after the
                                    // copy so the upload reads the moved files. The return keeps
                                    // sendEvents from running twice.
                                    new FileCopyTask(uploader.context, new MigrationCallback(uploader))
                                            .execute(uploader.executors.fileExecutor, false, files);
                                    return;
                                }
                            }
                            uploader.sendEvents();
                        }
                    } catch (Exception e) {
                        uploader.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Flushes cached events with the given priority once the remote
     * configuration is loaded, when the uploader is active. Otherwise
     * analytics are shut down.
     */
    public final void flush(final int priority) {
        if (EventUploader.getInstance(context).isActive()) {
            // Reset before the config loads, whatever its previous value.
            sending = false;
            start(new AnalyticsStorage.Listener() {
                @Override
                public void onResult(RemoteConfig config) {
                    EventUploader.getInstance(context).flush(priority);
                }
            });
        } else {
            // A flush with no active uploader stops all executors.
            shutdown();
        }
    }

    /**
     * Load remote-config data and notify given listener when data are ready.
     *
     * @see RemoteConfig
     * @see AnalyticsStorage.Listener
     */
    public final void start(AnalyticsStorage.Listener listener) {
        if (listener != null) {
            // Only one pending listener is kept. A second start before the config loads replaces
            // the first listener.
            if (storage.remoteConfig == null) {
                storage.listener = listener;
                File file = storage.getConfigFile();
                try {
                    TaskExecutor request = ServiceLocator.getInstance().getPrimaryExecutor();
                    new ConfigLoadTask(file, new ConfigLoadCallback(storage)).execute(request, false, new Void[0]);
                } catch (Exception anyException) {
                    ErrorLogger.log(anyException, 1);
                    // The listener is still notified when loading cannot be scheduled, with the
                    // config that is null here, so listeners must accept null.
                    storage.notifyListener(storage.remoteConfig);
                }
            } else {
                // A cached config is delivered synchronously, on the caller's thread.
                listener.onResult(storage.remoteConfig);
            }
        }
    }

    /**
     * Stops analytics manager: the executors are shut down and the lifecycle
     * listener is notified.
     */
    public final void shutdown() {
        SafeRunnable task = new SafeRunnable() {
            @Override
            public void runSafely() {
                ServiceLocator locator = ServiceLocator.getInstance();
                if (locator.primaryPool != null) {
                    locator.primaryPool.service.isTerminated();
                }
                if (locator.secondaryPool != null) {
                    locator.secondaryPool.service.isTerminated();
                }
                if (locator.tertiaryPool != null) {
                    locator.tertiaryPool.service.isTerminated();
                }
                ExecutorUtils.shutdown(locator.primaryPool);
                ExecutorUtils.shutdown(locator.secondaryPool);
                ExecutorUtils.shutdown(locator.tertiaryPool);
                if (lifecycleListener != null) {
                    lifecycleListener.onShutdown();
                }
            }
        };
        // Runs on the ErrorLogger handler, so this method returns before the executors are stopped
        // or the listener is notified.
        ErrorLogger.getHandler().post(new SafeRunnableWrapper(task));
    }

    /**
     * Wraps the main thread's uncaught exception handler, so exceptions whose
     * root cause comes from the SDK are reported before being passed on.
     */
    public final void installExceptionHandler(final Thread.UncaughtExceptionHandler defaultHandler) {
        Looper.getMainLooper().getThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Only errors whose deepest cause was thrown from a class in the SDK package are
                // logged.
                if (rootCause(OguryAnalytics.this, ex) != null
                        && rootCause(OguryAnalytics.this, ex).getStackTrace().length > 0
                        && rootCause(OguryAnalytics.this, ex).getStackTrace()[0].getClassName().contains(sdkPackage)) {
                    ErrorLogger.log(new Exception(ex), 1);
                }
                // Every error is forwarded, whether or not it was logged, so the previous crash
                // handling still happens.
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }

    public static final String sdkPackage = SdkConstants.PACKAGE_NAME;
    /**
     * Returns the root cause of the given throwable. An application error can
     * have caused a chain of causes/exceptions falsely related to the Ogury
     * SDK code. The root cause holds the first error of that chain.
     *
     * @return the root cause or the "real" cause.
     */
    public static Throwable rootCause(OguryAnalytics oguryAnalytics, Throwable ex) {
        Throwable currentCause = ex;
        // Follows getCause to the end of the chain. If A is caused by B and B by C, C is returned,
        // and a throwable without a cause is returned as is.
        while (currentCause.getCause() != null) {
            currentCause = currentCause.getCause();
        }
        return currentCause;
    }

    public static boolean setSending(OguryAnalytics analytics, boolean flag) {
        // The assignment's value is returned, so the result always equals flag.
        return analytics.sending = flag;
    }


}
