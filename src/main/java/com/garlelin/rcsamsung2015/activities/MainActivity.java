package com.garlelin.rcsamsung2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.pairing.AppServices;
import app.pairing.SamsungJSeriesController;

import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.adapter.ChannelPagerAdapter;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityTablet;

/**
 * The launcher: the keypad pages, driving the TV controller, and the ways into the other screens.
 */
public class MainActivity extends AppCompatActivity {

	private SamsungJSeriesController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		controller = new SamsungJSeriesController(this);
		AppServices.getInstance().setListener(controller);

		ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager());
		adapter.resetPages();
		((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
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
		controller.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		menu.findItem(R.id.action_tablet).setVisible(AppHelper.isTablet(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_zap) {
			startActivity(new Intent(this, ZapActivity.class));
		} else if (id == R.id.action_player) {
			startActivity(new Intent(this, PlayerActivity.class));
		} else if (id == R.id.action_tablet) {
			startActivity(new Intent(this, RemoteControlActivityTablet.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
