/*
 * Keeps one shared controller that connects a phone to the media share service on a TV, starts the
 * TV app when needed, sends media and queue requests to it, and turns the TV's JSON messages into
 * calls on the queue and panel screens. A session starts with setServiceClient, then startSession.
 * startSession fetches the app, checks its status, launches it silently if it is not running, and
 * waits until the device reports it running. connect then opens the service and attaches the one
 * shared PlayerListener to the resulting MediaPlayer. Incoming messages are dispatched by their
 * "type" string to handlers that update the shared queue, currentMedia and isPlaying, and notify
 * whichever listeners are set.
 */
package com.samsung.multiscreen.mediashare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.samsung.discovery.application.AppError;
import com.samsung.discovery.application.AppLauncher;
import com.samsung.discovery.application.AppLauncher.AppStatus;
import com.samsung.discovery.application.AppResultListener;
import com.samsung.discovery.player.MediaPlayer;
import com.samsung.discovery.player.PlayerListener;
import com.samsung.discovery.player.ServiceChannel;
import com.samsung.discovery.device.Device;
import com.samsung.discovery.device.DeviceError;
import com.samsung.discovery.device.ResultListener;
import com.samsung.discovery.model.MediaItem;
import com.samsung.mediashare.util.MediaConstants;
import com.samsung.mediashare.util.ModelUtils;
import com.samsung.mediashare.ui.PlaybackListener;
import com.samsung.mediashare.ui.PlayerUiCallbacks;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mediashare.app.R;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiScreenController
{
    /**
     * Message type strings. onMessage matches incoming messages against these, and
     * MEDIA_QUEUE_PLAYER and MEDIA_NEW_EVENT are also used as the type of outgoing messages.
     */
    public static String ADD_ITEMS_EVENT = "mediaQueuePlayer.addItems";
    public static String REMOVE_ITEMS_EVENT = "mediaQueuePlayer.removeItems";
    public static String MOVE_ITEM_EVENT = "mediaQueuePlayer.moveItem";

    public static String MEDIA_QUEUE_PLAYER = "mediaQueuePlayer";
    public static String QUEUE_PLAY_EVENT = "mediaQueuePlayer.play";
    public static String QUEUE_PAUSE_EVENT = "mediaQueuePlayer.pause";
    public static String QUEUE_STOP_EVENT = "mediaQueuePlayer.stop";

    public static String MEDIA_SHARE_INFO_EVENT = "multiScreenMediaShare.info";

    public static String QUEUE_NEXT_EVENT = "mediaQueuePlayer.next";

    public static String PANEL_PLAY_EVENT = "mediaPanelPlayer.play";
    public static String PANEL_PAUSE_EVENT = "mediaPanelPlayer.pause";
    public static String PANEL_STOP_EVENT = "mediaPanelPlayer.stop";
    public static String PANEL_ENDED_EVENT = "mediaPanelPlayer.ended";

    public static String QUEUE_CHANGE_CURRENT_ITEM_EVENT = "mediaQueuePlayer.changeCurrentItem";

    public static String PANEL_SET_CURRENT_TIME_EVENT = "mediaPanelPlayer.setCurrentTime";
    public static String PANEL_SET_MEDIA_EVENT = "mediaPanel.setMedia";
    public static String PANEL_CURRENT_MEDIA_EVENT = "mediaPanel.currentMedia";
    public static String PANEL_TIMEUPDATE_EVENT = "mediaPanelPlayer.timeupdate";

    public static String MEDIA_NEW_EVENT = "media.new";

    public static String CURRENT_PLAYER_ERROR_EVENT = "currentMediaPlayer.error";
    public static String PANEL_PLAYER_ERROR_EVENT = "mediaPanelPlayer.error";

    public static int STATE_CONNECTING = 1;
    public static int STATE_CONNECTED = 2;

    /**
     * Created lazily by getInstance. The private constructor leaves getInstance as the only way
     * in, so every caller shares one queue, one player and one listener pair.
     */
    private static MultiScreenController instance;
    /**
     * The queue screen also serves to post the queue rebuild to the UI thread, so handleMediaQueue
     * does nothing while this is null.
     */
    PlayerUiCallbacks queueListener;
    PlaybackListener mediaPanelListener;

    public static String APP_NAME = "Mediashare";
    public static String SERVICE_NAME = "multiscreen_media_share";

    /* Client that interacts with the device */
    private Device serviceClient;

    /* MediaPlayer object delivered to MediaPlayerCallback */
    private MediaPlayer mediaPlayer;

    /**
     * Last media reported by a media-change message. It is replaced only after the required fields
     * have parsed.
     */
    private MediaItem currentMedia;

    /**
     * Local copy of the TV's queue, shared with callers through getMediaQueue. handleAddItems
     * grows it, and QueueRetrieveRunnable rebuilds it in full.
     */
    private List<MediaItem> mediaQueue = new ArrayList<MediaItem>();

    private AppLauncher appLauncher;

    /**
     * Set true by handlePlay and false by handlePause, whatever the type of the message routed to
     * them.
     */
    public boolean isPlaying = false;

    /**
     * Built once by getPlayerListener and reused for each MediaPlayer the controller receives.
     */
    PlayerListener playerListener;

    public boolean isBusy = false;

    /**
     * While true, handleQueueStop ignores a panel ended event. A send in sendNewMedia resets it to
     * false, and so does a stop handled by handlePause.
     */
    public boolean isStopPending = false;

    /**
     * Held weakly so the stored activity can still be collected. The launch error callbacks read
     * it to show dialogs.
     */
    WeakReference<Activity> activityRef;

    public static MultiScreenController getInstance()
    {
        if (instance == null) {
            instance = new MultiScreenController();
        }

        return instance;
    }

    private MultiScreenController()
    {

    }

    /**
     * Must be set before connect or startSession, since both do nothing while it is null.
     */
    public void setServiceClient(Device serviceClient)
    {
        this.serviceClient = serviceClient;
    }

    /**
     * The queue and panel screens that hear the player's events; either may be null.
     */
    public void setListeners(PlayerUiCallbacks queueListener, PlaybackListener mediaPanelListener)
    {
        this.queueListener = queueListener;
        this.mediaPanelListener = mediaPanelListener;
    }

    public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    /**
     * True from startSession until a failure callback or a MediaPlayerCallback result. A
     * successful launch alone leaves it true until connect completes.
     */
    boolean isLaunching = false;

    /**
     * Posts to the main looper's queue, so the task runs later on the main thread even when the
     * caller is already on it.
     */
    public static void runOnMainThread(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The deviceName attribute carries the phone model. The result arrives in MediaPlayerCallback,
     * which stores the player and attaches the shared listener before telling the caller.
     */
    public void connect(ConnectCallback callback)
    {
        if (serviceClient != null) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("deviceName", ModelUtils.getDeviceModel());

            serviceClient.connectToService(SERVICE_NAME, attributes,
                    new MediaPlayerCallback(callback));
        }
    }

    public void setLaunching(boolean isLaunching)
    {
        this.isLaunching = isLaunching;
    }

    /**
     * Stores the activity for error dialogs and starts the launch chain: getApplication, then
     * AppLaunchCallback, WidgetLaunchCallback and WidgetStateCallback in turn, each carrying the
     * same ConnectCallback. Without a service client nothing happens and the callback is never
     * called.
     */
    public void startSession(WeakReference<Activity> activity,
            ConnectCallback connect, long timeout)
    {
        activityRef = activity;
        if (serviceClient != null) {

            setLaunching(true);
            serviceClient.getApplication(APP_NAME, new AppLaunchCallback(connect));
        }
    }

    /**
     * First step of the launch chain. On success it stores the AppLauncher and asks for the app's
     * status; on failure it ends the chain.
     */
    class AppLaunchCallback implements ResultListener<AppLauncher>
    {

        private final ConnectCallback callback;

        AppLaunchCallback(ConnectCallback callback)
        {
            this.callback = callback;
        }

        /**
         * Any getApplication failure ends the launching state and is passed to the caller; the
         * dialog below comes on top of that.
         */
        @Override
        public void onError(DeviceError deviceError)
        {
            setLaunching(false);

            if (deviceError != null) {
                // Code 404 from getApplication shows the no-apps-installed dialog, but only while
                // the activity is still alive and not finishing. The caller's onError runs for
                // every error either way.
                if (deviceError.getCode() == 404L) {
                    if (activityRef != null) {
                        Activity activity = activityRef.get();

                        if (activity != null && !activity.isFinishing()) {
                            String title = activity
                                    .getString(R.string.dlg_no_apps_installed_title);
                            String message = activity
                                    .getString(R.string.dlg_no_apps_installed_message);

                            showErrorDialog(activity, title, message);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onError(deviceError);
            }
        }

        /**
         * The launcher is kept on the controller, so the nested callbacks reach it through
         * MultiScreenController.this.
         */
        @Override
        public void onResult(AppLauncher appLauncher)
        {
            MultiScreenController.this.appLauncher = appLauncher;

            MultiScreenController.this.appLauncher
                    .getStatus(new WidgetLaunchCallback(callback));
        }

        /**
         * Second step: decides from the app status whether a launch is needed.
         */
        class WidgetLaunchCallback implements
                AppResultListener<AppStatus>
        {

            private final ConnectCallback callback;

            WidgetLaunchCallback(ConnectCallback callback)
            {
                this.callback = callback;
            }

            @Override
            public void onResult(AppStatus result)
            {
                // Any status other than RUNNING, null included, leads to a launch. An app that is
                // already running goes straight to onConnected without polling.
                if (!AppStatus.RUNNING.equals(result)) {

                    Map<String, String> params = new HashMap<String, String>();
                    // The params carry a "_headers" entry whose value is JSON text with
                    // SilentLaunch set to "true".
                    params.put("_headers",
                            "{\"SilentLaunch\" : \"true\"}");

                    MultiScreenController.this.appLauncher.launch(params,
                            new WidgetStateCallback(callback));
                } else if (callback != null) {
                    callback.onConnected();
                }
            }

            /**
             * The status lookup failed. Launching ends and the error goes to the caller, with no
             * dialog.
             */
            @Override
            public void onError(AppError error)
            {
                setLaunching(false);

                if (callback != null) {
                    callback.onError(error);
                }
            }

            /**
             * Last step: handles the result of the launch request.
             */
            class WidgetStateCallback implements
                    AppResultListener<Boolean>
            {

                private final ConnectCallback callback;

                WidgetStateCallback(ConnectCallback callback)
                {
                    this.callback = callback;
                }

                @Override
                public void onResult(Boolean result)
                {

                    // A true result blocks in waitForState until the device reports the app as
                    // running, and only then reports connected.
                    if (result) {
                        waitForState("running");
                        if (callback != null) {
                            callback.onConnected();
                        }
                    } else {
                        // A false result becomes a 404 error and goes through this class's
                        // onError. Only code 503 shows a dialog there, so no dialog appears for
                        // it.
                        onError(new AppError(404L,
                                "Couldn't find widget"));
                    }
                }

                @Override
                public void onError(AppError error)
                {
                    setLaunching(false);

                    // Code 503 shows the launch error dialog. This path reads activityRef without
                    // a null check, so it relies on startSession having set it.
                    if (error != null && error.getCode() == 503L) {
                        Activity activity = activityRef.get();

                        if (activity != null && !activity.isFinishing()) {
                            String title = activity
                                    .getString(R.string.dlg_dial_error_title);
                            String message = activity
                                    .getString(R.string.dlg_dial_error_message);

                            showErrorDialog(activity, title, message);
                        }
                    }

                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }
        }
    }

    /**
     * Shows an alert dialog with the given title and message. It is posted through showErrorDialog
     * so that it runs on the UI thread.
     */
    class ErrorDialogRunnable implements Runnable
    {
        private final Activity activity;
        private final String title;
        private final String message;

        ErrorDialogRunnable(Activity activity, String title, String message)
        {
            this.activity = activity;
            this.title = title;
            this.message = message;
        }

        /**
         * Back key on the dialog: dismisses it and forwards back to the activity, so the activity
         * leaves its screen as well.
         */
        class DialogKeyListener implements DialogInterface.OnKeyListener
        {

            private final Activity activity;

            DialogKeyListener(Activity activity)
            {
                this.activity = activity;
            }

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                boolean handled = false;
                // Returning true consumes the back key; any other key returns false and is handled
                // normally by the dialog.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    activity.onBackPressed();
                    handled = true;
                }

                return handled;
            }
        }

        /**
         * Ok button: dismisses the dialog and then backs out of the activity, the same outcome as
         * the back key.
         */
        class DialogOkListener implements DialogInterface.OnClickListener
        {

            private final Activity activity;

            DialogOkListener(Activity activity)
            {
                this.activity = activity;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                activity.onBackPressed();
            }
        }

        /**
         * The button text "Ok" is fixed here, while the title and message come from the activity's
         * string resources.
         */
        @Override
        public void run()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogOkListener(activity));
            builder.setOnKeyListener(new DialogKeyListener(activity));
            builder.show();
        }
    }

    /**
     * runOnUiThread runs the dialog at once when already on the UI thread and posts it otherwise,
     * since an AlertDialog has to be shown from the UI thread.
     */
    private void showErrorDialog(Activity activity, String title, String message)
    {
        activity.runOnUiThread(new ErrorDialogRunnable(activity, title,
                message));
    }

    // Polls the app's status page on the device until its state matches.
    private void waitForState(String state)
    {
        String controlUri = "http://" + serviceClient.getIpAddress() + ":"
                + "8080/ws/app/" + APP_NAME;

        HttpClient httpClient = new DefaultHttpClient();
        // Sets HTTP/1.1 on the one client that every poll below reuses.
        httpClient.getParams().setParameter(
                "http.protocol.version",
                new ProtocolVersion("HTTP", 1, 1));

        HttpGet httpGet = new HttpGet(controlUri);
        httpGet.addHeader("SLDeviceID", "12345");
        httpGet.addHeader("User-Agent", "Android-Phone");

        HttpResponse response = null;

        String content = null;
        // The loop exits only when the state matches. Request, read and parse failures are printed
        // and the same request is sent again after a pause.
        while (true) {
            try {
                // Sleeps 250 ms before every request, so even an immediate match takes one pause.
                // A failed request or an interrupted sleep goes straight back to the top of the
                // loop.
                Thread.sleep(250);
                response = httpClient.execute(httpGet);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                continue;
            }

            try {
                // A body that cannot be read leaves content null, which makes the substring step
                // below throw and the poll repeat.
                content = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
                content = null;
            }

            try {
                String tag = "state";

                // Takes the text between "<state>" and the first "</state". For the body
                // "<app><state>running</state></app>", the start is the index of "<state>" plus 7
                // and the result is "running". A body without the closing tag gives an end index
                // of -1, which throws and is caught below.
                String stateString = content.substring(content.indexOf("<"
                        + tag + ">") + ("<" + tag + ">").length(),
                        content.indexOf("</" + tag));

                // Only a match shuts down the connection manager and returns. Any other state just
                // leads to the next poll.
                if (stateString.equals(state)) {
                    httpClient.getConnectionManager().shutdown();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Synchronized on the controller. Items with a null or empty source are dropped before any
     * message is built. The message has the form {"type":"media.new","media":{...}}: source, type
     * and thumbnail are put as they are, while artistName, albumName and name are added only when
     * non-empty.
     */
    public synchronized void sendNewMedia(MediaItem item)
    {
        if (item.source == null || item.source.length() <= 0) {
            return;
        }

        JSONObject message = new JSONObject();
        JSONObject mediaObj = new JSONObject();

        try {

            String thumbUrl = item.thumbnail;

            // An image without a thumbnail uses its own source as the thumbnail. For example, an
            // image item with source ".../a.jpg" and no thumbnail is sent with thumbnail
            // ".../a.jpg".
            if ((thumbUrl == null || thumbUrl.length() <= 0)
                    && MediaConstants.IMAGE_NAME.equals(item.type)) {
                thumbUrl = item.source;
            }

            message.put("type", MEDIA_NEW_EVENT);
            mediaObj.put("source", item.source);
            mediaObj.put("type", item.type);
            mediaObj.put("thumbnail", thumbUrl);

            if (item.artistName != null && item.artistName.length() > 0) {
                mediaObj.put("artistName", item.artistName);
            }

            if (item.albumName != null && item.albumName.length() > 0) {
                mediaObj.put("albumName", item.albumName);
            }

            if (item.name != null && item.name.length() > 0) {
                mediaObj.put("name", item.name);
            }

            message.put("media", mediaObj);

            MediaPlayer player = MultiScreenController.getInstance()
                    .getMediaPlayer();

            /* Send using the MediaPlayer helper object. */
            if (player != null && player.isConnected()) {
                // Sent only while the player is connected, and a send also clears isStopPending.
                // Without a connection the item is not sent, yet onMediaSent below is still
                // called.
                player.getSession().getChannel().send(message.toString());
                isStopPending = false;
            }

            if (queueListener != null) {
                queueListener.onMediaSent();
            }

        } catch (JSONException e) {
            // ignore
        }

    }

    /**
     * Recreates the list if it is null and returns the live list, not a copy, so callers and the
     * handlers here change the same object.
     */
    public List<MediaItem> getMediaQueue()
    {
        if (mediaQueue == null) {
            mediaQueue = new ArrayList<MediaItem>();
        }
        return mediaQueue;
    }

    /**
     * Asks the TV for its full queue. The reply comes back as a MEDIA_QUEUE_PLAYER message, which
     * handleMediaQueue handles. Nothing is sent without a connected player.
     */
    public void sendQueueRequest()
    {
        // {"type":"mediaQueuePlayer"}

        JSONObject message = new JSONObject();

        try {

            message.put("type", MEDIA_QUEUE_PLAYER);

            MediaPlayer player = MultiScreenController.getInstance()
                    .getMediaPlayer();

            /* Send using the MediaPlayer helper object. */
            if (player != null && player.isConnected()) {
                player.getSession().getChannel().send(message.toString());
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Result of connect: stores the MediaPlayer, attaches the shared listener to it, and ends the
     * launching state in both outcomes.
     */
    class MediaPlayerCallback implements ResultListener<MediaPlayer>
    {

        private final ConnectCallback callback;

        MediaPlayerCallback(ConnectCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onError(DeviceError deviceError)
        {
            setLaunching(false);

            if (callback != null) {
                callback.onError(deviceError);
            }
        }

        @Override
        public void onResult(MediaPlayer mediaPlayer)
        {
            setLaunching(false);

            // A new player replaces any earlier one. A null result still reaches onConnected
            // below.
            MultiScreenController.this.mediaPlayer = mediaPlayer;

            if (MultiScreenController.this.mediaPlayer != null) {
                MultiScreenController.this.mediaPlayer
                        .setPlayerListener(getPlayerListener());
            }
            if (callback != null) {
                callback.onConnected();
            }
        }
    }

    /**
     * Creates the listener on the first call and returns the same instance afterwards, so every
     * player gets one object that routes its messages into this controller.
     */
    public PlayerListener getPlayerListener()
    {
        if (playerListener == null) {
            playerListener = new PlayerListener() {

                @Override
                public void onDisconnected()
                {
                    // Clear the session on disconnect

                    MultiScreenController.runOnMainThread(new ClearSessionRunnable());
                }

                // Runs on the main thread. It drops the player, so later sends are skipped, and
                // asks the queue screen to go back.
                class ClearSessionRunnable implements Runnable
                {
                    @Override
                    public void run()
                    {
                        mediaPlayer = null;
                        if (queueListener != null) {
                            queueListener.onBackPressed();
                        }
                    }
                }

                @Override
                public void onConnected()
                {
                }

                // Each message is parsed as a JSON object and dispatched on its "type". Text that
                // is not JSON, a missing "type" or an unlisted type is ignored. Handlers run on
                // the thread that delivers the message; only handleAddItems and handleMediaQueue
                // move their listener calls to the UI thread.
                @Override
                public void onMessage(ServiceChannel channel, String data)
                {

                    JSONObject jsonData;
                    try {
                        jsonData = new JSONObject(data);
                    } catch (JSONException e) {
                        return;
                    }

                    try {

                        String packetType = jsonData.getString("type");

                        if (ADD_ITEMS_EVENT.equals(packetType)) {
                            handleAddItems(jsonData);
                        } else if (REMOVE_ITEMS_EVENT.equals(packetType)) {
                            handleRemoveItems(jsonData);
                        } else if (MOVE_ITEM_EVENT.equals(packetType)) {
                            handleMoveItem(jsonData);
                        } else if (MEDIA_QUEUE_PLAYER.equals(packetType)) {
                            handleMediaQueue(jsonData);
                        } else if (QUEUE_PLAY_EVENT.equals(packetType)) {
                            handlePlay(jsonData);
                        } else if (QUEUE_PAUSE_EVENT.equals(packetType)) {
                            handlePause(jsonData);
                        } else if (PANEL_PLAY_EVENT.equals(packetType)) {
                            handlePlay(jsonData);
                        } else if (PANEL_PAUSE_EVENT.equals(packetType)) {
                            handlePause(jsonData);
                        } else if (QUEUE_STOP_EVENT.equals(packetType)) {
                            // A queue stop goes to handlePause, which reports it as paused plus
                            // stopped.
                            handlePause(jsonData);
                        } else if (PANEL_ENDED_EVENT.equals(packetType)) {
                            // A panel ended event goes through handleQueueStop, which rewrites it
                            // as a queue stop unless a stop is pending.
                            handleQueueStop(jsonData);
                        } else if (QUEUE_CHANGE_CURRENT_ITEM_EVENT
                                .equals(packetType)) {
                            handleQueueItemChanged(jsonData);
                        } else if (PANEL_CURRENT_MEDIA_EVENT.equals(packetType)) {
                            // The panel's current-media reply and its set-media event both carry a
                            // "media" object, so they share handleMediaSet.
                            handleMediaSet(jsonData);
                        } else if (PANEL_TIMEUPDATE_EVENT.equals(packetType)) {
                            handleTimeUpdate(jsonData);
                        } else if (PANEL_SET_MEDIA_EVENT.equals(packetType)) {
                            handleMediaSet(jsonData);
                        } else if (MEDIA_SHARE_INFO_EVENT.equals(packetType)) {
                            handleMediaPanelUpdate(jsonData);
                        } else if (CURRENT_PLAYER_ERROR_EVENT
                                .equals(packetType)
                                || PANEL_PLAYER_ERROR_EVENT.equals(packetType)) {
                            handleError(jsonData);
                        }

                    } catch (JSONException e) {
                        // ignore
                    }

                }

                @Override
                public void onClientDisconnected(ServiceChannel channel)
                {
                }

                @Override
                public void onClientConnected(ServiceChannel channel)
                {
                }
            };
        }

        return playerListener;
    }

    /**
     * Forwards "errorType" to both listeners when the message has one. Unless reading it throws,
     * both listeners are then also called with null, so a message without errorType produces only
     * the null call.
     */
    public void handleError(JSONObject playerData)
    {
        try {
            if (playerData != null && playerData.has("errorType")) {
                String errorType = playerData.getString("errorType");

                if (queueListener != null) {
                    queueListener.onError(errorType);
                }

                if (mediaPanelListener != null) {
                    mediaPanelListener.onError(errorType);
                }
            }
        } catch (JSONException e) {
            return;
        }

        if (queueListener != null) {
            queueListener.onError(null);
        }

        if (mediaPanelListener != null) {
            mediaPanelListener.onError(null);
        }
    }

    /**
     * Panel ended event: ignored while isStopPending is true. Otherwise the message's type is
     * overwritten with QUEUE_STOP_EVENT, so handlePause reports both paused and stopped. The
     * caller's JSONObject is changed in place.
     */
    public void handleQueueStop(JSONObject jsonData)
    {

        if (!isStopPending) {
            try {
                jsonData.put("type", QUEUE_STOP_EVENT);
                handlePause(jsonData);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Adds each item from "queueItems" whose source is not already in the local queue. Each media
     * needs source, type and id. A missing one throws and ends the loop: earlier items stay added
     * and no listener is told.
     */
    public void handleAddItems(JSONObject jsonData)
    {

        try {
            JSONArray queueItems = jsonData.getJSONArray("queueItems");

            for (int i = 0; i < queueItems.length(); i++) {

                JSONObject queueItem = queueItems.getJSONObject(i);
                MediaItem mediaItem = new MediaItem();
                JSONObject media = queueItem.getJSONObject("media");

                mediaItem.source = media.getString("source");

                String thumb = null;

                if (media.has("thumbnail")) {
                    thumb = media.getString("thumbnail");
                }

                mediaItem.thumbnail = thumb;
                mediaItem.type = media.getString("type");
                mediaItem.id = media.getString("id");

                if (media.has("name")) {
                    mediaItem.name = media.getString("name");
                }

                if (media.has("albumName")) {
                    mediaItem.albumName = media.getString("albumName");
                }

                if (media.has("artistName")) {
                    mediaItem.artistName = media.getString("artistName");
                }

                // Duplicates are judged by source alone, so the same file sent twice is kept once
                // even if the ids differ.
                if (!isInQueue(mediaItem)) {
                    getMediaQueue().add(mediaItem);
                }
            }

            // The queue is changed on the calling thread, while the listener calls are posted to
            // the main thread. onQueueAvailable gets true when the queue holds at least one item.
            if (queueListener != null) {
                MultiScreenController.runOnMainThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        queueListener
                                .onResponse("MultiScreenController.responseFromAddItems");
                        queueListener.onQueueAvailable(
                                getMediaQueue().size() > 0);
                    }
                });
            }

            if (mediaPanelListener != null) {
                MultiScreenController.runOnMainThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        mediaPanelListener.onQueueAvailable(
                                getMediaQueue().size() > 0);
                    }
                });
            }

        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Linear scan that compares source strings. Entries with a null source never match, and an
     * empty queue gives false.
     */
    private boolean isInQueue(MediaItem mediaItem)
    {
        if (getMediaQueue() != null) {
            Iterator<MediaItem> it = mediaQueue.iterator();

            MediaItem next = null;

            while (it.hasNext()) {
                next = it.next();

                if (next.source != null && next.source.equals(mediaItem.source)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removals are not applied locally. The whole queue is requested again and replaced when the
     * reply arrives.
     */
    public void handleRemoveItems(JSONObject jsonData)
    {
        sendQueueRequest();
    }

    /**
     * Handles the info event, which needs a "mediaPanel" object with a "currentMedia" key;
     * otherwise nothing happens. It either reports paused for a JSON null media, or parses the
     * media and announces it as current.
     */
    public void handleMediaPanelUpdate(JSONObject jsonData)
    {

        MediaItem mediaItem = new MediaItem();

        try {
            JSONObject mediaPanel = jsonData.getJSONObject("mediaPanel");

            // handleTvDimensions catches its own errors, so a missing or malformed "tv" entry does
            // not stop the media update.
            handleTvDimensions(jsonData);

            // A JSON null value is not a JSONObject, so it is checked here because getJSONObject
            // would throw on it.
            JSONObject media = JSONObject.NULL.equals(mediaPanel.get("currentMedia")) ? null
                    : mediaPanel.getJSONObject("currentMedia");

            // A null media means nothing is current. Listeners are told paused, and currentMedia
            // keeps its old value.
            if (media == null) {
                if (queueListener != null) {
                    queueListener.onPaused();
                }

                if (mediaPanelListener != null) {
                    mediaPanelListener.onPaused();
                }
            } else {
                mediaItem.id = media.getString("id");
                mediaItem.source = media.getString("source");

                if (media.has("thumbnail")) {
                    mediaItem.thumbnail = media.getString("thumbnail");
                }

                mediaItem.type = media.getString("type");

                if (media.has("name")) {
                    mediaItem.name = media.getString("name");
                }
                if (media.has("albumName")) {
                    mediaItem.albumName = media.getString("albumName");
                }
                if (media.has("artistName")) {
                    mediaItem.artistName = media.getString("artistName");
                }

                // Assigned only after id, source and type have been read. A media object missing
                // any of them leaves currentMedia and the listeners untouched.
                currentMedia = mediaItem;

                if (queueListener != null) {
                    queueListener.onMediaChanged(mediaItem);
                }

                if (mediaPanelListener != null) {
                    mediaPanelListener.onMediaChanged(mediaItem);
                }
            }
        } catch (JSONException e) {

        }
    }

    // Reads the TV dimensions; the values are not kept.
    private void handleTvDimensions(JSONObject jsonData)
    {
        try {
            if (jsonData != null && jsonData.has("tv")) {
                JSONObject tv = jsonData.getJSONObject("tv");

                if (tv != null && tv.has("dimensions")) {
                    JSONObject dimensions = tv.getJSONObject("dimensions");

                    if (dimensions != null) {
                        if (dimensions.has("horizontal")) {
                            dimensions.getInt("horizontal");
                        }

                        if (dimensions.has("vertical")) {
                            dimensions.getInt("vertical");
                        }
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the "media" object. When id, source and type are present, it becomes the current media
     * and both listeners are told. A missing or non-object "media" ends in the caught
     * JSONException with no change.
     */
    public void handleMediaSet(JSONObject jsonData)
    {

        MediaItem mediaItem = new MediaItem();

        try {
            JSONObject media = jsonData.getJSONObject("media");

            if (!"null".equals(media.toString())) {
                mediaItem.id = media.getString("id");
                mediaItem.source = media.getString("source");

                if (media.has("thumbnail")) {
                    mediaItem.thumbnail = media.getString("thumbnail");
                }

                mediaItem.type = media.getString("type");
                if (media.has("name")) {
                    mediaItem.name = media.getString("name");
                }
                if (media.has("albumName")) {
                    mediaItem.albumName = media.getString("albumName");
                }
                if (media.has("artistName")) {
                    mediaItem.artistName = media.getString("artistName");
                }

                currentMedia = mediaItem;

                if (queueListener != null) {
                    queueListener.onMediaChanged(mediaItem);
                }

                if (mediaPanelListener != null) {
                    mediaPanelListener.onMediaChanged(mediaItem);
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * The new queue item comes nested as queueItem then media. It needs id, source and type; if
     * any is missing, currentMedia stays unchanged and no listener is called.
     */
    public void handleQueueItemChanged(JSONObject jsonData)
    {
        MediaItem mediaItem = new MediaItem();

        try {
            JSONObject media = jsonData.getJSONObject("queueItem")
                    .getJSONObject("media");

            mediaItem.id = media.getString("id");
            mediaItem.source = media.getString("source");

            if (media.has("thumbnail")) {
                mediaItem.thumbnail = media.getString("thumbnail");
            }

            mediaItem.type = media.getString("type");
            if (media.has("name")) {
                mediaItem.name = media.getString("name");
            }
            if (media.has("albumName")) {
                mediaItem.albumName = media.getString("albumName");
            }
            if (media.has("artistName")) {
                mediaItem.artistName = media.getString("artistName");
            }

            currentMedia = mediaItem;

            if (queueListener != null) {
                queueListener.onMediaChanged(mediaItem);
            }

            if (mediaPanelListener != null) {
                mediaPanelListener.onMediaChanged(mediaItem);
            }
        } catch (JSONException e) {

        }

    }

    /**
     * Marks playing for any message routed here. The queue screen hears both queue play and panel
     * play, while the panel screen hears only panel play.
     */
    public void handlePlay(JSONObject jsonData)
    {

        String packetType = "";

        try {
            packetType = jsonData.getString("type");
        } catch (JSONException e) {
            // ignore
        }

        isPlaying = true;

        if (queueListener != null) {
            if (QUEUE_PLAY_EVENT.equals(packetType)
                    || PANEL_PLAY_EVENT.equals(packetType)) {
                queueListener.onPlaying();
            }
        }

        if (mediaPanelListener != null) {
            if (PANEL_PLAY_EVENT.equals(packetType)) {
                mediaPanelListener.onPlaying();
            }
        }
    }

    /**
     * Marks not playing for any message routed here. Listeners hear only queue stop and panel
     * pause. A stop gives onPaused, then onStopped, and clears isStopPending; a queue pause
     * changes only isPlaying.
     */
    public void handlePause(JSONObject jsonData)
    {
        String packetType = "";

        try {
            packetType = jsonData.getString("type");
        } catch (JSONException e) {
            // ignore
        }

        isPlaying = false;

        if (queueListener != null) {
            if (QUEUE_STOP_EVENT.equals(packetType)
                    || PANEL_PAUSE_EVENT.equals(packetType)) {
                queueListener.onPaused();

                if (QUEUE_STOP_EVENT.equals(packetType)) {
                    queueListener.onStopped();
                    isStopPending = false;
                }
            }
        }

        if (mediaPanelListener != null) {
            if (QUEUE_STOP_EVENT.equals(packetType)
                    || PANEL_PAUSE_EVENT.equals(packetType)) {
                mediaPanelListener.onPaused();

                if (QUEUE_STOP_EVENT.equals(packetType)) {
                    mediaPanelListener.onStopped();
                    isStopPending = false;
                }
            }
        }
    }

    /**
     * Both values arrive as strings and are rounded down before they reach the panel: for example,
     * "12.7" and "185.2" become 12.0 and 185.0. Only the panel listener hears time updates.
     */
    public void handleTimeUpdate(JSONObject jsonData)
    {
        try {

            String currentTime = jsonData.getString("currentTime");
            String duration = jsonData.getString("duration");
            double current = Double.parseDouble(currentTime);
            double total = Double.parseDouble(duration);

            current = Math.floor(current);
            total = Math.floor(total);

            if (mediaPanelListener != null) {
                mediaPanelListener.onTimeUpdate(current, total);
            }

        } catch (JSONException e) {

        }
    }

    /**
     * As with removals, a move is not applied locally; the full queue is requested again.
     */
    public void handleMoveItem(JSONObject jsonData)
    {
        sendQueueRequest();
    }

    /**
     * Synchronized like sendNewMedia. The reply is processed on the UI thread through the queue
     * screen. With no queue screen set, the reply is dropped and the local queue keeps its old
     * contents.
     */
    public synchronized void handleMediaQueue(JSONObject jsonData)
    {

        if (queueListener != null) {

            queueListener.runOnUiThread(new QueueRetrieveRunnable(jsonData));
        }
    }

    /**
     * Replaces the local queue with the TV's queue from a MEDIA_QUEUE_PLAYER reply and tells the
     * listeners whether it is now non-empty.
     */
    class QueueRetrieveRunnable implements Runnable
    {
        private final JSONObject data;

        QueueRetrieveRunnable(JSONObject data)
        {
            this.data = data;
        }

        @Override
        public void run()
        {
            try {
                // The list sits under "mediaqueue" and then "mediaQueue"; the outer key is all
                // lower case.
                JSONObject mediaQueue = data.getJSONObject("mediaqueue");

                JSONArray queueItems = mediaQueue.getJSONArray("mediaQueue");

                // Cleared before parsing. An item that fails to parse leaves the queue holding
                // only the items before it, and the catch below then skips every listener call.
                getMediaQueue().clear();

                for (int i = 0; i < queueItems.length(); i++) {

                    JSONObject queueItem = queueItems.getJSONObject(i);
                    MediaItem mediaItem = new MediaItem();
                    JSONObject media = queueItem.getJSONObject("media");

                    mediaItem.id = media.getString("id");
                    mediaItem.source = media.getString("source");

                    if (media.has("thumbnail")) {
                        mediaItem.thumbnail = media.getString("thumbnail");
                    }

                    mediaItem.type = media.getString("type");
                    if (media.has("name")) {
                        mediaItem.name = media.getString("name");
                    }
                    if (media.has("albumName")) {
                        mediaItem.albumName = media.getString("albumName");
                    }
                    if (media.has("artistName")) {
                        mediaItem.artistName = media.getString("artistName");
                    }

                    getMediaQueue().add(mediaItem);
                }

                // This already runs on the UI thread, so the listeners are called directly here.
                queueListener
                        .onResponse("MultiScreenController.responseFromRetrieveQueue");
                queueListener.onQueueAvailable(
                        getMediaQueue().size() > 0);

                if (mediaPanelListener != null) {
                    mediaPanelListener.onQueueAvailable(
                            getMediaQueue().size() > 0);
                }

            } catch (Exception e) {

            }

        }

    }
}
