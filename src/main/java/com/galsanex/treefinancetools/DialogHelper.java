package com.galsanex.treefinancetools;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 对话框
 */
public class DialogHelper {

    /**
     * 只有一个按钮、不可取消的提示框 (由调用者 show)
     */
    public static AlertDialog alert(Activity activity, String message, String buttonText,
                                    DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(false)
                .create();
    }
}
