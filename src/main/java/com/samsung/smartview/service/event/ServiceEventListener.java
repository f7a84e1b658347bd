/*
 * Receives each posted ServiceEvent together with the shared SessionState.
 */
package com.samsung.smartview.service.event;

public interface ServiceEventListener {

	void onServiceEvent(ServiceEvent event, SessionState state);

}
