/*
 * Callback receiving either the paired session info or a failure status.
 */
package com.samsung.smartview.service.pairing;

public interface PairingListener {

  void onPaired(SecurePairingSessionInfo info);

  void onFailure(PairingStatus aStatus);

}
