/*
 * Enumerates pairing outcomes: success, timeout, errors, unavailability, unknown and cancellation.
 */
package com.samsung.smartview.service.pairing;

public enum PairingResult {
  SUCCESS,
  PAIRING_TIMEOUT,
  PAIRING_UNKNOWN_ERROR,
  PAIRING_MAX_TRY_COUNT,
  PAIRING_RUNNING_ERROR,
  UNAVAILABLE,
  UNKNOWN,
  CANCELED
}
