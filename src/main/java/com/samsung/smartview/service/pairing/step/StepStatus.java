/*
 * Outcome of a pairing step: success, a failed native library call, or an HTTP or caught exception
 * failure.
 */
package com.samsung.smartview.service.pairing.step;

public enum StepStatus {
    SUCCESS, LIBRARY_FAIL, HTTP_FAIL,
}
