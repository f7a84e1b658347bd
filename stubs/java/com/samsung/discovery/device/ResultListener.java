/* Stand-in for the TV maker's client SDK (not served by any registry): the result of a call on a device. */
package com.samsung.discovery.device;

public interface ResultListener<T> {
    void onResult(T result);

    void onError(DeviceError error);
}
