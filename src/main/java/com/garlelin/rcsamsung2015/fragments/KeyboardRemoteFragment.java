/*
 * Shows the keypad_10 remote layout with the shared key bindings, a touchpad that forwards
 * gestures to the remote controller's touch sender, a source spinner, and a text button that opens
 * a TextSendDialog. Local broadcasts with action "garlelin" are received only between onResume and
 * onPause, and they drive the dialog. ShowKeyboard opens it, HideKeyboard closes it, SyncKeyboard
 * copies the session's text into its edit field, and the speech commands toggle a flag that blocks
 * opening it. The sending flag is set when the dialog opens and blocks a new dialog until onExit
 * clears it.
 */
package com.garlelin.rcsamsung2015.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.EditText;

import app.pairing.AppServices;

import com.samsung.smartview.ui.components.view.gesturepanel.GestureTouchHandler;
import com.garlelin.rcsamsung2015.dialog.TextSendDialog;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

public class KeyboardRemoteFragment extends RemoteKeypadFragment implements TextSendDialog.TextSendListener{

    View rootView = null;

    GestureTouchHandler touchpadPanel=null;
    Spinner sourceSpinnerView =null;

    /**
     * True from the moment a text dialog is shown until onExit. HideKeyboard and SyncKeyboard act
     * only while it is set, so textSendDialog is non-null whenever they use it.
     */
    protected boolean sending = false;
    protected boolean speechActive = false;
    private TextSendDialog textSendDialog = null;


  public KeyboardRemoteFragment() {
      // Required empty public constructor
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Always replaces layoutResId, so this fragment shows keypad_10 whatever value it had
        // before.
        layoutResId=R.layout.keypad_10;
        View vw=inflater.inflate(layoutResId, container, false);
        rootView = vw;

        bindButtons(vw);

        View btnText=vw.findViewById(R.id.btn_text);
        if(btnText!=null){
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyboardDialog();
                }
            });
        }

        View touchpad = vw.findViewById(R.id.touchpad);

        if (touchpad != null) {

            this.touchpadPanel = new GestureTouchHandler(touchpad);

            // If the controller lookup or the sender setup throws, the trace is printed and the
            // touchpad starts without a sender; onResume attaches one later if a controller exists
            // by then.
            try {
                touchpadPanel.setEventSender(AppServices.getInstance().getRemoteController().getTouchSender());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return vw;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The receiver is registered only while resumed and is unregistered in onPause, so
        // commands broadcast while paused are not seen here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver, new IntentFilter("garlelin"));

        // The sender that onPause detached is attached again.
        if (this.touchpadPanel != null && AppServices.getInstance().getRemoteController() != null)
            touchpadPanel.setEventSender(AppServices.getInstance().getRemoteController().getTouchSender());

    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.touchpadPanel != null)
            touchpadPanel.setEventSender(null);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is set up here rather than in onCreateView; initSourceSpinner also hands
        // this fragment to the remote controller as its source selector.
        sourceSpinnerView =(Spinner) view.findViewById(R.id.source);
        if (sourceSpinnerView !=null) {
            initSourceSpinner(this.getContext(), sourceSpinnerView);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showKeyboardDialog(){
        // Refuses to open while a dialog is already shown or speech input is running, so repeated
        // ShowKeyboard broadcasts do not stack dialogs.
        if (!sending && !speechActive) {
            TextSendDialog dlg = textSendDialog = new TextSendDialog();
            dlg.listener = this;

            dlg.show(getFragmentManager(), "testsend");
            sending = true;
        }
    }

    @Override
    public void onExit() {
        // This is the TextSendListener callback, and it is also called here after HideKeyboard
        // dismisses the dialog; clearing the flag lets the next ShowKeyboard or text button press
        // open a new dialog.
        sending = false;
    }

    /**
     * Handles only ShowKeyboard, HideKeyboard, startSpeechInput and finishSpeechInput. Other
     * intents, such as sendKey's error broadcast, are ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message: " + intent.getStringExtra("message"));

            String command = intent.getStringExtra("command");
            if (command != null && command.contentEquals("ShowKeyboard")){
                showKeyboardDialog();
            }
            else if (command != null && command.contentEquals("HideKeyboard") && sending){
                textSendDialog.dismiss();
                onExit();
            }
            else if (command != null && command.contentEquals("SyncKeyboard") && sending){
                ((EditText) textSendDialog.getDialog().findViewById(R.id.editSendText)).setText(
                        AppServices.getInstance().getSessionState().getStateHolder().getText());
            }
            else if (command != null && command.contentEquals("startSpeechInput")){
                // While set, showKeyboardDialog does nothing; finishSpeechInput clears it.
                speechActive = true;
            }
            else if (command != null && command.contentEquals("finishSpeechInput")){
                speechActive = false;
            }
        }
    };

}
