/*
 * Maps each channel type to a numeric code, a hex-style label and a short library name, and
 * resolves a constant back from either the code or the library name. The static block fills two
 * lookup maps once the constants exist, and valueOf(int) and fromValue read them. Both return null
 * when nothing matches. The codes run from 0 to 49 in declaration order, so TIVU_SAT pairs
 * hexValue 10 with hexString "0x0A".
 */
package com.samsung.smartview.service.channel.model;

import java.util.HashMap;
import java.util.Map;

public enum ChannelType {
    TV(0, "0x00", "TV"),
    ATV(1, "0x01", "ATV"),
    DTV(2, "0x02", "DTV"),
    CABLE_ATV(3, "0x03", "CATV"),
    CABLE_DTV(4, "0x04", "CDTV"),
    POD_ATV(5, "0x05", "PATV"),
    POD_DTV(6, "0x06", "PDTV"),
    SAT_DTV(7, "0x07", "SDTV"),
    FREE_SAT(8, "0x08", "FREESAT"),
    CANAL_DIGITAL_SAT(9, "0x09", "CANALDIGITALSAT"),
    TIVU_SAT(10, "0x0A", "TIVUSAT"),
    CD_TVV(11, "0xB", "CD_TVV"),
    BS(12, "0x0C", "BS"),
    CS(13, "0xD", "CS"),
    ASTRA_HD_PLUS(14, "0x0E", "ASTRA_HD_PLUS"),
    TNT_SAT(15, "0x0F", "TNTSAT"),
    DIGITAL_PLUS(16, "0x10", "DIGITAL_PLUS"),
    CY_FRA_PLUS(17, "0x11", "CYFRA_PLUS"),
    D_SMART(18, "0x12", "DSMART"),
    DIGIT_URK(19, "0x13", "DIGITURK"),
    FREE_VIEW_NZ_SAT(20, "0x14", "FREEVIEWNZ_SAT"),
    FRAN_SAT(21, "0x15", "FRANSAT"),
    CI_OP_1(22, "0x16", "CI_OP_1"),
    CI_OP_2(23, "0x17", "CI_OP_2"),
    NNK(24, "0x18", "NNK"),
    ORF(25, "0x19", "ORF"),
    SKY_LINK(26, "0x1A", "SKYLINK"),
    MEDIA(27, "0x1B", "MEDIA"),
    AIR_EXT_SRC(28, "0x1C", "AIR_EXTSRC"),
    CABLE_EXT_SRC(29, "0x1D", "CABLE_EXTSRC"),
    SATELLITE_EXT_SRC(30, "0x1E", "SATELLITE_EXTSRC"),
    FREE_SAT_EXT_SRC(31, "0x1F", "FREESAT_EXTSRC"),
    CANAL_DIGITAL_SAT_EXT_SRC(32, "0x20", "CANALDIGITALSAT_EXTSRC"),
    TIVU_SAT_EXT_SRC(33, "0x21", "TIVUSAT_EXTSRC"),
    CD_TVV_EXT_SRC(34, "0x22", "CD_TVV_EXTSRC"),
    BS_EXT_SRC(35, "0x23", "BS_EXTSRC"),
    CS_EXT_SRC(36, "0x24", "CS_EXTSRC"),
    ASTRA_HD_PLUS_EXT_SRC(37, "0x25", "ASTRA_HD_PLUS_EXTSRC"),
    TNT_SAT_EXT_SRC(38, "0x26", "TNTSAT_EXTSRC"),
    DIGITAL_PLUS_EXT_SRC(39, "0x27", "DIGITAL_PLUS_EXTSRC"),
    CY_FRA_PLUS_EXT_SRC(40, "0x28", "CYFRA_PLUS_EXTSRC"),
    D_SMART_EXT_SRC(41, "0x29", "DSMART_EXTSRC"),
    DIGIT_URK_EXT_SRC(42, "0x2A", "DIGITURK_EXTSRC"),
    FREE_VIEW_NZ_SAT_EXT_SRC(43, "0x2B", "FREEVIEWNZ_SAT_EXTSRC"),
    FRAN_SAT_EXT_SRC(44, "0x2C", "FRANSAT_EXTSRC"),
    CI_OP_1_EXT_SRC(45, "0x2D", "CI_OP_1_EXTSRC"),
    CI_OP_2_EXT_SRC(46, "0x2E", "CI_OP_2_EXTSRC"),
    NNK_EXT_SRC(47, "0x2F", "NNK_EXTSRC"),
    ORF_EXT_SRC(48, "0x30", "ORF_EXTSRC"),
    SKY_LINK_EXT_SRC(49, "0x31", "SKYLINK_EXTSRC");

    /**
     * Keyed by hexValue and filled in the static block, because an enum constructor may not touch
     * the enum's non-constant static fields. This declaration must stay above that block, since
     * static initializers run in textual order.
     */
    private static final Map<Integer, ChannelType> MAP_BY_HEX_VALUE = new HashMap<Integer, ChannelType>();
    /**
     * Keyed by libName with exact, case-sensitive matching. If a constant with a duplicate libName
     * were added, it would overwrite the earlier entry.
     */
    private static final Map<String, ChannelType> MAP_BY_LIB_VALUE = new HashMap<String, ChannelType>();

    private final int hexValue;
    private final String hexString;
    private final String libName;

    static {
        for (ChannelType channelType : values()) {
            MAP_BY_HEX_VALUE.put(channelType.hexValue, channelType);
            MAP_BY_LIB_VALUE.put(channelType.libName, channelType);
        }
    }

    ChannelType(int hexValue, String hexString, String libName) {
        this.hexValue = hexValue;
        this.hexString = hexString;
        this.libName = libName;
    }

    public int getHexValue() {
        return hexValue;
    }

    public String getLibName() {
        return libName;
    }

    public String getHexString() {return hexString;}

    /**
     * Overloads the built-in valueOf(String). For example, valueOf(4) gives CABLE_DTV, while an
     * unlisted code such as 50 gives null.
     */
    public static ChannelType valueOf(int hexOrdinal) {
        return MAP_BY_HEX_VALUE.get(hexOrdinal);
    }

    /**
     * fromValue("CATV") gives CABLE_ATV, while "catv" or an unknown name gives null.
     */
    public static ChannelType fromValue(String libValue) {
        return MAP_BY_LIB_VALUE.get(libValue);
    }

    /**
     * Shows libName and hexString but not the numeric hexValue.
     */
    @Override
    public String toString() {
        return "ChannelType{" +
                "libName='" + libName + '\'' +
                ", hexString='" + hexString + '\'' +
                '}';
    }
}
