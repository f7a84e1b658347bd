/*
 * Holds the live state of one TV session, covering connection, sources, channels and program
 * details, as fields that event handling writes and listeners read. Most fields are volatile, so
 * each single read sees the latest write from another thread. No lock ties related fields
 * together, though, so a reader can see one field updated before another. Pairing and on-screen
 * keyboard state live in the inner PairingState, reached through getStateHolder.
 */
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

public class SessionState {

	/**
	 * One PairingState per session, created with it and never replaced; being an inner class, it
	 * can read this session's activated flag.
	 */
	private final PairingState stateHolder = new PairingState();

	/**
	 * DefaultEventService sets this true on its event thread at CONNECT, and false later through
	 * its handler at DISCONNECT.
	 */
	private volatile boolean connected;

	private volatile String viewUrl;

	private volatile TargetLocation targetLocation;

	private volatile boolean ready;
	private volatile CurrentMode currentMode;
	/** Keeps track of the current TV source. */
	private volatile CompoundSource currentSource = new CompoundSource();
	/** Default TV source. */
	private volatile CompoundSource defaultSource = new CompoundSource();
	/**
	 * Holds whatever list the caller passes, such as the result of ListSorter.buildSourceList;
	 * later changes to that list show here.
	 */
	private volatile List<CompoundSource> sourceList;
	private volatile EnumSet<ChannelType> supportedChannelTypes;
	private volatile MbrDeviceList mbrDeviceList;
	private volatile SourceList tvSourceList;

	private volatile ChannelList currentChListType;

	private volatile ExternalSource currentExternalSource;

	private volatile Channel tvChannel;

	private volatile DTVInformation dtvInformation;

	private volatile BannerInformation bannerInformation;
	private volatile DetailProgramInformation detailProgramInformation;
	private volatile AvailableActions availableActions;

	private volatile ChannelList channelList;

	private volatile Channel tvSource;
	private volatile Channel channelInformation;
	private volatile AntennaState antennaState;

	/**
	 * Not volatile, unlike most neighbours; DefaultEventService writes it for every parsed reply
	 * on its socket event thread.
	 */
	private ResultMessage lastResult;

	private volatile boolean stopped;

	private int retryCount;

	/**
	 * The reference is replaced whole by setRecordChannels, and the copy-on-write list lets
	 * readers iterate while elements change.
	 */
	private volatile CopyOnWriteArrayList<Channel> recordChannels;

	private volatile boolean started;

	private volatile boolean activated;

	/**
	 * Non-static, so each instance belongs to one SessionState; its fields are volatile one by
	 * one, so pin and authenticated can be seen at different update stages.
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

		public boolean isVisible() {
			return visible;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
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

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	public void setAntennaState(final AntennaState antennaState) {
		this.antennaState = antennaState;
	}

	public void setBannerInformation(final BannerInformation bannerInformation) {
		this.bannerInformation = bannerInformation;
	}

	public void setLastResult(final ResultMessage lastResult) {
		this.lastResult = lastResult;
	}

	/**
	 * Always returns the same PairingState, so callers may keep the reference for the whole
	 * session.
	 */
	public PairingState getStateHolder() {
		return stateHolder;
	}

	public void setAvailableActions(final AvailableActions availableActions) {
		this.availableActions = availableActions;
	}

	public Channel getTvSource() {
		return tvSource;
	}

	public void setTvSource(final Channel tvSource) {
		this.tvSource = tvSource;
	}

	public void setChannelList(final ChannelList channelList) {
		this.channelList = channelList;
	}

	public ChannelList getChannelList() {
		return channelList;
	}

	public void setCurrentChListType(final ChannelList currentChListType) {
		this.currentChListType = currentChListType;
	}

	public ChannelList getCurrentChListType() {
		return currentChListType;
	}

	/**
	 * The flag is set even when currentExternalSource is null, and nothing in this class clears it.
	 */
	public void setCurrentExternalSource(final ExternalSource currentExternalSource) {
		this.currentExternalSource = currentExternalSource;
		// setting the current external source also marks the session as started
		this.started = true;
	}

	public void setTvChannel(final Channel tvChannel) {
		this.tvChannel = tvChannel;
	}

	public void setDtvInformation(final DTVInformation dtvInformation) {
		this.dtvInformation = dtvInformation;
	}

	public void setMbrDeviceList(final MbrDeviceList mbrDeviceList) {
		this.mbrDeviceList = mbrDeviceList;
	}

	public MbrDeviceList getMbrDeviceList() {
		return mbrDeviceList;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setRecordChannels(final CopyOnWriteArrayList<Channel> recordChannels) {
		this.recordChannels = recordChannels;
	}

	public void setTvSourceList(final SourceList tvSourceList) {
		this.tvSourceList = tvSourceList;
	}

	public SourceList getTvSourceList() {
		return tvSourceList;
	}

	public void setChannelInformation(final Channel channelInformation) {
		this.channelInformation = channelInformation;
	}

	/**
	 * The EnumSet is stored and returned as the same mutable object, so a caller editing it
	 * changes the session's set.
	 */
	public void setSupportedChannelTypes(final EnumSet<ChannelType> supportedChannelTypes) {
		this.supportedChannelTypes = supportedChannelTypes;
	}

	public EnumSet<ChannelType> getSupportedChannelTypes() {
		return supportedChannelTypes;
	}

	public void setDetailProgramInformation(DetailProgramInformation detailProgramInformation) {
		this.detailProgramInformation = detailProgramInformation;
	}

	public List<CompoundSource> getSourceList() {
		return sourceList;
	}

	public void setSourceList(final List<CompoundSource> sourceList) {
		this.sourceList = sourceList;
	}

	public CompoundSource getCurrentSource() {
		return currentSource;
	}

	public void setCurrentSource(final CompoundSource currentSource) {
		this.currentSource = currentSource;
	}

	public void setDefaultSource(CompoundSource defaultSource) {
		this.defaultSource = defaultSource;
	}

	public void setTargetLocation(final TargetLocation targetLocation) {
		this.targetLocation = targetLocation;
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

	public void setCurrentMode(CurrentMode currentMode) {
		this.currentMode = currentMode;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Starts at 0, only this method changes it, and nothing in this class resets it.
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
