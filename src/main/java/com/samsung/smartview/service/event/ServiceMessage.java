/*
 * An outgoing request: the operation to run plus a Bundle of parameters that callers fill through
 * getExtras before handing it to send.
 */
package com.samsung.smartview.service.event;

import android.os.Bundle;

import com.samsung.smartview.service.emp.message.OperationType;

public class ServiceMessage {

	protected final OperationType request;

	protected final Bundle extras;

	public ServiceMessage(OperationType operation) {
		this.request = operation;
		extras = new Bundle();
	}

	public OperationType getRequest() {
		return request;
	}

	public Bundle getExtras() {
		return extras;
	}

	@Override
	public String toString() {
		return request.getName();
	}

}
