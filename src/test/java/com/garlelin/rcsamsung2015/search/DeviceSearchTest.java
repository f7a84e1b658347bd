package com.garlelin.rcsamsung2015.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.adapter.DeviceListAdapter;
import com.garlelin.rcsamsung2015.dialog.DeviceChooserDialog;
import com.garlelin.rcsamsung2015.devices.RemoteDevice;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.discovery.DiscoveryManager;
import com.samsung.discovery.ServiceInfo;
import com.samsung.discovery.device.Device;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tvstandin.DiscoveryResponder;

/** J2: the TV stand-in found by the search dialog and by the IP scan, and listed by the chooser. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    private static final String TV_NAME = "[TV] Living Room";

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final DeviceSearchHelper helper = new DeviceSearchHelper(activity);

    @BeforeClass
    public static void discoveryOnThisMachine() {
        System.setProperty("discovery.address", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        helper.stopSearch();
        waitFor(() -> !ServiceInfo.getManager(activity).isAnyActive());
        DiscoveryResponder.stop();
    }

    @Test
    public void standInShowsUpByNameInSearchList() throws Exception {
        DiscoveryResponder.start(new File("stubs/tv/device.json"));
        helper.startSearch(new Results(), null, activity);

        DeviceListAdapter list = helper.getDeviceList();
        waitFor(list::hasDevice);
        RemoteDevice tv = (RemoteDevice) list.getItem(0);
        assertEquals(TV_NAME, tv.getText());
        assertEquals("127.0.0.1", tv.getDevice().getUri().getHost());
    }

    @Test
    public void noTvGivesNoDeviceHelpAndEnterIpRows() {
        helper.startSearch(new Results(), null, activity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        DeviceListAdapter list = helper.getDeviceList();
        assertEquals(3, list.getCount());
        assertEquals(activity.getString(R.string.dlg_error_no_device_responding), list.getItem(0).getText());
        assertEquals(activity.getString(R.string.help), list.getItem(1).getText());
        assertEquals(activity.getString(R.string.dlg_title_enter_ip), list.getItem(2).getText());
    }

    @Test
    public void scanFindsStandInAndChooserListsTheSameTv() throws Exception {
        DiscoveryResponder.start(new File("stubs/tv/device.json"));
        final List<String> found = new ArrayList<String>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("found")) {
                    found.add(intent.getStringExtra("found"));
                }
            }
        }, new IntentFilter("garlelin"));

        DeviceSearchManager scan = new DeviceSearchManager(activity);
        scan.configure(0, 0, 0);
        scan.scanRange();
        waitFor(() -> !found.isEmpty());
        assertEquals("127.0.0.1", found.get(0));

        waitFor(() -> !AppServices.getInstance().getPrefs().getRegistry().getDevices().isEmpty());
        DeviceChooserDialog chooser = new DeviceChooserDialog();
        final List<Device> picked = new ArrayList<Device>();
        chooser.listener = picked::add;
        chooser.show(activity.getSupportFragmentManager(), "chooser");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) chooser.getDialog();
        assertEquals(TV_NAME, dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog.getListView()).performItemClick(0);
        assertEquals("127.0.0.1", picked.get(0).getIpAddress());
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static class Results implements DiscoveryManager.CombinedListener {
        public void onFound(ServiceInfo service) {}
        public void onLost(ServiceInfo service) {}
        public void onFinished() {}
        public void onStopped() {}
    }
}
