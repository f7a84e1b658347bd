/*
 * Serializable operation result with an error flag; KEY evaluates to "Result".
 */
package com.samsung.smartview.service.emp.message;

import java.io.Serializable;

/**
 * Operation's result
 *
 */
public interface Result<T> extends Serializable {
    public static final String KEY = Result.class.getSimpleName();
    T getValue();
    boolean isError();
}
