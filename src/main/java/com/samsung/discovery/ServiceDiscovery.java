/*
 * Searches the local network over multicast DNS for one service type and passes found and lost
 * services to the SearchProvider base class. start() clears the known services and acquires a
 * Wi-Fi multicast lock, then creates a JmDNS instance on the local address and attaches a
 * ServiceListener. stop() removes the listener, closes JmDNS and releases the lock. The inherited
 * active flag and the jmdns field are shared between start/stop and the listener callbacks, which
 * resolve added services on a background thread.
 */
package com.samsung.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.samsung.mediashare.util.NetworkUtils;
import com.samsung.mediashare.util.ThreadUtils;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;

public class ServiceDiscovery extends SearchProvider {
  private Context context = null;

  /**
   * The anonymous Object is created inside this class, so getEnclosingClass() returns
   * ServiceDiscovery and TAG holds its fully qualified name, used as the multicast lock tag.
   */
  private static final String TAG = new Object() {}.getClass().getEnclosingClass().getName();

  private JmDNS jmdns;

  private WifiManager.MulticastLock multicastLock;

  private ServiceListener serviceListener = null;

  /**
   * Private, so instances come only from create(), which hands callers a SearchProvider.
   */
  private ServiceDiscovery(final Context context,
      final DiscoveryManager.CombinedListener listeners) {
    super(listeners);
    serviceListener = createListener();
    this.context = context;
  }

  private ServiceListener createListener() {
    return new ServiceListener();
  }

  /**
   * Restarting while active first stops, so the old JmDNS instance and lock are released before
   * new ones are set up.
   */
  public void start() {
    if (active) {
      stop();
    }
    clearServices();
    // Registration is attempted only once the lock is acquired; active stays false when either
    // step fails, and the lock is released.
    active = acquireLock() && registerService();
    if (!active) {
      releaseLock();
    }
  }

  /**
   * Returns true only when an active search was torn down; a second call finds active false and
   * does nothing.
   */
  public boolean stop() {
    boolean result = false;
    if (active) {
      active = false;
      unregisterService();
      releaseLock();
      result = true;
    }
    return result;
  }

  static SearchProvider create(Context context,
      DiscoveryManager.CombinedListener listeners) {
    return new ServiceDiscovery(context, listeners);
  }

  private boolean registerService() {
    // Clears any earlier instance first, so at most one JmDNS instance and listener registration
    // exist at a time.
    unregisterService();
    boolean result = false;
    try {
      InetAddress localAddress =
          NetworkUtils.getLocalInetAddress(context);
      // An IOException from the address lookup or from creation makes this return false, and
      // start() then releases the lock.
      jmdns = JmDNS.create(localAddress);
      javax.jmdns.ServiceInfo
          .create("_remote._tcp.local", "HELLO",
              7676, "my service");
      // The listener receives events only for this type, and unregisterService removes it using
      // the same string.
      jmdns.addServiceListener("_samsungmsf._tcp.local.", serviceListener);
      result = true;
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return result;
  }

  private boolean unregisterService() {
    boolean result = false;
    if (jmdns != null) {
      jmdns.removeServiceListener("_samsungmsf._tcp.local.", serviceListener);
      try {
        jmdns.close();
        result = true;
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      // Nulled even when close() fails, so the next registration always creates a fresh instance.
      jmdns = null;
    }
    return result;
  }

  // Up to three lookups before giving up
  static ServiceInfo resolveService(JmDNS jmdns, String type, String name) {
    // Each lookup can block for up to 5000 ms, so a service that never resolves costs about 15
    // seconds before null is returned; this is why serviceAdded calls it through runAsync.
    for (int i = 2; i >= 0; i--) {
      javax.jmdns.ServiceInfo jmdnsInfo = jmdns.getServiceInfo(type, name, false, 5000);
      if (jmdnsInfo != null) {
        return ServiceInfo.fromJmdns(jmdnsInfo);
      }
    }
    return null;
  }

  /**
   * The lock is created on the first call, and later calls re-acquire that same lock only when it
   * is not held, so a restart reuses it instead of creating another.
   */
  private boolean acquireLock() {
    boolean result = false;
    try {
      if (multicastLock == null) {
        multicastLock = NetworkUtils.acquireMulticastLock(context, TAG);
      } else if (!multicastLock.isHeld()) {
        multicastLock.acquire();
      }
      result = true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  private boolean releaseLock() {
    boolean result = false;
    try {
      NetworkUtils.releaseMulticastLock(multicastLock);
      result = true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }


  protected class ServiceListener implements javax.jmdns.ServiceListener {

    @Override public void serviceAdded(final ServiceEvent event) {
      if (active) {
        // Captures the current instance so the background resolution uses the JmDNS that reported
        // the event, even if stop() later sets the field to null.
        final JmDNS dns = jmdns;
        ThreadUtils.runAsync(new Runnable() {
          @Override public void run() {
            ServiceInfo info = resolveService(dns, event.getType(), event.getName());
            // info is null when all three lookups time out.
            addService(info);
          }
        });
      }
    }

    @Override public void serviceRemoved(ServiceEvent event) {
      // Unlike serviceAdded, this is not gated on active and runs directly on the JmDNS callback
      // thread.
      ServiceInfo info = findService(event.getName());
      dropService(info);
    }

    @Override public void serviceResolved(ServiceEvent serviceEvent) {
      System.out.println("Service resolved: " + serviceEvent.getInfo());
    }
  }
}
