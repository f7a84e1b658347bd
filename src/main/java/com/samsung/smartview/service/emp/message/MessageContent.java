/*
 * Stores request content text in a Bundle under a fixed key and reads it back as a String.
 */
package com.samsung.smartview.service.emp.message;

import android.os.Bundle;

/**
 * Stores request content in message params
 */
public class MessageContent {

    public static void putContent(String content, Bundle params) {
        params.putSerializable("emp.request.content", content);
    }

    public static String getContent(Bundle params) {
        return params.getString("emp.request.content");
    }
}
