/*
 * Single-button variant of MessageDialog: it runs the parent's button setup, then hides the
 * negative button and returns a fixed literal as the positive label.
 */
package com.daldetec.loan.v3.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.daldetec.loan.R;

public class AcknowledgeDialog extends MessageDialog {
        @Override
        protected void setupButtons(ViewGroup dialogLayout) {
            super.setupButtons(dialogLayout);
            View negBtn = dialogLayout.findViewById(R.id.negative_btn);
            negBtn.setVisibility(View.GONE);
        }

        @Override
        public CharSequence getPositiveText() {
            return "我知道了";
        }
    }
