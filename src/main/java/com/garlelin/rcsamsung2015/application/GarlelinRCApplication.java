/*
 * Sets up the app at startup. Parse is configured with a local datastore, the installation is
 * saved and anonymous users are enabled, then AppServices is built with the installation id. It
 * also stores the application context in AppHelper and initializes the Samsung device layer. A
 * one-time IR blaster check is stored in preferences, and getTracker builds a single analytics
 * tracker on first use.
 */
package com.garlelin.rcsamsung2015.application;

import com.samsung.smartview.app.CompanionApplication;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.pairing.AppServices;
import app.pairing.SamsungJSeriesController;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.sender.KeySender;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

public class GarlelinRCApplication extends CompanionApplication {

	private AppServices appServices;

	private SamsungJSeriesController controller = null;

	private Tracker tracker;

	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
			tracker.enableExceptionReporting(true);
		}
		return tracker;
	}


	@Override
	public void onCreate() {
		super.onCreate();

		// Parse requires the local datastore to be enabled before initialize.
		Parse.enableLocalDatastore(this);
		Parse.initialize(this);

		ParseInstallation.getCurrentInstallation().saveInBackground();

		// With automatic users, ParseUser.getCurrentUser returns an anonymous user, which the
		// channel switch counter falls back on when there is no installation id.
		ParseUser.enableAutomaticUser();

		this.appServices = new AppServices(this, ParseInstallation
				.getCurrentInstallation().getInstallationId());

		// set application context
		AppHelper.appContext = this;

		// Call init method
		com.samsung.smartview.device.ContextInitializer.initialize(this);

		// Check if IR Blaster API is available
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs once per install: irAvailable is written only when the sender reports IR available,
		// while irAvailabilityChecked is set in every case so later launches skip the check;
		// commit writes synchronously.
		final boolean irCheckCompleted = prefs.getBoolean("irAvailabilityChecked", false);
		if(!irCheckCompleted){
			final SharedPreferences.Editor editor = prefs.edit();

			KeySender sender = new KeySender();
			if(sender != null){
				if(sender.isAvailable(this)){
					editor.putBoolean("irAvailable", true);
				}
			}
			editor.putBoolean("irAvailabilityChecked", true);
			editor.commit();
		}
	}

}
