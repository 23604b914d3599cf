/*
 * Shows one reusable progress dialog as the loading indicator for an activity: it is created on
 * the first show, then only updated and shown again. release hides it and drops both the dialog
 * and the activity reference.
 */
package com.daldetec.loan.common.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.daldetec.loan.R;

public class LoadingDialog2 implements LoadingView {

    private Activity activity;
    private ProgressDialog dialog;

    public LoadingDialog2(Activity activity) {
        this.activity = activity;
    }

    private ProgressDialog createDialog(Context context, String msg) {
        ProgressDialog pd = new ProgressDialog(context, R.style.ppd_loading_dialog_2);
        pd.setMessage(msg);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(true);// back key enable
        return pd;
    }

    /**
     * Reuses the existing dialog, so repeated calls change its text instead of stacking windows.
     * show is skipped while the dialog is already visible.
     */
    public void showWithMessage(String message) {
        if (dialog == null) {
            dialog = createDialog(activity, message);
        } else {
            dialog.setMessage(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void show() {
        showWithMessage("加载中...");
    }

    @Override
    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        hide();
        dialog = null;
        activity = null;
    }
}
