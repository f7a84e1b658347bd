/*
 * Contract for an event-based socket connection: callers register listeners for sets of events,
 * open the connection, send named events with arguments, and finally close it.
 */
package com.samsung.smartview.service.socket.client;

import com.samsung.smartview.service.remote.emp.socket.SocketListener;
import com.samsung.smartview.service.socket.message.SocketEvent;

import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;

public interface SocketClient {

	public URL getUrl();

	public String getRemoteAddress();

	public String getLocalAddress();

	public void send(SocketEvent event, Object... args);

	public void addListener(EnumSet<SocketEvent> event, SocketListener listener);

	public void removeListener(SocketListener listener);

	public void open() throws IOException;

	public void close() throws IOException;
}
