/*
 * Shows a caller-supplied device list adapter in a dialog with no title, with a progress bar, a
 * refresh button and a cancel button. Callers set the adapter and the listener before showing it.
 * Tapping a row passes its position to the listener and then dismisses the dialog, and each
 * dismissal reaches the listener's onDismissed through onDismiss.
 */
package com.garlelin.rcsamsung2015.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garlelin.tvistedremotecontrolsamsung2015.R;

public class DeviceSearchDialog extends DialogFragment {
	/**
	 * Stored so that a value set before the view exists is applied when onCreateDialog builds it.
	 */
	private boolean loading;
	private ListAdapter adapter;
	private DeviceSearchListener listener;
	private ProgressBar progressBar;
	private View refreshButton;
	private View switchOnView;

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final Dialog devicesDialog = new Dialog(getActivity());

		View dialogView = inflater.inflate(
				R.layout.dialog_devicesearch, null);
		// Window features must be requested before setContentView, so this order is required.
		devicesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		devicesDialog.setContentView(dialogView);

		progressBar = (ProgressBar) dialogView.findViewById(R.id.devices_dialog_loading);
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

		refreshButton = dialogView.findViewById(R.id.refresh);
		switchOnView = dialogView.findViewById(R.id.switchOn);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});

		ListView list = (ListView) dialogView.findViewById(R.id.devices_dialog_list);
		// With no adapter set, the list stays empty.
		list.setAdapter(adapter);

		Button cancelButton = (Button) dialogView.findViewById(R.id.negativeButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				devicesDialog.dismiss();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					listener.onDeviceSelected(position);
				}
				// The listener sees onDeviceSelected first, then onDismissed through onDismiss.
				dismiss();
			}
		});
		return devicesDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed();
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// Before the view exists only the field is updated; onCreateDialog applies it later.
		if (progressBar != null) {
			progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	public void setRefreshVisible(boolean value) {
		// Unlike setLoading, the value is not stored, so a call made before the view exists has no
		// effect.
		if (refreshButton != null) {
			refreshButton.setVisibility(value ? View.VISIBLE : View.GONE);
		}
	}

	public void setListener(DeviceSearchListener listener) {
		this.listener = listener;
	}

	public interface DeviceSearchListener {
		void onRefresh();

		void onDeviceSelected(int position);

		void onDismissed();
	}
}
