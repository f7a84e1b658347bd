/*
 * Stores the application context where Devices and ResourceProvider read it; call this before
 * using either.
 */
package com.samsung.smartview.device;

import android.content.Context;

public final class ContextInitializer {
    public static void initialize(Context instance) {
        Devices.context = instance.getApplicationContext();
        ResourceProvider.context = instance.getApplicationContext();
    }
}
