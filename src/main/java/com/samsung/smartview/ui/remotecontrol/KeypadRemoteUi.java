/*
 * Builds a remote control screen that adds a hideable keypad panel, holding a text input field and
 * a clear button, to the shared remote layout managed by RemoteControlView. The panel's views are
 * looked up in initViews, which the superclass constructor calls, and later methods rely on them
 * until onDestroy nulls them. showKeyboard and hideKeyboard switch the panel and the system soft
 * keyboard together. The panel's visibility is what isKeyboardShown reports and what is kept
 * across a saved instance state.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.logging.Logger;

public class KeypadRemoteUi extends RemoteControlView {

    private static final String TAG = KeypadRemoteUi.class.getSimpleName();

    private final Logger logger = Logger.getLogger(KeypadRemoteUi.class.getName());

    /**
     * These fields are filled by initViews while the superclass constructor runs, before this
     * class's field initializers execute, so an initializer such as = null would overwrite the
     * lookups.
     */
    private View keypadView;
    private EditText inputField;
    private View clearInputButton;

    public KeypadRemoteUi(CompanionActivity activity, int layoutResID, Bundle state) {
        super(activity, layoutResID, state);
    }

    @Override
    protected void initViews() {
        super.initViews();
        keypadView = findView(R.id.rc_keypad_holder);
        inputField = findView(R.id.rc_keypad_input_field);
        clearInputButton = findView(R.id.rc_keypad_clear);
    }

    /**
     * Every key of the layout reports a long press to the activity as a hold.
     */
    @Override
    public void initRemoteView(View rcView, int rcLayout) {
        // Walks the tree depth first, and only non-group views get a listener, so a clickable
        // ViewGroup gets none itself. Returning true from onLongClick consumes the press.
        if (rcView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rcView).getChildCount(); i++) {
                initRemoteView(((ViewGroup) rcView).getChildAt(i), rcLayout);
            }
        } else if (rcView.isClickable()) {
            rcView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.onHoldTouch(v);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean isKeyboardShown() {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both report false.
        logger.exiting(TAG, "isKeyboardShown", (keypadView.getVisibility() == View.VISIBLE));

        return keypadView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        logger.exiting(TAG, "setOnKeyListener");

        inputField.setOnKeyListener(listener);
    }

    @Override
    public void setTextWatcherForTVSoftInput(TextWatcher watcher) {
        logger.exiting(TAG, "setTextWatcherForTVSoftInput");

        // The superclass stores the watcher in textWatcher. addTextChangedListener appends to the
        // field's listeners, so each call attaches another watcher instead of replacing the last
        // one.
        super.setTextWatcherForTVSoftInput(watcher);
        inputField.addTextChangedListener(watcher);
    }

    @Override
    public void showKeyboard() {
        logger.exiting(TAG, "showKeyboard");

        // The panel is made visible before focus is requested, because requestFocus fails on a
        // view that is not visible.
        keypadView.setVisibility(View.VISIBLE);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        showSoftInput(inputField);
    }

    @Override
    public void hideKeyboard() {
        logger.exiting(TAG, "hideKeyboard");

        // The soft keyboard is dismissed first, through the field's window token. Emptying the
        // field then fires any registered TextWatcher with empty text. Setting the panel GONE last
        // makes isKeyboardShown return false.
        hideSoftInput(inputField);
        inputField.setFocusableInTouchMode(false);
        inputField.setText("");
        inputField.clearFocus();
        keypadView.setVisibility(View.GONE);
    }

    @Override
    public void syncInputText(String text) {
        logger.exiting(TAG, "syncInputText", text);

        inputField.setText(text);
        // Moves the caret past the last character, so syncing "abc" leaves it at index 3 and
        // typing appends.
        inputField.setSelection(inputField.length());
    }

    @Override
    public void clearInputText() {
        logger.exiting(TAG, "clearInputText");

        inputField.setText("");
    }

    @Override
    public void setClearInputButtonVisibility(int visible) {
        logger.exiting(TAG, "setClearInputButtonVisibility", visible);

        clearInputButton.setVisibility(visible);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the superclass teardown, the keypad views are dropped and the flipper is emptied
        // and nulled, so later keyboard or text calls throw NullPointerException.
        keypadView = null;
        clearInputButton = null;
        inputField = null;
        flipper.removeAllViews();
        flipper = null;
    }

    private void showSoftInput(EditText et) {
        logger.exiting(TAG, "showSoftInput");

        et.setFocusableInTouchMode(true);
        et.setFocusable(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    private void hideSoftInput(EditText et) {
        logger.exiting(TAG, "hideSoftInput");

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        et.setFocusableInTouchMode(false);
        et.setFocusable(false);
        et.clearFocus();
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        logger.exiting(TAG, "setOnEditorActionListener");

        inputField.setOnEditorActionListener(listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stores the raw visibility constant (VISIBLE, INVISIBLE or GONE) for
        // onRestoreInstanceState.
        state.putInt("KEYPAD_VISIBILITY", keypadView.getVisibility());
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A missing key falls back to GONE, and the null check skips restoring once onDestroy has
        // cleared the panel.
        if (keypadView != null) {
            keypadView.setVisibility(state.getInt("KEYPAD_VISIBILITY", View.GONE));
        }
    }
}
