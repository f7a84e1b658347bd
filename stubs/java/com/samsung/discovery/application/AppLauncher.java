/*
 * Stand-in for the TV maker's client SDK (not served by any registry): a TV app at its URL on the
 * TV (http://<tv>:8080/ws/app/<name>), whose state is read with GET and which POST launches.
 */
package com.samsung.discovery.application;

import com.samsung.mediashare.util.JsonUtils;
import com.samsung.mediashare.util.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppLauncher {
    public enum AppStatus { STOPPED, RUNNING }

    private final String url;

    public AppLauncher(String url) {
        this.url = url;
    }

    public void getStatus(final AppResultListener<AppStatus> listener) {
        ThreadUtils.runAsync(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != 200) {
                        listener.onError(new AppError(connection.getResponseCode(), connection.getResponseMessage()));
                        return;
                    }
                    String body = read(connection.getInputStream());
                    listener.onResult(body.contains("<state>running</state>") ? AppStatus.RUNNING : AppStatus.STOPPED);
                } catch (IOException e) {
                    listener.onError(new AppError(-1, e.toString()));
                }
            }
        });
    }

    /** "_headers" holds request headers as a JSON object; the other parameters go as the JSON body. */
    public void launch(final Map<String, String> params, final AppResultListener<Boolean> listener) {
        ThreadUtils.runAsync(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    Map<String, Object> body = new HashMap<String, Object>(params);
                    Object headers = body.remove("_headers");
                    for (Map.Entry<String, Object> header : JsonUtils.parseMap((String) headers).entrySet()) {
                        connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                    connection.getOutputStream().write(JsonUtils.toJson(body).getBytes("UTF-8"));
                    int code = connection.getResponseCode();
                    if (code == 200 || code == 201 || code == 404) {
                        listener.onResult(code != 404);
                    } else {
                        listener.onError(new AppError(code, connection.getResponseMessage()));
                    }
                } catch (IOException e) {
                    listener.onError(new AppError(-1, e.toString()));
                }
            }
        });
    }

    static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
