/*
 * Stand-in for the TV maker's client SDK (not served by any registry): a TV as the project's own
 * discovery code describes it (ServiceInfo and its DeviceInfo). search() sends the discover
 * message that DiscoveryProvider sends, to the same address and port, and resolves each answer
 * with ServiceInfo; apps are reached at http://<tv>:8080/ws/app/<name>, service channels at
 * ws://<tv>:<channelPort of its description>/api/v2/channels/<name>.
 */
package com.samsung.discovery.device;

import android.net.Uri;

import com.samsung.discovery.DeviceInfo;
import com.samsung.discovery.ServiceCallback;
import com.samsung.discovery.ServiceError;
import com.samsung.discovery.ServiceInfo;
import com.samsung.discovery.application.AppError;
import com.samsung.discovery.application.AppLauncher;
import com.samsung.discovery.application.AppResultListener;
import com.samsung.discovery.player.MediaPlayer;
import com.samsung.mediashare.util.JsonUtils;
import com.samsung.mediashare.util.ThreadUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Device {
    private static final int SEARCH_MS = 2000;

    private final ServiceInfo service;
    private final DeviceInfo info;

    public Device(ServiceInfo service, DeviceInfo info) {
        this.service = service;
        this.info = info;
    }

    public String getId() {
        return info.getId();
    }

    public String getUuid() {
        return service.getId();
    }

    public String getName() {
        return info.getName();
    }

    public String getModel() {
        return info.getModel();
    }

    public URI getIconUri() {
        Object icon = info.getAttribute("icon");
        return icon == null ? null : URI.create((String) icon);
    }

    /** A field of the TV's description, by its key. */
    public Object getAttribute(String key) {
        return info.getAttribute(key);
    }

    public String getIpAddress() {
        return service.getUri().getHost();
    }

    @Override
    public String toString() {
        return "Device(" + getId() + ", " + getName() + ", " + getIpAddress() + ")";
    }

    public static void search(ResultListener<List<Device>> listener) {
        searchFor(null, listener);
    }

    /** Every TV that answers within SEARCH_MS, or only those whose service type is platform. */
    public static void searchFor(final String platform, final ResultListener<List<Device>> listener) {
        ThreadUtils.runAsync(new Runnable() {
            public void run() {
                Set<String> uris = new LinkedHashSet<String>();
                try {
                    DatagramSocket socket = new DatagramSocket();
                    byte[] discover = "{\"type\":\"discover\"}".getBytes("UTF-8");
                    socket.send(new DatagramPacket(discover, discover.length,
                            InetAddress.getByName(System.getProperty("discovery.address", "224.0.0.7")), 8001));
                    socket.setSoTimeout(250);
                    byte[] buffer = new byte[1024];
                    long end = System.currentTimeMillis() + SEARCH_MS;
                    while (System.currentTimeMillis() < end) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        Object data = JsonUtils.parseMap(new String(packet.getData(), 0, packet.getLength(), "UTF-8")).get("data");
                        Object v2 = data instanceof Map ? ((Map<?, ?>) data).get("v2") : null;
                        if (v2 instanceof Map && ((Map<?, ?>) v2).get("uri") != null) {
                            uris.add((String) ((Map<?, ?>) v2).get("uri"));
                        }
                    }
                    socket.close();
                } catch (Exception e) {
                    listener.onError(new DeviceError(-1, e.toString()));
                    return;
                }
                resolve(new ArrayList<String>(uris), platform, new ArrayList<Device>(), listener);
            }
        });
    }

    /** Resolves the uris one after another, then hands the devices found on. */
    private static void resolve(final List<String> uris, final String platform, final List<Device> found,
            final ResultListener<List<Device>> listener) {
        if (uris.isEmpty()) {
            listener.onResult(found);
            return;
        }
        final Runnable next = new Runnable() {
            public void run() {
                resolve(uris.subList(1, uris.size()), platform, found, listener);
            }
        };
        ServiceInfo.resolveService(Uri.parse(uris.get(0)), SEARCH_MS, new ServiceCallback<ServiceInfo>() {
            public void onSuccess(final ServiceInfo service) {
                if (platform != null && !platform.equals(service.getType())) {
                    next.run();
                    return;
                }
                create(service, new ResultListener<Device>() {
                    public void onResult(Device device) {
                        found.add(device);
                        next.run();
                    }

                    public void onError(DeviceError error) {
                        next.run();
                    }
                });
            }

            public void onError(ServiceError error) {
                next.run();
            }
        });
    }

    /** The device of a service, from the description that the service serves. */
    public static void create(final ServiceInfo service, final ResultListener<Device> listener) {
        service.fetchDevice(new ServiceCallback<DeviceInfo>() {
            public void onSuccess(DeviceInfo info) {
                listener.onResult(new Device(service, info));
            }

            public void onError(ServiceError error) {
                listener.onError(new DeviceError(error.getCode(), error.getMessage()));
            }
        });
    }

    public void getApplication(String name, final ResultListener<AppLauncher> listener) {
        final AppLauncher launcher = new AppLauncher("http://" + getIpAddress() + ":8080/ws/app/" + name);
        launcher.getStatus(new AppResultListener<AppLauncher.AppStatus>() {
            public void onResult(AppLauncher.AppStatus status) {
                listener.onResult(launcher);
            }

            public void onError(AppError error) {
                listener.onError(new DeviceError(error.getCode(), error.getMessage()));
            }
        });
    }

    public void connectToService(String channel, Map<String, String> attributes, ResultListener<MediaPlayer> listener) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(attribute.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(attribute.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        MediaPlayer.connect(URI.create("ws://" + getIpAddress() + ":" + getAttribute("channelPort")
                + "/api/v2/channels/" + channel + query), listener);
    }
}
