/*
 * Method written into a JsonRequest's "method" field through toString.
 */
package com.samsung.smartview.service.socket.message.request;

public enum RequestMethod {

	POST, GET
}
