package com.garlelin.rcsamsung2015.view;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Requires API 15 or newer; on older devices every call is a no-op.
 */
@SuppressLint("NewApi")
/**
 * Static convenience class to run the animations on the UI thread.
 */
public class AnimatorRunner {
	private static AnimatorSet animator = null;
	private static Handler mainHandler;

	public static void startAnimation() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			postToMainThread(startAnimatorTask);
		}
	}
	
    /**
     * Runs on the main thread and does nothing while the animator is missing or still running.
     */
    private static Runnable startAnimatorTask = new Runnable() {
            public void run() {
            	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		        	if (animator != null && !animator.isRunning()) {
		        		animator.start();
		        	}
            	}
            }
    };


	/** Used to post the given runnable to the main thread. */
	public static void postToMainThread(Runnable r) {
		// The handler is created lazily on the main looper, so posting works from any thread.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}
}
