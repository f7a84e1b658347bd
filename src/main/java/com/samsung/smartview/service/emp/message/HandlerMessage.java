package com.samsung.smartview.service.emp.message;

import android.os.Bundle;

/**
 * Message passed between handlers; adds no state to EmpMessage.
 */
public class HandlerMessage extends EmpMessage {

    public HandlerMessage(OperationType operation) {
        super(operation);
    }

    public HandlerMessage(OperationType operation, Bundle params) {
        super(operation, params);
    }
}
