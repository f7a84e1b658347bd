package com.samsung.smartview.service.header;

import org.apache.http.message.BasicHeader;

/**
 * Json Content-Type http header.<br/>
 * Allows client to inform the others that the content contains JSon.
 */
public class JsonContentTypeHeader extends BasicHeader {

    public JsonContentTypeHeader(String name, String value) {
        super(name, value);
    }

    /**
     * Defaults to the standard Content-Type header name with the application/json media type.
     */
    public JsonContentTypeHeader() {
        this("Content-Type", "application/json");
    }
}
