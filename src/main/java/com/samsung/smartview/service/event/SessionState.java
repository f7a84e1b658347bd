package com.samsung.smartview.service.event;

import com.samsung.smartview.service.channel.model.AntennaState;
import com.samsung.smartview.service.channel.model.AvailableActions;
import com.samsung.smartview.service.channel.model.BannerInformation;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelType;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.CurrentMode;
import com.samsung.smartview.service.channel.model.DTVInformation;
import com.samsung.smartview.service.channel.model.DetailProgramInformation;
import com.samsung.smartview.service.channel.model.ExternalSource;
import com.samsung.smartview.service.channel.model.MbrDeviceList;
import com.samsung.smartview.service.channel.model.SourceList;
import com.samsung.smartview.service.emp.tvtarget.TargetLocation;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutable state for one TV connection. It is handed to listeners on the Handler thread while
 * socket and pool threads write it. Most fields are volatile so a write on one thread is seen by
 * readers on another.
 */
public class SessionState {

	/**
	 * Created once and never replaced, so getStateHolder always returns this same instance.
	 */
	private final PairingState stateHolder = new PairingState();

	private volatile boolean connected;

	private volatile String deviceName;

	private volatile TargetLocation sessionInfo;

	private volatile boolean ready;
	private volatile CurrentMode connectionType;
	/** Keeps track of the current TV source. */
	private volatile CompoundSource currentSource = new CompoundSource();
	/** Default TV source. */
	private volatile CompoundSource defaultSource = new CompoundSource();
	private volatile List<CompoundSource> sourceList;
	private volatile EnumSet<ChannelType> supportedFeatures;
	private volatile MbrDeviceList locationInfo;
	private volatile SourceList antennaInfo;

	private volatile ChannelList mediaInfo;

	private volatile ExternalSource streamInfo;

	private volatile Channel tvChannel;

	private volatile DTVInformation serviceStatus;

	private volatile BannerInformation channelInfo;
	private volatile DetailProgramInformation powerState;
	private volatile AvailableActions sourceInfo;

	private volatile ChannelList inputState;

	private volatile Channel tvSource;
	private volatile Channel tunerInfo;
	private volatile AntennaState deviceInfo;

	private ResultMessage connection;

	private volatile boolean stopped;

	private int retryCount;

	private volatile CopyOnWriteArrayList<Channel> listeners;

	private volatile boolean started;

	private volatile boolean activated;

	/**
	 * Pairing flags and PIN for this session. Each field is volatile and set on its own, so no two
	 * of them change together atomically.
	 */
	public class PairingState {

		private volatile boolean pairing;
		private volatile boolean authenticated;
		private volatile String pin;
		/** The TV keyboard: shown, its text, and whether that text came Base64 encoded. */
		private volatile boolean visible;
		private volatile String text;
		private volatile boolean base64Encoded;

		public void setPin(String pin) {
			this.pin = pin;
		}

		public String getPin() {
			return pin;
		}

		public void setPairing(boolean pairing) {
			this.pairing = pairing;
		}

		public boolean isAuthenticated() {
			return authenticated;
		}

		public void setAuthenticated(boolean authenticated) {
			this.authenticated = authenticated;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isReady() {
			return visible;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getSearchText() {
			return text;
		}

		public void setBase64Encoded(boolean base64Encoded) {
			this.base64Encoded = base64Encoded;
		}

		/** Whether the session passed the TV's AKE (SessionState.setActivated). */
		public boolean isActive() {
			return activated;
		}

	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceInfo(final AntennaState deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setChannelInfo(final BannerInformation channelInfo) {
		this.channelInfo = channelInfo;
	}

	public void setConnection(final ResultMessage connection) {
		this.connection = connection;
	}

	public PairingState getStateHolder() {
		return stateHolder;
	}

	public void setSourceInfo(final AvailableActions sourceInfo) {
		this.sourceInfo = sourceInfo;
	}

	public Channel getTvSource() {
		return tvSource;
	}

	public void setTvSource(final Channel tvSource) {
		this.tvSource = tvSource;
	}

	public void setInputState(final ChannelList inputState) {
		this.inputState = inputState;
	}

	public ChannelList getChannelList() {
		return inputState;
	}

	public void setMediaInfo(final ChannelList mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public ChannelList getMediaInfo() {
		return mediaInfo;
	}

	/**
	 * The flag is set even when streamInfo is null, and nothing in this class clears it.
	 */
	public void setStreamInfo(final ExternalSource streamInfo) {
		this.streamInfo = streamInfo;
		// setting the stream info also marks the session as started
		this.started = true;
	}

	public void setTvChannel(final Channel tvChannel) {
		this.tvChannel = tvChannel;
	}

	public void setServiceStatus(final DTVInformation serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public void setLocationInfo(final MbrDeviceList locationInfo) {
		this.locationInfo = locationInfo;
	}

	public MbrDeviceList getLocationInfo() {
		return locationInfo;
	}

	/**
	 * Stored as given, not copied; a CopyOnWriteArrayList can be iterated while other threads
	 * change it.
	 */
	public void setListeners(final CopyOnWriteArrayList<Channel> listeners) {
		this.listeners = listeners;
	}

	public void setAntennaInfo(final SourceList antennaInfo) {
		this.antennaInfo = antennaInfo;
	}

	public SourceList getAntennaInfo() {
		return antennaInfo;
	}

	public void setTunerInfo(final Channel tunerInfo) {
		this.tunerInfo = tunerInfo;
	}

	public void setSupportedFeatures(final EnumSet<ChannelType> supportedFeatures) {
		this.supportedFeatures = supportedFeatures;
	}

	/**
	 * Returns the stored EnumSet itself, so a caller that changes it changes the session's set.
	 */
	public EnumSet<ChannelType> getSupportedFeatures() {
		return supportedFeatures;
	}

	public void setPowerState(DetailProgramInformation powerState) {
		this.powerState = powerState;
	}

	/**
	 * Null until setSourceList is called.
	 */
	public List<CompoundSource> getSourceList() {
		return sourceList;
	}

	public void setSourceList(final List<CompoundSource> sourceList) {
		this.sourceList = sourceList;
	}

	/**
	 * Starts as a blank CompoundSource rather than null, and stays non-null unless null is set.
	 */
	public CompoundSource getCurrentSource() {
		return currentSource;
	}

	public void setCurrentSource(final CompoundSource currentSource) {
		this.currentSource = currentSource;
	}

	public void setDefaultSource(CompoundSource defaultSource) {
		this.defaultSource = defaultSource;
	}

	public void setApiSession(final TargetLocation sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setConnectionType(CurrentMode connectionType) {
		this.connectionType = connectionType;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Starts at zero and only ever grows by one.
	 */
	public void incrementRetryCount() {
		retryCount += 1;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isStopped() {
		return stopped;
	}

}
