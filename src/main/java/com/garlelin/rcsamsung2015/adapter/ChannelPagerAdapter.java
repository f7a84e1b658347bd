/*
 * Pages the remote control: position 0 builds a KeyboardRemoteFragment, 1 a
 * NavigationRemoteFragment, and any other position a KeyboardRemoteFragment. The page count starts
 * at 0 and changes only through setPageCount or resetPages. The static pages list of PageConfig
 * entries is shared by every instance of the adapter.
 */
package com.garlelin.rcsamsung2015.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;

import com.garlelin.rcsamsung2015.constants.RemoteConstants.DeviceType;
import com.garlelin.rcsamsung2015.fragments.KeyboardRemoteFragment;
import com.garlelin.rcsamsung2015.fragments.NavigationRemoteFragment;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.ArrayList;

public class ChannelPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Static, so resetPages on any instance clears and refills the list for all of them.
	 */
	protected static ArrayList<PageConfig> pages = new ArrayList<>();
	protected static ArrayMap<DeviceType, PageConfig> pageCache = null;

	public int pageCount = 0;
	public int currentPage = 1;
	public boolean pendingReload = false;

	protected class PageConfig {


		public DeviceType source = DeviceType.TV;
		public int columns = 1;
		public int rows = 1;
		public int layoutRes = R.layout.keypad_10;
		public String title = "";

		public PageConfig(DeviceType src, int cols, int rows, int layoutRes) {
			super();
			this.source = src;
			this.columns = cols;
			this.rows = rows;
			this.layoutRes = layoutRes;
		}

	}

	public ChannelPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	/**
	 * Notifies the pager only when the count really changes, so setting 2 when it is already 2
	 * does nothing.
	 */
	public void setPageCount(int pages) {
		boolean changed = (pages != this.pageCount);
		this.pageCount = pages;

		if (changed)
			this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.pageCount;
	}

	/**
	 * Sets two pages and a single TV config of 2 columns by 1 row. currentPage is raised to at
	 * least 1: 0 becomes 1, 3 stays 3.
	 */
	public void resetPages() {
		this.pageCount = 2;
		pages.clear();
		PageConfig config = new PageConfig(DeviceType.TV, 2, 1,
				R.layout.keypad_10);
		pages.add(0, config);
		notifyDataSetChanged();
		this.currentPage = (currentPage >= 1) ? currentPage : 1;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new KeyboardRemoteFragment();
			break;
		case 1:
			fragment = new NavigationRemoteFragment();
			break;

		default:
			fragment = new KeyboardRemoteFragment();
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "Navigation";
		case 1:
			return "Media & Number Pad";

		default:
			return "Empty";
		}
	}

}
