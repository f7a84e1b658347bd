/*
 * Builds the TV controller, shares it through AppServices and ties it to this screen's lifecycle;
 * the screen also hosts the keypad pager and the channel list. A menu search starts
 * DeviceSearchHelper with this activity as the listener. Picking a found service opens
 * PairingDialogFragment, and an entered PIN restarts the controller. Picking the enter-IP row
 * starts a range scan instead; its result arrives as a local broadcast that opens
 * DeviceChooserDialog, which leads to the same pairing. The other menu items open the zap, player,
 * notification and tablet screens.
 */
package com.garlelin.rcsamsung2015.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.pairing.AppServices;
import app.pairing.SamsungJSeriesController;

import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.PairingDialogFragment;
import com.garlelin.rcsamsung2015.adapter.ChannelPagerAdapter;
import com.garlelin.rcsamsung2015.channels.Channel;
import com.garlelin.rcsamsung2015.devices.DeviceItem;
import com.garlelin.rcsamsung2015.devices.RemoteDevice;
import com.garlelin.rcsamsung2015.dialog.DeviceChooserDialog;
import com.garlelin.rcsamsung2015.dialog.DeviceSearchDialog;
import com.garlelin.rcsamsung2015.fragments.ChannelFragment;
import com.garlelin.rcsamsung2015.search.DeviceSearchHelper;
import com.garlelin.rcsamsung2015.search.DeviceSearchManager;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.discovery.ServiceInfo;
import com.samsung.discovery.device.Device;
import com.samsung.mediashare.util.ThreadUtils;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityTablet;

/**
 * The launcher: the keypad pages and the TV's channels, driving the TV controller, finding and
 * pairing a TV, and the ways into the other screens.
 */
public class MainActivity extends AppCompatActivity implements DeviceSearchDialog.DeviceSearchListener,
		DeviceChooserDialog.DeviceSelectListener, PairingDialogFragment.PairingListener,
		ChannelFragment.ChannelInteractionListener {

	private SamsungJSeriesController controller;
	private DeviceSearchHelper searchHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A new controller is made on every create, rotations included, and registered as the one
		// the other screens send through.
		controller = new SamsungJSeriesController(this);
		AppServices.getInstance().setRemoteController(controller);
		searchHelper = new DeviceSearchHelper(this);

		ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager());
		adapter.resetPages();
		((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
		// After a restore the fragment manager brings the channel fragment back by itself, so
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.channels, ChannelFragment.newInstance(0, true)).commit();
		}
		// The receiver stays registered for the activity's whole life and is unregistered only in
		// onDestroy, so scan results are heard even while another screen is on top.
		LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, new IntentFilter("garlelin"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		controller.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume();
	}

	@Override
	protected void onStop() {
		// Screens opened over the launcher, such as the zap screen, send through this controller.
		if (isFinishing() || isChangingConfigurations()) controller.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
		// The controller is released on every destroy, whether or not onStop stopped it.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The tablet screen is offered only on devices that AppHelper counts as tablets.
		menu.findItem(R.id.action_tablet).setVisible(AppHelper.isTablet(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_search) {
			searchHelper.startSearch(null, this, this);
		} else if (id == R.id.action_zap) {
			startActivity(new Intent(this, ZapActivity.class));
		} else if (id == R.id.action_player) {
			startActivity(new Intent(this, PlayerActivity.class));
		} else if (id == R.id.action_notification) {
			startActivity(new Intent(this, GarlelinNotificationManager.class));
		} else if (id == R.id.action_tablet) {
			startActivity(new Intent(this, RemoteControlActivityTablet.class));
		} else {
			// Unknown items go to the framework; every handled item returns true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onRefresh() {
		searchHelper.resumeSearch();
	}

	/**
	 * A found TV goes on to pairing, and to the registry that the session looks it up in; the
	 * enter-IP row scans the local network for one instead.
	 */
	@Override
	public void onDeviceSelected(int position) {
		DeviceItem item = searchHelper.getDeviceList().getItem(position);
		if (item instanceof RemoteDevice) {
			ServiceInfo service = ((RemoteDevice) item).getDevice();
			// Only the host part of the service URI is kept as the TV address.
			final String address = service.getUri().getHost();
			// The registry update runs through ThreadUtils.runAsync while the pairing dialog opens
			// at once, so pairing does not wait for it.
			ThreadUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					AppServices.getInstance().getDeviceListService().setIpAddress(address);
				}
			});
			pair(service.getName(), service.getId(), address);
		} else if (item.getText().equals(getString(R.string.dlg_title_enter_ip))) {
			DeviceSearchManager scan = new DeviceSearchManager(this);
			scan.configure(0, 0, 0);
			scan.scanRange();
		}
	}

	@Override
	public void onDismissed() {
		searchHelper.stopSearch();
	}

	@Override
	public void onDeviceSelected(Device device) {
		// This is reached from DeviceChooserDialog after a range scan. It pairs through the same
		// dialog as a found service.
		pair(device.getName(), device.getId(), device.getIpAddress());
	}

	private void pair(String name, String udn, String address) {
		// The target fields are set before show, so the dialog has them when it starts.
		PairingDialogFragment dialog = new PairingDialogFragment();
		dialog.deviceName = name;
		dialog.deviceId = udn;
		dialog.deviceAddress = address;
		dialog.show(getSupportFragmentManager(), "PairingDlg");
	}

	/**
	 * The TV took the PIN: the controller starts again, now with the pairing.
	 */
	@Override
	public void onTextEntered(DialogFragment dialog, String text) {
		// The entered text is not read here; stop comes before start so that the controller begins
		// anew.
		controller.onStop();
		controller.onStart();
	}

	@Override
	public void onChannelSelected(Channel channel) {
		// Only the channel's device field is passed on to the controller.
		controller.setMainTvChannel(channel.device);
	}

	@Override
	public void onChannelMenuItemSelected(Channel channel, MenuItem menuItem) {
	}

	/**
	 * The IP scan reports the TV that it found; the user picks it from the device list.
	 */
	private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts that carry a "found" extra open the chooser. The extra's value is
			// not handed on, and the chooser reports back through onDeviceSelected(Device).
			if (intent.getStringExtra("found") != null) {
				DeviceChooserDialog chooser = new DeviceChooserDialog();
				chooser.listener = MainActivity.this;
				chooser.show(getSupportFragmentManager(), "DeviceChooser");
			}
		}
	};
}
