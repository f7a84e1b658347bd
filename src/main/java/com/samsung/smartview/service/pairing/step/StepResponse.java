/*
 * Holds a step's status and its output bundle in final fields; the status-only constructor
 * supplies an empty bundle, so getParams is never null there.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

public class StepResponse {
    private final StepStatus status;
    private final Bundle params;

    public StepResponse(StepStatus status, Bundle params) {
        this.status = status;
        // The bundle is stored as given, so a null bundle stays null and later changes to it show
        // through getParams.
        this.params = params;
    }

    public StepResponse(StepStatus status) {
        this.status = status;
        this.params = new Bundle();
    }

    public StepStatus getStatus() {
        return status;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "PairingStepResponse{" +
                "stepStatus=" + status +
                ", params=" + params +
                '}';
    }
}
