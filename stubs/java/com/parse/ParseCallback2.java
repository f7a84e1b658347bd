/* Stand-in for the Parse Android SDK (not served): a callback with a result and an error. */
package com.parse;

public interface ParseCallback2<T1, T2 extends Throwable> {
    void done(T1 result, T2 error);
}
