/*
 * Carries an operation result in the message params under Result.KEY. With no result stored,
 * getResult returns null and isError returns false.
 */
package com.samsung.smartview.service.emp.message;

/**
 * EMP message with operation result
 */
public class ResultMessage extends EmpMessage {

    public Result<?> getResult() {
        return (Result<?>) getParams().get(Result.KEY);
    }

    public void setResult(Result<?> result) {
        getParams().putSerializable(Result.KEY, result);
    }

    public boolean isError() {
        Result<?> result = getResult();
        return result != null && result.isError();
    }
}
