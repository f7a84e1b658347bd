/*
 * Coordinates a set of search providers that look for network services: it starts and stops them
 * on background threads, merges what they find into one de-duplicated list and passes found, lost,
 * finished and stopped events to listeners on the main thread. Providers report back through the
 * shared callbacks object, whose starting and stopping counters are reset to the provider count on
 * every start and counted down as each provider returns from start or stops. When no providers
 * were added, two default ones are created on the first start. The single instance is obtained
 * through getInstance, which ServiceInfo.getManager calls.
 */
package com.samsung.discovery;

import android.content.Context;
import android.util.Log;

import com.samsung.mediashare.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    private static final String TAG = new Object() {}.getClass().getEnclosingClass().getName();
    private static DiscoveryManager instance;

    public interface BaseListener {}

    public interface ServiceFoundListener extends BaseListener {
        public void onFound(ServiceInfo service);
    }

    public interface ServiceLostListener extends BaseListener {
        public void onLost(ServiceInfo service);
    }

    public interface FinishListener extends BaseListener {
        public void onFinished();
    }

    public interface StopListener extends BaseListener {
        public void onStopped();
    }

    /**
     * Joins all four event types so one object can be handed to each provider as its only
     * listener.
     */
    public interface CombinedListener
            extends BaseListener, ServiceFoundListener, ServiceLostListener, FinishListener, StopListener {}

    /**
     * Every provider that a search runs; filled with the defaults when empty at start, and emptied
     * by clearProviders only while none is active.
     */
    private final List<SearchProvider> providers = new ArrayList<SearchProvider>();
    private final List<SearchProvider> activeProviders = new ArrayList<SearchProvider>();

    private final Context context;
    private SearchProvider currentProvider = null;

    private boolean started = false;
    private boolean paused = false;
    private BaseListener listener;

    private ServiceFoundListener foundListener;
    private ServiceLostListener lostListener;
    private FinishListener finishListener;
    private StopListener stopListener;

    /**
     * Both are set to the provider count in startProviders; startingCount reaches zero once every
     * provider has returned from start, stoppingCount once every provider has stopped.
     */
    private int startingCount;
    private int stoppingCount;

    /**
     * Shared by all providers; onFinished and onStopped are synchronized so provider threads
     * decrement the counters one at a time.
     */
    private final CombinedListener callbacks = new CombinedListener() {
        @Override
        public synchronized void onFinished() {
            // Only the decrement that reaches zero posts, so with two providers the finish
            // listener fires once, after the second start returns.
            if (--startingCount == 0 && finishListener != null) {
                ThreadUtils.postToMainThread(new Runnable() {
                    public void run() {
                        finishListener.onFinished();
                    }
                });
            }
        }

        @Override
        public synchronized void onStopped() {
            // With <= 0, a stop reported after the count has already run out still runs the
            // cleanup and notification.
            if (--stoppingCount <= 0) {
                // A clearProviders call that was deferred because providers were still active is
                // retried here once all have stopped; otherwise only providers that are no longer
                // active are pruned.
                if (pendingRestart) {
                    clearProviders();
                }
                else {
                    pruneInactive();
                }

                if (stopListener != null) {
                    ThreadUtils.postToMainThread(new Runnable() {
                        public void run() {
                            stopListener.onStopped();
                        }
                    });
                }
            }
        }

        @Override
        public void onFound(final ServiceInfo service) {
            // Several providers can report the same service; only the first report passes, judged
            // by ServiceInfo.equals, which compares ids.
            if (addServiceIfNew(service) && foundListener != null) {
                ThreadUtils.postToMainThread(new Runnable() {
                    public void run() {
                        foundListener.onFound(service);
                    }
                });
            }
        }

        @Override
        public void onLost(final ServiceInfo service) {
            // dropService notifies the lost listener and also removes the service from every
            // provider's own list.
            dropService(service);
        }
    };

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    /**
     * Created on first use; the context from the first call is kept and contexts passed later are
     * ignored.
     */
    static DiscoveryManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context);
        }

        return instance;
    }

    private boolean pendingRestart = false;
    private List<ServiceInfo> services = new CopyOnWriteArrayList<ServiceInfo>();

    public boolean isAnyActive() {
        for (SearchProvider provider : providers) {
            if (provider.isActive()) {
                return true;
            }
        }

        return false;
    }

    public boolean startSearch() {
        // Returns false and does nothing while any provider is still active, so a search cannot be
        // started twice over.
        if (isAnyActive()) {
            return false;
        }

        startProviders();
        return true;
    }

    /**
     * Returns true at once; the stops run on background threads and completion is signalled
     * through onStopped.
     */
    public boolean stopSearch() {
        stopProviders();
        return true;
    }

    private synchronized void pruneInactive() {
        if (activeProviders.isEmpty()) {
            return;
        }

        // Walks a copy so the removals below do not change the list being iterated.
        final List<SearchProvider> list = new ArrayList<SearchProvider>(activeProviders);
        for (SearchProvider provider : list) {
            if (!provider.isActive() && providers.remove(provider)) {
                activeProviders.remove(provider);
            }
        }
    }

    public synchronized void clearProviders() {
        pendingRestart = false;

        // If nothing is running the list is emptied now; otherwise pendingRestart makes the last
        // onStopped call this method again.
        if (!isAnyActive()) {
            providers.clear();
        }
        else {
            pendingRestart = true;
        }
    }

    private void startProviders() {
        if (providers.isEmpty()) {
            Log.w(TAG, "No search providers specified. Adding default providers...");
            // Both defaults get the shared callbacks object as their listener.
            providers.add(ServiceDiscovery.create(context, callbacks));
            providers.add(DiscoveryProvider.create(context, callbacks));
        }

        // Emptying the merged list makes services from an earlier search count as new and be
        // reported again.
        services.clear();
        // Both counters must be set before any provider thread runs, because each thread
        // decrements them.
        startingCount = stoppingCount = providers.size();

        for (final SearchProvider provider : providers) {
            ThreadUtils.runAsync(new Runnable() {
                public void run() {
                    provider.start();
                    // A provider counts as finished once start returns, whether or not it
                    // succeeded; one left inactive by a failed start is also counted as stopped at
                    // once, so stoppingCount can still reach zero.
                    callbacks.onFinished();
                    if (!provider.isActive()) {
                        callbacks.onStopped();
                    }
                }
            });
        }
    }

    private void stopProviders() {
        for (final SearchProvider provider : providers) {
            ThreadUtils.runAsync(new Runnable() {
                public void run() {
                    // Only a stop that returned true is counted, so a provider that was already
                    // inactive does not decrement stoppingCount twice.
                    if (provider.stop()) {
                        callbacks.onStopped();
                    }
                }
            });
        }
    }

    private boolean addServiceIfNew(ServiceInfo service) {
        if (service == null) {
            return false;
        }

        boolean added = false;

        // contains and add are separate calls, so the lock keeps two providers reporting the same
        // service at once from both adding it.
        synchronized (services) {
            if (!services.contains(service)) {
                services.add(service);
                added = true;
            }
        }

        return added;
    }

    private boolean removeServiceIfPresent(ServiceInfo service) {
        if (service == null) {
            return false;
        }

        synchronized (services) {
            return services.remove(service);
        }
    }

    private void notifyLost(final ServiceInfo service) {
        // Notifies only when the service was actually present, so a second lost report for the
        // same service stays silent.
        if (removeServiceIfPresent(service) && lostListener != null) {
            ThreadUtils.postToMainThread(new Runnable() {
                public void run() {
                    lostListener.onLost(service);
                }
            });
        }
    }

    private void dropService(ServiceInfo service) {
        notifyLost(service);

        for (SearchProvider provider : providers) {
            provider.removeService(service);
        }
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public void setStopListener(StopListener listener) {
        this.stopListener = listener;
    }

    public void setFoundListener(ServiceFoundListener listener) {
        this.foundListener = listener;
    }

    public void setLostListener(ServiceLostListener listener) {
        this.lostListener = listener;
    }

    public void setListener(BaseListener listener) {
        this.listener = listener;
    }

}
