package com.daldetec.loan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 进度对话框: 依次轮换显示一组提示文字, 结束时显示结果文字片刻后继续
 */
public class DialogHelper2 {

    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    /** @param interval 提示文字轮换的间隔 (毫秒) */
    public DialogHelper2(long interval) {
        this.interval = interval;
    }

    public Dialog createProgressDialog(Activity activity, int messagesRes, DialogInterface.OnKeyListener keyListener) {
        final String[] messages = activity.getResources().getStringArray(messagesRes);
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.setMessage(messages.length > 0 ? messages[0] : "");
        handler.postDelayed(new Runnable() {
            int index = 0;

            @Override
            public void run() {
                if (dialog != null && messages.length > 0) {
                    index = (index + 1) % messages.length;
                    dialog.setMessage(messages[index]);
                    handler.postDelayed(this, interval);
                }
            }
        }, interval);
        return dialog;
    }

    /** 停止轮换, 显示结果, duration 毫秒后执行 next */
    public void showResult(int messageRes, long duration, Runnable next) {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setMessage(dialog.getContext().getString(messageRes));
        }
        handler.postDelayed(next, duration);
    }

    public void dismiss(Dialog target) {
        handler.removeCallbacksAndMessages(null);
        if (target != null && target.isShowing()) {
            target.dismiss();
        }
        if (target == dialog) {
            dialog = null;
        }
    }
}
