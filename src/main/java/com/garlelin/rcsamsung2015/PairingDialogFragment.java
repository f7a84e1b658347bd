package com.garlelin.rcsamsung2015;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.pairing.AppServices;
import app.pairing.PairingController;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.service.pairing.PairingResult;

/**
 * Starts pairing with deviceId (the TV's UDN) and deviceAddress (its IP) and asks the user for a
 * PIN. The host activity must implement PairingListener, which hears the PIN once the TV accepted
 * it. deviceId and deviceAddress must be set before the dialog is created, and are kept with its
 * state; without a pairingController the shared one from AppServices is used, built on first use.
 */
public class PairingDialogFragment extends DialogFragment implements app.pairing.PairingListener {

	public interface PairingListener {
		public void onTextEntered(DialogFragment dialog, String text);
	}

	protected View rootView;

	PairingListener listener;

	TextView statusView;

	public String deviceAddress;

	public String deviceName;

	public String deviceId;

	public PairingController pairingController;

	EditText inputView;
	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */


	// Override the Fragment.onAttach() method to instantiate the PairingListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the PairingListener so we can send events to the host
			listener = (PairingListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_pairing, null);
		this.statusView = (EditText) view.findViewById(R.id.editSendText);

		this.rootView = view;
		//fetch GA tracker
		Tracker t = ((GarlelinRCApplication)getActivity().getApplication()).getTracker();

		// Set screen name.
		t.setScreenName("PairingDlg");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Returning null leaves the dialog's content to the AlertDialog built in onCreateDialog.
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_pairing, null);

		PreferenceManager.getDefaultSharedPreferences(getActivity());

		this.inputView = (EditText)view.findViewById(R.id.editSendText);


		this.rootView = view;

		if (savedInstanceState != null) {
			deviceId = savedInstanceState.getString("deviceId");
			deviceAddress = savedInstanceState.getString("deviceAddress");
		}
		if (pairingController == null) {
			AppServices services = AppServices.getInstance();
			if (services.getController() == null)
				services.setController(new PairingController(getActivity(), this, services.getPairingManager(), services.getHttpClient()));
			pairingController = services.getController();
		}
		pairingController.setActivity(getActivity());
		pairingController.setListener(this);
		// Pairing begins while the dialog is being built, before it is shown.
		pairingController.startPairing(deviceId, deviceAddress);

		builder.setView(view)
		// Add action buttons
		.setTitle(R.string.dlg_title_pairing)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String pin = inputView.getText().toString();

				// An empty PIN is not submitted, but the dialog still closes.
				if (!pin.isEmpty()) {
					pairingController.submitPin(pin);
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});      

		//fetch GA tracker
		Tracker t = ((GarlelinRCApplication)getActivity().getApplication()).getTracker();

		// Set screen name.
		t.setScreenName("PairingDlg");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return builder.create();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deviceId", deviceId);
		outState.putString("deviceAddress", deviceAddress);
	}

	@Override
	public void onStart() {
		super.onStart();

		// AlertDialog.getButton only returns a button once the dialog is shown, so the override is
		// done here. The new listener replaces the one from onCreateDialog, so that the dialog
		// stays open until the TV answers the PIN (onResult).
		final AlertDialog alertDialog = (AlertDialog) this.getDialog();  
		if(alertDialog != null) {
			Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText text = (EditText)alertDialog.findViewById(R.id.editSendText);
					String content = text.getText().toString();


					// Empty input sends nothing, and the dialog is dismissed.
					if (!content.isEmpty()) {
						pairingController.submitPin(content);
					} else {
						alertDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * A pairing the TV accepted goes to the host and closes the dialog; a refusal is shown on the
	 * PIN field, so that another PIN can be tried.
	 */
	@Override
	public void onResult(PairingResult code) {
		if (!isAdded())
			return;
		if (code == PairingResult.SUCCESS) {
			listener.onTextEntered(this, inputView.getText().toString());
			dismissAllowingStateLoss();
		} else if (code == PairingResult.PAIRING_UNKNOWN_ERROR || code == PairingResult.PAIRING_MAX_TRY_COUNT) {
			inputView.setError(getString(R.string.pairing_refused));
		} else {
			inputView.setError(getString(R.string.pairing_unavailable));
		}
	}
}
