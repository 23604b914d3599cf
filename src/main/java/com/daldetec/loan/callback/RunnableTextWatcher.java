package com.daldetec.loan.callback;

import android.text.Editable;

/**
 * 文字变化后执行给定的任务
 */
public class RunnableTextWatcher extends SimpleTextWatcher {

    private final Runnable task;

    public RunnableTextWatcher(Runnable task) {
        this.task = task;
    }

    @Override
    public void afterTextChanged(Editable s) {
        task.run();
    }
}
