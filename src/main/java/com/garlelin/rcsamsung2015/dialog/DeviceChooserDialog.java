/*
 * Lists the names of the devices in the registry of the device list service and passes the tapped
 * device to the listener. The names array and the click handler walk the same collection in
 * iteration order, so a tapped position maps back to the device at that position.
 */
package com.garlelin.rcsamsung2015.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.pairing.AppServices;

import com.samsung.discovery.device.Device;

import java.util.Collection;
import java.util.Iterator;

public class DeviceChooserDialog extends DialogFragment {

	public interface DeviceSelectListener {
		void onDeviceSelected(Device device);
	}
	public DeviceSelectListener listener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		
		// Kept for the click handler, which walks it again and expects the same order.
		final Collection<Device> devices = AppServices.getInstance().getDeviceListService()
				.getRegistry().getDevices();
		
		String[] deviceNames = new String[devices.size()];
		Iterator<Device> iterator = devices.iterator();
		for(int i=0; i < devices.size(); i++) {
			Device device = iterator.next();			
			deviceNames[i] = device.getName();
		}
		builder.setTitle("Choose Device").setItems(deviceNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					Iterator<Device> iter = devices.iterator();
					Device result = null;
					// Advances which + 1 times, so which 0 gives the first device and which 2
					// gives the third.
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
