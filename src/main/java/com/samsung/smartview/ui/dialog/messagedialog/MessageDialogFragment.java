/*
 * Shows a non-cancelable dialog built from a MessageDialogContent. The setters fill the content
 * before the dialog is shown, and onSaveInstanceState stores it in the bundle. onCreate puts it
 * back after recreation, and onViewCreated binds the title, message and buttons from it.
 */
package com.samsung.smartview.ui.dialog.messagedialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import smartview.app.R;

import java.util.Arrays;

public class MessageDialogFragment extends DialogFragment {

    /**
     * The key is the package's string form followed directly by the suffix; it only has to match
     * between save and restore.
     */
    private static final String contentParcelKey = CommonMessageDialog.class.getPackage() + "content_parcel";

    protected MessageDialogContent content = new MessageDialogContent();
    protected Button positiveButton;
    protected Button negativeButton;

    MessageDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved copy replaces any content set through the setters, so the setters only
            // matter before the first show.
            content = savedInstanceState.getParcelable(contentParcelKey);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Back presses and outside touches cannot close the dialog; only an explicit dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialog);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.common_message_dialog_title)).setText(content.titleResId);
        ((TextView) view.findViewById(R.id.common_message_dialog_message))
                .setText(String.format(content.format, content.formatArgs));
        positiveButton = bindButton(view, R.id.common_message_dialog_positive, content.positiveButtonResId);
        negativeButton = bindButton(view, R.id.common_message_dialog_negative, content.negativeButtonResId);
    }

    /**
     * A button whose text resource was never set is not shown.
     */
    private Button bindButton(View view, int id, int textResId) {
        Button button = (Button) view.findViewById(id);
        if (textResId == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(textResId);
        }
        return button;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(contentParcelKey, content);
        super.onSaveInstanceState(outState);
    }

    /**
     * The setters change only the content object. Calls made after onViewCreated do not update the
     * views on screen.
     */
    public final void setTitleResId(int titleResId) {
        this.content.titleResId = titleResId;
    }

    public final void setMessage(Object message) {
        // Wrapping the message in "%s" keeps any percent sign in it from being parsed, so "50%
        // off" is shown as written.
        this.setFormat("%s", message);
    }

    public final void setFormat(String format, Object... formatArgs) {
        this.content.format = format;
        // The array is copied, so later changes to the caller's array do not change the dialog.
        this.content.formatArgs = Arrays.copyOf(formatArgs, formatArgs.length);
    }

    public final void setNegativeButtonResId(int negativeButtonResId) {
        this.content.negativeButtonResId = negativeButtonResId;
    }

    public final void setPositiveButtonResId(int positiveButtonResId) {
        this.content.positiveButtonResId = positiveButtonResId;
    }
}
