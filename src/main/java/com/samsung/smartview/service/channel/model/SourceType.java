/*
 * Enumerates input sources, pairing each with the string a lower layer uses for it and a string
 * resource for display. A static map built once at class load turns those strings back into
 * constants through fromValue, while toString returns the localized label rather than the constant
 * name.
 */
package com.samsung.smartview.service.channel.model;

import com.samsung.smartview.device.ResourceProvider;

import common.res.R;

import java.util.HashMap;
import java.util.Map;

public enum SourceType {
    TV("TV", R.string.COM_SID_TV),
    AV("AV", R.string.COM_SID_AV),
    AV1("AV1", R.string.COM_SID_AV1),
    AV2("AV2", R.string.COM_SID_AV2),
    AV3("AV3", R.string.COM_SID_AV3),
    SVIDEO("SVIDEO", R.string.COM_SID_S_VIDEO_KR_YS),
    SVIDEO1("SVIDEO1", R.string.COM_SID_S_VIDEO1_KR_YS),
    SVIDEO2("SVIDEO2", R.string.COM_SID_S_VIDEO2_KR_YS),
    SVIDEO3("SVIDEO3", R.string.COM_SID_S_VIDEO3),
    SVIDEO4("SVIDEO4", R.string.COM_SID_S_VIDEO4),
    COMPONENT("COMPONENT", R.string.COM_SID_COMPONENT),
    COMPONENT1("COMPONENT1", R.string.COM_SID_COMPONENT1),
    COMPONENT2("COMPONENT2", R.string.COM_SID_COMPONENT2),
    COMPONENT3("COMPONENT3", R.string.COM_SID_COMPONENT3),
    COMPONENT4("COMPONENT4", R.string.COM_SID_COMPONENT4),
    PC("PC", R.string.COM_SID_PC),
    DVI("DVI", R.string.COM_SID_DVI),
    HDMI("HDMI", R.string.COM_SID_HDMI),
    HDMI1("HDMI1", R.string.COM_SID_HDMI1),
    HDMI2("HDMI2", R.string.COM_SID_HDMI2),
    HDMI3("HDMI3", R.string.COM_SID_HDMI3),
    HDMI4("HDMI4", R.string.COM_SID_HDMI4),
    HDMI_DVI("HDMI/DVI", R.string.COM_SID_HDMI_DVI),
    HDMI1_DVI("HDMI1/DVI", R.string.COM_SID_HDMI1_DVI),
    HDMI2_DVI("HDMI2/DVI", R.string.COM_SID_HDMI2_DVI),
    HDMI3_DVI("HDMI3/DVI", R.string.COM_SID_HDMI3_DVI),
    HDMI4_DVI("HDMI4/DVI", R.string.COM_SID_HDMI4_DVI),
    SCART("SCART", R.string.COM_SID_EXT),
    SCART1("SCART1", R.string.COM_SID_EXT1),
    SCART2("SCART2", R.string.COM_SID_EXT2),
    SCART3("SCART3", R.string.COM_SID_EXT3),
    SCART4("SCART4", R.string.COM_SID_EXT4),
    HDMI_CEC("HDMI-CEC", R.string.COM_SID_HDMI_CEC_UPPER);

    private static final Map<String, SourceType> MAP_BY_LIB_VALUE = new HashMap<>();

    static {
        // Filled from values() in this static block; every lib name here is distinct, so no
        // constant overwrites another in the map.
        for (SourceType sourceType : SourceType.values()) {
            MAP_BY_LIB_VALUE.put(sourceType.libName, sourceType);
        }
    }

    private final String libName;
    private final int resourceId;

    SourceType(String libName, int resourceId) {
        this.libName = libName;
        this.resourceId = resourceId;
    }

    public static SourceType fromValue(String source) {
    	// Exact, case-sensitive lookup; an unknown or null string yields null rather than an
    	// exception, e.g. "HDMI1/DVI" gives HDMI1_DVI but "hdmi1" gives null.
    	return MAP_BY_LIB_VALUE.get(source);
    }

	public String getLibName() {
		return libName;
	}

	@Override
    public String toString() {
        // Returns resource text, not name(), so this output can't be fed back to valueOf or
        // fromValue; use getLibName for a round trip with fromValue.
        return ResourceProvider.getStringOrEmpty(resourceId);
    }
}
