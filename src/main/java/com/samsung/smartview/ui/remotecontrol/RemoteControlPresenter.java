/*
 * Drives the remote-control screen. It binds to GarlelinEmpService on start, takes the
 * EventService session from its binder, and turns button taps, holds, typed text and source
 * choices into ServiceMessages sent to that service. Most messages pass through a single-thread
 * executor that sends one message and then sleeps, so they reach the service in order and spaced
 * out; source changes and the touch-device teardown are sent directly. Service events come back
 * through AppEventListener, which updates the remote layout, the source list and the keyboard
 * state to match the session. A non-null garlelinService gates every send; it is set on connect
 * and cleared in onStop or on disconnect, after which queued tasks skip their message.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.smartview.R;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.GarlelinEmpService;
import com.samsung.smartview.device.PairingEvent;
import com.samsung.smartview.device.ResourceProvider;
import com.samsung.smartview.service.event.EventService;
import com.samsung.smartview.service.event.ServiceEvent;
import com.samsung.smartview.service.event.ServiceEventListener;
import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.event.SessionState;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.MbrIrKeyInfo;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.command.remote.RemoteMessageFactory;
import com.samsung.smartview.service.input.KeyCode;
import com.samsung.smartview.service.input.KeyLookup;
import com.samsung.smartview.service.input.TouchAction;
import com.samsung.smartview.ui.ActivityDelegate;
import com.samsung.smartview.ui.remotecontrol.RemoteControlView.RemoteControlType;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class RemoteControlPresenter extends ActivityDelegate<RemoteControlView> {
	private static final String LOG_TAG = RemoteControlPresenter.class.getSimpleName();

	private final Logger logger = Logger.getLogger(RemoteControlPresenter.class.getName());
	
	/**
	 * Last TV source reported by the service.
	 */
	private CompoundSource lastTvSource;
	
	private final SourceSelectedListener sourceSelectedListener = new SourceSelectedListener();
	
	/**
	 * Connection to the EMP service.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnectionListener();
	
	/**
	 * Receiver of disconnect and TV power off broadcasts.
	 */
	private final BroadcastReceiver actionReceiver = new ActionReceiver();
	
	/**
	 * Set from the service binder on connect; non-null means messages can be sent. SendEventTask
	 * reads it on the executor thread and copies it once.
	 */
	private EventService garlelinService;
	
	private SessionState tvSession;
	
	private TextView.OnEditorActionListener editorActionListener = new EditorActionListener();
	
	/**
	 * Executor to send message to EMP server.
	 */
	private ExecutorService eventExecutor = Executors.newFixedThreadPool(1);
	
	private ServiceEventListener appEventListener = new AppEventListener();
	
	private View.OnKeyListener searchKeyListener = new SearchKeyListener();
	
	private NoOpClickListener noOpClickListener = new NoOpClickListener();
	
	private CloseClickListener closeClickListener = new CloseClickListener();
	
	private TextInputWatcher textInputWatcher = new TextInputWatcher();
	
	protected RemoteControlPresenter(CompanionActivity activity,
		RemoteControlView screen) {
		super(activity, screen);
	}

	public void init(Bundle savedState) {
		logger.entering(LOG_TAG, "init");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ServiceEvent.DISCONNECT.getQualifiedName());
		filter.addAction(ServiceEvent.TV_POWER_OFF.getQualifiedName());
		
		// The service that sends these is in this app, so the receiver need not be exported.
		activity.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		screen.setTextWatcherForTVSoftInput(textInputWatcher);
		screen.setOnSourceSelectedListener(sourceSelectedListener);
		screen.setOnEditorActionListener(editorActionListener);
		screen.setOnKeyListener(searchKeyListener);
		initFromBundle(activity.getIntent().getExtras());
	}
	
	/**
	 * Builds the screen before the service connects. With no extras, only the TV placeholder is
	 * listed and the TV layout is shown. With extras, the bundled current source is listed after
	 * the placeholder and selected, and it then picks the layout and power buttons.
	 */
	private void initFromBundle(Bundle bundle) {
		logger.entering(LOG_TAG, "tryToInitializeFromBundle" + "isBundleNull - " + (bundle == null));
		
		// Set to display at least "TV" source item before list of available sources.
		CompoundSource tvSource = new CompoundSource();
		tvSource.setSourceType(SourceType.TV);
		screen.addSource(tvSource);
		if (bundle != null) {
			tvSource = (CompoundSource) bundle
				.getSerializable("EXTRA_CURRENT_TV_SOURCE");
			screen.addSource(tvSource);
			setSelectedSourceSpinnerItem(tvSource);
		}

		screen.setDisplayedRemoteControl(getRcType(tvSource));

		// Passes the device type name only for an MBR source, and null otherwise.
		screen.setPowerButtons(ResourceProvider
			.getStringOrEmpty(R.string.power_off_dialog_title),
			tvSource.isMbr() ? tvSource.getDeviceType()
				.toString() : null);
	}
	
	/**
	 * Rebuilds the spinner each time the session reports sources. It clears the spinner, switches
	 * the layout, and shows the connecting dialog only while a session exists, has not started and
	 * has no source list yet.
	 */
	private void updateLayouts(CompoundSource tvSource,
		Collection<CompoundSource> sourceList) {
		logger.entering(LOG_TAG, "updateRCLayouts");
		screen.removeAllSources();
		screen.setDisplayedRemoteControl(getRcType(tvSource));

		if (tvSession != null && !tvSession.isStarted()
			&& sourceList == null) {
			screen.showProgressDialog("CONNECTING_DIALOG");
		} else {
			screen.hideProgressDialog();
		}
		if (sourceList == null) {
			// Set to display at least "TV" source item during connection.
			screen.addSource(tvSource);
		} else {
			for (CompoundSource src : sourceList) {
				// Populate source list
				screen.addSource(src);
				// Swap in the list's own entry with the same type and id, so the selection and
				// power buttons use that instance.
				if (src.getSourceType() == tvSource.getSourceType()
					&& src.getId() == tvSource.getId()) {
					tvSource = src;
				}
			}
			logger.exiting(LOG_TAG, "updateRCLayouts: sourceListSize - "
				+ sourceList.size() + " currentTvSource - "
				+ tvSource.toUserString());
		}
		setSelectedSourceSpinnerItem(tvSource);
		screen.setPowerButtons(ResourceProvider
			.getStringOrEmpty(R.string.power_off_dialog_title),
			tvSource.isMbr() ? tvSource.getDeviceType()
				.toString() : null);
	}
	
	/**
	 * Returns the type of remote control required for the given TV source.
	 * 
	 * @param tvSource the current TV source
	 * @return One type of Remote Controller in enumeration.
	 */
	public RemoteControlType getRcType(CompoundSource tvSource) {
		// Non-TV sources without MBR get TV_NO_MBR, and MBR sources map by device type. Example:
		// an MBR source of device type BD gives BD; one of a device type other than STB, BD or HTS
		// falls back to TV; any non-TV, non-MBR source gives TV_NO_MBR.
		logger.entering(LOG_TAG, "getRCType");
		RemoteControlType rcType;
		if (tvSource.getSourceType() == SourceType.TV) {
			rcType = RemoteControlType.TV;
		} else if (!tvSource.isMbr()) {
			rcType = RemoteControlType.TV_NO_MBR;
		} else {
			switch (tvSource.getDeviceType()) {
				case STB:
					rcType = RemoteControlType.STB;
					break;
				case BD:
					rcType = RemoteControlType.BD;
					break;
				case HTS:
					rcType = RemoteControlType.HTS;
					break;
				default:
					rcType = RemoteControlType.TV;
			}
		}
		return rcType;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		logger.entering(LOG_TAG, "onStart");
		Intent intent = new Intent(activity, GarlelinEmpService.class);
		// Binding again on each start pairs with the unbind in onStop; the touch device is
		// recreated once the connection is made. The session is the one that the launcher's
		// start of the service built, shared with it.
		activity.bindService(intent, serviceConnection,
			Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		logger.entering(LOG_TAG, "onDestroy");
		activity.unregisterReceiver(actionReceiver);
		// shutdownNow interrupts a task sleeping between sends, which SendEventTask logs before
		// ending, and queued messages are dropped without being sent.
		if (eventExecutor.isTerminated() == false) {
			eventExecutor.shutdownNow();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		logger.entering(LOG_TAG, "onStop");
		// The teardown is sent directly instead of queued because garlelinService is cleared right
		// after, and queued SendEventTasks would then skip it. Removing the listener stops service
		// events from updating a stopped screen.
		if (garlelinService != null) {
			// Send command to destroy the virtual touch device.
			garlelinService.send(RemoteMessageFactory.createDestroyTouchDevice());
			garlelinService.removeListener(appEventListener);
			garlelinService = null;
		} else {
			logger.exiting(LOG_TAG, "onStop",
				"composeDestroyTouchDevice has failed");
		}
		
		// unbindService throws IllegalArgumentException when the connection is not bound; here it
		// is logged and ignored so onStop still completes.
		try {
			activity.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			logger.throwing(LOG_TAG, "deactivateWithService", e);
		}
		super.onStop();
	}
	
	/**
	 * Sends the key mapped to a view id and spaces the next queued message 250 ms after it.
	 */
	private void sendRemoteControlKey(int id, TouchAction action) {
		logger.entering(LOG_TAG, "sendRemoteControlKey");
		if (garlelinService != null) {
			if (tvSession != null) {
				sendKeyEvent(KeyLookup.getKeyById(id), action, 250);
			}
		}
	}

	/**
	 * Same as above with a spacing chosen by the caller. onHoldTouch passes 0, so held-key presses
	 * are not spaced out.
	 */
	private void sendRemoteControlKey(int id, TouchAction action, int delay) {
		logger.entering(LOG_TAG, "sendRemoteControlKey");
		if (garlelinService != null) {
			if (tvSession != null) {
				sendKeyEvent(KeyLookup.getKeyById(id), action, delay);
			}
		}
	}
	
	/**
	 * Picks the wire format for a key. On an MBR source, keys outside isChannelOrNavigationKey go
	 * as an IR code for the device, and the action is not used; the rest go as a normal remote key
	 * with the given action. Example: on an MBR source, KEY_VOLUP is in the list and goes as a
	 * remote key, while KEY_POWER is not and goes as an IR code. A null key sends nothing.
	 */
	private void sendKeyEvent(KeyCode keyId, TouchAction action, int delay) {
		if (garlelinService == null || tvSession == null) return;
		CompoundSource tvSource = tvSession.getCurrentSource();
		if (keyId != null) {
			ServiceMessage event;
			if (tvSource.isMbr() && !isChannelOrNavigationKey(keyId)) {
				logger
					.entering(LOG_TAG, "sendRemoteControlKey createMbrIrKeyInfo"
						+ keyId + " " + keyId.getHexCode());
				event = createMbrIrKeyEvent(tvSource, keyId);
			} else {
				logger.entering(LOG_TAG, "sendRemoteControlKey " + keyId);
				event = RemoteMessageFactory.createSendRemoteKey(keyId.toString(), action, false);
			}
			sendEvent(event, delay);
		}
	}
	
	/**
	 * Keys that stay on the TV even when an MBR device is the source: menus, arrows, volume, mute
	 * and digits.
	 */
	private boolean isChannelOrNavigationKey(KeyCode keyId) {
		return keyId == KeyCode.KEY_CH_LIST
			|| keyId == KeyCode.KEY_TOOLS
			|| keyId == KeyCode.KEY_CONTENTS
			|| keyId == KeyCode.KEY_MENU
			|| keyId == KeyCode.KEY_RETURN
			|| keyId == KeyCode.KEY_EXIT
			// key up / down / left / right / enter
			|| keyId == KeyCode.KEY_UP
			|| keyId == KeyCode.KEY_DOWN
			|| keyId == KeyCode.KEY_LEFT
			|| keyId == KeyCode.KEY_RIGHT
			|| keyId == KeyCode.KEY_ENTER
			|| keyId == KeyCode.KEY_VOLDOWN
			|| keyId == KeyCode.KEY_VOLUP
			|| keyId == KeyCode.KEY_MUTE
			|| keyId == KeyCode.KEY_DTV_SIGNAL
			// 1~9 0
			|| keyId == KeyCode.KEY_1
			|| keyId == KeyCode.KEY_2
			|| keyId == KeyCode.KEY_3
			|| keyId == KeyCode.KEY_4
			|| keyId == KeyCode.KEY_5
			|| keyId == KeyCode.KEY_6
			|| keyId == KeyCode.KEY_7
			|| keyId == KeyCode.KEY_8
			|| keyId == KeyCode.KEY_9
			|| keyId == KeyCode.KEY_0;
	}
	
	/**
	 * Packs the source's activity index, its device type and the key's hex code into the extras of
	 * a SEND_MBR_IR_KEY message.
	 */
	private ServiceMessage createMbrIrKeyEvent(CompoundSource tvSource, KeyCode keyCode) {
		ServiceMessage event = new ServiceMessage(RemoteCommand.SEND_MBR_IR_KEY);
		final MbrIrKeyInfo irKeyInfo = new MbrIrKeyInfo();
		irKeyInfo.setActivityIndex(tvSource.getActivityIndex());
		irKeyInfo.setMbrDeviceType(tvSource.getDeviceType());
		irKeyInfo.setMbrIrKey(keyCode.getHexCode());
		BundleAccessors.setMbrIrKeyInfo(irKeyInfo, event.getExtras());
		return event;

	}
	
	private void sendRemoteControlKey(KeyCode keyCode, TouchAction action) {
		sendKeyEvent(keyCode, action, 250);
	}
	
	/**
	 * Power opens a confirmation dialog, and the first power button always sends the TV power key.
	 * Every other view first sends its mapped key and then runs its local action. Views outside
	 * the switch return before the input text is cleared; the listed ones all clear it.
	 */
	public void onSingleTouch(View view) {
		logger
			.entering(LOG_TAG, "onSingleTouch - " + ResourceProvider
				.getResources()
				.getResourceEntryName(view.getId()));
		
		int id = view.getId();
		if (id == R.id.btn_power) {
			screen.showDialog("POWER_OFF_DIALOG");
		} else if (id == R.id.remote_first_power) {
			// The first power button is the TV's own, on any source.
			sendEvent(RemoteMessageFactory.createSendRemoteKey(KeyCode.KEY_POWER.toString(), TouchAction.CLICK, false));
		} else {
			sendRemoteControlKey(id, TouchAction.CLICK);
			switch (id) {
				case R.id.iv_close:
					finishActivity();
					break;
				case R.id.btn_clear_input:
					// When the TV keyboard is open and the keyboard is shown here, clearing sends
					// exit to the TV; otherwise only the local keyboard closes.
					if (tvSession != null && tvSession.getStateHolder().isVisible()
						&& screen.isKeyboardShown()) {
						sendRemoteControlKey(KeyCode.KEY_EXIT,
							TouchAction.CLICK);
					} else {
						clearSearch();
					}
					break;
				case R.id.btn_open_keyboard:
					screen.showKeyboard();
					break;
				case R.id.btn_really_clear_input:
					break;
				default:
					return;
			}
			screen.clearInputText();
		}
	}

	private void finishActivity() {
		activity.finish();
	}
	
	@Override
	public void onResume() {
		logger.entering(LOG_TAG, "onResume");
		super.onResume();
		// If the TV keyboard was still open while this screen was paused, the keyboard reopens
		// with the TV's text, and setSearchText keeps that text from being echoed back.
		if (garlelinService != null && tvSession.getStateHolder().isVisible()) {
			screen.showKeyboard();
			setSearchText(tvSession.getStateHolder().getText());
		}
	}
	
	private void setSearchText(String inputText) {
		// The flag is set only around the sync, so onTextChanged, if fired during it, does not
		// send the TV's own text back to it.
		textInputWatcher.suppressWatch = true;
		screen.syncInputText(inputText);
		textInputWatcher.suppressWatch = false;
	}
	
	public void onHoldTouch(View view) {
		logger.entering(LOG_TAG, "onHoldTouch - " + ResourceProvider
			.getResources().getResourceEntryName(view.getId()));
		int id = view.getId();
		// Holds send PRESS with no spacing, so repeated presses go out back to back.
		sendRemoteControlKey(id, TouchAction.PRESS, 0);
	}
	
	/**
	 * Send event to remote server.
	 * 
	 * @param event
	 *            - remote control event.
	 */
	private void sendEvent(ServiceMessage event, int delay) {
		logger.entering(LOG_TAG, "sendEvent isBound "
			+ (garlelinService != null), event);
		// While not bound, messages are dropped rather than queued.
		if (garlelinService != null) {
			eventExecutor.execute(new SendEventTask(event, delay));
		}
	}
	
	private void sendEvent(ServiceMessage event) {
		sendEvent(event, 250);
	}
	
	@Override
	public boolean onBackPressed() {
		logger.entering(LOG_TAG, "onBackPressed");
		if (tvSession != null && tvSession.getStateHolder().isVisible()
			&& screen.isKeyboardShown()) {
			// TV keyboard is active - send exit key
			sendRemoteControlKey(KeyCode.KEY_EXIT, TouchAction.CLICK);
		} else if (screen.isKeyboardShown()) {
			// TV keyboard is not active - just close keyboard
			clearSearch();
		} else {
			if (!super.onBackPressed()) {
				finishActivity();
			}
		}
		// Back is always consumed here. When the screen does not handle it, the activity is
		// finished.
		return true;
	}
	
	/**
	 * Setting selectedPosition before selecting makes the spinner's callback see an unchanged
	 * position, so a programmatic selection is not sent back to the TV as a source change.
	 * Example: the service reports the source at position 2, selectedPosition becomes 2, and if
	 * selectSource(2) fires onItemSelected(2), nothing is sent.
	 */
	private void setSelectedSourceSpinnerItem(CompoundSource source) {
		logger.entering(LOG_TAG, "setSelectedSourceSpinnerItem", source);
		int position = screen.findSourcePosition(source);
		sourceSelectedListener.selectedPosition = position;
		screen.selectSource(position);
	}
	
	/**
	 * Close keyboard without sending the text change to the TV.
	 */
	private void clearSearch() {
		textInputWatcher.suppressWatch = true;
		screen.hideKeyboard();
		textInputWatcher.suppressWatch = false;
	}
	
	/**
	 * Receiver for disconnect and TV power off actions.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect closes the screen. On power off, the exit_on_power_off extra chooses
			// between exit() followed by finish and the same close as a disconnect.
			String action = intent.getAction();
			logger.entering(LOG_TAG, "onReceive", action);
			if (ServiceEvent.DISCONNECT.getQualifiedName().equals(action)) {
				launchDiscovery(PairingEvent.DISCONNECT_DEVICE);
			} else if (ServiceEvent.TV_POWER_OFF.getQualifiedName().equals(action)) {
				boolean exitOnPowerOff = intent
					.getBooleanExtra("exit_on_power_off", false);
				if (exitOnPowerOff) {
					exit();
					activity.finish();
				} else {
					launchDiscovery(PairingEvent.DISCONNECT_DEVICE);
				}
			}
		}
		
		/**
		 * Device search lives on the launcher screen, so this screen closes to go back to it.
		 */
		private void launchDiscovery(PairingEvent tvEvent) {
			logger.fine("launchDiscoveryActivity");
			finishActivity();
		}
	}
	
	private class ServiceConnectionListener implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logger.entering(LOG_TAG, "onServiceConnected");
			// The binder is cast to the service's local binder, which holds only for this
			// in-process service.
			garlelinService = ((GarlelinEmpService.LocalBinder) service).getSession();
			// Without a pairing the service builds no session: stay disconnected.
			if (garlelinService == null) {
				return;
			}
			// tvSession is always set together with garlelinService here, which onResume relies on
			// when it checks only the service.
			tvSession = garlelinService.getSession();
			// The touch device is created through the executor like other messages, before the
			// listener is added.
			sendEvent(RemoteMessageFactory.createCreateTouchDevice());
			garlelinService.addListener(appEventListener);
			// Builds the layout from the session's current state right away instead of waiting for
			// the next source event.
			updateLayouts(tvSession.getCurrentSource(),
				tvSession.getSourceList());
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			logger.entering(LOG_TAG, "onServiceDisconnected");
			// Sends stop here because every send checks garlelinService.
			garlelinService = null;
		}
		
	}
	
	/**
	 * Sends one message on the executor thread, then sleeps so that the next queued message
	 * follows at least delayMillis later. Example: two taps queued together reach the service
	 * about 250 ms apart.
	 */
	class SendEventTask implements Runnable {
		private final ServiceMessage event;
		private final int delayMillis;
		
		SendEventTask(final ServiceMessage event, final int delayMillis) {
			this.event = event;
			this.delayMillis = delayMillis;
		}
		
		@Override
		public void run() {
			// Read once: onStop or a service disconnect may clear the field on the main thread.
			EventService service = garlelinService;
			if (service != null) {
				service.send(event);
				try {
					Thread.sleep(delayMillis);
				} catch (InterruptedException e) {
					logger.throwing(getClass().getSimpleName(), "sendEvent", e);
				}
			}
		}
	}
	
	private class AppEventListener implements ServiceEventListener {

		@Override
		public void onServiceEvent(ServiceEvent event, SessionState tvSession) {
			logger.entering(LOG_TAG, "onAppEvent", event);
			switch (event) {
				case TV_SOURCE_UPDATED: {
					CompoundSource source = tvSession.getCurrentSource();
					// The message dialog shows for a non-MBR source other than TV or a SCART
					// input, and only when it differs from the last reported source.
					if (!source.isMbr() && source.getSourceType() != SourceType.TV
						&& source.getSourceType() != SourceType.SCART
						&& source.getSourceType() != SourceType.SCART1
						&& source.getSourceType() != SourceType.SCART2
						&& source.getSourceType() != SourceType.SCART3
						&& source.getSourceType() != SourceType.SCART4
						&& !source.equals(lastTvSource)) {
						screen.showMessageDialog();
					}
					screen.setDisplayedRemoteControl(getRcType(source));
					screen.setPowerButtons(ResourceProvider.getStringOrEmpty(R.string.power_off_dialog_title),
						source.isMbr() ? source.getDeviceType().toString() : null);
					setSelectedSourceSpinnerItem(source);
					lastTvSource = source;
				}
				// falls through to refresh the source list
				case SOURCE_LIST_UPDATED:
					updateLayouts(tvSession.getCurrentSource(),
						tvSession.getSourceList());
					break;
				case SHOW_KEYBOARD:
					screen.showKeyboard();
					break;
				case SYNC_KEYBOARD:
					setSearchText(tvSession.getStateHolder().getText());
					break;
				case HIDE_KEYBOARD:
					clearSearch();
					break;
				case SET_TV_SOURCE_FAILED:
					// Reselects the session's current source so the spinner reverts after a failed
					// change. selectedPosition is set first, so the revert is not sent.
					setSelectedSourceSpinnerItem(tvSession.getCurrentSource());
					break;
				default:
					break;
			}
		}
		
	}
	
	private class EditorActionListener implements TextView.OnEditorActionListener {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			logger.entering(LOG_TAG, "OnEditorDoneKeyListener onEditorAction",
				event);
			// IME_ACTION_DONE is checked first, so the key event is not read for that action; other
			// actions may come with no key event.
			if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Ends input on the TV first, then closes the keyboard with the watcher suppressed
				// so the close does not send text.
				if (garlelinService != null) {
					sendEvent(RemoteMessageFactory.createSendInputEnd());
				}
				
				clearSearch();
				// Returning true consumes the action so the IME does not handle it as well.
				return true;
			}
			return false;
		}
		
	}
	
	private class SourceSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Position last chosen by the user or set by setSelectedSourceSpinnerItem; a callback for
		 * the same position sends nothing.
		 */
		private int selectedPosition;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			
			logger.entering(LOG_TAG,
				"OnSourceItemSelectedListener onItemSelected", position);
			// On a change, the entry at the chosen position in the session's source list is sent
			// as SET_MAIN_TV_SOURCE directly, not through the executor.
			if (selectedPosition != position) {
				ServiceMessage event = new ServiceMessage(
					RemoteCommand.SET_MAIN_TV_SOURCE);
				
				if (garlelinService != null && tvSession != null
					&& tvSession.getSourceList() != null) {
					CompoundSource source = tvSession.getSourceList().get(position);
					SourceInfo srcInfo = new SourceInfo();
					srcInfo.setSourceType(source.getSourceType());
					srcInfo.setId(source.getId());
					BundleAccessors.setSourceInfo(srcInfo, event.getExtras());
					garlelinService.send(event);
					logger.exiting(LOG_TAG,
						"OnSourceItemSelectedListener change source to "
							+ source.toUserString());
				}
			}
			// Updated even when nothing was sent, so the next callback compares against what is
			// shown.
			selectedPosition = position;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Sends the typed text to the TV.
	 */
	private class TextInputWatcher implements TextWatcher {
		
		/**
		 * Set while the text is changed programmatically, so that the change is not sent.
		 */
		private volatile boolean suppressWatch;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button shows only while there is text. Each change sends the whole current
			// text rather than the change, Base64-encoded from the platform default charset with
			// DEFAULT flags. Example: typing a then b sends the encoding of a, then the encoding
			// of ab.
			screen.setClearInputButtonVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			if (!suppressWatch) {
				sendEvent(RemoteMessageFactory.createSendKeyString(Base64.encodeToString(
					s.toString().getBytes(), Base64.DEFAULT)));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finishActivity();
		}
		
	}
	
	private class NoOpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Do nothing
		}

	}

	/**
	 * TV on-screen keyboard events handling.
	 */
	private class SearchKeyListener implements View.OnKeyListener {
		
		private String searchText = "";
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only when delete is released on an EditText that is already empty, sending
			// searchText as a key string. Returning false leaves the key to the view's own
			// handling.
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (v instanceof EditText) {
						EditText editText = (EditText) v;
						if (editText.getText().length() == 0) {
							sendEvent(RemoteMessageFactory.createSendKeyString(searchText));
						}
					}
				}
			}
			return false;
		}
	}
}
