/*
 * Status values a listener's onFailure receives; the manager reports NOT_PAIRED or OTHER.
 */
package com.samsung.smartview.service.pairing;

public enum PairingStatus {
  RUNNING,
  NOT_PAIRED,
  OTHER
}
