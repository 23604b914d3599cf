/*
 * Opens the first personal-information step that is not yet complete. The checks run in order:
 * auth, user info, then work. The first failing check opens PersonalInfoActivity at tab 1, 2 or 3,
 * and when all pass ProgressActivity opens.
 */
package com.daldetec.loan.common;

import android.content.Context;
import android.content.Intent;

import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.v3.ui.ProgressActivity;

/**
 * 认证资料导航器
 */
public class PersonalInfoNavigator {

    /**
     * Overwritten with userInfoStatus on each navigateNext call, and read only by isStatusPassed.
     */
    private int status;

    public PersonalInfoNavigator() {
    }

    public void navigateNext(Context context, int authStatus, int workStatus, int userInfoStatus) {
        this.status = userInfoStatus;
        if (authStatus != 1) {
            Intent i = new Intent(context, PersonalInfoActivity.class);
            i.putExtra("current_tab_step", 1);
            context.startActivity(i);
        } else if (!isStatusPassed()) {
            // For example, authStatus 1 with userInfoStatus 3 opens tab 2 with
            // is_portrait_pass_or_check set to false.
            Intent i = new Intent(context, PersonalInfoActivity.class);
            i.putExtra("is_portrait_pass_or_check", false);
            i.putExtra("current_tab_step", 2);
            context.startActivity(i);
        } else if (workStatus != 1) {
            Intent i = new Intent(context, PersonalInfoActivity.class);
            i.putExtra("current_tab_step", 3);
            context.startActivity(i);
        } else {
            context.startActivity(new Intent(context, ProgressActivity.class));
        }
    }

    /**
     * Values 2 and 4 count as passed, and every other value sends the user to tab 2.
     */
    private boolean isStatusPassed() {
        return status == 2 || status == 4;
    }
}
