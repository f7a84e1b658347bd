package com.samsung.smartview.service.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.pairing.AppServices;

import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.command.SecondTvEmpOperation;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.socket.client.WebSocketClient;
import com.samsung.smartview.socketio.IoSocket;
import com.samsung.smartview.ui.remotecontrol.adapter.RemoteSourceAdapter;

import java.io.File;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tvstandin.SecondTvPlugin;
import tvstandin.TvStandIn;

/** The SecondTV commands sent through the event service to the TV stand-in, as the app's session does. */
@RunWith(RobolectricTestRunner.class)
public class SecondTvSessionTest {

    /**
     * Filled by the listener added in connect; await takes events from it and drops any that are
     * not the one it wants.
     */
    private final BlockingQueue<ServiceEvent> events = new LinkedBlockingQueue<ServiceEvent>();
    /**
     * Filled by the service from replies; the tests read it directly.
     */
    private final SessionState session = new SessionState();
    private DefaultEventService service;

    @Before
    public void connect() throws Exception {
        TvStandIn.start();
        // A fresh plugin for each test, so that changes such as a source switch do not leak
        // between tests.
        TvStandIn.secondTv = new SecondTvPlugin(new File("stubs/tv/secondtv.xml"));
        WebSocketClient client = new WebSocketClient(new IoSocket(new URL("http://127.0.0.1:8000/com.samsung.companion")));
        service = new DefaultEventService();
        service.setTransport(client);
        service.setHandler(new Handler(Looper.getMainLooper()));
        service.setHttpClient(AppServices.getInstance().getHttpClient());
        service.setSession(session);
        // Registers the SecondTV operation with the service before connecting.
        service.addPushListener(new SecondTvEmpOperation(() -> "127.0.0.1"));
        assertTrue(service.connect());
        // Added only after connect succeeds, so events raised while connecting are never queued.
        service.addListener((event, state) -> events.add(event));
    }

    @After
    public void disconnect() {
        service.disconnect();
    }

    private void await(ServiceEvent wanted) throws InterruptedException {
        // Gives up after 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs callbacks posted to the main looper, which the service's Handler uses.
            ShadowLooper.idleMainLooper();
            // Polls 20 ms at a time; an event polled past is gone, so waiting again for one that
            // was already consumed times out.
            if (events.poll(20, TimeUnit.MILLISECONDS) == wanted) {
                return;
            }
        }
        throw new AssertionError("no " + wanted);
    }

    private void switchTo(SourceType type, int id) {
        ServiceMessage message = new ServiceMessage(RemoteCommand.SET_MAIN_TV_SOURCE);
        BundleAccessors.setSourceInfo(new SourceInfo().setSourceType(type).setId(id), message.getExtras());
        service.send(message);
    }

    @Test
    public void sourcesArriveSortedAndSwitchingChangesTheTv() throws Exception {
        service.send(new ServiceMessage(RemoteCommand.GET_SOURCE_LIST));
        await(ServiceEvent.SOURCE_LIST_UPDATED);
        // Both lists end in SOURCE_LIST_UPDATED; waiting for the second one means the box's name
        // is in the session's list before the adapter reads it.
        service.send(new ServiceMessage(RemoteCommand.GET_MBR_DEVICE_LIST));
        await(ServiceEvent.SOURCE_LIST_UPDATED);
        RemoteSourceAdapter spinner = new RemoteSourceAdapter(RuntimeEnvironment.getApplication(),
                R.layout.rc_spinner_source_dropdown_item_layout);
        spinner.addAll(session.getSourceList());
        String[] shown = new String[spinner.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) spinner.getView(i, null, null)).getText().toString();
        }
        // Expected labels in adapter order: TV first, and the set-top box labelled with its device
        // name.
        assertEquals("[TV, STB/Acme, Component1, HDMI2]", java.util.Arrays.toString(shown));

        switchTo(SourceType.HDMI2, 2);
        // Success is reported first; the session's current source changes only with the later
        // TV_SOURCE_UPDATED.
        await(ServiceEvent.SET_TV_SOURCE_SUCCESS);
        assertEquals("HDMI2", TvStandIn.secondTv.state("CurrentSource", "SourceType"));
        await(ServiceEvent.TV_SOURCE_UPDATED);
        assertEquals(SourceType.HDMI2, session.getCurrentSource().getSourceType());

        // AV3 with id 9 is refused: the switch fails and the TV stays on HDMI2.
        switchTo(SourceType.AV3, 9);
        await(ServiceEvent.SET_TV_SOURCE_FAILED);
        assertEquals("HDMI2", TvStandIn.secondTv.state("CurrentSource", "SourceType"));
    }

    @Test
    public void stateCommandsFillTheSession() throws Exception {
        service.send(new ServiceMessage(RemoteCommand.ENFORCE_AKE));
        // ENFORCE_AKE leads to a channel list update, and the session then holds the five
        // channels.
        await(ServiceEvent.CHANNEL_LIST_UPDATED);
        assertEquals(5, session.getChannelList().getChannels().size());

        service.send(new ServiceMessage(RemoteCommand.START_CLONE_VIEW));
        // Starting the clone view stores its URL and is followed by a banner update.
        await(ServiceEvent.CLONE_VIEW);
        assertTrue(session.getViewUrl().endsWith("/view/clone"));
        await(ServiceEvent.BANNER_INFORMATION_UPDATED);
        service.send(new ServiceMessage(RemoteCommand.GET_RECORD_CHANNEL));
        await(ServiceEvent.RECORDING_CHANNEL_UPDATED);
        service.send(new ServiceMessage(RemoteCommand.STOP_RECORD));
        await(ServiceEvent.STOP_RECORDING);
        service.send(new ServiceMessage(RemoteCommand.STOP_VIEW));
        await(ServiceEvent.VIEW_STOPPED);
        // Stopping the view clears the stored URL.
        assertNull(session.getViewUrl());
    }

    @Test
    public void unknownResultCodeFailsTheSwitch() throws Exception {
        // Decoded directly instead of through the service; nothing is sent, so the empty address
        // supplier is never used.
        ResultMessage reply = new SecondTvEmpOperation(() -> "").parseResponse(new JSONObject().put("result",
                "<?xml version=\"1.0\"?><SetMainTVSourceResponse><Result>NOTOK_Melted</Result></SetMainTVSourceResponse>"));
        // The handler maps the NOTOK_Melted reply to SET_TV_SOURCE_FAILED.
        assertEquals(ServiceEvent.SET_TV_SOURCE_FAILED,
                new OperationHandler(service, session, null).handleSecondTvOperation(reply));
    }
}
