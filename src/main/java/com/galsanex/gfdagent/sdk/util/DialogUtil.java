package com.galsanex.gfdagent.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.adapter.NotificationAdapter;
import com.galsanex.gfdagent.sdk.model.NotificationModel;

import java.util.List;

/**
 * SDK 的对话框
 */
public class DialogUtil {

    /**
     * 通知弹框: 一页一条通知, 点击打开通知的页面; 没有通知时不弹
     */
    public static Dialog showNoticeDialog(Activity activity, List<NotificationModel> notifications) {
        if (activity == null || activity.isFinishing() || notifications == null || notifications.isEmpty()) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_infocomp_notice);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.vp_notice);
        pager.setAdapter(new NotificationAdapter(notifications, activity));
        dialog.findViewById(R.id.ibtn_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
