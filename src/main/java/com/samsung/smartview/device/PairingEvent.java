/*
 * Names the states and outcomes a pairing flow reports, from an empty state to success, timeout,
 * retry limit and error cases.
 */
package com.samsung.smartview.device;

public enum PairingEvent {
    EMPTY_STATE,
    CHANGE_TV,
    DISCONNECT_DEVICE,
    START_HOME,
    NETWORK_TOGGLE,
    PAIRING_SUCCESS,
    PAIRING_MAX_TRY_COUNT,
    PAIRING_TIMEOUT,
    PAIRING_UNKNOWN_ERROR,
    PAIRING_RUNNING_ERROR,
    PAIRING_UNAVAILABLE;

    private final String description = null;
}
