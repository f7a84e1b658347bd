/*
 * Callback for connecting to a TV: onConnected on success, or one onError overload for a device
 * error and another for an error of the TV application.
 */
package com.samsung.multiscreen.mediashare;

import com.samsung.discovery.application.AppError;
import com.samsung.discovery.device.DeviceError;

/**
 * Outcome of MultiScreenController.connect and startSession: connected, or the device's or the
 * TV app's error.
 */
public interface ConnectCallback {

    void onConnected();

    void onError(DeviceError error);

    void onError(AppError error);
}
