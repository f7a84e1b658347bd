// Stand-in for the LG IR SDK (not served): names a result code for the log.
package com.lgir.infrared.api;

public class LgResultCodes {
    public static String describe(int code) {
        return "result " + code;
    }
}
