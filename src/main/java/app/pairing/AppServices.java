/*
 * Constructs and holds the objects the pairing code shares: a connection factory carrying the
 * platform's default user agent, a device list service, companion preferences and a PairingManager
 * backed by the native secure pairing API. The constructor records itself as the static instance,
 * so getInstance returns the most recently built object, or null before any is built. Callers then
 * fetch the shared parts through the getters. The remote and pairing controllers are injected
 * later through their setters.
 */
package app.pairing;

import android.content.Context;
import android.webkit.WebView;

import com.samsung.discovery.ServiceInfo;
import com.samsung.smartview.app.ConnectionConfig;
import com.samsung.smartview.app.ConnectionHandler;
import com.samsung.smartview.app.DeviceListService;
import com.samsung.smartview.preferences.CompanionPreferences;
import com.samsung.smartview.service.connection.ConnectionFactory;
import com.samsung.smartview.service.event.SessionState;
import com.samsung.smartview.service.pairing.PairingManager;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppServices {

    /**
     * Assigned in the constructor, not lazily; a second construction replaces the earlier object
     * for every later getInstance caller.
     */
    private static AppServices instance;

    protected PairingController controller = null;
    protected String clientId = "YOUR_CLIENT_ID";

    private SamsungJSeriesController remoteController;
    private AtomicBoolean initialized;
    private volatile SessionState sessionState;
    private ConnectionFactory httpClient;
    private DeviceListService deviceListService;
    private PairingManager pairingManager;
    private ConnectionHandler connectionHandler;
    private Logger logger;
    private Context context;
    private CompanionPreferences storage;
    private ArrayList<ServiceInfo> devices = new ArrayList<ServiceInfo>();
    private ArrayList<String> deviceNames = new ArrayList<String>();

    public AppServices(Context context, String clientId) {

        instance = this;

        this.context = context;

        // Strips the global logger's handlers, then reset clears every handler on every logger and
        // restores default levels; the anonymous logger is set to FINE only afterwards, so the
        // reset does not undo that level.
        java.util.logging.Logger globalLogger = java.util.logging.Logger.getLogger("global");
        java.util.logging.Handler[] handlers = globalLogger.getHandlers();
        for (java.util.logging.Handler handler : handlers) {
            globalLogger.removeHandler(handler);
        }
        java.util.logging.LogManager.getLogManager().reset();
        java.util.logging.Logger anonymousLogger = java.util.logging.Logger.getAnonymousLogger();
        anonymousLogger.setLevel(Level.FINE);

        // An empty argument keeps the default client id; a null argument throws
        // NullPointerException here, before any service is built.
        if (!clientId.isEmpty())
            this.clientId = clientId;

        this.logger = Logger.getLogger(AppServices.class.getName());
        this.initialized = new AtomicBoolean(true);
        this.sessionState = new SessionState();
        this.connectionHandler = new ConnectionHandler(context);
        storage = new CompanionPreferences(context);
        // The WebView is used only to read the default user agent string, which is handed to the
        // connection factory; the view is destroyed right after the read.
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        this.httpClient = new ConnectionFactory(userAgent, ConnectionConfig.createHttpParams());

        this.deviceListService = new DeviceListService(context);

        SecurePairingApi jniSecurePairingApi = new SecurePairingApi();
        // The libraries are loaded before PairingManager is given this API object, together with
        // the resolved clientId and the shared connection factory.
        jniSecurePairingApi.loadLibraries();
        pairingManager = new PairingManager(this.clientId, "12345", jniSecurePairingApi, httpClient);
    }

    public static AppServices getInstance() {
        return instance;
    }

    public void setRemoteController(SamsungJSeriesController remoteController) {
        this.remoteController = remoteController;
    }

    public void setController(PairingController controller) {
        this.controller = controller;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public ConnectionFactory getHttpClient() {
        return httpClient;
    }

    public DeviceListService getDeviceListService() {
        return deviceListService;
    }

    public PairingManager getPairingManager() {
        return pairingManager;
    }

    public CompanionPreferences getStorage() {
        return storage;
    }

    public SamsungJSeriesController getRemoteController() {
        return remoteController;
    }

    public PairingController getController() {
        return controller;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes devices changes what
     * every other caller sees.
     */
    public ArrayList<ServiceInfo> getDevices() {
        return devices;
    }
}
