/*
 * Holds the host IP and PIN for one submitted pairing. It also keeps two futures: the step result,
 * and the waiter that reports that result to the listener.
 */
package com.samsung.smartview.service.pairing;

import java.util.concurrent.Future;

import com.samsung.smartview.service.pairing.step.StepResponse;

public final class PairingHandle {

  private final String hostIp;
  private final String pinCode;
  private final Future<StepResponse> resultFuture;
  private final Future<?> handlerFuture;

  PairingHandle(final String aHostIp, final String aPinCode, Future<StepResponse> aResultFuture, Future<?> aHandlerFuture) {
    this.hostIp = aHostIp;
    this.pinCode = aPinCode;
    this.resultFuture = aResultFuture;
    this.handlerFuture = aHandlerFuture;
  }

}
