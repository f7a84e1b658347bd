/*
 * A mutable message that pairs an OperationType with a Bundle of parameters. The constructors
 * start from an empty bundle or from a copy of a given one, and callers add parameters through the
 * bundle that getParams returns, which is the message's own.
 */
package com.samsung.smartview.service.emp.message;

import android.os.Bundle;

/**
 * EMP message contains operation type and logic parameters
 */
public class EmpMessage {

    private OperationType operation;
    private Bundle params;

    /**
     * One shared instance whose name is "Unknown", used whenever no operation is given.
     */
    private static final OperationType defaultOperation = new UnknownOperation();

    public EmpMessage() {
        this(defaultOperation);
    }

    public EmpMessage(OperationType operation) {
        this.operation = operation;
        // params starts empty, never null, so it can be filled through getParams right away.
        params = new Bundle();
    }


    public EmpMessage(OperationType operation, Bundle params) {
        this.operation = operation;
        // Copies the mappings, so later puts on either bundle do not show in the other.
        this.params = new Bundle(params);
    }

    /**
     * Returns the live bundle, not a copy, so puts on it change this message.
     */
    public Bundle getParams() {
        return params;
    }


    public OperationType getOperation() {
        return operation;
    }

    public void setOperation(OperationType operation) {
        this.operation = operation;
    }


    @Override
    public String toString() {
        return "EmpMessage{" +
                "operation=" + operation +
                ", params=" + params +
                '}';
    }

    /**
     * Static, so the one shared instance holds no reference to any message.
     */
    static class UnknownOperation implements OperationType {
        @Override
        public String getName() {
            return "Unknown";
        }
    }
}
