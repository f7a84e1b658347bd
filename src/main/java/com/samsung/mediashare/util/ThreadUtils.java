/*
 * Moves work between the Android main thread and a shared pool of ten background threads.
 */
package com.samsung.mediashare.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils
{
    private static Executor backgroundExecutor = Executors.newFixedThreadPool(10);

    private static Handler mainHandler;

    public static void postToMainThread(Runnable runnable) {
        // Created lazily and bound to the main looper, whichever thread calls.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runAsync(Runnable runnable) {
        // Calls from the main thread go to the pool; calls from any other thread run inline and
        // block until done.
        if (isMainThread()) {
            backgroundExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }
}
