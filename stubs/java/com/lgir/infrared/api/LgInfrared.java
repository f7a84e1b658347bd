// Stand-in for the LG IR SDK (not served): this machine has no LG IR hardware, so there is no
// handle to obtain and the device is not supported; LgIrBackend then refuses, as on a phone
// without the SDK.
package com.lgir.infrared.api;

import android.content.Context;

public class LgInfrared {
    public static LgInfrared obtain(Context context, LgInfraredCallback callback) {
        return null;
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public void sendPattern(int frequency, int[] pattern) {
    }
}
