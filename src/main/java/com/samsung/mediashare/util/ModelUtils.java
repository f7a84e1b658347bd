/*
 * Returns the device model name from Build.MODEL with its first letter upper-cased.
 */
package com.samsung.mediashare.util;

import android.os.Build;

public class ModelUtils
{
    public static String getDeviceModel() {
        String model = Build.MODEL;
        return capitalize(model);
    }

    public static String capitalize(String s) {
        // Null and empty input both give "", so callers never see null.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes: "galaxy tab" becomes "Galaxy tab".
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
