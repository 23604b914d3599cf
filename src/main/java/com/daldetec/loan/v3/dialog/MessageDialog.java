/*
 * Confirmation dialog that shows one message with positive and negative buttons and forwards their
 * clicks to the host activity through ButtonsClickCallback. showDialog creates the requested class
 * by reflection, puts the message into its arguments and shows it; onCreate restores the message
 * from the arguments, falling back to saved state, and onCreateDialog builds the view from it.
 * Subclasses can change the button labels through getPositiveText and getNegativeText, or the
 * binding through setupButtons.
 */
package com.daldetec.loan.v3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldetec.loan.R;

public class MessageDialog extends DialogFragment {

    public interface ButtonsClickCallback {
        void onPositiveClick(DialogFragment dialog);
        void onNegativeClick(DialogFragment dialog);
    }

    /**
     * Every dialog shown through showDialog uses this same tag, whatever subclass it is.
     */
    private static final String tag = MessageDialog.class.getName();
    private static final String ARG_MESSAGE = "extra_message";
    private String message;
    private ButtonsClickCallback listener;


    /**
     * clazz needs an accessible no-argument constructor; when creating it fails the exception is
     * printed and null is returned, with nothing shown.
     */
    public static MessageDialog showDialog(FragmentManager fm, @NonNull
                                           Class<? extends MessageDialog> clazz, @NonNull String message) {
        MessageDialog messageDialog = null;
        try {
            messageDialog = clazz.newInstance();
            Bundle bundle = new Bundle(1);
            bundle.putString(ARG_MESSAGE, message);
            messageDialog.setArguments(bundle);
            messageDialog.show(fm, tag);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return messageDialog;
    }

    public static MessageDialog showDialog(FragmentManager fm, @NonNull String message) {
        return showDialog(fm, MessageDialog.class, message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ButtonsClickCallback, otherwise attaching throws.
        if (activity instanceof ButtonsClickCallback) {
            listener = (ButtonsClickCallback) activity;
        } else {
            throw new UnsupportedOperationException("Please implementation OnButtonsClickCallback");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over saved state; onSaveInstanceState writes the same key, so
        // either source gives the same message.
        if (!restoreMessage(getArguments())) {
            restoreMessage(savedInstanceState);
        }
    }

    boolean restoreMessage(Bundle bundle) {
        boolean restored = false;
        if (bundle != null && bundle.containsKey(ARG_MESSAGE)) {
            message = bundle.getString(ARG_MESSAGE);
            restored = true;
        }
        return restored;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built as a plain Dialog with its own style and the confirm layout instead of the default
        // dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
        ViewGroup container = (ViewGroup) View.inflate(getActivity(), R.layout.ppd_dialog_confirm, null);
        setupButtons(container);
        dialog.setContentView(container);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the message so restoreMessage can find it if the arguments lack it.
        outState.putString(ARG_MESSAGE, message);
    }


    protected void setupButtons(ViewGroup container) {
        ((TextView) container.findViewById(R.id.message)).setText(message);

        TextView negativeButton = (TextView) container.findViewById(R.id.negative_btn);
        negativeButton.setText(getNegativeText());
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog; each passes the dialog to the callback,
                // which decides what to do with it.
                if (listener != null) {
                    listener.onNegativeClick(MessageDialog.this);
                }
            }
        });

        TextView positiveButton = (TextView) container.findViewById(R.id.positive_btn);
        positiveButton.setText(getPositiveText());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(MessageDialog.this);
                }
            }
        });
    }

    public CharSequence getPositiveText() {
        return getString(R.string.ppd_dialog_btn_positive);
    }

    public CharSequence getNegativeText() {
        return getString(R.string.ppd_dialog_btn_negative);
    }

}
