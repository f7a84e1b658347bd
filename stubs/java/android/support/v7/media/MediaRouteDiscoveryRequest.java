// Stand-in for mediarouter-v7's MediaRouteDiscoveryRequest (not served): a selector plus the active-scan flag.
package android.support.v7.media;

public final class MediaRouteDiscoveryRequest {
    final MediaRouteSelector selector;
    final boolean activeScan;

    /**
     * A null selector is kept here, while mediarouter's constructor throws
     * IllegalArgumentException for it.
     */
    public MediaRouteDiscoveryRequest(MediaRouteSelector selector, boolean activeScan) {
        this.selector = selector;
        this.activeScan = activeScan;
    }

    public MediaRouteSelector getSelector() {
        return selector;
    }

    public boolean isActiveScan() {
        return activeScan;
    }
}
