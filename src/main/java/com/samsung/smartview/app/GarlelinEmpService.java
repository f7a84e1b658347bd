/*
 * An Android service that runs one session with the paired TV. On each start with the run flag
 * enabled, it reads the stored pairing, finds that device in the registry and builds a socket
 * session to it, encrypted when the pairing is in secure mode. It then adds the push plugins and
 * connects on a background task. After a successful connect it listens for power-off and
 * disconnect events. Those events, a failed connect or loss of the network send broadcasts and
 * stop the service. onDestroy tears the session down once, and bound clients reach the current
 * session through LocalBinder.
 */
package com.samsung.smartview.app;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.pairing.AppServices;
import app.pairing.RunFlags;

import com.samsung.smartview.preferences.CompanionPreferences;
import com.samsung.smartview.socketio.IoSocket;
import com.samsung.smartview.service.connection.ConnectionFactory;
import com.samsung.smartview.service.command.json.NNaviPlugin;
import com.samsung.smartview.service.command.remote.RemoteControlPlugin;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.command.SecondTvEmpOperation;
import com.samsung.smartview.service.emp.tvtarget.TargetLocationOperation;
import com.samsung.smartview.service.event.DefaultEventService;
import com.samsung.smartview.service.event.EventService;
import com.samsung.smartview.service.event.ServiceEvent;
import com.samsung.smartview.service.event.ServiceEventListener;
import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.event.SessionState;
import com.samsung.smartview.service.emp.crypto.PairingCipher;
import com.samsung.smartview.service.socket.client.SocketClient;
import com.samsung.smartview.service.socket.client.WebSocketClient;
import com.samsung.smartview.service.wifi.NetworkStateCallback;
import com.samsung.smartview.service.wifi.NetworkStateMonitor;
import com.samsung.smartview.service.pairing.PairingController;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.registry.DeviceRegistryProvider;
import com.samsung.discovery.device.Device;
import com.samsung.multiscreen.mediashare.MultiScreenController;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GarlelinEmpService extends Service
{
	private static final String TAG = GarlelinEmpService.class.getName();

	private final Logger logger = Logger.getLogger(GarlelinEmpService.class
		.getName());

	private final IBinder binder = new LocalBinder();

	private RunFlags runFlags;

	private NetworkStateMonitor networkMonitor;

	/**
	 * Makes shutdown run only once and stops a connect that finishes late from acting on a
	 * destroyed service.
	 */
	private final AtomicBoolean destroyed = new AtomicBoolean(false);

	/**
	 * A single instance, so the removeListener call in the event handler removes the same object
	 * that onPostExecute added.
	 */
	private final ServiceEventListener eventListener = new SessionEventListener();

	private DefaultEventService sessionController;

	private Device device;

	private DeviceRegistryProvider deviceDirectory;

	private PairingController pairingManager;

	private CompanionPreferences pairingStore;

	/**
	 * Holds the latest connect task, so a running one is not replaced by a new start and can be
	 * cancelled in onDestroy.
	 */
	private AsyncTask connectTask;

	@Override
	public void onCreate()
	{
		logger.info("Created...");
		pairingStore = new CompanionPreferences(getApplicationContext());
		// Without the app services instance these fields stay null and no network monitoring is
		// set up.
		if (AppServices.getInstance() != null)
		{
			deviceDirectory = AppServices.getInstance().getDeviceListService();
			pairingManager = AppServices.getInstance().getPairingManager();
			this.networkMonitor = new NetworkStateMonitor(
				getApplicationContext(), new ConnectionStateListener());
		}
	}

	class ConnectionStateListener implements NetworkStateCallback
	{

		@Override
		public void onStateChanged(final boolean connected)
		{
			// Only loss of the network acts; regaining it does nothing here.
			if (!connected)
			{
				broadcastDisconnect();
			}
		}
	}

	/**
	 * Sends the ServiceEvent.DISCONNECT broadcast and the "garlelin" disconnected command, then
	 * stops the service.
	 */
	private void broadcastDisconnect()
	{
		logger.info("disconnect...");
		sendBroadcast(new Intent(ServiceEvent.DISCONNECT.getQualifiedName()));

		final Intent broadcast = new Intent("garlelin");
		broadcast.putExtra("command", "disconnected");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		stopSelf();
	}

	/**
	 * Same as broadcastDisconnect but without the system-wide ServiceEvent.DISCONNECT broadcast;
	 * used when this service's own setup or connect fails.
	 */
	private void broadcastDisconnected()
	{
		logger.info("disconnect...");

		final Intent broadcast = new Intent("garlelin");
		broadcast.putExtra("command", "disconnected");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		stopSelf();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		logger.info("Intent:" + rootIntent);
		// Removing the app's task stops the service, and onDestroy then closes the session.
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		logger.info("Starting service...");

		RunFlags runFlags = getRunFlags();
		// START_STICKY is kept only when a connect is launched or one is already running; each
		// failure path changes it to START_NOT_STICKY so the system does not restart the service
		// into the same failure.
		int result = START_STICKY;

		if (RunFlags.enabled.get())
		{
			PairingInfo pairingInfo = pairingStore.getPairingInfo();

			if (pairingInfo == null)
			{
				logger.log(Level.WARNING, "no pairing info!!!");
				broadcastDisconnected();
				result = START_NOT_STICKY;
			}
			else
			{
				// A session that an earlier start is still connecting serves this start too: its
				// task reads device and sessionController, so neither is replaced under it.
				if (connectTask != null
					&& connectTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					return result;
				}

				// Looked up by the UDN saved at pairing; this is null when that TV is not in the
				// current registry.
				device = deviceDirectory.getRegistry().getDevice(
					pairingInfo.getUdn());

				if (device == null)
				{
					logger.log(Level.WARNING, "no device!!!");
					broadcastDisconnected();
					result = START_NOT_STICKY;
				}
				else
				{
					String host = device.getIpAddress();
					final ConnectionFactory connectionFactory = AppServices
						.getInstance().getHttpClient();

					try
					{
						// The device's IP address fills %1$s; a host that gives an invalid URL
						// ends in the MalformedURLException catch below.
						URL url = new URL(String.format(
							"http://%1$s:8000/com.samsung.companion", host));
						IoSocket ioSocket = new IoSocket(url);
						// Encrypt the session when the pairing requires it.
						if (pairingInfo.getSessionInfo().isSecureMode())
						{
							ioSocket.setSession(new PairingCipher(
								pairingInfo, pairingManager.getApi()));
						}
						final WebSocketClient webSocketClient = new WebSocketClient(
							ioSocket);
						// The operation receives a callable rather than a value, so the phone-side
						// address of the socket is read only when the operation calls it.
						SecondTvEmpOperation emp = new SecondTvEmpOperation(
							new HostAddressCallable(webSocketClient));

						RemoteControlPlugin rcp = new RemoteControlPlugin();
						NNaviPlugin nnavi = new NNaviPlugin();
						TargetLocationOperation tlo = new TargetLocationOperation();

						// The controller is fully set up before the connect task starts, because
						// doInBackground uses it on another thread. A session still open from an
						// earlier start is closed first, not left connected beside the new one.
						if (sessionController != null && sessionController.isConnected())
						{
							sessionController.disconnect();
						}
						sessionController = new DefaultEventService();
						sessionController.setTransport(webSocketClient);
						sessionController.setHandler(new Handler());
						sessionController.setHttpClient(connectionFactory);
						sessionController.setSession(AppServices.getInstance()
							.getSessionState());

						// addPushListener returns the controller, which lets the four plugins be
						// chained; each of them receives the session's pushes.
						sessionController.addPushListener(emp).addPushListener(rcp).addPushListener(nnavi).addPushListener(tlo);

						// The thread pool executor keeps this connect from waiting behind other
						// AsyncTasks on the default serial executor.
						connectTask = new ConnectTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
						logger.exiting(TAG, "onStartCommand");
					}
					catch (MalformedURLException e)
					{
						logger.logp(
							Level.SEVERE,
							TAG,
							"onStartCommand",
							e.getMessage(),
							e);
						broadcastDisconnected();
						result = START_NOT_STICKY;
					}

				}
			}
		}
		else
		{
			stopSelf();
			result = START_NOT_STICKY;
		}

		return result;
	}

	private RunFlags getRunFlags()
	{
		return runFlags;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		logger.entering(TAG, "onDestroy");
		// compareAndSet lets only the first call into the shutdown steps.
		if (this.destroyed.compareAndSet(false, true))
		{
			logger.info("Shutting down...");

			if (connectTask != null
				&& connectTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				// cancel(true) interrupts the background connect, and a cancelled AsyncTask skips
				// onPostExecute.
				connectTask.cancel(true);
			}
			if (this.sessionController != null)
			{
				this.sessionController.disconnect();
			}
			if (this.networkMonitor != null)
			{
				this.networkMonitor.shutdown();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return this.binder;
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when a client binds again after all
		// clients had unbound.
		return true;
	}

	public final class LocalBinder extends Binder
	{

		public EventService getSession()
		{
			// This is null before the first start builds a controller, and a later start replaces
			// it.
			return GarlelinEmpService.this.sessionController;
		}
	}

	class SessionEventListener implements ServiceEventListener
	{

		@Override
		public void onServiceEvent(final ServiceEvent event,
			final SessionState state)
		{
			switch (event)
			{
				case TV_POWER_OFF:
				case DISCONNECT:
					logger.fine("Event received: " + event);
					// Removed first, so no further events reach this service while it stops.
					sessionController.removeListener(eventListener);
					Intent broadcast = new Intent(event.getQualifiedName());

					if (event == ServiceEvent.TV_POWER_OFF)
					{
						// The extra carries whether the state still reports a connection when the
						// TV powers off.
						broadcast.putExtra("exit_on_power_off",
							state.isConnected());
					}

					// A stopped session sends only the "garlelin" disconnected broadcast, not the
					// event broadcast built above.
					if (state.isStopped())
					{
						broadcastDisconnected();
					}
					else
					{

						sendBroadcast(broadcast);
					}

					// Stopping leads to onDestroy, which disconnects the session in either branch.
					stopSelf();
					break;
			}
		}
	}

	private class ConnectTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			logger.entering(GarlelinEmpService.TAG, "doInBackground");

			boolean result = false;

			try
			{
				MultiScreenController multiScreenController = MultiScreenController
					.getInstance();

				// device was set on the main thread before the task started and is read here on
				// the pool thread.
				multiScreenController.setServiceClient(device);
				multiScreenController.connect(null);

				// The result is true only when the controller's connect returns true; an exception
				// from either connect leaves it false.
				result = sessionController.connect();
			}
			catch (Exception e)
			{
				logFailure(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			logger.entering(GarlelinEmpService.TAG, "onPostExecute");
			// A service destroyed during the connect neither registers a listener nor broadcasts.
			if (!destroyed.get())
			{
				if (result)
				{
					sessionController.addListener(eventListener);
					// The AKE reply sends the first state queries.
					sessionController.send(new ServiceMessage(RemoteCommand.ENFORCE_AKE));
				}
				else
				{
					broadcastDisconnected();
				}
			}
		}

		private void logFailure(String message, Throwable throwable)
		{
			logger.logp(
				Level.WARNING,
				GarlelinEmpService.TAG,
				"fail",
				message,
				throwable);
		}
	}

	/**
	 * Wraps the socket client so that call returns its local address; the raw Callable type gives
	 * an Object result.
	 */
	class HostAddressCallable implements Callable
	{
		private final SocketClient hostProvider;

		HostAddressCallable(SocketClient hostProvider)
		{
			this.hostProvider = hostProvider;
		}

		@Override
		public Object call() throws Exception
		{
			return getHostAddress();
		}

		public String getHostAddress() throws Exception
		{
			return hostProvider.getLocalAddress();
		}
	}
}
