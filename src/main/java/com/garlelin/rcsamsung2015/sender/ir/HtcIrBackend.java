/*
 * Sends IR through a UuidProvider built with an HtcCallback. The constructor turns a missing class
 * into a plain Exception, so IrBackend.create can move on to the next backend. Each send first
 * cancels any running repeat. A repeated send runs on a worker thread, which stores a handle that
 * cancelRepeat later releases.
 */
package com.garlelin.rcsamsung2015.sender.ir;

import android.content.Context;
import android.util.Log;

import com.velraria.uuid.UuidProvider;
import com.htcir.data.DeviceDescriptor;
import com.garlelin.rcsamsung2015.sender.tools.IrDataCompat;

import java.util.UUID;

public class HtcIrBackend extends IrBackend {

    private HtcCallback callback;
    private UuidProvider htcRemote;

    private UUID repeatHandle;
    private Thread repeatThread;

    public HtcIrBackend(Context context) throws Exception {
        try {
            callback = new HtcCallback();
            htcRemote = new UuidProvider(context, callback);
            htcRemote.init();
        } catch (NoClassDefFoundError e) {
            throw new Exception("No HTC Device");
        }
        super.init();
    }

    @Override
    protected void sendFrame(IrDataCompat data, boolean repeat) {
        cancelRepeat();
        DeviceDescriptor desc = new DeviceDescriptor(data.getRepeatCount(), data.getFrequency(), data.getFrame());
        if (!repeat) {
            htcRemote.createUuid(desc, true);
        } else {
            sendRepeat(desc);
        }
    }

    /**
     * Sends the descriptor once, waits 750 ms and vibrates for 75 ms. It then resends with repeat
     * count 255 and keeps the returned handle. An interrupt during the wait skips the long send.
     */
    private void sendRepeat(final DeviceDescriptor desc) {
        repeatThread = new Thread() {
            @Override
            public void run() {
                try {
                    htcRemote.createUuid(desc, true);
                    Thread.sleep(750);
                    vibrator.vibrate(75);
                    Log.i(HtcIrBackend.class.getSimpleName(), "long repeat sent");
                    desc.setRepeatCount(255);
                    repeatHandle = htcRemote.createUuid(desc, false);
                } catch (InterruptedException e) {
                    Log.i(HtcIrBackend.class.getSimpleName(), "repeat send interruppted");
                }

            }
        };
        repeatThread.start();
    }

    /**
     * Interrupts a live worker and releases any stored handle through getUuid and resolveUuid. It
     * then clears the handle, so a second call does nothing more.
     */
    public void cancelRepeat() {
        if (repeatThread != null && repeatThread.isAlive()) {
            repeatThread.interrupt();
        }
        if (repeatHandle != null) {
            htcRemote.getUuid();
            htcRemote.resolveUuid(repeatHandle);
            repeatHandle = null;
        }
    }


}
