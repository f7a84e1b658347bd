/*
 * A dialog whose text field feeds its edits to the remote controller's text watcher, with a
 * history list stored in the default shared preferences as one newline-joined string. Tapping a
 * history entry moves it back into the field. Exit adds the field text to the head of the history,
 * saves it, tells the listener and requests the source list. Cancelling with back skips saving but
 * still calls onExit. The watcher is attached in onCreateDialog and removed in onDestroyView.
 */
package com.garlelin.rcsamsung2015.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.pairing.AppServices;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

public class TextSendDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {
	public interface TextSendListener {
		void onExit();
	};
	protected View rootView;

	TextView editText;
	ListView historyList;
	HistoryAdapter historyAdapter;
	public TextSendListener listener;
	/**
	 * Preferences key for the newline-joined history string.
	 */
	protected static String HISTORY_KEY = "TEXT_HISTORY";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View view = inflater.inflate(R.layout.dialog_text_send, null);

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		this.historyList = (ListView) view.findViewById(R.id.listHistory);
		String[] textHistory = new String[] {"Gekko"};

		historyAdapter = new HistoryAdapter(getActivity(),
				android.R.layout.simple_list_item_1);

		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(this);
		// Loaded into the adapter each time the dialog is built, oldest saved order kept.
		historyAdapter.loadHistory(settings);

		editText = (EditText) view.findViewById(R.id.editSendText);

		// onDestroyView removes the watcher returned by this same getter.
		editText.addTextChangedListener(AppServices.getInstance().getRemoteController()
				.getTextWatcher());
		this.rootView = view;

		Button buttonSend = (Button) view.findViewById(R.id.buttonSend);

		buttonSend.setVisibility(View.GONE);
		buttonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = (EditText) rootView
						.findViewById(R.id.editSendText);
				String text = editText.getText().toString();
				if (!text.isEmpty()) {

					AppHelper.broadcastExtra("error",
							"Text send, no device connection", getActivity());

					// Inserted at index 0, so the newest text is listed first.
					historyAdapter.insert(text, 0);
					editText.getText().clear();
					AppServices.getInstance().getRemoteController().requestSourceList();
				}
			}
		});

		// Add action buttons

		builder.setView(view).setTitle(R.string.dlg_title_textsend)
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						EditText editText = (EditText) rootView
								.findViewById(R.id.editSendText);
						String text = editText.getText().toString();
						// Empty text is not recorded, and duplicates are not filtered, so
						// repeating an entry adds it again.
						if (!text.isEmpty()) {
							historyAdapter.insert(text, 0);
						}
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						// History is saved only from this button; cancelling leaves the stored
						// history unchanged.
						historyAdapter.saveHistory(settings);
						if (listener != null) {
							listener.onExit();
						}

						AppServices.getInstance().getRemoteController().requestSourceList();

					}
				});

		final GarlelinRCApplication application = (GarlelinRCApplication) getActivity()
		.getApplication();
Tracker tracker = application.getTracker();
tracker.setScreenName("TextSendDlg");
tracker.send(new HitBuilders.ScreenViewBuilder().build());

		
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The entry leaves the list, so Exit puts it back at the head: with history [a, b, c],
		// tapping c gives the list [a, b], and Exit gives [c, a, b]. Setting the text also fires
		// the remote watcher.
		EditText editText = (EditText) rootView.findViewById(R.id.editSendText);
		String item = historyAdapter.getItem(position);
		editText.setText(item);
		historyAdapter.remove(item);
	}

	/**
	 * Back closes the dialog without Exit; the listener is told all the same.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onExit();
		}
	}

	@Override
	public void onDestroyView() {
		// Detached before the view goes away, so later edits no longer reach the remote
		// controller.
		editText.removeTextChangedListener(AppServices.getInstance()
				.getRemoteController().getTextWatcher());
		super.onDestroyView();
	}	
	
	private class HistoryAdapter extends ArrayAdapter<String> {
		private Context context;

		public HistoryAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
		}

		/**
		 * Empty pieces are skipped, so "a\n\nb\n" loads as [a, b], and a missing key ("") loads
		 * nothing.
		 */
		public void loadHistory(SharedPreferences settings) {
			String historyLine = settings.getString(HISTORY_KEY, "");
			String[] historyArray = historyLine.split("\n");
			for (int i = 0; i < historyArray.length; i++) {
				if (!historyArray[i].isEmpty()) {
					add(historyArray[i]);
				}
			}
		}

		/**
		 * Each entry is followed by a newline, so [c, a] is stored as "c\na\n"; an entry with its
		 * own newline loads back as several entries.
		 */
		public void saveHistory(SharedPreferences settings) {
			SharedPreferences.Editor editor = settings.edit();
			String result = "";
			for (int i = 0; i < getCount(); i++) {
				result += getItem(i) + "\n";
			}
			editor.putString(HISTORY_KEY, result);
			editor.commit();
		}
	}
}
