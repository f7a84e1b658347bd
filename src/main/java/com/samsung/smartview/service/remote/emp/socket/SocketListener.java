/*
 * Callback that receives one socket event together with its event-specific arguments.
 */
package com.samsung.smartview.service.remote.emp.socket;

import com.samsung.smartview.service.socket.message.SocketEvent;

public interface SocketListener {

	public void onEvent(SocketEvent event, Object... args);

}
