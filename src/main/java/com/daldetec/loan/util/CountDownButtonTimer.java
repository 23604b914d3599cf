/*
 * Counts down on a TextView in one-second steps, keeping it disabled while showing the remaining
 * seconds through tickFormat and re-enabling it with finishText at the end. Both texts should be
 * set before start, since ticks and finish use them directly.
 */
package com.daldetec.loan.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonTimer extends CountDownTimer {
    private TextView textView;
    private String tickFormat;
    private String finishText;

    public CountDownButtonTimer(final TextView textView, long millisInFuture) {
        super(millisInFuture, 1000);
        this.textView = textView;
    }

    public void setTickFormat(String tickFormat) {
        this.tickFormat = tickFormat;
    }

    public void setFinishText(String finishText) {
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Integer division floors, so 4,600 ms left shows 4; tickFormat needs a placeholder that
        // accepts a long, such as %d.
        textView.setText(String.format(tickFormat, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(finishText);
    }

    public void release() {
        // Cancelling before clearing the reference stops further onTick and onFinish calls, which
        // would dereference textView.
        this.cancel();
        textView = null;
    }
}
