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

import app.pairing.PairingController;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

/**
 * Starts pairing with deviceName and deviceAddress and asks the user for a PIN. The host activity
 * must implement PairingListener. pairingController, deviceName and deviceAddress must be set
 * before the dialog is created.
 */
public class PairingDialogFragment extends DialogFragment  {

	public interface PairingListener {
		public void onTextEntered(DialogFragment dialog, String text);
	}

	protected View rootView;

	PairingListener listener;

	TextView statusView;

	public String deviceAddress;

	public String deviceName;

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

		// Pairing begins while the dialog is being built, before it is shown. A null
		// pairingController fails here.
		pairingController.startPairing(deviceName, deviceAddress);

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
	public void onStart() {
		super.onStart();

		// AlertDialog.getButton only returns a button once the dialog is shown, so the override is
		// done here. The new listener replaces the one from onCreateDialog: OK now calls
		// listener.onTextEntered instead of submitPin. The automatic dismiss is also lost, which
		// is why dismiss() is called explicitly.
		final AlertDialog alertDialog = (AlertDialog) this.getDialog();  
		if(alertDialog != null) {
			Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText text = (EditText)alertDialog.findViewById(R.id.editSendText);
					String content = text.getText().toString();


					// Empty input sends nothing, but the dialog is still dismissed.
					if (!content.isEmpty()) {
						//Send text
						listener.onTextEntered(PairingDialogFragment.this, content);
						AppHelper.broadcastExtra("error", "Text send, no device connection", PairingDialogFragment.this.getActivity());
					}

					alertDialog.dismiss();
				}
			});
		}
	}
}
