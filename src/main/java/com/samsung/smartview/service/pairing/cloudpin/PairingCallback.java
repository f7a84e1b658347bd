/*
 * Receives CloudPinTask results: onSuccess for a null status, onFailure with the status otherwise.
 */
package com.samsung.smartview.service.pairing.cloudpin;

import com.samsung.smartview.service.pairing.PairingStatus;

public interface PairingCallback {
    public void onSuccess();

    public void onFailure(PairingStatus status);
}
