/*
 * search builds the M-SEARCH text for the given search target, opens a UDP socket and starts a
 * thread. The thread sends the request once and then reports every reply through the callback. The
 * returned Cancellable owns the socket: cancelling it closes the socket, which unblocks the
 * waiting receive and ends the thread without a callback.
 */
package com.garlelin.ssdp;

import android.util.Log;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.SimpleCancellable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Sends an SSDP M-SEARCH and hands each answer to the callback until the search is cancelled.
 * The multicast group is 239.255.255.250:1900; the system property "ssdp.address" (host:port)
 * points the search elsewhere, e.g. at 127.0.0.1 for the test receivers.
 */
public class SsdpSearch {
    static final String DEFAULT_ADDRESS = "239.255.255.250:1900";

    public static Cancellable search(final String st, final FutureCallback<SsdpResponse> callback) {
        String address = System.getProperty("ssdp.address", DEFAULT_ADDRESS);
        int colon = address.lastIndexOf(':');
        final InetSocketAddress group = new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        final String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + address + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: " + st + "\r\n\r\n";

        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        }
        catch (Exception e) {
            callback.onCompleted(e, null);
            // A socket that cannot be opened is reported to the callback at once, and an already
            // completed Cancellable is returned.
            return SimpleCancellable.COMPLETED;
        }

        final SimpleCancellable search = new SimpleCancellable() {
            @Override
            protected void cancelCleanup() {
                socket.close();
            }
        };

        new Thread("SsdpSearch") {
            @Override
            public void run() {
                try {
                    byte[] out = request.getBytes("US-ASCII");
                    socket.send(new DatagramPacket(out, out.length, group));
                    // One buffer serves every packet, and each reply is copied into a String
                    // before the next receive overwrites it. Replies longer than 8192 bytes are
                    // cut short.
                    byte[] buffer = new byte[8192];
                    // The loop ends only through an exception, normally the one that the closed
                    // socket throws.
                    while (!search.isCancelled()) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        // Each reply is reported on this worker thread with a null error, so the
                        // same callback may run many times.
                        callback.onCompleted(null, new SsdpResponse(new String(packet.getData(), 0, packet.getLength(), "US-ASCII")));
                    }
                }
                catch (Exception e) {
                    // closing the socket on cancel ends the receive loop
                    if (!search.isCancelled()) {
                        Log.i("SsdpSearch", "search failed: " + e);
                        callback.onCompleted(e, null);
                    }
                }
            }
        }.start();
        return search;
    }
}
