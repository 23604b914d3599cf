package com.daldetec.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.common.PersonalInfoNavigator;
import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.v3.ui.CouponActivity;
import com.daldetec.loan.v3.ui.NewsMainActivity;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 作业 33: 新用户欢迎页 (第几位用户、新手券), 点"立即借款"按认证状态进入第一步资料. */
public class WelcomeTest extends LoanScreenTest {

    @Test
    public void newUserIsWelcomedWithTheCouponAndSentToTheRealNameStep() throws Exception {
        SdkProcess.signUp("13800000033");
        CouponActivity.setCouponTimesOnce(); // 如 LoginActivity 注册成功时
        NewsMainActivity welcome = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
        AppLauncher.idle(500);

        String member = ((TextView) welcome.findViewById(R.id.member_info)).getText().toString();
        assertTrue(member, member.matches("恭喜您成为易融通第 \\d+ 位用户！"));
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertTrue(coupon.isShowing());
        assertTrue(AppLauncher.texts(coupon.getWindow().getDecorView()).contains("恭喜您获得还款优惠券"));
        coupon.findViewById(R.id.button).performClick();

        ((EditText) welcome.findViewById(R.id.input_amount)).setText("3000");
        welcome.findViewById(R.id.withdrawals_btn).performClick();
        AppLauncher.idle(500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("current_tab_step", 0));
    }

    @Test
    public void theNextStepFollowsRealNamePortraitAndProfileStatus() {
        Activity welcome = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalInfoNavigator navigator = new PersonalInfoNavigator();
        int[][] statuses = {{0, 0, 0}, {1, 0, 1}, {1, 0, 4}, {1, 1, 2}};
        Object[] expected = {1, 2, 3, ProgressActivity.class};
        for (int i = 0; i < statuses.length; i++) {
            navigator.navigateNext(welcome, statuses[i][0], statuses[i][1], statuses[i][2]);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            if (expected[i] instanceof Class) {
                assertEquals(((Class<?>) expected[i]).getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(expected[i], next.getIntExtra("current_tab_step", 0));
            }
        }
    }
}
