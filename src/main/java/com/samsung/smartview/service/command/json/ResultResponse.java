/*
 * Wraps a ResultCode as a Result for the message layer. getValue returns the code itself, and
 * isError is true only for BAD_REQUEST, so SUCCESS and a null code both count as non-errors.
 */
package com.samsung.smartview.service.command.json;

import com.samsung.smartview.service.emp.message.Result;

import lombok.Getter;

public class ResultResponse implements Result {

    private static final long serialVersionUID = -6971787170838689680L;
    @Getter
    private final ResultCode result;

    @Override
    public Object getValue() {
        return getResult();
    }

    public ResultResponse(ResultCode result) {
        this.result = result;
    }

    @Override
    public boolean isError() {
        return result == ResultCode.BAD_REQUEST;
    }
}
