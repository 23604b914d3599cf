package com.daldetec.loan.v2.ui;

import android.content.Context;
import android.content.Intent;

import com.daldetec.loan.ui.PersonalInfoActivity;

/**
 * 实名认证: 个人资料的第一步
 */
public class RealNameAuthenticationActivity extends PersonalInfoActivity {

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, RealNameAuthenticationActivity.class);
        intent.putExtra("current_tab_step", 1);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
