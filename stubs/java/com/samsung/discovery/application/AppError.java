/* Stand-in for the TV maker's client SDK (not served by any registry): an error from a TV app call. */
package com.samsung.discovery.application;

public class AppError {
    private final long code;
    private final String message;

    public AppError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
