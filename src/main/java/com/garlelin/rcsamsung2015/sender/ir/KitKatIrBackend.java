/*
 * Sends frames with Android's ConsumerIrManager; the constructor throws when the device has no IR
 * emitter, so create() falls through to LG.
 */
package com.garlelin.rcsamsung2015.sender.ir;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.garlelin.rcsamsung2015.sender.tools.IrDataCompat;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatIrBackend extends IrBackend {

    private ConsumerIrManager irManager;

    public KitKatIrBackend(Context context) throws Exception {
        irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        if (!irManager.hasIrEmitter())
            throw new Exception("No KitKat IR Device");
    }

    @Override
    protected void sendFrame(IrDataCompat data, boolean repeat) {
        // Only frequency and frame are sent; the repeat flag and repeat count are ignored.
        irManager.transmit(data.getFrequency(), data.getFrame());
    }

}
