/*
 * Result holding a ResultCode, which getValue also returns. Only BAD_REQUEST counts as an error,
 * so isError is false for both BAD_TARGET_LOCATION and SUCCESS.
 */
package com.samsung.smartview.service.emp.tvtarget;

import com.samsung.smartview.service.emp.message.Result;

/**
 * Stores the result code of a target location request
 */
public class ResultPayload implements Result {

    private static final long serialVersionUID = -6971787170838689680L;

    private final ResultCode code;


    @Override
    public Object getValue() {
        return getCode();
    }

    public ResultPayload(ResultCode code) {
        this.code = code;
    }

    public ResultCode getCode() {
        return code;
    }

    @Override
    public boolean isError() {
        return code == ResultCode.BAD_REQUEST;
    }
}
