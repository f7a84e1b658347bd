/*
 * Regions a TV can target, identified by their position in declaration order.
 */
package com.samsung.smartview.service.emp.tvtarget;

import java.util.HashMap;
import java.util.Map;

/**
 * TV target location types
 */
public enum TargetLocation {

    PL_TV_TARGET_LOCATION_UNKNOWN,
    PL_TV_TARGET_LOCATION_KOR,
    PL_TV_TARGET_LOCATION_USA,
    PL_TV_TARGET_LOCATION_BRA,
    PL_TV_TARGET_LOCATION_PANEURO,
    PL_TV_TARGET_LOCATION_CHI,
    PL_TV_TARGET_LOCATION_HKG,
    PL_TV_TARGET_LOCATION_ARB,
    PL_TV_TARGET_LOCATION_PANNORDIG,
    PL_TV_TARGET_LOCATION_SOUTHEASTASIA,
    PL_TV_TARGET_LOCATION_ASIA_ATV,
    PL_TV_TARGET_LOCATION_ASIA_DTV,
    PL_TV_TARGET_LOCATION_TW,
    PL_TV_TARGET_LOCATION_NORTHAFRICA,
    PL_TV_TARGET_LOCATION_EA_DTV,
    PL_TV_TARGET_LOCATION_CIS,
    PL_TV_TARGET_LOCATION_PHI,
    PL_TV_TARGET_LOCATION_S_AFR_DTV;

    /**
     * Keys are ordinals 0 through 17, so inserting or reordering constants changes which number
     * maps to which region.
     */
    private static final Map<Integer, TargetLocation> byOrdinal = new HashMap<>();
    static {
        for (TargetLocation targetLocation : TargetLocation.values()) {
            byOrdinal.put(targetLocation.ordinal(), targetLocation);
        }
    }

    /**
     * Example: 2 yields PL_TV_TARGET_LOCATION_USA and 0 yields PL_TV_TARGET_LOCATION_UNKNOWN. Any
     * number outside 0..17, such as -1, yields null.
     */
    public static TargetLocation fromOrdinal(int code) {
        return byOrdinal.get(code);
    }

    @Override
    public String toString() {
        // Renders a value such as "TVTargetLocation{PL_TV_TARGET_LOCATION_KOR}" rather than the
        // bare name.
        return "TVTargetLocation{" + name() + "}";
    }

}
