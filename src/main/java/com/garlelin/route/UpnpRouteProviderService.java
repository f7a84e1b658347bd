/*
 * Discovers UPnP and DIAL devices on the local network over SSDP and offers them as Android media
 * routes. An active discovery request for remote playback or AllCast starts an SSDP search. Each
 * response whose ST header matches a known device type triggers a fetch of the XML description at
 * its LOCATION, and an accepted description is stored as a DiscoveredDevice keyed by route id.
 * After each addition the provider rebuilds the whole route descriptor and posts it to its
 * handler, and a selected route gets its RouteController from the device's type. The service and
 * provider share discoveryTask, whose null value also stops publishing.
 */
package com.garlelin.route;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteDiscoveryRequest;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProvider.RouteController;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouteProviderService;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.garlelin.ssdp.SsdpResponse;
import com.garlelin.ssdp.SsdpSearch;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class UpnpRouteProviderService extends MediaRouteProviderService {

    /**
     * Built in onCreate and attached to every published route, so it must exist before any
     * descriptor is built.
     */
    IntentFilter controlFilter;

    /**
     * Handle of the running SSDP search; null means no search is active, which publishDescriptor
     * also checks.
     */
    Cancellable discoveryTask;

    /**
     * Compiled once in the static block below and reused for every device description.
     */
    static XPathExpression friendlyNameExpr;
    static XPathExpression manufacturerExpr;
    static XPathExpression udnExpr;

    static XPath xpath = XPathFactory.newInstance().newXPath();

    static {
        try {
            friendlyNameExpr = xpath.compile("/root/device/friendlyName");
            manufacturerExpr = xpath.compile("/root/device/manufacturer");
            udnExpr = xpath.compile("/root/device/UDN");
        }
        catch (Exception e) {
            // A compile failure is rethrown unchecked, so the class fails to load rather than
            // running with null expressions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the string value of the expression evaluated against the node, or null when
     * evaluation throws.
     */
    private static String evaluateXPath(Node node, XPathExpression expression) {
        try {
            return expression.evaluate(node);
        }
        catch (XPathExpressionException e) {
            return null;
        }
    }

    /**
     * Describes one supported service type: how a description is accepted, how the route is named,
     * which extras it carries and which controller serves it.
     */
    private static abstract class DeviceType {
        public DeviceType(String typeId, int descriptionRes) {
            this.typeId = typeId;
            this.descriptionRes = descriptionRes;
            // The extras field is initialized before this body runs, and the subclass's
            // getUpnpType returns a constant, so calling it here works even though the subclass
            // constructor has not finished.
            extras.putString("upnpType", getUpnpType());
        }

        /**
         * May return null, for example when the device URL cannot be resolved.
         */
        protected abstract RouteController createController(Context context, UpnpRouteProvider.DiscoveredDevice device);

        public abstract String getUpnpType();

        public String getTypeId() {
            return typeId;
        }

        /**
         * Default accepts every description; subclasses narrow or veto this.
         */
        public boolean matchesDevice(Context context, Document document) {
            return true;
        }

        public String resolveUrl(String baseUrl, String relativeUrl) {
            try {
                URL base = new URL(baseUrl);
                return new URL(base, relativeUrl).toString();
            }
            catch (MalformedURLException e) {
            }
            return null;
        }


        /**
         * Uses the description's friendlyName, falling back to the route id only when XPath
         * evaluation fails.
         */
        public String getRouteName(UpnpRouteProvider.DiscoveredDevice device) {
            String routeName = evaluateXPath(device.document, friendlyNameExpr);
            return routeName != null ? routeName : device.routeId;
        }

        Bundle extras = new Bundle();
        String typeId;
        int descriptionRes;
    }


    /**
     * Roku routes carry a no_seek extra so clients know seeking is not offered.
     */
    static class RokuType extends DeviceType {
        RokuType(String typeId, int descriptionRes) {
            super(typeId, descriptionRes);
            extras.putBoolean("no_seek", true);
        }

        /**
         * SSDP responses are matched against this value, while the route id is still built from
         * the typeId field passed to the constructor.
         */
        @Override
        public String getTypeId() {
            return "roku:ecp";
        }

        @Override
        protected RouteController createController(Context context, UpnpRouteProvider.DiscoveredDevice device) {
            String location = resolveUrl(device.location, "/");
            if (location == null)
                return null;
            // the controller appends paths that start with "/"
            return new RokuRouteController(context, location.substring(0, location.length() - 1));
        }

        @Override
        public String getUpnpType() {
            return "roku";
        }
    }

    static class FireTvType extends DeviceType {
        FireTvType(String typeId, int descriptionRes) {
            super(typeId, descriptionRes);
        }

        @Override
        public boolean matchesDevice(Context context, Document device) {
            // Accepts the device only when its manufacturer text contains "Amazon", since the DIAL
            // service type alone does not identify a Fire TV.
            String manufacturer = evaluateXPath(device, manufacturerExpr);
            return manufacturer.contains("Amazon");
        }

        @Override
        public String getUpnpType() {
            return "firetv";
        }

        @Override
        protected RouteController createController(Context context, UpnpRouteProvider.DiscoveredDevice device) {
            String location = resolveUrl(device.location, "/");
            if (location == null)
                return null;
            return new AllCastRouteProvider(context, location);
        }
    }

    static class DlnaType extends DeviceType {
        DlnaType(String typeId, int descriptionRes) {
            super(typeId, descriptionRes);
        }

        @Override
        protected RouteController createController(Context context, UpnpRouteProvider.DiscoveredDevice device) {
            // Gets the full description document as well as its URL, unlike the Roku and Fire TV
            // controllers, which get only a resolved base URL.
            return new UpnpMediaRenderer(context, device.document, device.location);
        }

        @Override
        public String getUpnpType() {
            return "dlna";
        }
    }

    static class ContentDirectoryType extends DeviceType {
        ContentDirectoryType(String typeId, int descriptionRes) {
            super(typeId, descriptionRes);
        }

        @Override
        protected RouteController createController(Context context, UpnpRouteProvider.DiscoveredDevice device) {
            return null;
        }

        // Only records that a content directory was seen; never offered as a route.
        @Override
        public boolean matchesDevice(Context context, Document document) {
            // Records in the "dlna" preferences that a content directory was seen; returning false
            // keeps it out of the route list, so the null controller is never requested for it.
            SharedPreferences preferences = context.getSharedPreferences("dlna", Context.MODE_PRIVATE);
            preferences.edit()
                    .putBoolean("hasHadContentDirectory", true)
                    .commit();
            return false;
        }

        @Override
        public String getUpnpType() {
            return "contentdirectory";
        }
    }

    /**
     * Searched in order for the first type whose id equals a response's ST header.
     */
    static private DeviceType[] deviceTypes;

    static {
        try {
            deviceTypes = new DeviceType[] {
                    new ContentDirectoryType("urn:schemas-upnp-org:service:ContentDirectory:1", R.string.dlna_renderer),
                    new DlnaType("urn:schemas-upnp-org:service:AVTransport:1", R.string.dlna_renderer),
                    new RokuType("urn:roku-com:service:ecp:1", R.string.roku),
                    new FireTvType("urn:dial-multiscreen-org:service:dial:1", R.string.amazon_fire_tv)
            };
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Routes accept both standard remote playback and the AllCast category, the same two
        // categories that discovery requests are checked against.
        controlFilter = new IntentFilter();
        controlFilter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        controlFilter.addCategory("com.koushikdutta.cast.category.REMOTE_ALLCAST");
    }

    /**
     * Cancels the search and clears the handle so later descriptor publishing stops.
     */
    private void stopDiscovery() {
        if (discoveryTask != null) {
            discoveryTask.cancel();
            discoveryTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDiscovery();
        Log.i("UPNPSearch", "Destroying...");
    }

    @Override
    public MediaRouteProvider onCreateMediaRouteProvider() {
        return new UpnpRouteProvider();
    }

    /**
     * Inner class so it can reach the service's context, discoveryTask and controlFilter.
     */
    class UpnpRouteProvider extends MediaRouteProvider {
        class DiscoveredDevice {
            String routeId;
            String location;
            Document document;
            DeviceType deviceType;
        }

        /**
         * Keyed by route id; a device found again under the same id replaces its earlier entry.
         */
        Hashtable<String, DiscoveredDevice> devices = new Hashtable<String, DiscoveredDevice>();

        UpnpRouteProvider() {
            super(UpnpRouteProviderService.this);
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            DiscoveredDevice device = devices.get(routeId);
            if (device == null)
                return super.onCreateRouteController(routeId);
            // The device's type decides the controller, which may be null.
            return device.deviceType.createController(UpnpRouteProviderService.this, device);
        }

        /**
         * Carries a prepared builder so setDescriptor runs later on the provider's handler thread.
         */
        class DescriptorPublisher implements Runnable {
            final MediaRouteProviderDescriptor.Builder builder;

            DescriptorPublisher(MediaRouteProviderDescriptor.Builder builder) {
                this.builder = builder;
            }

            @Override
            public void run() {
                setDescriptor(builder.build());
            }
        }

        /**
         * Synchronized because SSDP and fetch callbacks may call it concurrently; the descriptor
         * always lists every stored device, not just the newest.
         */
        synchronized void publishDescriptor() {
            // Results that arrive after discovery was stopped are stored but not published.
            if (discoveryTask == null)
                return;
            MediaRouteProviderDescriptor.Builder descriptorBuilder = new MediaRouteProviderDescriptor.Builder();
            for (DiscoveredDevice device : devices.values()) {
                MediaRouteDescriptor routeDescriptor = new MediaRouteDescriptor.Builder(device.routeId, device.deviceType.getRouteName(device))
                        .addControlFilter(controlFilter)
                        .setPlaybackStream(AudioManager.STREAM_MUSIC)
                        .setDescription(getString(device.deviceType.descriptionRes))
                        .setEnabled(true)
                        .setExtras(device.deviceType.extras)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                        .setVolumeMax(100)
                        .setVolume(100)
                        .build();

                descriptorBuilder.addRoute(routeDescriptor);
            }
            // Publishing goes through the handler instead of calling setDescriptor directly from
            // the callback thread.
            getHandler().post(new DescriptorPublisher(descriptorBuilder));
        }

        @Override
        public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
            super.onDiscoveryRequestChanged(request);
            // Any earlier search is cancelled first, so each new request replaces it rather than
            // running alongside it.
            stopDiscovery();

            // Passive or absent requests start nothing, leaving discoveryTask null.
            if (request == null || !request.isActiveScan()) {
                return;
            }

            if (!request.getSelector().hasControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                    && !request.getSelector().hasControlCategory("com.koushikdutta.cast.category.REMOTE_ALLCAST")) {
                Log.i("UPNPSearch", "Not scanning for non remote playback");
                return;
            }

            Log.i("UPNPSearch", "Scanning...");
            // "ssdp:all" asks every device to answer, and the ST header in each reply selects the
            // device type.
            discoveryTask = SsdpSearch.search("ssdp:all", new SsdpResponseListener());
        }

        class SsdpResponseListener implements FutureCallback<SsdpResponse> {
            @Override
            public void onCompleted(Exception ex, SsdpResponse response) {
                // Failed responses and responses missing ST or LOCATION are ignored.
                if (ex != null)
                    return;

                String st = response.getHeaders().get("ST");
                String location = response.getHeaders().get("LOCATION");
                if (TextUtils.isEmpty(st) || TextUtils.isEmpty(location))
                    return;
                // Fetch the device description for the first known service type
                for (DeviceType type : deviceTypes) {
                    if (st.equals(type.getTypeId())) {
                        Ion.with(UpnpRouteProviderService.this)
                                .load(location)
                                .asDocument()
                                .setCallback(new DescriptionFetchCallback(type, location));
                        return;
                    }
                }
            }

            /**
             * Turns a fetched description into a stored device and republishes the route list.
             */
            class DescriptionFetchCallback implements FutureCallback<Document> {
                final DeviceType type;
                final String location;

                DescriptionFetchCallback(DeviceType type, String location) {
                    this.type = type;
                    this.location = location;
                }

                @Override
                public void onCompleted(Exception e, Document document) {
                    // A failed fetch or a description rejected by the type leaves the device map
                    // unchanged.
                    if (e != null)
                        return;
                    if (!type.matchesDevice(UpnpRouteProviderService.this, document))
                        return;
                    String udn = evaluateXPath(document, udnExpr);
                    // For example "urn:schemas-upnp-org:service:AVTransport:1@uuid:abc", so one
                    // device answering for two service types yields two distinct routes.
                    String routeId = type.typeId + "@" + udn;

                    DiscoveredDevice device = new DiscoveredDevice();
                    device.document = document;
                    device.routeId = routeId;
                    device.deviceType = type;
                    device.location = location;

                    devices.put(routeId, device);

                    // Publishes after every addition, so routes appear one by one as descriptions
                    // arrive.
                    publishDescriptor();
                }
            }
        }
    }
}
