/*
 * Numbers the kinds of channel list with fixed hex codes, each also kept in written form such as
 * "0x21"; valueOf(int) looks a type up by its code.
 */
package com.samsung.smartview.service.channel.model;

import java.util.HashMap;
import java.util.Map;

public enum ChannelListType {
    ALL(0x1, "0x1"),
    ADDED(0x2, "0x2"),
    TV(0x3, "0x3"),
    RADIO(0x4, "0x4"),
    DATA_OTHER(0x5, "0x5"),
    ANALOG(0x6, "0x6"),
    FREE(0x7, "0x7"),
    SCRAMBLED(0x8, "0x8"),
    SEARCHED(0x9, "0x9"),
    /**
     * The codes jump from 0x9 to 0x10, so FAVORITE is 16, not 10, and no constant uses the codes
     * 10 through 15.
     */
    FAVORITE(0x10, "0x10"),
    MY_CHANNEL_1(0x11, "0x11"),
    MY_CHANNEL_2(0x12, "0x12"),
    MY_CHANNEL_3(0x13, "0x13"),
    MY_CHANNEL_4(0x14, "0x14"),
    MY_CHANNEL_5(0x15, "0x15"),
    SATELLITE(0x21, "0x21"),
    SATELLITE_ASTRA_HD_PLUS(0x22, "0x22");

    private static final Map<Integer, ChannelListType> MAP_BY_VALUE = new HashMap<Integer, ChannelListType>();

    static {
        for (ChannelListType channelListType : ChannelListType.values()) {
            MAP_BY_VALUE.put(channelListType.getHexValue(), channelListType);
        }
    }

    private final int hexValue;
    private final String hexString;

    ChannelListType(int hexValue, String hexString) {
        this.hexValue = hexValue;
        this.hexString = hexString;
    }

    public int getHexValue() {
        return hexValue;
    }

    public String getHexString() {
        return hexString;
    }

    /**
     * Overloads the built-in valueOf(String); valueOf(0x21) gives SATELLITE, and an unused code
     * such as 10 gives null.
     */
    public static ChannelListType valueOf(int value) {
        return MAP_BY_VALUE.get(value);
    }

    @Override
    public String toString() {
        return "ChannelListType{" + hexValue + "}";
    }
}
