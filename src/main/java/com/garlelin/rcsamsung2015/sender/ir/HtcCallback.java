/*
 * Handler bound to the main looper, so it can be built on any thread; it overrides no message
 * handling.
 */
package com.garlelin.rcsamsung2015.sender.ir;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that the HTC IR SDK reports to. HtcIrBackend reads no results, so messages are ignored.
 */
public class HtcCallback extends Handler {
    public HtcCallback() {
        super(Looper.getMainLooper());
    }
}
