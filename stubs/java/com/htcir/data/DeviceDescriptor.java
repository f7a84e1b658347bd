// Stand-in for the HTC IR SDK's frame descriptor (the SDK is not served): the same type that
// com.velraria.uuid.UuidProvider takes, under the name that HtcIrBackend builds.
package com.htcir.data;

public class DeviceDescriptor extends com.velraria.info.DeviceDescriptor {
    public DeviceDescriptor(int repeatCount, int frequency, int[] frame) {
        super(repeatCount, frequency, frame);
    }
}
