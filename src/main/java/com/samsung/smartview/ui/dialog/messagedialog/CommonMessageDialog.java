/*
 * Shows a message dialog whose layout is inflated from common_message_dialog. Both buttons simply
 * dismiss it, and subclasses can add views to the content area through setupContent.
 */
package com.samsung.smartview.ui.dialog.messagedialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import smartview.app.R;

public class CommonMessageDialog extends MessageDialogFragment {

    private final View.OnClickListener buttonClickListener = new DismissClickListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_message_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass binds positiveButton and negativeButton here, so it must run before the
        // listeners below are set, or those fields are still null.
        super.onViewCreated(view, savedInstanceState);
        this.setupContent((ViewGroup) view.findViewById(R.id.common_message_dialog_content), savedInstanceState);
        this.positiveButton.setOnClickListener(this.buttonClickListener);
        this.negativeButton.setOnClickListener(this.buttonClickListener);
    }

    /**
     * This is a hook for subclasses; savedInstanceState is null on first creation.
     */
    protected void setupContent(ViewGroup container, Bundle savedInstanceState) {
    }

    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CommonMessageDialog.this.dismiss();
        }
    }
}
