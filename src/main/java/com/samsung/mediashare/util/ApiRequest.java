/*
 * Thin wrappers that build an AsyncHttpRequest for a URI and method and run it on the shared
 * default AsyncHttpClient; the response body reaches the StringCallback as a string.
 */
package com.samsung.mediashare.util;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;

import java.util.Map;

/**
 * Sends one HTTP request and hands the body as a string to the callback.
 */
public class ApiRequest
{
    public interface ResultMapper<T>
    {
        T map(Map map);
    }

    public static void request(Uri uri, String method, int timeoutMs, AsyncHttpClient.StringCallback callback)
    {
        AsyncHttpRequest request = new AsyncHttpRequest(uri, method);
        // Only this overload sets a timeout; the other one keeps the request's default.
        request.setTimeout(timeoutMs);
        AsyncHttpClient.getDefaultInstance().executeString(request, callback);
    }

    public static void request(Uri uri, String method, AsyncHttpClient.StringCallback callback)
    {
        AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpRequest(uri, method), callback);
    }
}
