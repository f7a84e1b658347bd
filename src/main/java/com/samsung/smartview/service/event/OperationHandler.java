/*
 * Turns replies to commands sent to a TV, and events the TV pushes, into ServiceEvent values for
 * the app, and keeps a shared SessionState up to date along the way. Replies enter through
 * handleSecondTvOperation, handleTvOperation, handleNNaviOperation and
 * handleRemoteControlOperation, and pushed events enter through handleSecondTvEvent and
 * handleRemoteControlEvent. Many handlers queue follow-up requests on the EventService, and each
 * of those commands has its own case in the reply dispatch, so replies form chains. For example,
 * an antenna-mode reply leads to channel types, then the current list type, then the channel list.
 * Later handlers read what earlier replies stored in SessionState, such as supported channel
 * types, the source and device lists and the view URL, so the order of requests matters.
 */
package com.samsung.smartview.service.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.smartview.service.command.json.PluginApi;
import com.samsung.smartview.service.command.remote.RemoteControlPlugin;
import com.samsung.smartview.service.command.remote.RemoteEvent;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.EventMessage;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.command.ResultCode;
import com.samsung.smartview.service.channel.model.AntennaState;
import com.samsung.smartview.service.channel.model.BannerInformation;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelInfo;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelListType;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.CurrentMode;
import com.samsung.smartview.service.channel.model.ExtSourceViewInfo;
import com.samsung.smartview.service.channel.model.ExternalSource;
import com.samsung.smartview.service.channel.model.ForcedFlag;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceList;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.emp.tvtarget.Command;
import com.samsung.smartview.service.emp.tvtarget.TargetLocation;
import com.samsung.smartview.service.emp.message.Result;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.emp.operation.PluginOperation;
import com.samsung.smartview.service.socket.client.SocketClient;
import com.samsung.smartview.service.socket.message.NameValue;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles operation results and events from the TV and turns them into
 * {@link ServiceEvent}s.
 */
public class OperationHandler {

    /**
     * Passed as the source-class argument of every logger.entering call, so entry traces name this
     * class.
     */
    private static final String TAG = OperationHandler.class.getSimpleName();

    private final Logger logger = Logger.getLogger(OperationHandler.class.getName());

    /**
     * Each follow-up request built here is a ServiceMessage or plugin request handed to its send
     * method. The handlers only queue requests and never wait for the replies, which come back
     * later through the dispatch methods.
     */
    private final EventService commandQueue;

    /**
     * Read and written by nearly every handler. Values written by one reply, such as supported
     * channel types, the current list type, the source lists and the view URL, are read by
     * handlers of later replies, so the stored state ties the reply chains together.
     */
    private final SessionState tvState;

    /**
     * Only used by rewriteIpAddress, to read the address the connection actually reached.
     */
    private final SocketClient socketClient;

    /**
     * commandQueue carries the follow-up requests the handlers send. tvState receives the parsed
     * replies. socketClient supplies the remote address used to rewrite view URLs.
     */
    public OperationHandler(EventService commandQueue, SessionState tvState, SocketClient socketClient) {
        this.commandQueue = commandQueue;
        this.tvState = tvState;
        this.socketClient = socketClient;
    }

    /**
     * Entry point for replies to RemoteCommand requests. It pulls the command and result code from
     * the message and hands both, plus the reply's params Bundle where the command returns data,
     * to one handler per command. The handler's ServiceEvent is returned as is; a command with no
     * case here is logged and yields EMPTY.
     */
    ServiceEvent handleSecondTvOperation(ResultMessage opResult) {
        this.logger.entering(TAG, "handleSecondTvOperation", opResult);

        ServiceEvent event = ServiceEvent.EMPTY;

        // The operation must be a RemoteCommand and the result value a ResultCode; any other type
        // fails the cast with ClassCastException.
        RemoteCommand command = (RemoteCommand) opResult.getOperation();
        ResultCode result = (ResultCode) opResult.getResult().getValue();
        // A status the TV sends that no ResultCode names is an error like any other.
        if (result == null) {
            result = ResultCode.NOT_OK;
        }

        // Set, stop and key commands get only the code because their replies carry nothing to
        // store; the query and view-start commands also get the params holding the reply data.
        switch (command) {
            case GET_AVAILABLE_ACTIONS:
                event = handleGetAvailableActions(command, result, opResult.getParams());
                break;
            case GET_BANNER_INFORMATION:
                event = handleGetBannerInformation(command, result, opResult.getParams());
                break;
            case GET_CHANNEL_LIST:
                event = handleGetChList(command, result, opResult.getParams());
                break;
            case GET_CURRENT_EXTERNAL_SOURCE:
                event = handleGetCurExtSource(command, result, opResult.getParams());
                break;
            case GET_CURRENT_MAIN_TV_CHANNEL:
                event = handleGetCurMainTvChannel(command, result, opResult.getParams());
                break;
            case GET_DTV_INFORMATION:
                event = handleGetDtvInfo(command, result, opResult.getParams());
                break;
            case GET_DETAIL_PROGRAM_INFORMATION:
                event = handleGetDetailPrgInfo(command, result, opResult.getParams());
                break;
            case GET_MBR_DEVICE_LIST:
                event = handleGetMbrDeviceList(command, result, opResult.getParams());
                break;
            case GET_RECORD_CHANNEL:
                event = handleGetRecordChannel(command, result, opResult.getParams());
                break;
            case GET_SOURCE_LIST:
                event = handleGetSourceList(command, result, opResult.getParams());
                break;
            case GET_CURRENT_ANTENNA_MODE:
                event = handleGetCurrentAntennaMode(command, result, opResult.getParams());
                break;
            case SET_ANTENNA_MODE:
                event = handleSetAntMode(command, result);
                break;
            case SET_MAIN_TV_CHANNEL:
                event = handleSetMainTvCh(command, result);
                break;
            case SET_MAIN_TV_SOURCE:
                event = handleSetMainTvSrc(command, result);
                break;
            case START_CLONE_VIEW:
                event = handleStartCloneView(command, result, opResult.getParams());
                break;
            case START_EXT_SOURCE_VIEW:
                event = handleStartExtSrcView(command, result, opResult.getParams());
                break;
            case START_SECOND_TV_VIEW:
                event = handleStartSecondTvView(command, result, opResult.getParams());
                break;
            case STOP_RECORD:
                event = handleStopRecord(command, result);
                break;
            case STOP_VIEW:
                event = handleStopView(command, result);
                break;
            case SEND_MBR_IR_KEY:
                event = handleSendMbrIrKey(command, result);
                break;
            case ENFORCE_AKE:
                event = handleEnforceAke(command, result, opResult.getParams());
                break;
            case GET_CHANNEL_INFORMATION:
                event = handleGetChannelInfo(command, result, opResult.getParams());
                break;
            case GET_CH_TYPE_WITH_ANT_MODE:
                event = handleGetChTypeWithAntMode(command, result, opResult.getParams());
                break;
            case GET_CURRENT_CH_LIST_TYPE:
                event = handleGetCurChListType(command, result, opResult.getParams());
                break;
            default:
                this.logger.warning("Unhandled case: " + command);
        }
        return event;
    }

