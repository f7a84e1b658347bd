/*
 * Picks an IR transmitter for the device and gives it one send path. create() tries the HTC, IRDA,
 * KitKat and LG backends in that order and keeps the first whose constructor does not throw. It
 * returns null when none succeed. send() starts the shared animation, then hands the frame to the
 * subclass's sendFrame.
 */
package com.garlelin.rcsamsung2015.sender.ir;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.htcir.data.DeviceDescriptor;
import com.garlelin.rcsamsung2015.sender.tools.IrDataCompat;
import com.garlelin.rcsamsung2015.view.AnimatorRunner;

public abstract class IrBackend {
    
    public interface FrameListener {
        void onFrame(DeviceDescriptor frame, String repeater);
    }

    protected Vibrator vibrator;

    /**
     * Empty hook; the HTC and IRDA constructors call it after their setup.
     */
    protected void init() {
    }

    public void send(IrDataCompat data, boolean isRepeat) {
        AnimatorRunner.startAnimation();
        sendFrame(data, isRepeat);
    }

    protected abstract void sendFrame(IrDataCompat data, boolean isRepeat);

    public static IrBackend create(Context context) {
        IrBackend backend = null;
        try {
            backend = new HtcIrBackend(context);
        } catch (Exception e) {
        }
        if (backend == null) {
            try {
                backend = new IrdaBackend(context);
            } catch (Exception e) {
            }
        }
        // KitKat is tried only on API 19 or later, where ConsumerIrManager exists.
        if (backend == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                backend = new KitKatIrBackend(context);
            } catch (Exception e) {
            }
        }
        if (backend == null) {
            try {
                backend = new LgIrBackend(context);
            } catch (Exception e) {
            }
        }
        // The vibrator is set only after construction, so constructors cannot use it.
        if (backend != null) {
            backend.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return backend;
    }
}
