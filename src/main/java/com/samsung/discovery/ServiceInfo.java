/*
 * Describes one discovered service, identified by its id, with its name, type, version, a feature
 * map and the uri used to reach it. Instances come either from JmDNS service properties
 * (fromJmdns) or from the JSON map returned by resolveService, which requests the given uri with a
 * timeout and converts the answer before handing it to the callback; fetchDevice requests the
 * service's own uri to obtain DeviceInfo. Equality and hash codes use only the id, which lets the
 * manager and providers de-duplicate a service announced more than once or by more than one
 * provider.
 */
package com.samsung.discovery;

import android.content.Context;
import android.net.Uri;

import com.samsung.mediashare.util.ApiRequest;
import com.samsung.mediashare.util.JsonUtils;

import java.util.Map;

public class ServiceInfo
{
    private static final String TAG = new Object() {}.getClass().getEnclosingClass().getName();

    private static boolean debugEnabled = false;
    private final String serviceId;
    private final String name;
    private final String type;
    private final String version;
    private final Map<String, Object> supportedFeatures;
    private final Uri uri;

    public static DiscoveryManager getManager(Context context) {
        return DiscoveryManager.getInstance(context);
    }

    public static void resolveService(Uri uri, int timeout, ServiceCallback<ServiceInfo> callback) {
        // The mapper converts the response map with fromMap, and CallbackFactory wraps it around
        // the caller's callback.
        ApiRequest.request(uri, "GET", timeout, CallbackFactory.createCallback(new ApiRequest.ResultMapper() {
            @SuppressWarnings("unchecked")
            @Override
            public Object map(Map map) {
                return toServiceInfo((Map<String, Object>) map);
            }

            public ServiceInfo toServiceInfo(Map<String, Object> map) {
                return ServiceInfo.fromMap(map);
            }
        }, callback));
    }

    public void fetchDevice(ServiceCallback<DeviceInfo> callback) {
        ApiRequest.request(getUri(), "GET", CallbackFactory.createCallback(new ApiRequest.ResultMapper() {
            @SuppressWarnings("unchecked")
            @Override
            public Object map(Map map) {
                return toDeviceInfo((Map<String, Object>) map);
            }

            public DeviceInfo toDeviceInfo(Map<String, Object> map) {
                // Device details sit under the response's device key; a response without it passes
                // a null map to DeviceInfo.fromMap.
                return DeviceInfo.fromMap((Map<String, Object>) map.get("device"));
            }
        }, callback));
    }

    static ServiceInfo fromJmdns(javax.jmdns.ServiceInfo jmdnsInfo) {
        if (jmdnsInfo == null) {
            throw new NullPointerException();
        }

        // The short property keys id, ve, fn and md fill id, version, name and type, se gives the
        // uri, and isSupport holds JSON that is parsed into the feature map.
        String id = jmdnsInfo.getPropertyString("id");
        String version = jmdnsInfo.getPropertyString("ve");
        String name = jmdnsInfo.getPropertyString("fn");
        String type = jmdnsInfo.getPropertyString("md");        
        Map<String, Object> isSupport = JsonUtils.parseMap(jmdnsInfo.getPropertyString("isSupport"));
        Uri uri = Uri.parse(jmdnsInfo.getPropertyString("se"));        

        return new ServiceInfo(id, version, name, type, isSupport, uri);
    }

    private static ServiceInfo fromMap(Map<String, Object> map) {
        if (map == null) {
            throw new NullPointerException();
        }

        String id = (String) map.get("id");
        String version = (String) map.get("version");
        String name = (String) map.get("name");
        String type = (String) map.get("type");
        
        // isSupport arrives as a JSON string inside the JSON map, so it is parsed a second time.
        Map<String, Object> isSupport = JsonUtils.parseMap((String)map.get("isSupport"));
        Uri uri = Uri.parse((String) map.get("uri"));        

        return new ServiceInfo(id, version, name, type, isSupport, uri);
    }

    public String getId() {
        return this.serviceId;
    }

    public String getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public Map<String, Object> getFeatures() {
        return this.supportedFeatures;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String toString() {
        return (new StringBuilder())
                .append("Service(id=").append(getId()).append(", version=").append(getVersion())
                .append(", name=").append(getName()).append(", type=").append(getType())
                .append(", isSupport=").append(getFeatures()).append(", uri=").append(getUri())
                .append(")").toString();
    }

    /**
     * Parameter order differs from the field order: version comes before name.
     */
    private ServiceInfo(String id, String version, String name, String type, Map<String, Object> isSupport, Uri uri) {
        this.serviceId = id;
        this.version = version;
        this.name = name;
        this.type = type;                
        this.supportedFeatures = isSupport;
        this.uri = uri;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ServiceInfo)) {
            return false;
        }

        ServiceInfo other = (ServiceInfo) o;
        // canEqual lets a subclass refuse equality with a plain ServiceInfo, which keeps equals
        // symmetric.
        if (!other.canEqual(this)) {
            return false;
        }

        String this$id = getId();

        String other$id = other.getId();
        // Two services with the same id are equal even if name, uri or features differ; two null
        // ids also count as equal.
        if (this$id == null ? other$id == null : this$id.equals(other$id)) {
            return true;
        }
        return false;
    }

    protected boolean canEqual(Object o) {
        return o instanceof ServiceInfo;
    }

    public int hashCode() {
        // Only the id is hashed, consistent with equals; a null id hashes to 59 (1 * 59 + 0).
        int PRIME = 59;
        int result = 1;

        String $id = getId();
        result = result * PRIME + ($id == null ? 0 : $id.hashCode());

        return result;
    }
}
