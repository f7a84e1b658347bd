/*
 * Drives a Samsung TV remote session from an Android screen. It binds to GarlelinEmpService, takes
 * the EventService and SessionState that the service offers, and turns keys, touch gestures, text
 * and source picks into ServiceMessages. Most messages go through a two-thread executor that
 * sleeps for a delay before sending, while touch events and source changes are sent at once.
 * Service events come back through AppEventListener, which refreshes the source picker and relays
 * status as local "garlelin" broadcasts. A system broadcast receiver handles power-off, and a
 * device-list listener handles a late discovery. The disconnected and powerOffRequested flags
 * carry state between onStart, onStop, onDestroy and these callbacks.
 */
package app.pairing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.discovery.device.Device;
import com.samsung.discovery.device.DeviceError;
import com.samsung.discovery.device.ResultListener;
import com.samsung.mediashare.util.ThreadUtils;
import com.samsung.smartview.app.GarlelinEmpService;
import com.samsung.smartview.device.PairingEvent;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.MbrIrKeyInfo;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.command.remote.RemoteMessageFactory;
import com.samsung.smartview.service.input.EventType;
import com.samsung.smartview.service.input.KeyCode;
import com.samsung.smartview.service.input.Region;
import com.samsung.smartview.service.input.TouchAction;
import com.samsung.smartview.service.event.DefaultEventService;
import com.samsung.smartview.service.event.EventService;
import com.samsung.smartview.service.event.ServiceEvent;
import com.samsung.smartview.service.event.ServiceEventListener;
import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.event.SessionState;
import com.samsung.smartview.ui.components.view.gesturepanel.RCEventSenderProvider;
import com.samsung.smartview.ui.remotecontrol.RemoteControlSourceSelector;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamsungJSeriesController {
    private Logger logger;
    /**
     * Set by onServiceConnected and cleared by onStop and onServiceDisconnected. While it is null,
     * sendEvent drops messages.
     */
    private EventService empService;
    /**
     * The session taken from the service on connect. It is not cleared on disconnect, so the send
     * checks pair it with empService.
     */
    private SessionState tvSession;
    /**
     * The last source reported by TV_SOURCE_UPDATED.
     */
    private CompoundSource currentSource;
    /**
     * The last channel list reported by CHANNEL_LIST_UPDATED.
     */
    private ChannelList channelInfo;
    /**
     * Two worker threads run DelayedEventTask. After onDestroy calls shutdownNow, the executor
     * rejects new tasks.
     */
    private ExecutorService executor;
    private ServiceConnection serviceConnection;
    private AppEventListener appEventListener;
    private BroadcastReceiver disconnectReceiver;
    private RemoteControlSourceSelector remoteView;
    private RCEventSenderProvider touchSender;
    private TextInputWatcher textWatcher;
    private SourceSelectionListener sourceSelectionListener;
    private Activity activity = null;
    private Context context = null;

    /**
     * Starts true and is cleared only when the service connects with a session. onStop, onDestroy,
     * onServiceDisconnected and the broadcast receiver set it again, and isReady reports false
     * whenever it is set.
     */
    private boolean disconnected = true;
    /**
     * Set only by the receiver, on DISCONNECT or on TV_POWER_OFF without exit_on_power_off. The
     * connect and disconnect callbacks clear it, as do onStop and onDestroy under their own
     * conditions.
     */
    private boolean powerOffRequested = false;
    /**
     * Set when the bound service had no session to give, so that a TV found later starts it again.
     */
    private boolean noSession = false;

    /**
     * Registers two things that outlive this call: a receiver for DISCONNECT and TV_POWER_OFF on
     * the given context, and a device-list listener. onDestroy undoes both, so each controller
     * must get its onDestroy call.
     */
    public SamsungJSeriesController(Context context) {

        this.context = context;
        logger = Logger.getLogger(SamsungJSeriesController.class.getName());
        serviceConnection = new EmpServiceConnection();
        appEventListener = new AppEventListener();
        executor = Executors.newFixedThreadPool(2);
        disconnectReceiver = new ConnectionEventReceiver();
        touchSender = new RemoteEventSender();
        textWatcher = new TextInputWatcher();
        sourceSelectionListener = new SourceSelectionListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceEvent.DISCONNECT.getQualifiedName());
        filter.addAction(ServiceEvent.TV_POWER_OFF.getQualifiedName());
        context.registerReceiver(disconnectReceiver, filter);
        AppServices.getInstance().getDeviceListService().setListener(new DeviceFoundListener());
    }

    public void onStart() {

        logger.entering("SamsungJSeriesController", "onStart");

        // Binds again when the controller is marked disconnected, when it has no service, or when
        // the service reports that it is not connected. Calling startService first keeps the
        // service running beyond this binding.
        if (disconnected || empService == null || !((DefaultEventService) empService).isConnected()) {
            Intent intent = new Intent(context, GarlelinEmpService.class);

            context.startService(intent);
            // The session does not arrive here. It arrives later in
            // EmpServiceConnection.onServiceConnected, or not at all if the service has none.
            context.bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
        } else {
            // A screen opened over this one may have destroyed the touch device on the shared
            // session.
            sendEvent(RemoteMessageFactory.createCreateTouchDevice());
        }
    }

    public void onDestroy() {

        logger.entering("SamsungJSeriesController", "onDestroy");
        // Releases what the constructor registered. Clearing the device-list listener keeps a late
        // discovery from calling onStart on a destroyed controller.
        context.unregisterReceiver(disconnectReceiver);
        AppServices.getInstance().getDeviceListService().setListener(null);
        // shutdownNow interrupts tasks sleeping in DelayedEventTask, so their queued messages are
        // dropped rather than sent.
        if (!executor.isTerminated()) {
            executor.shutdownNow();
        }
        if (!disconnected) {
            disconnected = true;
            powerOffRequested = false;
        }
    }

    public void onStop() {

        logger.entering("SamsungJSeriesController", "onStop");

        // Destroys the touch device directly instead of through the executor, so the message goes
        // out before the service reference is cleared. Delayed tasks still pending will find
        // empService null.
        if (empService != null) {
            empService.send(RemoteMessageFactory.createDestroyTouchDevice());
            empService.removeListener(appEventListener);
            empService = null;
        } else {
            logger.exiting("SamsungJSeriesController", "onStop", "composeDestroyTouchDevice has failed");
        }

        // unbindService throws IllegalArgumentException when the connection is not bound, for
        // example on a second onStop. In that case the flags keep their values.
        try {
            context.unbindService(serviceConnection);
            disconnected = true;
            powerOffRequested = false;
        } catch (IllegalArgumentException e) {
            logger.throwing("SamsungJSeriesController", "deactivateWithService", e);
        }
    }

    public void onResume() {

        logger.entering("SamsungJSeriesController", "onResume");

        if (empService != null) {
            if (tvSession.getStateHolder().isActive()) {
            }
        }
    }

    /**
     * Passing null stops picker updates, because each picker call checks remoteView first.
     */
    public void setRemoteView(RemoteControlSourceSelector remoteView) {

        this.remoteView = remoteView;
        if (remoteView != null) {
            this.remoteView.setOnSourceSelectedListener(sourceSelectionListener);
        }
    }

    /**
     * On an MBR source, a key outside isRemoteKey is sent as an IR code built by
     * createMbrIrKeyEvent, and every other key is sent as a plain remote key with the given
     * action. Without both a service and a session, it broadcasts "disconnected" instead. A null
     * key sends nothing.
     */
    public void sendRemoteControlKey(KeyCode key, TouchAction action, int delayMillis) {
        // set the key value for the input and send the event
        if (empService != null && tvSession != null) {
            CompoundSource source = tvSession.getCurrentSource();
            if (key != null) {
                ServiceMessage eventToSend;
                // For example, KEY_VOLUP stays a plain TV key even on an MBR source, while any key
                // not in that list uses the source's IR code.
                if (source.isMbr() && !isRemoteKey(key)) {
                    logger.entering("SamsungJSeriesController",
                            "sendRemoteControlKey createMbrIrKeyInfo" + key + " " + key.getHexCode());
                    eventToSend = createMbrIrKeyEvent(source, key);
                } else {
                    logger.entering("SamsungJSeriesController", "sendRemoteControlKey " + key);
                    eventToSend = RemoteMessageFactory.createSendRemoteKey(key.toString(), action, false);
                }

                sendEvent(eventToSend, delayMillis);
            }
        } else {
            sendCommand("command", "disconnected", context);
        }
    }

    /**
     * Sends at once without the executor delay, so it needs a bound service. x and y fill the
     * region's last two values, with a zero origin.
     */
    public void moveCursor(int x, int y) {
        Region region = new Region(0.0f, 0.0f, x, y);
        empService.send(RemoteMessageFactory.createProcessTouchDevice(EventType.MOVE, region));
    }

    /**
     * Uses a 100 ms delay instead of the default 250 ms, and does nothing without a service and a
     * session.
     */
    public void requestAntennaMode() {

        if (empService != null && tvSession != null) {
            ServiceMessage event = new ServiceMessage(RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE);
            sendEvent(event, 100);
        }
    }

    /**
     * Tunes the TV to a channel of its own list; OperationHandler handles the reply.
     */
    public void setMainTvChannel(Channel channel) {

        if (empService != null && tvSession != null) {
            ServiceMessage event = new ServiceMessage(RemoteCommand.SET_MAIN_TV_CHANNEL);
            // Builds a new list from the session's list, then swaps its channels for a list
            // holding only the requested channel.
            ChannelList list = new ChannelList(tvSession.getChannelList());
            list.setChannels(new CopyOnWriteArrayList<Channel>(Collections.singletonList(channel)));
            BundleAccessors.setChannelList(list, event.getExtras());
            sendEvent(event);
        }
    }

    /**
     * These keys go to the TV as normal remote keys even while an MBR source is active:
     * navigation, volume, digits, menus, source and channel keys.
     */
    private boolean isRemoteKey(KeyCode rcKey) {

        return rcKey == KeyCode.KEY_CH_LIST
               || rcKey == KeyCode.KEY_TOOLS
               || rcKey == KeyCode.KEY_CONTENTS
               || rcKey == KeyCode.KEY_MENU
               || rcKey == KeyCode.KEY_RETURN
               || rcKey == KeyCode.KEY_EXIT
               || rcKey == KeyCode.KEY_UP
               || rcKey == KeyCode.KEY_DOWN
               || rcKey == KeyCode.KEY_LEFT
               || rcKey == KeyCode.KEY_RIGHT
               || rcKey == KeyCode.KEY_ENTER
               || rcKey == KeyCode.KEY_VOLDOWN
               || rcKey == KeyCode.KEY_3D
               || rcKey == KeyCode.KEY_VOLUP
               || rcKey == KeyCode.KEY_MUTE
               || rcKey == KeyCode.KEY_SOURCE
               || rcKey == KeyCode.KEY_DTV_SIGNAL
               || rcKey == KeyCode.KEY_1
               || rcKey == KeyCode.KEY_PRECH
               || rcKey == KeyCode.KEY_2
               || rcKey == KeyCode.KEY_3
               || rcKey == KeyCode.KEY_4
               || rcKey == KeyCode.KEY_5
               || rcKey == KeyCode.KEY_6
               || rcKey == KeyCode.KEY_7
               || rcKey == KeyCode.KEY_8
               || rcKey == KeyCode.KEY_9
               || rcKey == KeyCode.KEY_0;
    }

    /**
     * Packs the source's activity index and device type, together with the key's hex code, into
     * the message extras.
     */
    private ServiceMessage createMbrIrKeyEvent(CompoundSource source, KeyCode key) {

        ServiceMessage event = new ServiceMessage(RemoteCommand.SEND_MBR_IR_KEY);
        MbrIrKeyInfo keyInfo = new MbrIrKeyInfo();

        keyInfo.setActivityIndex(source.getActivityIndex());
        keyInfo.setMbrDeviceType(source.getDeviceType());
        keyInfo.setMbrIrKey(key.getHexCode());
        BundleAccessors.setMbrIrKeyInfo(keyInfo, event.getExtras());

        return event;
    }

    /**
     * Applies the default 250 ms delay and is used by sendKeyEvent.
     */
    private void sendRemoteControlKey(KeyCode key, TouchAction action) {

        sendRemoteControlKey(key, action, 250);
    }

    /**
     * The message is dropped if no service is bound at call time, and DelayedEventTask checks
     * again when it runs. With two pool threads, messages queued close together can be sent in a
     * different order than they were queued.
     */
    private void sendEvent(final ServiceMessage event, int delayMillis) {
        // the executor sends the message after the given delay
        logger.entering("SamsungJSeriesController",
                "sendEvent isBound " + (empService != null),
                event);
        if (empService != null) {
            executor.execute(new DelayedEventTask(event, delayMillis));
        }
    }

    private void sendEvent(final ServiceMessage event) {

        sendEvent(event, 250);
    }

    public RCEventSenderProvider getTouchSender() {
        return touchSender;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    /**
     * True only when a service is bound, the listener has not seen DISCONNECT or
     * DISCONNECT_SOURCE, and the controller's own disconnected flag is clear. The final
     * conditional forces false whenever that flag is set.
     */
    public boolean isReady() {
        boolean ready =
                empService != null && (appEventListener == null || !appEventListener.isDisconnected());
        ready = disconnected ? !disconnected : ready;
        return ready;
    }

    public boolean isPowerOffRequested() {
        return powerOffRequested;
    }

    /**
     * The broadcast uses the action "garlelin" and reaches only receivers in this process. A null
     * context sends nothing.
     */
    public static void sendCommand(String name, String value, Context context) {
        Intent intent = new Intent("garlelin");
        intent.putExtra(name, value);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Records the position in the selection listener before selecting it. An onItemSelected call
     * for this position then sees no change and sends no SET_MAIN_TV_SOURCE back to the TV.
     */
    private void selectSourceItem(final CompoundSource source) {

        logger.entering("SamsungJSeriesController", "setSelectedSourceSpinnerItem", source);
        if (remoteView != null) {
            final int position = remoteView.findSourcePosition(source);
            sourceSelectionListener.selectedPosition = position;
            remoteView.selectSource(position);
        }
    }

    /**
     * Rebuilds the picker from the TV's list and selects the current source. When there is no
     * list, only the current source is shown.
     */
    private void updateSourceList(CompoundSource currentTvSource,
                                  final Collection<CompoundSource> sourceList) {

        CompoundSource currentLocalSource = currentTvSource;
        logger.entering("SamsungJSeriesController", "updateSourceList");
        if (remoteView != null) {
            remoteView.removeAllSources();
        }

        if (tvSession != null && !tvSession.isStarted() && sourceList != null) {
        }

        if (sourceList == null && currentLocalSource != null) {
            if (remoteView != null) {
                remoteView.addSource(currentLocalSource);
            }
        } else {
            for (final CompoundSource source : sourceList) {
                if (remoteView != null) {
                    remoteView.addSource(source);
                }

                // Replaces the current source with the list entry that has the same type and id,
                // so the selected item is the one the picker holds. This comparison needs a
                // non-null current source whenever a list is given.
                if (source.getSourceType() == currentLocalSource.getSourceType()
                        && source.getId() == currentLocalSource.getId()) {
                    currentLocalSource = source;
                }
            }
            logger.exiting("SamsungJSeriesController", "updateRCLayouts: sourceListSize - " + sourceList.size() + " currentTvSource - " + currentLocalSource.toUserString());
        }

        if (currentLocalSource != null) {
            selectSourceItem(currentLocalSource);
        }
    }

    public void requestSourceList() {
        sendEvent(RemoteMessageFactory.createSendInputEnd());
    }

    public void sendTextInput(String input) {

        // strips emoji and arrow symbols before sending
        Pattern p = Pattern.compile("[\uD83D\uDC00-\uD83D\uDE4F]|[\uD83C\uDF00-\uD83C\uDFFF]|" +
                "[\uD83D\uDE80-\uD83D\uDEFF]|" +
                "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(input);
        // Filtering runs even when no service is bound; only the send depends on empService.
        input = m.replaceAll("");

        if (empService != null) {
            // Android's Base64.DEFAULT wraps its output with line breaks and ends it with one, so
            // they are removed. For example, "abc" encodes to "YWJj" plus a newline and is sent as
            // "YWJj". getBytes uses the platform default charset.
            String base64input = Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
            base64input = base64input.replaceAll("\n", "");
            sendEvent(RemoteMessageFactory.createSendKeyString(base64input));
        }

    }

    /**
     * While not suppressed, every edit sends the whole current text, not just the change. Unlike
     * sendTextInput, it neither filters symbols nor strips the line breaks that Base64.DEFAULT
     * adds.
     */
    private class TextInputWatcher implements TextWatcher {

        private volatile boolean suppressed = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!suppressed) {
                sendEvent(RemoteMessageFactory.createSendKeyString(Base64.encodeToString(s.toString().getBytes(),
                        Base64.DEFAULT)));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Receives session events once onServiceConnected adds it, and is removed in onStop and
     * onServiceDisconnected. Its callbacks update the source picker, store the latest source and
     * channel list, and turn connection and keyboard events into "garlelin" command broadcasts.
     */
    private class AppEventListener implements ServiceEventListener {
        public boolean isDisconnected() {
            return disconnected;
        }

        /**
         * Inside this listener, disconnected names this field, not the controller's field of the
         * same name. DISCONNECT and DISCONNECT_SOURCE set only this one, a new connection clears
         * it, and isReady reads it through isDisconnected.
         */
        public boolean disconnected = false;

        @Override
        public void onServiceEvent(final ServiceEvent event, SessionState sessionState) {

            logger.entering("SamsungJSeriesController", "onAppEvent", event);
            switch (event) {
                case TV_SOURCE_UPDATED:
                    final CompoundSource source = sessionState.getCurrentSource();
                    if (source.isMbr() || source.getSourceType() == SourceType.TV || source.getSourceType() == SourceType.SCART
                        || source.getSourceType() == SourceType.SCART1
                        || source.getSourceType() == SourceType.SCART2
                        || source.getSourceType() == SourceType.SCART3
                        || source.getSourceType() == SourceType.SCART4) {

                    }
                    selectSourceItem(source);
                    currentSource = source;
                    break;
                case SOURCE_LIST_UPDATED:
                    updateSourceList(sessionState.getCurrentSource(),
                            sessionState.getSourceList());
                    break;
                case CHANNEL_LIST_UPDATED:
                    channelInfo = sessionState.getChannelList();
                    sendCommand("command", "updatechannels", context);
                    break;
                // The two disconnect events differ only in the command they broadcast:
                // "disconnected" here, and "poweroff" for DISCONNECT_SOURCE.
                case DISCONNECT:
                    sendCommand("command", "disconnected", context);
                    disconnected = true;
                    break;
                case DISCONNECT_SOURCE:
                    sendCommand("command", "poweroff", context);
                    disconnected = true;
                    break;
                case SHOW_KEYBOARD:
                    sendCommand("command", "ShowKeyboard", context);
                    break;
                case SYNC_KEYBOARD:
                    sendCommand("command", "SyncKeyboard", context);
                    break;
                case HIDE_KEYBOARD:
                    sendCommand("command", "HideKeyboard", context);
                    break;
                // A rejected source change puts the picker back on the source the TV still
                // reports.
                case SET_TV_SOURCE_FAILED:
                    selectSourceItem(sessionState.getCurrentSource());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns a pick in the source picker into SET_MAIN_TV_SOURCE, sent at once without the executor
     * delay. selectedPosition holds the last position seen, whether the user picked it or
     * selectSourceItem set it, so repeated callbacks for the same position send nothing.
     */
    private class SourceSelectionListener implements AdapterView.OnItemSelectedListener {
        private int selectedPosition;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

            logger.entering("SamsungJSeriesController", "OnSourceItemSelectedListener onItemSelected", position);

            if (selectedPosition != position) {
                ServiceMessage event = new ServiceMessage(RemoteCommand.SET_MAIN_TV_SOURCE);
                if (empService != null
                    && tvSession != null
                    && tvSession.getSourceList() != null) {
                    // Picker positions index straight into the session's source list, matching the
                    // order in which updateSourceList adds the sources.
                    final CompoundSource source = tvSession.getSourceList().get(position);
                    SourceInfo sourceInfo = new SourceInfo();

                    sourceInfo.setSourceType(source.getSourceType());
                    sourceInfo.setId(source.getId());
                    BundleAccessors.setSourceInfo(sourceInfo, event.getExtras());

                    empService.send(event);
                    logger.exiting("SamsungJSeriesController", "OnSourceItemSelectedListener change source to " + source.toUserString());
                }
            }
            // Recorded even when nothing was sent, for example with no session bound, so the same
            // position is not retried on the next callback.
            selectedPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Handles the system broadcasts registered in the constructor. DISCONNECT, and TV_POWER_OFF
     * without the exit_on_power_off extra, both mark the controller disconnected with power-off
     * requested. TV_POWER_OFF with the extra only broadcasts "poweroff" and leaves the flags
     * alone.
     */
    private class ConnectionEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            logger.entering("SamsungJSeriesController", "onReceive", action);
            if (ServiceEvent.DISCONNECT.getQualifiedName().equals(action)) {

                launchDiscoveryActivity(PairingEvent.DISCONNECT_DEVICE);

            } else if (ServiceEvent.TV_POWER_OFF.getQualifiedName().equals(action)) {
                if (intent.getBooleanExtra("exit_on_power_off", false)) {
                    // SamsungJSeriesController.this.context names the controller's context,
                    // because onReceive's own context parameter hides the field here.
                    sendCommand("command", "poweroff", SamsungJSeriesController.this.context);
                } else {
                    launchDiscoveryActivity(PairingEvent.DISCONNECT_DEVICE);
                }
            }
        }

        /**
         * Here context is the controller's field, since this method has no parameter of that name.
         */
        private void launchDiscoveryActivity(PairingEvent eventToPublish) {
            logger.fine("launchDiscoveryActivity");

            sendCommand("command", "poweroff", context);
            disconnected = true;
            powerOffRequested = true;
        }
    }

    /**
     * A TV found after the service had no session to give: the service is started and bound
     * again, on the main thread, now that it can find the TV.
     */
    private class DeviceFoundListener implements ResultListener<List<Device>> {
        @Override
        public void onResult(List<Device> devices) {
            // An empty result leaves any pending restart waiting for a later result.
            if (!devices.isEmpty()) {
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // noSession is tested and cleared on the main thread before onStart. When
                        // several results arrive together, the service is restarted only once.
                        if (noSession) {
                            noSession = false;
                            onStart();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(DeviceError error) {
        }
    }

    private class EmpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            logger.entering("SamsungJSeriesController", "onServiceConnected");

            // This assumes the binder comes from GarlelinEmpService.
            empService = ((GarlelinEmpService.LocalBinder) service).getSession();
            // Without a pairing, or the TV, the service builds no session: stay disconnected.
            noSession = empService == null;
            if (empService == null) {
                return;
            }
            // The listener is added before the first source list is drawn and the touch device is
            // created. The flags and the "connect" broadcast come last, once the session is in
            // place.
            tvSession = empService.getSession();
            empService.addListener(appEventListener);

            updateSourceList(tvSession.getCurrentSource(), tvSession.getSourceList());
            sendEvent(RemoteMessageFactory.createCreateTouchDevice());
            disconnected = false;
            // Clears both disconnected flags, the controller's and the listener's, so isReady can
            // become true.
            appEventListener.disconnected = false;
            powerOffRequested = false;
            sendCommand("command", "connect", context);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            logger.entering("SamsungJSeriesController", "onServiceDisconnected");

            // Also reached after onStop, or with no session, when empService is already null.
            if (empService != null) {
                empService.removeListener(appEventListener);
                ((DefaultEventService) empService).disconnect();
            }
            empService = null;
            disconnected = true;
            powerOffRequested = false;
        }
    }

    /**
     * Handles gesture and key input from the remote panel. On an MBR source, a move becomes an
     * arrow key press sent with no delay; other touch events pass through unchanged.
     */
    private class RemoteEventSender implements RCEventSenderProvider {
        @Override
        public void processTouchDevice(EventType touchOperation, Region region) {

            logger.entering("SamsungJSeriesController", "processTouchDevice", empService != null);

            if (empService != null) {
                if (tvSession.getCurrentSource().isMbr() && touchOperation == EventType.MOVE) {

                    int width = region.getWidth();
                    int height = region.getHeight();

                    if (width == 0 && height == 0) {
                        return;
                    }

                    // Integer division decides the axis. Width 30 and height 20 give 1, which is
                    // horizontal, and 30 is over 25, so KEY_LEFT is sent. Width -40 and height 10
                    // give -4, so KEY_RIGHT is sent. Width 10 and height 30 give 0, which is
                    // vertical, so KEY_UP is sent. A height of 0 counts as horizontal and avoids
                    // dividing by zero. A move of 25 or less on the chosen axis sends nothing.
                    boolean horizontal = height == 0 ? true : Math.abs(width / height) >= 1;
                    if (horizontal && Math.abs(width) > 25) {
                        sendRemoteControlKey(width < 0 ? KeyCode.KEY_RIGHT : KeyCode.KEY_LEFT, TouchAction.CLICK, 0);
                    } else if (Math.abs(height) > 25) {
                        sendRemoteControlKey(height < 0 ? KeyCode.KEY_DOWN : KeyCode.KEY_UP, TouchAction.CLICK, 0);
                    }
                } else {
                    // Touch events other than MBR moves go straight to the service, as moveCursor
                    // sends them, so they reach the TV in the order they were made.
                    empService.send(RemoteMessageFactory.createProcessTouchDevice(touchOperation, region));
                }
            }
        }

        @Override
        public void sendKeyEvent(final KeyCode rcKey) {

            sendRemoteControlKey(rcKey, TouchAction.CLICK);
        }
    }

    /**
     * Sleeps for the delay on a pool thread, then sends. It checks empService before sleeping and
     * reads it again afterwards, so a service cleared during the sleep ends in the
     * NullPointerException logged below.
     */
    class DelayedEventTask implements Runnable {
        private final ServiceMessage event;
        private final int delayMillis;

        DelayedEventTask(ServiceMessage event, int delayMillis) {

            this.event = event;
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {

            if (empService != null) {
                try {
                    Thread.sleep(delayMillis);
                    empService.send(event);
                } catch (NullPointerException e) {
                    logger.throwing(getClass().getSimpleName(), "sendEvent", e);
                } catch (InterruptedException e) {
                    logger.throwing(getClass().getSimpleName(), "sendEvent", e);
                }
            }
        }
    }
}
