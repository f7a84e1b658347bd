/* Stand-in for the TV maker's client SDK (not served by any registry): the result of a call on a TV app. */
package com.samsung.discovery.application;

public interface AppResultListener<T> {
    void onResult(T result);

    void onError(AppError error);
}
