/*
 * Names the events posted to ServiceEventListener callbacks, and each constant can carry an
 * ErrorCode.
 */
package com.samsung.smartview.service.event;

public enum ServiceEvent {

	ENFORCE_AKE_FAILED,
	BANNER_INFORMATION_UPDATED,
	CLONE_VIEW,
	SECOND_TV_VIEW,
	EXT_SOURCE_VIEW,
	VIEW_STOPPED,
	TV_CHANNEL_UPDATED,
	TV_SOURCE_UPDATED,
	SOURCE_LIST_UPDATED,
	CHANNEL_LIST_UPDATED,
	RECORDING_CHANNEL_UPDATED,
	ANTENNA_MODE_UPDATED,
	DISCONNECT_SOURCE,
	TV_POWER_OFF,
	DISCONNECT,

	SHOW_KEYBOARD,
	SYNC_KEYBOARD,
	HIDE_KEYBOARD,
	TV_LOCATION_UPDATED,
	STOP_RECORDING,
	SET_TV_SOURCE_SUCCESS,

	SET_TV_SOURCE_FAILED,
	SET_TV_CHANNEL_SUCCESS,
	SET_TV_CHANNEL_FAILED_RECORDING,
	SET_TV_CHANNEL_FAILED,
	/**
	 * The no-event result: DefaultEventService starts its routing from it and posts nothing while
	 * the result is still EMPTY.
	 */
	EMPTY;

	/** Error detail that can be attached to an event. */
	public static class ErrorCode {

		public static final ErrorCode STARTED = new ErrorCode("ERROR_STARTED", 0);
		public static final ErrorCode USE_AD_OFF = new ErrorCode("ERROR_USE_AD_OFF", 1);
		public static final ErrorCode FORCED = new ErrorCode("ERROR_FORCED", 2);
		public static final ErrorCode RECORDING = new ErrorCode("ERROR_RECORDING", 3);
		public static final ErrorCode EMPTY_CH_LIST = new ErrorCode("ERROR_EMPTY_CH_LIST", 4);
		public static final ErrorCode THREE_D = new ErrorCode("ERROR_3D", 5);
		public static final ErrorCode OTHER_MODE = new ErrorCode("ERROR_OTHER_MODE", 6);
		public static final ErrorCode SOURCE_CONFLICT = new ErrorCode("ERROR_SOURCE_CONFLICT", 7);
		public static final ErrorCode NOT_CONNECTED = new ErrorCode("ERROR_NOT_CONNECTED", 8);
		public static final ErrorCode INVALID_DEVICE = new ErrorCode("ERROR_INVALID_DEVICE", 9);
		public static final ErrorCode FAILED = new ErrorCode("ERROR_FAILED", 10);

		private static final ErrorCode[] ALL_ERRORS = { STARTED, USE_AD_OFF, FORCED, RECORDING, EMPTY_CH_LIST, THREE_D,
				OTHER_MODE, SOURCE_CONFLICT, NOT_CONNECTED, INVALID_DEVICE, FAILED };

		private ErrorCode(String name, int ordinal) {
		}

	}

	/**
	 * Enum constants are single shared instances, so an error set on one constant is seen by every
	 * holder of that constant until it is set again.
	 */
	private ErrorCode error;

	public String getQualifiedName() {
		// No constant has its own body, so getClass() is the enum class itself, giving for example
		// com.samsung.smartview.service.event.ServiceEvent.DISCONNECT.
		return getClass().getName() + "." + name();
	}

	public void setError(ErrorCode error) {
		this.error = error;
	}

}
