/*
 * Base fragment for remote keypads. bindButtons attaches each ButtonBinding whose view exists in
 * the inflated layout to sendKey, which looks the code up in KeyCodeMap and sends it through the
 * paired remote controller when that controller is ready; otherwise it broadcasts a "No device"
 * error and a disconnected command. Holding the power-off or arrow buttons repeats the key through
 * RepeatTouchListener, and each press is reported to the analytics tracker that bindButtons
 * fetches. Once initSourceSpinner has filled a spinner adapter from the session's source list, the
 * fragment also serves as the controller's source selector. After the first successful key it asks
 * once whether commands work on the "2016" platform.
 */
package com.garlelin.rcsamsung2015.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.pairing.AppServices;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.input.KeyCode;
import com.samsung.smartview.service.input.TouchAction;
import com.samsung.smartview.service.event.SessionState;
import com.samsung.smartview.ui.remotecontrol.RemoteControlSourceSelector;
import com.samsung.smartview.ui.remotecontrol.RemoteControlView;
import com.samsung.smartview.ui.remotecontrol.adapter.RemoteSourceAdapter;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.rcsamsung2015.constants.RemoteConstants;
import com.garlelin.rcsamsung2015.keymap.ButtonBinding;
import com.garlelin.rcsamsung2015.keymap.ButtonBindings;
import com.garlelin.rcsamsung2015.keymap.KeyCodeMap;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.logging.Logger;

public class RemoteKeypadFragment  extends Fragment implements RemoteControlSourceSelector{

    /**
     * Static, so it is shared by every keypad fragment instance; only play-button presses read or
     * write it.
     */
    static int lastKeyCode = 0;
    private static Logger logger= Logger.getLogger(RemoteControlSourceSelector.class.getName());


    protected RemoteSourceAdapter sourceAdapter;
    /**
     * Zero means unset; subclasses assign a layout before inflation.
     */
    protected int layoutResId = 0;
    /**
     * Used as the class name in the logger.entering calls below.
     */
    private String className = RemoteControlView.class.getSimpleName();
    private Spinner sourceSpinner;
    private Tracker mTracker;

    public RemoteConstants.DeviceType deviceType = RemoteConstants.DeviceType.TV;

    public RemoteKeypadFragment() {

    }

    /**
     * Must run before selectSource, findSourcePosition, setOnSourceSelectedListener, addSource or
     * removeAllSources, which dereference sourceSpinner or sourceAdapter and would throw
     * NullPointerException otherwise.
     */
    void initSourceSpinner(Context context, Spinner sourceSpinner) {
        this.sourceSpinner=sourceSpinner;

        sourceAdapter = new RemoteSourceAdapter(context, R.layout.rc_spinner_source_dropdown_item_layout);
        SessionState ns = AppServices.getInstance().getSessionState();
        // With no session or no source list the spinner starts empty and can be filled later
        // through addSource.
        if (ns != null && ns.getSourceList() != null)
            sourceAdapter.addAll(ns.getSourceList());

        this.sourceSpinner.setAdapter(sourceAdapter);

        // Registers this fragment with the controller so the controller can drive the spinner
        // through the selector methods below; this is skipped when no controller exists yet.
        if (AppServices.getInstance().getRemoteController() != null)
            AppServices.getInstance().getRemoteController().setRemoteView(this);

        logger = Logger.getLogger(RemoteControlSourceSelector.class.getName());

    }

    @Override
    public void selectSource(int position) {
        logger.entering(className, "setDisplayedRemoteControl", position);
        sourceSpinner.setSelection(position);
    }

    @Override
    public int findSourcePosition(CompoundSource compoundSource) {
        logger.entering(className, "setDisplayedRemoteControl", compoundSource);
        return sourceAdapter.getPosition(compoundSource);
    }

    @Override
    public void setOnSourceSelectedListener(AdapterView.OnItemSelectedListener l) {
        logger.entering(className, "setOnSourceSpinnerItemSelectedListener");
        sourceSpinner.setOnItemSelectedListener(l);
    }

    @Override
    public void addSource(CompoundSource compoundSource) {
        logger.entering(className, "addSource", compoundSource);
        sourceAdapter.add(compoundSource);
    }

    @Override
    public void removeAllSources() {
        sourceAdapter.clear();
    }



