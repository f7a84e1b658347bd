package com.garlelin.rcsamsung2015.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.pairing.AppServices;

import com.samsung.a.d.a_2;

import java.util.Collection;
import java.util.Iterator;

public class DeviceChooserDialog extends DialogFragment {

	public interface DeviceSelectListener {
		void onDeviceSelected(a_2 device);
	}
	public DeviceSelectListener listener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		
		final Collection<a_2> devices = AppServices.getInstance().getPrefs()
				.getDeviceStore().getDevices();
		
		// Names are taken in iteration order. The click handler walks the same collection again,
		// so both walks must see the same order.
		String[] deviceNames = new String[devices.size()];
		Iterator<a_2> iterator = devices.iterator();
		for(int i=0; i < devices.size(); i++) {
			a_2 device = iterator.next();			
			deviceNames[i] = device.d();
		}
		builder.setTitle("Choose Device").setItems(deviceNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					Iterator<a_2> iter = devices.iterator();
					a_2 result = null;
					// Stepping the iterator which+1 times maps the row back to its device. For
					// example, which=2 returns the third element.
					for (int i = 0; i <= which; i++) {
						result = iter.next();
					}
					listener.onDeviceSelected(result);
				}

			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
