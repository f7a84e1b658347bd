/*
 * Wraps a ResponseCode as a Result for the message layer, with getValue returning the code itself.
 */
package com.samsung.smartview.service.command.remote;

import com.samsung.smartview.service.emp.message.Result;

import lombok.Getter;

public class RemoteResult implements Result {

    private static final long serialVersionUID = -6971787170838689680L;
    @Getter
    private final ResponseCode responseCode;

    @Override
    public Object getValue() {
        return getResponseCode();
    }

    public RemoteResult(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public boolean isError() {
        // Five codes are errors; SUCCESS, PLR_TRUE and UNDEFINED are not, so an unrecognized
        // result string is treated as a non-error.
        return responseCode == ResponseCode.FAIL || responseCode == ResponseCode.NOT_FOUND || responseCode == ResponseCode.PLR_FAIL || responseCode == ResponseCode.FULL || responseCode == ResponseCode.BAD_REQUEST;
    }
}