    /**
     * Needs an attached activity whose application is a GarlelinRCApplication. It also sets the
     * tracker that sendKey uses, so it must run before any key is sent. Bindings whose view is not
     * in this layout are skipped.
     */
    public void bindButtons(View vw){
        mTracker = ((GarlelinRCApplication) getActivity().getApplication()).getTracker();

        for (final ButtonBinding binding : ButtonBindings.all) {
            View button = vw.findViewById(binding.viewId);
            if (button != null) {
                final int[] keyCodes = binding.keyCodes;
                // Power off and the four arrows get a repeating touch listener; every other bound
                // view gets a plain click listener.
                if (binding.viewId==R.id.btn_pwr_off||binding.viewId==R.id.btn_up||binding.viewId==R.id.btn_down||binding.viewId==R.id.btn_left||binding.viewId==R.id.btn_right) {
                    // These buttons repeat their key while held down
                    int repeatInterval = 250, initialDelay = 400;

                    if (binding.viewId == R.id.btn_pwr_off) {
                        repeatInterval = 100;
                        initialDelay = 100;
                    }

                    button.setOnTouchListener(new RepeatTouchListener(initialDelay, repeatInterval,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sendKey(keyCodes[0]);
                                    // Records a second button_press event with the key name, in
                                    // addition to the one sendKey records.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("ui_action")
                                            .setAction("button_press")
                                            .setLabel(KeyCodeMap.keys.get(keyCodes[0]).name())
                                            .build());

                                            // Each power-off key, repeats included, also
                                            // broadcasts a poweroff command, whether or not
                                            // sendKey found a connected controller.
                                            if (v.getId()==R.id.btn_pwr_off){
                                                AppHelper.broadcastExtra("command", "poweroff", getContext());
                                        }
                                }
                            }));

                } else {
                    // AdapterView rejects setOnClickListener with an exception, so spinners and
                    // lists matched by a binding are left without a listener.
                    if (!(button instanceof AdapterView))
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int keyCode = keyCodes[0];
                                // Pressing play twice in a row sends key code 74 the second time
                                if (v.getId() == R.id.btn_play) {
                                    // Worked example with bound code K, where K is not 74 and not
                                    // already stored. The first press sends K and stores K, the
                                    // second sends 74 and stores 74, and the third sends K again.
                                    // Other keys never change the stored value, so presses in
                                    // between do not break the alternation.
                                    keyCode = (keyCode == lastKeyCode) ? 74 : keyCode;
                                    lastKeyCode = keyCode;
                                }

                                sendKey(keyCode);
                            }
                        });
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw= null;

        // With layoutResId zero or negative nothing is inflated and null is returned, which leaves
        // the fragment without a view.
        if(layoutResId>0){
            vw=inflater.inflate(layoutResId, container, false);

            bindButtons(vw);
        }
        return vw;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Without a connection the "No device" error is broadcast. An unmapped keycode throws inside
     * the try, so nothing is sent and the event is recorded as "Other button".
     */
    protected void sendKey(int keycode) {
        String action="Other button";

        try {
            action= KeyCodeMap.keys.get(keycode).name();

            KeyCode key = KeyCodeMap.keys.get(keycode);

            // A controller that exists but is not ready is treated like no controller.
            if (AppServices.getInstance().getRemoteController() != null && AppServices.getInstance().getRemoteController().isReady())
            {
                // The key is sent as a single CLICK; askPlatformQuestion runs only after such a
                // send.
                AppServices.getInstance().getRemoteController().sendRemoteControlKey(key, TouchAction.CLICK,250);
                askPlatformQuestion();
            }
            else
            {
                // Action "garlelin" is the one KeyboardRemoteFragment's receiver listens for.
                Intent intent = new Intent("garlelin");
                intent.putExtra("error", "No device");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                AppHelper.broadcastExtra("command", "disconnected", getContext());
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            // Vibration is off unless the "vibrate" preference is set; each mapped key then buzzes
            // for 300 ms, whether or not a device is connected.
            if (prefs.getBoolean("vibrate", false)){
                ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
            }
        } catch (Exception e) {
            Log.e("KeyBoardSend", e.getMessage());
        }

        // This is outside the try, so an event is recorded on every call, labelled "Other button"
        // when the lookup failed.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel(action)
                .build());

    }

    /**
     * Calls the click listener once on press, again after initialDelay, and then every
     * repeatInterval ms until the finger lifts or the gesture is cancelled.
     */
    public class RepeatTouchListener implements View.OnTouchListener {
        /**
         * Created with the constructing thread's Looper; bindButtons builds it during onCreateView
         * on the UI thread, so repeats run there.
         */
        private Handler handler = new Handler();

        private int initialDelay;
        private final int repeatInterval;
        private final View.OnClickListener clickListener;
        private View currentView;

        private Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the click, so each run starts repeatInterval
                // after the previous one started.
                handler.postDelayed(this, repeatInterval);
                clickListener.onClick(currentView);
            }
        };

        public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialDelay < 0 || repeatInterval < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing any pending run first stops a second ACTION_DOWN from starting a
                    // parallel repeat chain.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, initialDelay);
                    // Set before the first delayed run, which passes this view to the listener.
                    currentView = view;
                    clickListener.onClick(view);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Removing the callback here is what ends the repetition; without it the key
                    // would repeat forever.
                    handler.removeCallbacks(repeatRunnable);
                    currentView = null;
                    break;
            }
            // Returning false lets the view's own onTouchEvent run. When that view is clickable it
            // consumes the down event, which keeps the later UP or CANCEL coming through this
            // listener.
            return false;
        }

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks at most once while the userquestioned preference stays true, because the flag is stored
     * after the first call whether or not a dialog was shown.
     */
    protected void askPlatformQuestion(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        if (!prefs.getBoolean("userquestioned", false)){
            String platform = prefs.getString("platform","");
            // Only the "2016" platform value, compared ignoring case, gets the dialog; any other
            // stored platform, or none, just marks the user as questioned.
            if (platform.equalsIgnoreCase("2016")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dlg_question_command_executed);
                builder.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.saveSetupValue("2016Works", "Yes", getContext());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.saveSetupValue("2016Works", "No", getContext());
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("userquestioned",true);
            // commit writes synchronously, so the flag is stored before the next key press can
            // call here again.
            edit.commit();
        }
    }
}
