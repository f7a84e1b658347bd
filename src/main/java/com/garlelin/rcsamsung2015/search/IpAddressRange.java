/*
 * Holds the phone's local address, read once at construction, and a prefix length that defaults to
 * 24, plus helpers that turn dotted IPv4 text into a number and back for range arithmetic.
 */
package com.garlelin.rcsamsung2015.search;

import android.content.Context;

import com.samsung.mediashare.util.NetworkUtils;

/**
 * The phone's own address on the local network and its prefix length, with IPv4 conversions.
 */
public class IpAddressRange {

    public String localAddress;
    public int prefixLength = 24;

    public IpAddressRange(Context context) {
        localAddress = NetworkUtils.getLocalInetAddress(context).getHostAddress();
    }

    public static long ipToLong(String ip) {
        long result = 0;
        for (String part : ip.split("\\.")) {
            // Each octet shifts the total left by 8 bits, so parts 10, 0, 0, 5 give 167772165. A
            // long keeps values above 2^31 positive.
            result = (result << 8) | Integer.parseInt(part);
        }
        return result;
    }

    public static String longToIp(long ip) {
        // Reverses ipToLong by masking out each byte, so 167772165 gives back 10.0.0.5.
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }
}
