package com.bramerel.map.mapxusmap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands results back to it.
 */
final class TaskExecutors {
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Executor backgroundExecutor() {
        return BACKGROUND;
    }

    Executor mainThreadExecutor() {
        return mainHandler::post;
    }
}
