// Stand-in for the LG IR SDK (not served): the callback that LgIrBackend implements.
package com.lgir.infrared.api;

public interface LgInfraredCallback {
    void onError(int code);
}
