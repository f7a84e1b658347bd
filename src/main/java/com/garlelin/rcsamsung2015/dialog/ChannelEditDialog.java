/*
 * Edits a channel or adds one, with fields for name, number, logo URL and livestream. A search
 * button fetches JSON from a web query and shows any image it holds in a grid, and tapping that
 * image copies its URL into the logo field. On OK the fields are written into a Channel, and the
 * shared channel map is updated, saved to the default shared preferences and announced with a
 * broadcast. If neither addMode nor a channel is set, onCreateDialog returns null.
 */
package com.garlelin.rcsamsung2015.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.rcsamsung2015.channels.Channel;
import com.garlelin.rcsamsung2015.channels.ChannelManager;
import com.garlelin.rcsamsung2015.channels.ChannelMap;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers set addMode or call setChannel(channel) before showing. That state is kept with the
 * fragment's state, the channel by its name in the channel map, for a recreated fragment.
 */
@SuppressLint("ValidFragment")
public class ChannelEditDialog extends DialogFragment {

	/**
	 * Called once OK has saved the map and sent the broadcast.
	 */
	public interface ChannelEditListener {
		public void onChannelEdited();
	}
	/**
	 * Stays null in add mode until OK creates a new Channel.
	 */
	Channel channel = null;
	public boolean addMode = false;
	/**
	 * Backs logoAdapter directly, so the adapter's clear and addAll change this list.
	 */
	ArrayList<ChannelLogo> logos = new ArrayList<ChannelLogo>();
	LogoAdapter logoAdapter;
	protected ChannelEditListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Restored state replaces the fields, and the channel is looked up again by the name saved
		// in onSaveInstanceState.
		if (savedInstanceState != null) {
			addMode = savedInstanceState.getBoolean("addMode");
			if (savedInstanceState.getString("channel") != null) {
				channel = ChannelManager.getInstance().getChannelMap().get(savedInstanceState.getString("channel"));
			}
		}
		// With neither add mode nor a channel, no view is built and the method returns null.
		if (addMode || channel != null) {

			final View dialogView = inflater
					.inflate(R.layout.dialog_channeledit, null);
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout

			if (!addMode) {
				// Only edit mode fills the fields; channel is non-null here because addMode is
				// false.
				TextView channelName = (TextView) dialogView
						.findViewById(R.id.channelname);
				channelName.setText(channel.getName());

				EditText number = (EditText) dialogView
						.findViewById(R.id.channelnumber);

				if (channel != null) {
					number.setText(channel.getNumber());
				}

				EditText logo = (EditText) dialogView
						.findViewById(R.id.channellogo);
				if (channel != null) {
					logo.setText(channel.getLogoBigUrl());
				}

				EditText livestream = (EditText) dialogView
						.findViewById(R.id.channel_livestream);
				if (livestream != null) {

					livestream.setText(channel.getLivestream());
				}
			}

			GridView gvLogos = (GridView) dialogView
					.findViewById(R.id.gridChannelLogos);
			logoAdapter = new LogoAdapter(getActivity(), logos);
			gvLogos.setAdapter(logoAdapter);

			Button buttonSearch = (Button) dialogView
					.findViewById(R.id.buttonSearch);
			// Searches with the name field's current text, which may differ from the saved channel
			// name.
			buttonSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GridView gvLogos = (GridView) dialogView
							.findViewById(R.id.gridChannelLogos);
					gvLogos.setVisibility(View.VISIBLE);
					TextView name = (TextView) dialogView
							.findViewById(R.id.channelname);
					searchLogos(name.getText().toString());
				}
			});

			gvLogos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the field changes here; the logo is stored on the channel only when OK
					// is pressed.
					ChannelLogo channelLogo = logoAdapter.getItem(position);
					if (channelLogo != null) {
						EditText logo = (EditText) dialogView
								.findViewById(R.id.channellogo);
						logo.setText(channelLogo.getImageUrl());
					}
				}
			});

			// Add action buttons
			builder.setView(dialogView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Each OK in add mode starts from a fresh Channel.
									if (addMode) {
										channel = new Channel();
									}

									EditText editNumber = (EditText) dialogView
											.findViewById(R.id.channelnumber);
									String number = editNumber.getText()
											.toString();
									if (!channel.getNumber()
											.contentEquals(number)) {
										channel.setNumber(editNumber.getText()
												.toString());
									}

									EditText name = (EditText) dialogView
											.findViewById(R.id.channelname);
									// Read before setName so that a rename can be detected below.
									String oldName = channel.getName();
									channel.setName(name.getText().toString());
									// The map and the favorites are keyed by name, so a renamed
									// channel moves to its new name.
									ChannelMap map = ChannelManager.getInstance().getChannelMap();
									if (!addMode && !oldName.equals(channel.getName())) {
										map.remove(oldName);
										map.put(channel.getName(), channel);
										// Renaming "A" to "B" moves the entry from key "A" to key
										// "B" and replaces "A" with "B" at the same favorites
										// index, keeping its position.
										int favorite = map.getFavorites().indexOf(oldName);
										if (favorite >= 0) {
											map.getFavorites().set(favorite, channel.getName());
										}
									}

									EditText logo = (EditText) dialogView
											.findViewById(R.id.channellogo);

									// The logo is always overwritten, even with an empty field,
									// but the livestream is only set when the field has text, so
									// clearing it keeps the old value.
									channel.setLogoBigPath(logo.getText()
											.toString());

									EditText livestream = (EditText) dialogView
											.findViewById(R.id.channel_livestream);
									if (!livestream.getText().toString()
											.isEmpty()) {
										channel.setLivestream(livestream
												.getText().toString());
									}
									SharedPreferences settings = PreferenceManager
											.getDefaultSharedPreferences(getActivity());
									// A new channel is keyed by its name and also added to the
									// favorites.
									if (addMode) {
										ChannelManager
												.getInstance()
												.getChannelMap()
												.put(channel.getName(), channel);
										ChannelManager
												.getInstance()
												.getChannelMap()
												.addFavorite(channel);
									}
									// The whole map is saved after both an add and an edit, before
									// the broadcast and the listener run.
									ChannelManager.getInstance()
											.getChannelMap()
											.save(settings, getActivity(), false);
																			
									AppHelper.broadcastExtra("command",
											"updatechannels", getActivity());
									
									if(listener != null) {
										listener.onChannelEdited();
									}

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ChannelEditDialog.this.getDialog().cancel();
								}
							});

			if (addMode) {
				builder.setTitle(R.string.dlg_title_channel_add);
			} else {
				builder.setTitle(R.string.dlg_title_channel_edit);
			}

			// Records a screen view with the application's tracker each time the dialog is built.
			final GarlelinRCApplication application = (GarlelinRCApplication) getActivity()
					.getApplication();
			Tracker tracker = application.getTracker();
			tracker.setScreenName("ChannelEditDlg");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());

			// Create the AlertDialog object
			dialog = builder.create();
		}

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the channel's name is kept, so restoring depends on the map still holding that
		// name.
		outState.putBoolean("addMode", addMode);
		if (channel != null) {
			outState.putString("channel", channel.getName());
		}
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	/**
	 * Runs the text through URLEncoder with UTF-8, so "BBC One" becomes q=BBC+One. A progress
	 * dialog shows until the response arrives.
	 */
	public void searchLogos(String request) {

		String requestUrl = null;
		try {
			requestUrl = "http://api.duckduckgo.com/?format=json&q="
					+ URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AppHelper.TextDownloadTask searchTask = new AppHelper.TextDownloadTask() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPostExecute(Object result) {
				String response = (String) result;
				handleResponse(response);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CharSequence progressText = getResources().getText(
						R.string.wait_channels_logos);
				progressDialog = ProgressDialog.show(getActivity(), null,
						progressText);

			}

			protected void handleResponse(String responseText) {
				// Dismissed first, so the progress dialog closes even when the response is null.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A null response leaves the previous logos in the grid.
				if (responseText != null) {

					// Old results are cleared, so a new search never adds to an earlier one.
					logoAdapter.clear();

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(responseText);
						if (jsonObject != null) {
							// Only checks the structure; the result is not used
							jsonObject.getJSONObject("responseData").getJSONArray("results");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Still set when the responseData check throws, so parsing goes ahead; only
					// text that is not valid JSON skips it.
					if (jsonObject != null) {
						List<ChannelLogo> logos = ChannelLogo
								.parseLogos(jsonObject);
						logoAdapter.addAll(logos);
					}
				}
			};
		};
		searchTask.execute(new String[] { requestUrl });

	}

	public static class ChannelLogo {

		private String imageUrl;
		private String title;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String url) {
			imageUrl = url;
		}

		@Override
		public String toString() {
			return title;
		}

		/**
		 * Reads the top-level "Image" string, so the list holds at most one logo; a missing key is
		 * caught and yields an empty list.
		 */
		public static ArrayList<ChannelLogo> parseLogos(JSONObject jSearchData) {
			ArrayList<ChannelLogo> list = new ArrayList<ChannelLogo>();
			try {
				String objUrl = jSearchData.getString("Image");
				if (objUrl != null && !objUrl.isEmpty()) {
					ChannelLogo channelLogo = new ChannelLogo();
					channelLogo.setImageUrl(objUrl);
					list.add(channelLogo);
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

			return list;
		}
	}

	public class LogoAdapter extends ArrayAdapter<ChannelLogo> {

		Context context;

		public LogoAdapter(Context context, List<ChannelLogo> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when there is no recycled view; Picasso then loads the URL
			// into its ImageView and replaces any earlier load into that same view.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.gv_channel_image, null);
			}

			ImageView ivLogo = (ImageView) view
					.findViewById(R.id.imageChannel);

			ChannelLogo logo = getItem(position);

			Picasso.with(getContext()).load(logo.getImageUrl()).into(ivLogo);

			return view;
		}
	}

}
