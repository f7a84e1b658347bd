/*
 * Provides the shared part of every remote control screen: a source spinner backed by
 * RemoteSourceAdapter, two power buttons, a ViewFlipper with one inflated layout per remote type,
 * and the message, progress and power-off dialogs. The constructor looks up views through
 * initViews after the BaseScreen constructor returns. Subclasses extend initViews and supply
 * keyboard and text-input behaviour through the abstract methods. RemoteControlSourceSelector is
 * implemented directly on the adapter and spinner, and remote layouts are added to the flipper
 * lazily, as setDisplayedRemoteControl first meets each type.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.ui.BaseScreen;
import com.samsung.smartview.ui.dialog.messagedialog.CommonMessageDialog;
import com.samsung.smartview.ui.remotecontrol.adapter.RemoteSourceAdapter;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class RemoteControlView extends BaseScreen implements RemoteControlSourceSelector {

    private static final String TAG = RemoteControlView.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(RemoteControlView.class.getName());

    protected TextWatcher textWatcher;
    protected RemoteSourceAdapter sourceAdapter;
    protected ViewFlipper flipper;
    private Spinner sourceSpinner;
    private Button firstPowerButton;
    private Button secondPowerButton;
    private RemoteControlType currentRemoteControl;
    /**
     * Types are kept in the order their layouts were inflated. Each inflation appends one flipper
     * child, so a type's index here matches its child index there, and adding or removing flipper
     * children elsewhere breaks that match.
     */
    private final List<RemoteControlType> remoteControls = new ArrayList<RemoteControlType>();
    /**
     * Both dialogs are single instances reused on every show, unlike showDialog, which builds a
     * new one per call.
     */
    protected CommonMessageDialog messageDialog = new CommonMessageDialog();
    protected CommonMessageDialog progressDialog = new CommonMessageDialog();

    protected RemoteControlView(CompanionActivity activity, int layoutResID, Bundle state) {
        super(activity, layoutResID, state);
        // initViews is overridable and runs inside this constructor, before subclass field
        // initializers. Overrides must call super and assign only fields declared without an
        // initializer.
        initViews();
    }

    protected void initViews() {
        logger.entering(TAG, "init");

        flipper = findView(R.id.viewFlipper);
        sourceSpinner = findView(R.id.rc_spinner_search);
        sourceAdapter = new RemoteSourceAdapter(activity, R.layout.rc_spinner_source_dropdown_item_layout);
        sourceSpinner.setAdapter(sourceAdapter);
        firstPowerButton = findView(R.id.remote_first_power);
        secondPowerButton = findView(R.id.remote_second_power);
    }

    public void addSource(CompoundSource source) {
        logger.entering(TAG, "addSource", source);

        sourceAdapter.add(source);
    }

    public void removeAllSources() {
        logger.entering(TAG, "removeAllRCViews");

        sourceAdapter.clear();
    }

    public void setDisplayedRemoteControl(RemoteControlType rtype) {
        logger.entering(TAG, "setDisplayedRemoteControl", rtype);
        currentRemoteControl = rtype;
        // Each remote type's layout is inflated into the flipper only once
        if (!remoteControls.contains(rtype)) {
            remoteControls.add(rtype);
            View.inflate(activity, rtype.getLayoutRes(), flipper);
            // View.inflate with the flipper as root attaches the new layout as the flipper's last
            // child, which is why that child is the one passed to initRemoteView.
            initRemoteView(flipper.getChildAt(flipper.getChildCount() - 1), rtype.getLayoutRes());
        }

        // Example: showing TV and then STB gives [TV, STB] and children 0 and 1. Showing TV again
        // inflates nothing and displays child 0.
        flipper.setDisplayedChild(remoteControls.indexOf(rtype));
    }

    public void selectSource(int position) {
        logger.entering(TAG, "setDisplayedRemoteControl", position);
        sourceSpinner.setSelection(position);
    }

    public int findSourcePosition(CompoundSource source) {
        logger.entering(TAG, "setDisplayedRemoteControl", source);

        return sourceAdapter.getPosition(source);
    }

    public void setOnSourceSelectedListener(AdapterView.OnItemSelectedListener listener) {
        logger.entering(TAG, "setOnSourceSpinnerItemSelectedListener");

        sourceSpinner.setOnItemSelectedListener(listener);
    }

    public void setTextWatcherForTVSoftInput(TextWatcher watcher) {
        logger.entering(TAG, "setTextWatcherForTVSoftInput");

        this.textWatcher = watcher;
    }

    /**
     * Example: setPowerButtons("On", null) shows the first button labelled On and hides the
     * second. INVISIBLE keeps the hidden button's space, so the layout does not shift.
     */
    public void setPowerButtons(CharSequence title, CharSequence title2) {
        logger.entering(TAG, "setPowerButtons title - " + title + " title2 - " + title2);

        setPowerButtonText(firstPowerButton, title);
        setPowerButtonText(secondPowerButton, title2);
    }

    private void setPowerButtonText(Button button, CharSequence title) {
        // TextUtils.isEmpty treats null and "" alike: either one hides the button and leaves its
        // text unchanged.
        if (TextUtils.isEmpty(title)) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setText(title);
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the views are dropped here, and emptying the flipper is left to subclasses.
        super.onDestroy();
        firstPowerButton = null;
        secondPowerButton = null;
        sourceSpinner = null;
    }

    public void showDialog(String tag) {
        CommonMessageDialog dialog = new CommonMessageDialog();
        dialog.setTitleResId(R.string.power_off_dialog_title);
        dialog.setMessage(activity.getString(R.string.power_off_dialog_message));
        dialog.setPositiveButtonResId(R.string.rc_dialog_ok);
        dialog.setNegativeButtonResId(R.string.rc_dialog_cancel);
        // No button listener is set here, and the tag names the dialog in the activity's
        // FragmentManager.
        dialog.show(activity.getFragmentManager(), tag);
    }

    public void showMessageDialog() {
        // The visibility check stops a second show from being issued while the message is already
        // on screen.
        if (!messageDialog.isVisible()) {
            messageDialog.setTitleResId(R.string.companion);
            messageDialog.setMessage(activity.getString(R.string.role_messaging));
            messageDialog.setPositiveButtonResId(R.string.rc_dialog_ok);
            messageDialog.show(activity.getFragmentManager(), "");
        }
    }

    public void showProgressDialog(String tag) {
        progressDialog.setTitleResId(R.string.rc_connecting_title);
        progressDialog.setMessage(activity.getString(R.string.rc_connecting_message));
        progressDialog.setPositiveButtonResId(R.string.rc_dialog_ok);
        // Back presses and outside touches leave it open. It closes through its button or
        // hideProgressDialog, which dismisses only while the dialog is visible.
        progressDialog.setCancelable(false);
        progressDialog.show(activity.getFragmentManager(), tag);
    }

    public void hideProgressDialog() {
        if (progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Maps each remote kind to the layout that setDisplayedRemoteControl inflates. The private
     * getter is still reachable from the enclosing class.
     */
    public enum RemoteControlType {

        TV(R.layout.activity_remote_tv_onscreen),
        BD(R.layout.activity_remote_bd_onscreen),
        HTS(R.layout.activity_remote_hts_onscreen),
        STB(R.layout.activity_remote_stb_onscreen),
        TV_NO_MBR(R.layout.activity_remote_tv_no_mbr_onscreen);

        private final int layoutRes;

        RemoteControlType(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        private int getLayoutRes() {
            return layoutRes;
        }
    }

    /**
     * In the keypad subclass, showKeyboard, hideKeyboard and isKeyboardShown all turn on its
     * panel's visibility.
     */
    public abstract void setOnKeyListener(View.OnKeyListener listener);

    protected abstract void initRemoteView(View rcView, int layoutRes);

    public abstract void setOnEditorActionListener(TextView.OnEditorActionListener listener);

    public abstract void syncInputText(String text);

    public abstract void setClearInputButtonVisibility(int visible);

    public abstract void clearInputText();

    public abstract void hideKeyboard();

    public abstract boolean isKeyboardShown();

    public abstract void showKeyboard();

}
