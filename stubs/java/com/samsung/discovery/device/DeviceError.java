/* Stand-in for the TV maker's client SDK (not served by any registry): an error from a device call. */
package com.samsung.discovery.device;

public class DeviceError {
    private final long code;
    private final String message;

    public DeviceError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DeviceError(" + code + ", " + message + ")";
    }
}
