/*
 * Contract for starting a pairing or a session with a host; both return a handle and report
 * results to the listener.
 */
package com.samsung.smartview.service.pairing;

import com.samsung.smartview.service.pairing.api.PairingNativeApi;

public interface PairingController {

  PairingHandle startPairing(String aHostIp, HostType hostType, String pinCode, PairingListener aListener);

  PairingHandle startSession(String aHostIp, HostType hostType, String pinCode, PairingListener aListener);

  PairingNativeApi getApi();

}
