package com.samsung.smartview.service.emp.message;

import android.os.Bundle;

/**
 * Message passed between handlers; adds no state to Message2.
 */
public class HandlerMessage extends Message2 {

    public HandlerMessage(OperationType operation) {
        super(operation);
    }

    public HandlerMessage(OperationType operation, Bundle params) {
        super(operation, params);
    }
}
