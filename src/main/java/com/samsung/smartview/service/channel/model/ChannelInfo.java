/*
 * Names the bits of a channel's 16-bit flag word, one constant per bit from 0x8000 down to 0x0001.
 * parseCompositeValue splits a flag word into the constants whose bits are set, and fromValue maps
 * a single bit back to its constant.
 */
package com.samsung.smartview.service.channel.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum ChannelInfo {
    ADDED(0x8000),
    TV(0x4000),
    RADIO(0x2000),
    DATA(0x1000),
    SCRAMBLED(0x0800),
    SEARCHED(0x0400),
    FAVORITE(0x0200),
    MY_CHANNEL_1(0x0100),
    MY_CHANNEL_2(0x0080),
    MY_CHANNEL_3(0x0040),
    MY_CHANNEL_4(0x0020),
    LOCKED(0x0010),
    ANALOG(0x0008),
    MODIFIED_CHANNEL_NAME(0x0004),
    HIDDEN(0x0002),
    MY_CHANNEL_5(0x0001);

    private static final Map<Integer, ChannelInfo> CHANNEL_MAP_BY_VALUE = new HashMap<Integer, ChannelInfo>();

    static {
        for (ChannelInfo channelInfo : ChannelInfo.values()) {
            CHANNEL_MAP_BY_VALUE.put(channelInfo.getHexValue(), channelInfo);
        }
    }

    private final int value;

    ChannelInfo(int value) {
        this.value = value;
    }

    public int getHexValue() {
        return value;
    }

    /**
     * Takes exactly one bit; a combined value such as 0x4800 returns null.
     */
    public static ChannelInfo fromValue(int channelInfo) {
        return CHANNEL_MAP_BY_VALUE.get(channelInfo);
    }

    /**
     * Example: 0x4800 sets bits 0x4000 and 0x0800, giving {TV, SCRAMBLED}; 0 gives an empty set,
     * and bits above 0x8000 are ignored.
     */
    public static EnumSet<ChannelInfo> parseCompositeValue(int channelInformation) {
        EnumSet<ChannelInfo> channelInfos = EnumSet.noneOf(ChannelInfo.class);
        Set<Integer> keys = CHANNEL_MAP_BY_VALUE.keySet();

        for (Integer val : keys) {
            if ((val & channelInformation) != 0) {
                channelInfos.add(CHANNEL_MAP_BY_VALUE.get(val));
            }
        }

        return channelInfos;
    }

    @Override
    public String toString() {
        return "ChannelInfo{" + value + "}";
    }

}
