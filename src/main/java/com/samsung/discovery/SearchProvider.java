/*
 * Base for one way of searching: each provider keeps its own de-duplicated list of found services
 * and forwards new and lost ones to the manager's combined listener, while subclasses implement
 * start and stop and set active.
 */
package com.samsung.discovery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SearchProvider {
    private static final String TAG = new Object() {}.getClass().getEnclosingClass().getName();
    private DiscoveryManager.CombinedListener listener;
    private List<ServiceInfo> services = new CopyOnWriteArrayList<ServiceInfo>();
    protected List<String> serviceTypes = new CopyOnWriteArrayList<String>();
    boolean active = false;

    protected SearchProvider() {
    }

    SearchProvider(DiscoveryManager.CombinedListener listener) {
        this.listener = listener;
    }

    protected void addService(ServiceInfo service) {
        if (service == null) {
            return;
        }

        boolean added = false;

        synchronized(services) {
            if (!services.contains(service)) {
                services.add(service);
                added = true;
            }
        }

        // Only a newly added service is reported, so repeated announcements of one id reach the
        // listener once.
        if (added && listener != null) {
            listener.onFound(service);
        }
    }

    void removeService(ServiceInfo service) {
        if (service == null) {
            return;
        }

        synchronized(services) {
            services.remove(service);
        }
    }

    /**
     * Unlike removeService, which the manager calls to keep lists in step after a loss, this also
     * tells the listener, which then removes the service from every provider.
     */
    void dropService(ServiceInfo service) {
        if (service != null) {
            removeService(service);

            if (listener != null) {
                listener.onLost(service);
            }
        }
    }

    protected synchronized void clearServices() {
        services.clear();
    }

    protected ServiceInfo findService(String serviceId) {
        for (ServiceInfo service : services) {
            if (service.getId().equals(serviceId)) {
                return service;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class name alone, so two providers of the same kind match each other in
        // list lookups such as the removes in DiscoveryManager.
        return this.getClass().getName().equals(obj.getClass().getName());
    }

    boolean isActive() {
        return active;
    }

    public abstract void start();

    public abstract boolean stop();
}
