/*
 * Result of a second-TV EMP command that holds a ResultCode and exposes it both through getStatus
 * and as its generic value.
 */
package com.samsung.smartview.service.command;

import com.samsung.smartview.service.emp.message.Result;

public class SecondTvEmpResult implements Result {

    private static final long serialVersionUID = -6971787170838689680L;

    private final ResultCode status;

    @Override
    public Object getValue() {
        return getStatus();
    }

    public SecondTvEmpResult(ResultCode status) {
        this.status = status;
    }

    public ResultCode getStatus() {
        return status;
    }

    @Override
    public boolean isError() {
        // Any status but OK, including null, counts as an error.
        return status != ResultCode.OK;
    }
}
