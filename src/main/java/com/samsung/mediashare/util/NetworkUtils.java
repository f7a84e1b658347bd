/*
 * Reads the Wi-Fi IPv4 address as a dotted string or an InetAddress, and acquires or releases a
 * Wi-Fi multicast lock that the caller holds between the two calls.
 */
package com.samsung.mediashare.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class NetworkUtils {

    private static final String enclosingClassName =
            new Object() {
            }.getClass().getEnclosingClass().getName();

    
	public static InetAddress getLocalInetAddress(Context context) {		
	    InetAddress localInetAddress = null;
		try {
			// An unresolvable string leaves the result null after the stack trace is printed.
			localInetAddress = InetAddress.getByName(getIpAddressString(context));
		}
		catch (UnknownHostException exception) {exception.printStackTrace();}
		return localInetAddress;	
	}

	public static String getIpAddressString(Context context) {                	    
	    WifiManager wifiManager = (WifiManager)  context.getSystemService(Context.WIFI_SERVICE);

	    String ipAddress = null;
	    int ip = wifiManager.getConnectionInfo().getIpAddress();
	    if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) { //host Endian is little-endian
	        ip = Integer.reverseBytes(ip); //address in network byte order is big-endian
	    }
	    byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

	    try {
	        ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
	    }
	    catch (UnknownHostException exception) {exception.printStackTrace();}
	    return ipAddress;
	}

	
    public static MulticastLock acquireMulticastLock (Context context, String lockTag) {
        MulticastLock multicastLock;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        multicastLock = wifi.createMulticastLock(lockTag);        
        // Reference counting pairs each acquire with one release.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        return multicastLock;
    }
    
    public static void releaseMulticastLock (MulticastLock multicastLock) {
        // The isHeld check makes a null or already released lock a no-op rather than an exception.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }		
	
}
