/*
 * Backs a simple one-line list with DeviceItem rows: discovered devices wrapped as RemoteDevice,
 * plus stub rows for no response, help and entering an IP. Each row takes its text, colour
 * resource and paint flags from its item. addDevice and removeDevice match devices by service id,
 * and addPlaceholders appends the stub rows after whatever is already in the list.
 */
package com.garlelin.rcsamsung2015.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.discovery.ServiceInfo;
import com.garlelin.rcsamsung2015.devices.DeviceItem;
import com.garlelin.rcsamsung2015.devices.DeviceStub;
import com.garlelin.rcsamsung2015.devices.RemoteDevice;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

public class DeviceListAdapter extends ArrayAdapter<DeviceItem> {
	private Context context;

	/**
	 * Built once in the constructor, so each call to addPlaceholders adds these same objects
	 * again.
	 */
	private DeviceItem helpItem;
	private DeviceItem enterIpItem;
	private DeviceItem noResponseItem;

	public DeviceListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
		this.context = context;
		// Help and enter-IP rows get the underline paint flag; the no-response row is built
		// without flags.
		helpItem = new DeviceStub(context.getString(R.string.help),
				Paint.UNDERLINE_TEXT_FLAG);
		enterIpItem = new DeviceStub(context.getString(R.string.dlg_title_enter_ip),
				Paint.UNDERLINE_TEXT_FLAG);
		noResponseItem = new DeviceItem(context.getString(R.string.dlg_error_no_device_responding));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound as is; a new row is inflated only when the list has none to
		// reuse.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}

		DeviceItem item = getItem(position);

		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		int color = context.getResources().getColor(item.getColorRes());
		// Flags are replaced, not combined, so a recycled row keeps no underline from the item it
		// showed before.
		textView.setPaintFlags(item.getPaintFlags());
		textView.setTextColor(color);
		textView.setText(item.getText());

		return view;
	}

	/**
	 * Two services count as the same device when their ids are equal, so repeated
	 * discovery of one service adds only one row.
	 */
	public void addDevice(ServiceInfo serviceInfo) {
		if (!containsDevice(serviceInfo)) {
			add(new RemoteDevice(serviceInfo));
		}
	}

	/**
	 * Stops at the first match; addDevice keeps ids unique, so there is at most one.
	 */
	public void removeDevice(ServiceInfo serviceInfo) {
		// Stops right after the removal, so it never keeps indexing a list that has just shrunk.
		for (int i = 0; i < getCount(); i++) {
			DeviceItem device = getItem(i);
			if (device instanceof RemoteDevice) {
				String deviceId = ((RemoteDevice) device).getDevice().getId();
				if (serviceInfo.getId().equals(deviceId)) {
					remove(device);
					break;
				}
			}
		}
	}

	/**
	 * Stub rows are skipped by the type check, so only RemoteDevice rows are compared by id.
	 */
	private boolean containsDevice(ServiceInfo serviceInfo) {
		for (int i = 0; i < getCount(); i++) {
			DeviceItem device = getItem(i);
			if (device instanceof RemoteDevice) {
				String deviceId = ((RemoteDevice) device).getDevice().getId();
				if (serviceInfo.getId().equals(deviceId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only if at least one row is a real device, whatever stubs are present.
	 */
	public boolean hasDevice() {
		for (int i = 0; i < getCount(); i++) {
			if(getItem(i) instanceof RemoteDevice) {
				return true;
			}
		}
		return false;
	}

	public void clearAll() {
		clear();
	}

	public void addPlaceholders() {
		// With no devices the list becomes no-response, help, enter IP; with two devices it
		// becomes both devices, then enter IP.
		if(isEmpty()) {
			add(noResponseItem);
			add(helpItem);
		}
		add(enterIpItem);
	}
}
