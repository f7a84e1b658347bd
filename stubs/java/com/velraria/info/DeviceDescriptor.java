// Stand-in for the vendor IR SDK's frame descriptor (the SDK is not served): it only holds the frame
// that UuidProvider would transmit. com.htcir.data.DeviceDescriptor is the same type under the
// name that HtcIrBackend builds.
package com.velraria.info;

public class DeviceDescriptor {
    private int repeatCount;
    private final int frequency;
    private final int[] frame;

    public DeviceDescriptor(int repeatCount, int frequency, int[] frame) {
        this.repeatCount = repeatCount;
        this.frequency = frequency;
        this.frame = frame;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
