/*
 * Immutable holder for one IR transmission passed to the back-ends. The frame array is stored and
 * returned as the same array, so changing it afterwards changes the frame.
 */
package com.garlelin.rcsamsung2015.sender.tools;

/**
 * One IR frame for the back-ends: the carrier frequency in Hz, the on/off pattern and how often
 * the frame is sent.
 */
public class IrDataCompat {
    private final int frequency;
    private final int[] frame;
    private final int repeatCount;

    public IrDataCompat(int frequency, int[] frame, int repeatCount) {
        this.frequency = frequency;
        this.frame = frame;
        this.repeatCount = repeatCount;
    }

    public int getFrequency() {
        return frequency;
    }

    public int[] getFrame() {
        return frame;
    }

    public int getRepeatCount() {
        return repeatCount;
    }
}
