/*
 * Reports whether IR sending is possible on this phone. The test builds a back-end and then
 * discards it.
 */
package com.garlelin.rcsamsung2015.sender;

import android.content.Context;

import com.garlelin.rcsamsung2015.sender.ir.IrBackend;

/**
 * Sends keys over the phone's IR blaster.
 */
public class KeySender extends SenderBase {

    /**
     * True when one of the IR back-ends can be built on this phone.
     */
    public boolean isAvailable(Context context) {
        return IrBackend.create(context) != null;
    }
}
