/*
 * Finds services by sending a small JSON discover message over UDP and listening for JSON
 * announcements on the same socket. start opens the socket, holds a Wi-Fi multicast lock, starts a
 * receiver thread and schedules the sender; stop shuts these down and waits up to a second for the
 * receiver to exit. Each announcement carries a service id and a time to live: an unknown id is
 * resolved with a GET request through ServiceInfo.resolveService, and expiryTimes records when
 * each id must be heard from again. Found and lost services are reported through the
 * SearchProvider base class to the manager's callbacks.
 */
package com.samsung.discovery;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.samsung.mediashare.util.JsonUtils;
import com.samsung.mediashare.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DiscoveryProvider extends SearchProvider {

    // Only used to derive the log tag from its enclosing class.
    static final class LogTagHolder {}
    private static final String TAG = new LogTagHolder().getClass().getEnclosingClass().getName();

    // The address that discover messages go to: the multicast group, or a plain address (such as
    // 127.0.0.1 for a TV on this machine) set by the system property "discovery.address".
    private static final String GROUP = System.getProperty("discovery.address", "224.0.0.7");
    private static final int PORT = 8001;

    private static final String TYPE_DISCOVER = "discover";
    private static final String TYPE_UP = "up";
    private static final String TYPE_DOWN = "down";
    private static final String TYPE_ALIVE = "alive";

    private static final Map<String, Object> discoverMap = new HashMap<String, Object>();
    static {
        discoverMap.put("type", "discover");
    }
    /**
     * Built once for the class: the JSON form of a map whose only entry is type set to discover.
     */
    private static final String discoveryMessage = JsonUtils.toJson(discoverMap);

    /**
     * Static but reassigned by prepareAddresses the first time each instance starts.
     */
    private static InetAddress groupAddress;
    private DatagramPacket sendPacket = null;

    private final Context context;
    private boolean running = false;
    private MulticastSocket socket;
    private Thread receiverThread;

    /**
     * Maps a service id to the wall-clock millisecond after which it counts as gone; an id is
     * entered before its resolve finishes, which keeps a repeat announcement from starting a
     * second resolve.
     */
    private final Map<String, Long> expiryTimes = new ConcurrentHashMap<String, Long>();
    private ScheduledExecutorService scheduler;
    private final Runnable receiveTask = new ReceiveTask();
    private WifiManager.MulticastLock multicastLock;

    private DiscoveryProvider(Context context, DiscoveryManager.CombinedListener listener) {
        super(listener);
        this.context = context;
    }

    private void prepareAddresses() throws IOException {
        groupAddress = InetAddress.getByName(GROUP);
        // Built once and reused for every send by SearchSender.
        sendPacket = new DatagramPacket(
                discoveryMessage.getBytes(), discoveryMessage.length(),
                new InetSocketAddress(GROUP, PORT));
    }

    @Override
    public void start() {
        // Restarting stops the current socket, scheduler and receiver first so only one of each
        // exists.
        if (this.active) {
            stop();
        }

        // Each search starts with no found services and no expiry entries.
        clearServices();
        expiryTimes.clear();

        try {
            if (sendPacket == null) {
                prepareAddresses();
            }

            acquireMulticastLock();

            // A plain address answers the sender, so the socket takes any free port and joins no group.
            boolean multicast = groupAddress.isMulticastAddress();
            socket = multicast ? new MulticastSocket(PORT) : new MulticastSocket();
            // The 500 ms timeout lets the receiver loop wake up to check running and expire stale
            // services even when no packets arrive.
            socket.setSoTimeout(500);
            if (multicast) {
                socket.joinGroup(groupAddress);
            }
            // running must be true before the receiver thread starts, or its loop would exit at
            // once.
            running = true;

            receiverThread = new Thread(receiveTask);
            receiverThread.start();

            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Sends go out at 100, 1100 and 2100 ms; the run at 3100 ms shuts the scheduler down.
            scheduler.scheduleAtFixedRate(new SearchSender(), 100, 1000, TimeUnit.MILLISECONDS);

            // Reached only if every step above succeeded; an IOException leaves active false, so
            // the cleanup below closes the socket and releases the lock.
            active = true;
        }
        catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (!active) {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            releaseMulticastLock();
        }
    }

    @Override
    public boolean stop() {
        // Returning false when not active tells DiscoveryManager not to count this as a stop.
        if (active) {
            active = false;
            releaseMulticastLock();

            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }

            // Clearing running ends the receiver loop within about one receive timeout; the
            // receiver thread closes the socket itself on exit.
            running = false;

            try {
                socket.leaveGroup(groupAddress);
            }
            catch (IOException e) {}

            if (receiverThread != null) {
                try {
                    // Waits at most one second, twice the 500 ms receive timeout, so the loop
                    // normally sees running cleared first.
                    receiverThread.join(1000);
                }
                catch (InterruptedException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }

                receiverThread = null;
            }

            return true;
        }
        else {
            return false;
        }
    }

    static SearchProvider create(Context context, DiscoveryManager.CombinedListener listener) {
        return new DiscoveryProvider(context, listener);
    }

    // Sends the discover message three times, then shuts the scheduler down.
    class SearchSender implements Runnable {
        private int sentCount = 0;

        public void run() {
            try {
                if (sentCount++ < 3) {
                    socket.send(sendPacket);
                }
                else {
                    scheduler.shutdown();
                }
            }
            catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    class ReceiveTask implements Runnable {
        /**
         * Keeps the id and time to live from the announcement that triggered the resolve, so a
         * successful resolve restarts the expiry from the moment it completes.
         */
        class ResolveCallback implements ServiceCallback<ServiceInfo> {
            final String serviceId;
            final long ttl;

            ResolveCallback(String serviceId, long ttl) {
                this.serviceId = serviceId;
                this.ttl = ttl;
            }

            @Override
            public void onSuccess(ServiceInfo service) {
                refreshExpiry(serviceId, ttl);
                addService(service);
            }

            @Override
            public void onError(ServiceError e) {
                // Dropping the id lets the next announcement for it try to resolve again.
                expiryTimes.remove(serviceId);
            }
        }

        @SuppressWarnings("unchecked")
        public void run() {
            try {
                // Datagrams longer than 1024 bytes are truncated to fit the buffer.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                while (running) {
                    try {
                        // Checked before every receive, so with the 500 ms timeout stale services
                        // are dropped roughly half a second after expiring even when the network
                        // is quiet.
                        expireStale();

                        socket.receive(packet);

                        if (packet.getLength() <= 0) {
                            continue;
                        }

                        String json = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        Map<String, Object> map = JsonUtils.parseMap(json);

                        if (map == null || map.isEmpty()) {
                            continue;
                        }

                        String type = (String) map.get("type");

                        // Discover messages, which may include this provider's own sends arriving
                        // back from the group, carry no service and are skipped.
                        if (TYPE_DISCOVER.equals(type)) {
                            continue;
                        }

                        String serviceId = (String) map.get("sid");

                        if (serviceId == null) {
                            continue;
                        }

                        final ServiceInfo cachedService = findService(serviceId);
                        final boolean notUpOrAlive = !TYPE_ALIVE.equals(type) && !TYPE_UP.equals(type);

                        // Any type other than alive or up matters only for a service already
                        // found; a down for an unknown id, for example, is skipped.
                        if (notUpOrAlive && cachedService == null) {
                            continue;
                        }
                        else if (TYPE_DOWN.equals(type)) {
                            // A down for a known service removes its expiry and reports it lost at
                            // once.
                            expiryTimes.remove(serviceId);
                            dropService(cachedService);
                            continue;
                        }

                        // Only alive and up messages get this far.
                        final long ttl = (Long) map.get("ttl");

                        // Resolves only ids neither found nor already pending; the expiry entry
                        // written first marks the resolve as pending, and if data, v2 or uri is
                        // missing no resolve starts but the entry stays until it runs out.
                        if (cachedService == null && !expiryTimes.containsKey(serviceId)) {
                            refreshExpiry(serviceId, ttl);

                            Map<String, Object> data = (Map<String, Object>) map.get("data");
                            if (data != null) {
                                Map<String, Object> v2 = (Map<String, Object>) data.get("v2");
                                if (v2 != null) {
                                    String uri = (String) v2.get("uri");
                                    if (uri != null) {
                                        ServiceInfo.resolveService(Uri.parse(uri), 2000, new ResolveCallback(serviceId, ttl));
                                    }
                                }
                            }
                        }

                        // Every up or alive message pushes the expiry forward: with ttl 5000
                        // received at time t, the service stays until t+5000 unless another
                        // message arrives.
                        refreshExpiry(serviceId, ttl);
                    }
                    catch (SocketTimeoutException e) {}
                    catch (SocketException e) {}
                    catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
            catch(Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            catch (Throwable e) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }

            // The receiver thread closes the socket once its loop ends, which is why stop does not
            // close it.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }

        // Drops every service whose time to live has run out.
        private void expireStale() {
            long now = new Date().getTime();

            Iterator<String> ids = expiryTimes.keySet().iterator();
            while (ids.hasNext()) {
                String id = ids.next();
                Long expiry = expiryTimes.get(id);

                // Expired ids are removed whether or not a service was resolved for them; only
                // resolved ones are reported lost.
                if (expiry < now) {
                    ServiceInfo service = findService(id);
                    // Removing through the iterator is supported by a ConcurrentHashMap key set
                    // and does not disturb the walk.
                    ids.remove();

                    if (service != null) {
                        dropService(service);
                    }
                }
            }
        }

        private void refreshExpiry(String serviceId, long ttl) {
            expiryTimes.put(serviceId, new Date().getTime() + ttl);
        }
    }

    private void acquireMulticastLock() {
        // Reuses the lock from an earlier start and takes it again only when it is no longer held.
        if (multicastLock == null) {
            multicastLock = NetworkUtils.acquireMulticastLock(context, TAG);
        }
        else if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
    }

    private void releaseMulticastLock() {
        NetworkUtils.releaseMulticastLock(multicastLock);
    }
}