    private void reset() {
    }

    private void handleSessionState(ForcedFlag forcedFlag) {
    }

    /**
     * Finishes the AKE step of session setup. A non-OK result marks the session inactive, raises
     * the retry count and returns ENFORCE_AKE_FAILED, while OK marks it active and returns EMPTY.
     * In both cases it may then queue the session's initial queries.
     */
    private ServiceEvent handleEnforceAke(RemoteCommand command, ResultCode result, Bundle params) {
        this.logger.entering(TAG, "handleEnforceAke");
        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                this.tvState.setActivated(true);
                break;
            default:
                this.tvState.setActivated(false);
                this.tvState.incrementRetryCount();
                event = ServiceEvent.ENFORCE_AKE_FAILED;

                this.logger.warning("Unhandled case: " + command + "/" + result);
        }

        handleSessionState(ForcedFlag.NORMAL);

        // The initial queries go out only while the retry count is at most one. If the count
        // starts at 0, a first failure raises it to 1 and the queries are still sent, but a second
        // failure raises it to 2 and they are not. Success does not lower the count here, so a
        // later success after that sends nothing either.
        if (this.tvState.getRetryCount() <= 1) {

            // The device UID reply is handled by handleNNaviOperation, the target location by
            // handleTvOperation, and the antenna mode reply starts the channel chain. The source
            // list and MBR device list replies each rebuild the combined source list, so whichever
            // arrives second rebuilds it with both.
            this.commandQueue.send(PluginApi.GET_DEVICE_UID.createRequest());

            this.commandQueue.send(new ServiceMessage(Command.GET_TARGET_LOCATION));
            this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_CURRENT_ANTENNA_MODE));
            this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL));
            this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE));
            this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_SOURCE_LIST));
            this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_MBR_DEVICE_LIST));
        }

        return event;
    }
    
    /**
     * Stores the banner (what the TV currently shows) and derives the ready flag and the default
     * source from it. Clone, external-source and second-TV view starts all request this after
     * success.
     */
    private ServiceEvent handleGetBannerInformation(RemoteCommand command,
            ResultCode result, Bundle params) {

        this.logger.entering(TAG, "handleGetBannerInformation");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                BannerInformation bannerInformation = BundleAccessors
                        .getBannerInformation(params);

                // The raw banner is stored before applyBannerInformation derives the other fields
                // from it.
                this.tvState.setBannerInformation(bannerInformation);
                
				if (this.tvState.getViewUrl() == null) {
					reset();
				}

				applyBannerInformation(bannerInformation, this.tvState);
				
				// Returned only on OK; every other result returns EMPTY.
				event = ServiceEvent.BANNER_INFORMATION_UPDATED;
                break;
            case NOT_OK_NOT_STREAMING:
                handleSessionState(ForcedFlag.NORMAL);
                break;
            default:
                this.logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

	/**
	 * Chooses the default source from the banner. A banner with a channel stores that channel and
	 * uses an empty CompoundSource. A banner with only a source looks it up in the combined source
	 * list. A banner with neither leaves the ready flag unchanged and also ends with an empty
	 * CompoundSource, so the default source is set to a non-null value in every case.
	 */
	private void applyBannerInformation(BannerInformation bannerInformation,
			SessionState tvState) {
		CompoundSource defaultSource = null;

		Channel channelInformation = bannerInformation.getChannel();
		if (channelInformation != null) {
			// Ready is true only when the banner channel equals the stored TV source, compared
			// with Channel.equals.
			tvState.setReady(channelInformation.equals(tvState.getTvSource()));
			tvState.setTvChannel(channelInformation);
			
			defaultSource = new CompoundSource();
		} else {
			SourceInfo sourceInformation = bannerInformation.getSource();
			if (sourceInformation != null) {
				tvState.setReady(false);
				
				List<CompoundSource> sources = tvState.getSourceList();
				if (sources != null) {
					// An entry must match both source type and id. If no entry matches,
					// defaultSource stays null and the fallback below replaces it with an empty
					// CompoundSource.
					for (CompoundSource current : sources) {
						if (current.getSourceType() == sourceInformation.getSourceType()
								&& current.getId() == sourceInformation.getId()) {
							defaultSource = current;
							break;
						}
					}
				} else {
					// With no combined list yet, a fresh CompoundSource carrying just the banner's
					// type and id stands in for the lookup.
					defaultSource = new CompoundSource();
					defaultSource.setSourceType(sourceInformation.getSourceType());
					defaultSource.setId(sourceInformation.getId());
				}
			}
		}
		
		if (defaultSource == null) {
			defaultSource = new CompoundSource();
		}
		
		tvState.setDefaultSource(defaultSource);
	}
	
    /**
     * Handles the reply to a clone (mirror) view start. The returned CLONE_VIEW event carries an
     * error code telling the caller the outcome: STARTED on OK, or a specific code for each known
     * refusal, with FAILED for anything else.
     */
    private ServiceEvent handleStartCloneView(RemoteCommand command, ResultCode result, Bundle params) {
        this.logger.entering(TAG, "handleStartCloneView");
        ServiceEvent event = ServiceEvent.CLONE_VIEW;

        switch (result) {
            case OK:

                // The view URL from the reply is rewritten to point at the address the connection
                // reached before it is stored.
                String mirrorViewUrl = rewriteIpAddress(BundleAccessors.getCloneViewInfo(params)
                        .getCloneVewUrl());

                // The rewritten view URL is kept in the session. STOP_VIEW clears it to null,
                // and the banner and invalid-argument paths check for a null URL.
                this.tvState.setViewUrl(mirrorViewUrl);
                this.tvState.setCurrentMode(CurrentMode.CLONE_VIEW);

                // Requesting the banner right after the start refreshes channel, ready flag and
                // default source for the new view.
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_BANNER_INFORMATION));
                event.setError(ServiceEvent.ErrorCode.STARTED);
                break;
            case NOT_OK_OTHER_MODE:
                event.setError(ServiceEvent.ErrorCode.OTHER_MODE);
                break;
            case NOT_OK_EMPTY_CH_LIST:
                event.setError(ServiceEvent.ErrorCode.EMPTY_CH_LIST);
                break;
            case NOT_OK_INVALID_DEVICE:
                event.setError(ServiceEvent.ErrorCode.INVALID_DEVICE);
                break;
            case NOT_OK_USE_AD_OFF:
                event.setError(ServiceEvent.ErrorCode.USE_AD_OFF);
                break;
            // Besides reporting RECORDING, it asks for the recording channels so the app can show
            // which channels block the view; handleGetRecordChannel stores them.
            case NOT_OK_RECORDING:
                this.commandQueue
                        .send(new ServiceMessage(RemoteCommand.GET_RECORD_CHANNEL));
                event.setError(ServiceEvent.ErrorCode.RECORDING);
                break;
            case NOT_OK_3D:
                event.setError(ServiceEvent.ErrorCode.THREE_D);
                break;
            default:
                this.logger.warning("Unhandled case: " + command + "/" + result);
                event.setError(ServiceEvent.ErrorCode.FAILED);
        }

        return event;
    }

    /**
     * Returns the URL with its IPv4 address replaced by the connected remote address, or the URL
     * unchanged when it holds no address or already holds that one. The result depends on
     * getRemoteAddress returning the form the pattern matches for the comparison to succeed.
     */
    private String rewriteIpAddress(String url) {
        String rewrittenUrl = url;

        // Matches a dotted IPv4 address with four parts of 0 to 255 each; the pattern is compiled
        // on every call.
        Pattern ipAddressPattern = Pattern.compile(
                "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
        Matcher matcher = ipAddressPattern.matcher(url);

        // Only the first address found is compared with the remote address.
        if (matcher.find()) {

            String remoteAddress = this.socketClient.getRemoteAddress();
            String urlAddress = matcher.group();

            // Replace the address in the URL with the one the event socket
            // is connected to.
            if (!urlAddress.equals(remoteAddress)) {
                // replaceAll resets the matcher and replaces every address in the URL, not just
                // the first one compared, with the remote address.
                rewrittenUrl = matcher.replaceAll(remoteAddress);
            }
        }

        return rewrittenUrl;
    }
    
    /**
     * Handles the reply to an external source view start, following the clone view handler, with
     * extra codes for not-connected and source-conflict. Unlike the other starts it tolerates a
     * reply without view info.
     */
    private ServiceEvent handleStartExtSrcView(RemoteCommand command, ResultCode result, Bundle params) {
        this.logger.entering(TAG, "handleStartExtSrcView");

        ServiceEvent event = ServiceEvent.EXT_SOURCE_VIEW;

        switch (result) {
            case OK:
                // A reply that named no view URL stored no view info, and leaves no URL.
                ExtSourceViewInfo remote = BundleAccessors.getExtSourceViewInfo(params);
                String url = remote == null ? null : rewriteIpAddress(remote.getExtSourceViewUrl());

                this.tvState.setViewUrl(url);
                this.tvState.setCurrentMode(CurrentMode.EXT_SOURCE_VIEW);

                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_BANNER_INFORMATION));

                event.setError(ServiceEvent.ErrorCode.STARTED);
                break;
            // Returns EXT_SOURCE_VIEW without setting an error code here.
            case NOT_OK_INVALID_ARGS:
                if (this.tvState.getViewUrl() == null) {
                    handleSessionState(ForcedFlag.NORMAL);
                }
                break;
            case NOT_OK_OTHER_MODE:
                event.setError(ServiceEvent.ErrorCode.OTHER_MODE);
                break;
            case NOT_OK_INVALID_DEVICE:
                event.setError(ServiceEvent.ErrorCode.INVALID_DEVICE);
                break;
            case NOT_OK_USE_AD_OFF:
                event.setError(ServiceEvent.ErrorCode.USE_AD_OFF);
                break;
            case NOT_OK_3D:
                event.setError(ServiceEvent.ErrorCode.THREE_D);
                break;
            case NOT_OK_NOT_CONNECTED:
                event.setError(ServiceEvent.ErrorCode.NOT_CONNECTED);
                break;
            case NOT_OK_SOURCE_CONFLICT:
                event.setError(ServiceEvent.ErrorCode.SOURCE_CONFLICT);
                break;
            // The TV refuses because clone view is in use, and the caller gets EMPTY rather than
            // an EXT_SOURCE_VIEW event.
            case NOT_OK_USE_CLONE_VIEW:
                handleSessionState(ForcedFlag.NORMAL);
                event = ServiceEvent.EMPTY;
                break;
            default:
                this.logger.warning("Unhandled case: " + command + "/" + result);
                event.setError(ServiceEvent.ErrorCode.FAILED);
        }

        return event;
    }

    /**
     * Handles the reply to a second TV view start. It follows the clone view handler's pattern,
     * adding SOURCE_CONFLICT and FORCED codes, and returns EMPTY for NOT_OK_USE_CLONE_VIEW.
     */
    private ServiceEvent handleStartSecondTvView(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleStartSecondTvView");

        ServiceEvent event = ServiceEvent.SECOND_TV_VIEW;

        switch (result) {
            case OK:
                String url = rewriteIpAddress(BundleAccessors.getSecondTvViewInfo(params).getSecondTvUrl());

                this.tvState.setViewUrl(url);
                this.tvState.setCurrentMode(CurrentMode.SECOND_TV_VIEW);

                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_BANNER_INFORMATION));
                event.setError(ServiceEvent.ErrorCode.STARTED);
                break;
            case NOT_OK_OTHER_MODE:
                event.setError(ServiceEvent.ErrorCode.OTHER_MODE);
                break;
            case NOT_OK_INVALID_DEVICE:
                event.setError(ServiceEvent.ErrorCode.INVALID_DEVICE);
                break;
            case NOT_OK_USE_AD_OFF:
                event.setError(ServiceEvent.ErrorCode.USE_AD_OFF);
                break;
            case NOT_OK_RECORDING:
                this.commandQueue
                        .send(new ServiceMessage(RemoteCommand.GET_RECORD_CHANNEL));
                event.setError(ServiceEvent.ErrorCode.RECORDING);
                break;
            case NOT_OK_3D:
                event.setError(ServiceEvent.ErrorCode.THREE_D);
                break;
            case NOT_OK_SOURCE_CONFLICT:
                event.setError(ServiceEvent.ErrorCode.SOURCE_CONFLICT);
                break;
            // As in the external source handler, this refusal is not reported as a view event.
            case NOT_OK_USE_CLONE_VIEW:
                handleSessionState(ForcedFlag.NORMAL);
                event = ServiceEvent.EMPTY;
                break;
            case NOT_OK_USE_FORCED:
                event.setError(ServiceEvent.ErrorCode.FORCED);
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
                event.setError(ServiceEvent.ErrorCode.FAILED);
        }

        return event;
    }

    /**
     * First step of the channel chain. The antenna state is stored, then channel types for its
     * mode are requested; that reply requests the current list type, which requests the channel
     * list. A failed reply logs and stops the chain here.
     */
    private ServiceEvent handleGetCurrentAntennaMode(RemoteCommand command,
            ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetCurrentAntennaMode");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                AntennaState response = BundleAccessors.getAntennaState(params);
                // Update antennaMode
                this.tvState.setAntennaState(response);

                ServiceMessage antennaMessage = new ServiceMessage(
                        RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE);

                // The mode travels in the request's extras Bundle so the TV reports the channel
                // types for that antenna mode.
                BundleAccessors.setAntennaMode(response.getMode(), antennaMessage.getExtras());
                this.commandQueue.send(antennaMessage);
                event = ServiceEvent.ANTENNA_MODE_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Stores the available actions on OK. It returns EMPTY for every result, so the app learns of
     * the change only by reading the session state.
     */
    private ServiceEvent handleGetAvailableActions(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetAvailableActions");

        switch (result) {
            case OK:
                this.tvState.setAvailableActions(BundleAccessors
                        .getAvailableActions(params));
                break;
            default:
                this.logger.warning("Unhandled case: " + command + "/" + result);
        }

        return ServiceEvent.EMPTY;
    }

    /**
     * Filters the TV's channel list in two passes before storing it. The first keeps channels
     * whose type is among the supported types stored earlier in the chain. The second keeps those
     * matching the reply's list type. For example, with 10 channels of which 7 have a supported
     * type and 3 of those carry FAVORITE, list type FAVORITE stores 3 channels and ALL stores 7.
     */
    private ServiceEvent handleGetChList(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetChList");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                ChannelList channelResponses = BundleAccessors.getChannelList(params);
                // A fresh list collects the channels that pass the type filter; the reply's own
                // channel list is only read.
                CopyOnWriteArrayList<Channel> supportedChannels = new CopyOnWriteArrayList<Channel>();

                // Limit the List of Channels to the ones we can actually
                // process.
                CopyOnWriteArrayList<Channel> channelList = channelResponses.getChannels();
                // Only channel types reported by GET_CH_TYPE_WITH_ANT_MODE are kept. The antenna
                // chain stores those types before the channel list is requested, and this loop
                // relies on them being present.
                Collection<?> supportedTypes = this.tvState.getSupportedChannelTypes();
                for (Channel channel : channelList) {
                    if (supportedTypes.contains(channel.getType())) {
                        supportedChannels.add(channel);
                    }
                }

                // Starts empty so any list type without a case, and SATELLITE types with no stored
                // list type, store an empty list.
                CopyOnWriteArrayList<Channel> chList = new CopyOnWriteArrayList<Channel>();
                
                // Apply the ChListType to limit the List of Channels.
                ChannelListType chListType = channelResponses.getChListType();
                // The type filter runs on the type-filtered list. ALL keeps it as is, FREE
                // keeps channels without the SCRAMBLED flag, and each other type keeps channels
                // carrying the matching flag. Any type not listed leaves the list empty.
                switch (chListType) {
                    // ALL keeps the type-filtered list object itself, not a copy of it.
                    case ALL:
                        chList = supportedChannels;
                        break;

                    case ADDED:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.ADDED)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case TV:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.TV)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case RADIO:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.RADIO)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case DATA_OTHER:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.DATA)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case ANALOG:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.ANALOG)) {
                                chList.add(channel);
                            }
                        }

                        break;

                    // FREE is the one case that keeps channels lacking a flag. Of 7 supported
                    // channels with 2 carrying SCRAMBLED, FREE keeps 5 and SCRAMBLED keeps 2.
                    case FREE:
                        for (Channel channel : supportedChannels) {
                            if (!channel.getChannelInformation().contains(ChannelInfo.SCRAMBLED)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case SCRAMBLED:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.SCRAMBLED)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case SEARCHED:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.SEARCHED)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case FAVORITE:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.FAVORITE)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case MY_CHANNEL_1:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.MY_CHANNEL_1)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case MY_CHANNEL_2:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.MY_CHANNEL_2)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case MY_CHANNEL_3:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.MY_CHANNEL_3)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case MY_CHANNEL_4:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.MY_CHANNEL_4)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case MY_CHANNEL_5:
                        for (Channel channel : supportedChannels) {
                            if (channel.getChannelInformation().contains(ChannelInfo.MY_CHANNEL_5)) {
                                chList.add(channel);
                            }
                        }
                        break;

                    case SATELLITE:
                        // Satellite filtering compares against the satellite id in the stored
                        // current list type. The current channel list type reply stores that before
                        // GET_CHANNEL_LIST is sent. With no stored list type, the result is
                        // empty.
                        for (Channel channel : supportedChannels) {
                            if (this.tvState.getCurrentChListType() != null) {
                                if (channel.getSatelliteId() == this.tvState.getCurrentChListType()
                                        .getSatelliteId()) {
                                    chList.add(channel);
                                }
                            }
                        }
                        break;

                    // Same satellite match as above, and additionally the channel must have Astra
                    // HD+ bouquet info.
                    case SATELLITE_ASTRA_HD_PLUS:
                        for (Channel channel : supportedChannels) {
                            if (this.tvState.getCurrentChListType() != null) {
                                if (channel.getSatelliteId() == this.tvState.getCurrentChListType()
                                        .getSatelliteId()
                                        && channel.getAstraHdPlusBouquetInfo() != null) {
                                    chList.add(channel);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The response itself is trimmed to the filtered channels before it is stored. The
                // stored channel list therefore holds only supported channels of the selected list
                // type.
                channelResponses.setChannels(chList);
                this.tvState.setChannelList(channelResponses);
                // This must stay after the filtering above. The satellite cases read the previous
                // list type, and here it is replaced by one holding only the list type and
                // satellite id from this response.
                this.tvState.setCurrentChListType(new ChannelList().setChListType(
                        channelResponses.getChListType()).setSatelliteId(
                        channelResponses.getSatelliteId()));

                // Returned only on OK; any other result stores nothing and returns EMPTY.
                event = ServiceEvent.CHANNEL_LIST_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Stores which external source the TV is showing and updates the current source to match it.
     * Channel change, source list change and MBR device list change events all request this.
     */
    private ServiceEvent handleGetCurExtSource(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetCurExtSource");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                ExternalSource extSource = BundleAccessors.getExternalSource(params);

                // The raw reply is stored before applyCurrentExternalSource maps it onto an entry
                // of the combined list.
                this.tvState.setCurrentExternalSource(extSource);

				applyCurrentExternalSource(extSource, this.tvState);

                event = ServiceEvent.TV_SOURCE_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

	/**
	 * Finds the combined-list entry for the TV's current external source by type, id and MBR
	 * activity index and makes it the current source. When nothing matches, the current source
	 * stays as it was.
	 */
	private void applyCurrentExternalSource(ExternalSource externalSourceInformation, SessionState tvState) {
		SourceType currentExternalSource = externalSourceInformation.getCurrentExternalSource();
		
		int id = externalSourceInformation.getId();
		int currentMbrActivityIndex = externalSourceInformation.getCurrentMbrActivityIndex();
		
		List<CompoundSource> sources = tvState.getSourceList();
		if (sources != null) {
			for (CompoundSource current : sources) {
				// The activity indexes match when equal, or when the reported index is zero or
				// less and the entry's index is 0. A reported -1 matches an entry with 0, a
				// reported 2 matches only an entry with 2, and a reported 0 matches an entry with
				// 0 through the first test.
				boolean activationMatch = ((current.getActivityIndex() == currentMbrActivityIndex) || (currentMbrActivityIndex <= 0 && current.getActivityIndex() == 0));
				if (current.getSourceType() == currentExternalSource
						&& current.getId() == id
						&& activationMatch) {
					tvState.setCurrentSource(current);
					break;
				}
			}
		} else {
			// With no combined list yet, a new source built from the reported values becomes
			// current, including a reported activity index of zero or less as it stands.
			CompoundSource current = new CompoundSource();
			current.setSourceType(currentExternalSource);
			current.setId(id);
			current.setActivityIndex(currentMbrActivityIndex);

			tvState.setCurrentSource(current);
		}
	}
	
    /**
     * Stores the channel the main TV is tuned to. Both a TV channel change event and the initial
     * queries request this.
     */
    private ServiceEvent handleGetCurMainTvChannel(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetCurMainTvChannel");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                this.tvState.setTvChannel(BundleAccessors.getChannel(params));
                event = ServiceEvent.TV_CHANNEL_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }
    
    /**
     * Stores DTV information on OK and returns EMPTY for every result, so no event announces it.
     */
    private ServiceEvent handleGetDtvInfo(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetDtvInfo");

        switch (result) {
            case OK:
                this.tvState.setDtvInformation(BundleAccessors.getDtvInformation(params));
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return ServiceEvent.EMPTY;
    }

    /**
     * Handles the connected MBR device list. Together with the TV source list it forms the
     * combined source list the app shows, which is rebuilt on each reply.
     */
    private ServiceEvent handleGetMbrDeviceList(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetMbrDeviceList");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                // The MBR device list replaces the stored one before the combined list
                // is rebuilt, so the rebuild sees the new device list.
                this.tvState.setMbrDeviceList(BundleAccessors.getMbrDeviceList(params));
                this.tvState.setSourceList(ListSorter.buildSourceList(
                        this.tvState.getTvSourceList(), this.tvState.getMbrDeviceList()));
                // Runs after the rebuild, so the current source points into the new list.
                selectCurrentSource();

                event = ServiceEvent.SOURCE_LIST_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }
    
    /**
     * Re-selects the current source in a freshly rebuilt combined list. The type and id come from
     * the TV source list when present, otherwise from the previous current source. The list must
     * be non-null, because it is iterated directly.
     */
    private void selectCurrentSource() {
        SourceType currentSourceType = null;
        int currentSourceId = 0;

        SourceList tvSourceList = this.tvState.getTvSourceList();
        if (tvSourceList != null) {
            currentSourceType = tvSourceList.getCurrentSourceType();
            currentSourceId = tvSourceList.getCurrentSourceId();
        } else {
            CompoundSource tmpSource = this.tvState.getCurrentSource();
            if (tmpSource != null) {
                currentSourceType = tmpSource.getSourceType();
                currentSourceId = tmpSource.getId();
            }
        }

        // This runs right after the source list is rebuilt. The TV source list's current type and id
        // take priority; without it, the previous current source is looked up again.
        // With neither, type null and id 0 are matched.
        for (CompoundSource source : this.tvState.getSourceList()) {
            // Both type and id must match. With no TV source list and no previous current source,
            // only an entry with a null type and id 0 would match.
            if (source.getSourceType() == currentSourceType
                    && source.getId() == currentSourceId) {
                // The first match wins; with no match the previous current source stays in place.
                tvState.setCurrentSource(new CompoundSource(source));
                break;
            }
        }
    }

    /**
     * Stores the channels being recorded. It is requested when a view start or channel change is
     * refused with NOT_OK_RECORDING.
     */
    private ServiceEvent handleGetRecordChannel(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetRecordChannel");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                this.tvState.setRecordChannels(BundleAccessors.getChannelArrayList(params));
                event = ServiceEvent.RECORDING_CHANNEL_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Handles the TV's own source list, the other half of the combined source list.
     */
    private ServiceEvent handleGetSourceList(RemoteCommand command, ResultCode result, Bundle params) {

        logger.entering(TAG, "handleGetSourceList");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                SourceList sourceList = BundleAccessors.getSourceList(params);

                // The source list replaces the stored TV source list before the rebuild, and
                // selectCurrentSource then reads its current type and id.
                this.tvState.setTvSourceList(sourceList);
                this.tvState.setSourceList(ListSorter.buildSourceList(
                        this.tvState.getTvSourceList(), this.tvState.getMbrDeviceList()));
                selectCurrentSource();

                event = ServiceEvent.SOURCE_LIST_UPDATED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Stores channel information on OK and returns EMPTY for every result.
     */
    private ServiceEvent handleGetChannelInfo(RemoteCommand command, ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetChannelInfo");

        switch (result) {
            case OK:
                this.tvState.setChannelInformation(BundleAccessors.getChannel(params));
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return ServiceEvent.EMPTY;
    }

    /**
     * Second step of the channel chain. It stores the supported channel types that handleGetChList
     * filters against, then requests the current list type. A failed reply stops the chain, so no
     * channel list is requested.
     */
    private ServiceEvent handleGetChTypeWithAntMode(RemoteCommand command,
            ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetChTypeWithAntMode");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                this.tvState.setSupportedChannelTypes(BundleAccessors.getChannelTypes(params));
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_CH_LIST_TYPE));
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Third step of the channel chain, also entered directly when the TV reports a changed list
     * type. The stored list type supplies the satellite id that the SATELLITE filters in
     * handleGetChList compare against.
     */
    private ServiceEvent handleGetCurChListType(RemoteCommand command,
            ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetCurChListType");

        switch (result) {
            case OK:
                ChannelList chList = BundleAccessors.getCurrentChListType(params);
                this.tvState.setCurrentChListType(chList);
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        // The channel list is requested even when this query fails. In that case the filter uses
        // whatever list type was stored before.
        this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_CHANNEL_LIST));

        return ServiceEvent.EMPTY;

    }

    /**
     * Stores detailed program information on OK and returns EMPTY for every result.
     */
    private ServiceEvent handleGetDetailPrgInfo(RemoteCommand command,
            ResultCode result, Bundle params) {
        logger.entering(TAG, "handleGetDetailPrgInfo");

        switch (result) {
            case OK:
                this.tvState.setDetailProgramInformation(BundleAccessors.getDetailProgramInformation(params));
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return ServiceEvent.EMPTY;

    }

    /**
     * The reply to an MBR IR key send carries nothing to store. Every result returns EMPTY; only a
     * non-OK one is logged.
     */
    private ServiceEvent handleSendMbrIrKey(RemoteCommand command,
            ResultCode result) {
        logger.entering(TAG, "handleSendMbrIrKey");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Setting the antenna mode produces no event here. Any antenna change should come back through
     * a TV event and the antenna chain it starts.
     */
    private ServiceEvent handleSetAntMode(RemoteCommand command,
            ResultCode result) {
        logger.entering(TAG, "handleSetAntMode");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Maps the reply to a channel change onto a success or failure event. Every non-OK result
     * returns a failure event, with the recording refusal told apart.
     */
    private ServiceEvent handleSetMainTvCh(RemoteCommand command,
            ResultCode result) {
        logger.entering(TAG, "handleSetMainTvCh");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                event = ServiceEvent.SET_TV_CHANNEL_SUCCESS;
                break;

            // The recording channels are requested so the app can show which recording blocks the
            // change.
            case NOT_OK_RECORDING:
                this.commandQueue
                        .send(new ServiceMessage(RemoteCommand.GET_RECORD_CHANNEL));
                event = ServiceEvent.SET_TV_CHANNEL_FAILED_RECORDING;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
                event = ServiceEvent.SET_TV_CHANNEL_FAILED;
        }

        return event;
    }

    /**
     * Maps the reply to a source change onto success or failure events. Every non-OK result counts
     * as a failure.
     */
    private ServiceEvent handleSetMainTvSrc(RemoteCommand command,
            ResultCode result) {
        logger.entering(TAG, "handleSetMainTvSrc");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
                event = ServiceEvent.SET_TV_SOURCE_SUCCESS;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
                event = ServiceEvent.SET_TV_SOURCE_FAILED;
        }

        return event;
    }

    /**
     * Reports STOP_RECORDING for OK and for the three listed refusals, so the app treats those
     * replies alike. Any other result is logged and returns EMPTY.
     */
    private ServiceEvent handleStopRecord(RemoteCommand command, ResultCode result) {
        logger.entering(TAG, "handleStopRecord");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
            case NOT_OK:
            case NOT_OK_NOT_RECORDING:
            case NOT_OK_SHORT_DURATION:
                event = ServiceEvent.STOP_RECORDING;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /**
     * Clears the view URL and reports VIEW_STOPPED for OK and the listed refusals. Other results
     * leave the URL in place and return EMPTY.
     */
    private ServiceEvent handleStopView(RemoteCommand command, ResultCode result) {
        logger.entering(TAG, "handleStopView");

        ServiceEvent event = ServiceEvent.EMPTY;

        switch (result) {
            case OK:
            // All these results count as the view being stopped. The view URL is cleared to
            // null so the next banner reply sees no active view.
            case NOT_OK:
            case NOT_OK_NOT_SUPPORT:
            case NOT_OK_OTHER_MODE:
                this.tvState.setViewUrl(null);
                event = ServiceEvent.VIEW_STOPPED;
                break;
            default:
                logger.warning("Unhandled case: " + command + "/" + result);
        }

        return event;
    }

    /*
     * RemoteControlPlugin messages
     */

    ServiceEvent handleRemoteControlOperation(ResultMessage opResult) {
        // Every remote control plugin operation falls to the default case: it is logged and EMPTY
        // is returned.
        this.logger.entering(TAG, "handleRemoteControlOperation");
        com.samsung.smartview.service.command.remote.RemoteCommand operation;
        operation = (com.samsung.smartview.service.command.remote.RemoteCommand) opResult
                .getOperation();
        ServiceEvent event = ServiceEvent.EMPTY;

        switch (operation) {
            default:
                this.logger.warning("Unhandled case: " + operation);
        }
        return event;
    }

    /*
     * NNavi messages
     */

    ServiceEvent handleNNaviOperation(ResultMessage result, Iterable<PluginOperation> opQueue) {
        // Passes the device UID from a reply to the RemoteControlPlugin operations in the given
        // queue. It returns EMPTY whatever the reply holds.
        this.logger.entering(TAG, "handleNNaviOperation");
        
        Bundle params = result.getParams();
        // The UID is stored under the GET_DEVICE_UID request's name, which handleEnforceAke sends
        // among the initial queries. Replies without that key change nothing.
        if (params.containsKey(PluginApi.GET_DEVICE_UID.getName())) {
            // Every RemoteControlPlugin in the queue gets the same host value; other operation
            // types are skipped.
            for (PluginOperation op : opQueue) {
                if (op instanceof RemoteControlPlugin) {
                    RemoteControlPlugin plugin = (RemoteControlPlugin)op;
                    plugin.setHost(params.getString(PluginApi.GET_DEVICE_UID.getName()));
                }
            }
        }

        return ServiceEvent.EMPTY;
    }

    /*
     * TV messages
     */

    ServiceEvent handleTvOperation(ResultMessage opResult) {
        // Handles replies to TV target commands; only GET_TARGET_LOCATION is acted on, and every
        // other command returns EMPTY.
        this.logger.entering(TAG, "handleTvOperation");
        ServiceEvent event = ServiceEvent.EMPTY;

        Command command = (Command) opResult.getOperation();
        Result<?> response = opResult.getResult();

        switch (command) {
            case GET_TARGET_LOCATION:
                Bundle params = opResult.getParams();
                // The location is stored only when the result is not an error and the params hold
                // the key. Otherwise nothing is stored and EMPTY is returned.
                if (!response.isError() && params != null
                        && params.containsKey(Command.GET_TARGET_LOCATION.getName())) {
                    // The reply carries the location as an int ordinal, which
                    // TargetLocation.fromOrdinal maps back to the enum value.
                    this.tvState
                            .setTargetLocation(TargetLocation.fromOrdinal(params
                                    .getInt(Command.GET_TARGET_LOCATION.getName())));
                    event = ServiceEvent.TV_LOCATION_UPDATED;
                }
                break;

            default:
                break;
        }
        return event;
    }

    /*
     * EventMessage
     */
    ServiceEvent handleSecondTvEvent(NameValue nameValue) {

        // Handles an event pushed by the TV. Change events only queue the queries that fetch the
        // new state and return EMPTY, since the matching events are raised later when those
        // replies arrive. All other events are mapped directly.
        this.logger.entering(TAG, "handleSecondTvEvent");

        EventMessage event = (EventMessage) nameValue.getValue();

        ServiceEvent appEvent = ServiceEvent.EMPTY;

        // A change event that queued requests is not passed to mapTvEvent.
        if (requestFurtherDetails(event)) {
            appEvent = mapTvEvent(event);
        }

        return appEvent;
    }

    /*
     * RemoteEvent
     */

    ServiceEvent handleRemoteControlEvent(NameValue nameValue) {
        // Keyboard events from the remote control plugin are mapped straight to keyboard events,
        // updating the keyboard state on the way.
        this.logger.entering(TAG, "handleRemoteControlEvent");

        return mapRemoteKeyEvent((RemoteEvent) nameValue.getValue());
    }

    /*
     * Helper Methods
     */

    // Returns true if no further details were requested for the event.
    private boolean requestFurtherDetails(EventMessage event) {
        // Queues the follow-up requests for each change event, selected by type. Any type without
        // a case sets done, which sends the event on to mapTvEvent.
        boolean done = false;
        this.logger.entering(TAG, "requestFurtherDetails");

        switch (event.getType()) {
            // Both the source and the channel are fetched, because a channel change may also
            // switch away from an external source.
            case EMP_TV_CHANNEL_CHANGED:
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE));
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL));
                break;

            // Starts the full channel chain at the antenna mode, since the supported types may
            // depend on it.
            case EMP_CHANNEL_LIST_CHANGED:
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_ANTENNA_MODE));
                break;

            // The two lists making up the combined source list are both fetched, along with the
            // current external source that selects an entry in it.
            case EMP_SOURCE_LIST_CHANGED:
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE));
                this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_SOURCE_LIST));
                this.commandQueue.send(new ServiceMessage(RemoteCommand.GET_MBR_DEVICE_LIST));
                break;

            case EMP_MBR_DEVICE_LIST_CHANGED:
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE));
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_MBR_DEVICE_LIST));
                break;
            // Enters the channel chain at its third step, which then requests the channel list
            // with the new type.
            case EMP_CHANNEL_LIST_TYPE_CHANGED:
                this.commandQueue.send(new ServiceMessage(
                        RemoteCommand.GET_CURRENT_CH_LIST_TYPE));
                break;
            default:
                done = true;
        }

        return done;
    }

    /**
     * Keeps the on-screen keyboard state in step with the TV: show, hide and text sync. Other
     * event types return EMPTY and leave the state untouched.
     */
    private ServiceEvent mapRemoteKeyEvent(RemoteEvent event) {
        ServiceEvent appKey = ServiceEvent.EMPTY;

        this.logger.entering(TAG, "mapToAppEvent");

        switch (event.getEventType()) {
            case KEYBOARD_SHOW: {
                // A non-empty data2 marks the keyboard text as Base64 encoded; KEYBOARD_SYNC makes
                // the same check on its own event.
                this.tvState.getStateHolder().setBase64Encoded(
                        !TextUtils.isEmpty(event.getData2()));
                this.tvState.getStateHolder().setVisible(true);

                appKey = ServiceEvent.SHOW_KEYBOARD;
                break;
            }
            case KEYBOARD_HIDE:
                this.tvState.getStateHolder().setVisible(false);
                appKey = ServiceEvent.HIDE_KEYBOARD;
                break;
            case KEYBOARD_SYNC:
                // The text arrives in data1; with data2 non-empty it is Base64 text to decode.
                boolean base64 = !TextUtils.isEmpty(event.getData2());
                String keyboardText = event.getData1();

                if (base64) {
                    // Data1 starting with "AA" is stored as empty text instead of being decoded.
                    // Other text is decoded with Base64.DEFAULT and turned into a String with the
                    // platform default charset, and malformed Base64 makes decode throw
                    // IllegalArgumentException.
                    keyboardText = keyboardText.startsWith("AA") ? "" :
                            new String(Base64.decode(keyboardText.getBytes(), Base64.DEFAULT));
                }

                this.tvState.getStateHolder().setText(keyboardText);

                appKey = ServiceEvent.SYNC_KEYBOARD;
                break;
            default:
                break;
        }
        return appKey;
    }

    /**
     * Maps the TV events that need no further data directly to app events; a network change is
     * reported as DISCONNECT.
     */
    private ServiceEvent mapTvEvent(EventMessage event) {
        ServiceEvent appEvent = ServiceEvent.EMPTY;

        this.logger.entering(TAG, "mapToAppEvent");

        switch (event.getType()) {
            case EMP_TV_POWER_OFF:
                appEvent = ServiceEvent.TV_POWER_OFF;
                break;
            case EMP_NETWORK_CHANGED:
                appEvent = ServiceEvent.DISCONNECT;
                break;
            case EMP_DISCONNECT_SOURCE:
                appEvent = ServiceEvent.DISCONNECT_SOURCE;
                break;
            // Any other event type returns EMPTY.
            default:
        }
        return appEvent;
    }
}
