/*
 * Reports an asynchronous request's result, or its ServiceError on failure.
 */
package com.samsung.discovery;

public interface ServiceCallback<T> {
    public void onSuccess(T result);

    public void onError(ServiceError error);
}
