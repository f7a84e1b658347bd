/*
 * Sends frames through an LgInfrared instance obtained with a callback that only logs errors. The
 * constructor throws if no instance is obtained or the device is unsupported. sendFrame converts
 * the frame with toPulses before sending.
 */
package com.garlelin.rcsamsung2015.sender.ir;

import android.content.Context;
import android.util.Log;

import com.lgir.infrared.api.LgInfrared;
import com.lgir.infrared.api.LgInfraredCallback;
import com.lgir.infrared.api.LgResultCodes;
import com.garlelin.rcsamsung2015.sender.tools.IrDataCompat;

public class LgIrBackend extends IrBackend {

    private LgInfrared lgInfrared;
    /**
     * Only onError acts, logging the described code; status, result and ready events are ignored.
     */
    LgInfraredCallback lgCallback = new LgInfraredCallback() {
        @Override
        public void onError(int code) {
            Log.e("LGInfrared", "Error: " + LgResultCodes.describe(code));
        }

        public void onStatus(int status) {}

        public void onResult(int result) {}

        public void onReady() {}
    };

    public LgIrBackend(Context context) throws Exception {
        lgInfrared = LgInfrared.obtain(context, lgCallback);
        if (lgInfrared == null)
            throw new Exception("No LG IR Device");
        if (!LgInfrared.isSupported(context))
            throw new Exception("No LG IR Device");
    }

    @Override
    protected void sendFrame(IrDataCompat data, boolean repeat) {
        lgInfrared.sendPattern(data.getFrequency(), toPulses(data));
    }

    // Scales each value by the carrier period in microseconds
    private int[] toPulses(IrDataCompat data) {
        // Integer division truncates: 38000 Hz gives 26, so a frame value of 10 becomes 260. A
        // frequency of 0 throws ArithmeticException, and one above 1000000 gives 0.
        int period = 1000000 / data.getFrequency();
        int[] frame = data.getFrame();
        int[] pulses = new int[frame.length];
        for (int i = 0; i < frame.length; i++) {
            pulses[i] = frame[i] * period;
        }
        return pulses;
    }

}
