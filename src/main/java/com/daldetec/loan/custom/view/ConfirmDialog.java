/*
 * A dialog with an optional title, message and two optional buttons, configured through setters
 * before it is shown. onActivityCreated copies the stored values into the views, so changes made
 * after that are not displayed. Each view is made visible only when it has text, and each button
 * also needs a listener. Button clicks are passed to the listeners, and dismissal is passed to an
 * optional dismiss listener.
 */
package com.daldetec.loan.custom.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daldetec.loan.R;

public class ConfirmDialog extends DialogFragment {

    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    private String titleText, messageText, negativeText, positiveText;
    private DialogInterface.OnClickListener negativeListener, positiveListener;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_layout_custom_dialog, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_custom_dialog_title);
        messageView = (TextView) view.findViewById(R.id.tv_custom_dialog_summary);
        negativeButton = (TextView) view.findViewById(R.id.tv_custom_dialog_negative);
        positiveButton = (TextView) view.findViewById(R.id.tv_custom_dialog_positive);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title bar, so the only title is titleView; this must happen before
        // DialogFragment attaches the content view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null or empty text leaves the view in the visibility set by the layout.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageText);
        }
        // A button is shown only when it has both text and a listener; text alone is not enough.
        if (!TextUtils.isEmpty(negativeText) && negativeListener != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }
        if (!TextUtils.isEmpty(positiveText) && positiveListener != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }
        // Click handlers are attached whether or not the button is shown; without a listener a
        // click does nothing.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    // The click does not dismiss the dialog by itself, so the listener must call
                    // dismiss if it should close.
                    negativeListener.onClick(getDialog(), Dialog.BUTTON_NEGATIVE);
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(getDialog(), Dialog.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    public void setMessage(String summary) {
        this.messageText = summary;
    }

    /**
     * Passing a null listener keeps the button from being shown, even with text.
     */
    public void setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
        this.negativeText = text;
        this.negativeListener = onClickListener;
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
        this.positiveText = text;
        this.positiveListener = onClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal handling, with the same DialogInterface.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
