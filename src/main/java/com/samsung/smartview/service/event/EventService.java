package com.samsung.smartview.service.event;

public interface EventService {

	void addListener(ServiceEventListener listener);

	/**
	 * May return before sending; DefaultEventService queues the message until the socket connects.
	 */
	void send(ServiceMessage message);

	/**
	 * Detaches specified listener from all events.
	 * 
	 * @param listener
	 *            a ServiceEventListener to detach
	 */
	void removeListener(ServiceEventListener listener);

	SessionState getSession();

}
