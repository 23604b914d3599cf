package com.galsanex.gfdagent;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.galsanex.gfdagent.sdk.activity.GFDHomeActivity;
import com.galsanex.gfdagent.sdk.activity.UserSettingActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GFDHomeActivityTest {

    private Activity host;

    private final String mobile = GfdPages.newMobile();

    @Before
    public void setUp() throws Exception {
        GfdPages.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void homeShowsTheScoreNoticesAndTheUnreadMessageDotThenOpensTheNotice() throws Exception {
        GFDHomeActivity home = GfdPages.open(GFDHomeActivity.class, GfdPages.registerAndShow(host, mobile, null));
        AppLauncher.idle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals("我要申卡", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_hasnew).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ibtn_operation).getVisibility());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ViewPager pager = (ViewPager) notice.findViewById(R.id.vp_notice);
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("查看我的信用分", page.getStringExtra("cordova_title"));
    }

    @Test
    public void aUserWithApplicationsLandsOnTheRecordsTabAndSettingsOpenTheUserSettings() throws Exception {
        GFDHomeActivity home = GfdPages.open(GFDHomeActivity.class, GfdPages.registerAndShow(host, mobile, "白金卡"));
        AppLauncher.idle(1000);

        assertEquals(R.id.rbtn_qz, ((RadioGroup) home.findViewById(R.id.rg_home)).getCheckedRadioButtonId());
        assertEquals("申请记录", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf(GfdPages.webView(home)).getLastLoadedUrl().contains("/gfd/h5v2/application/records?"));

        ((RadioGroup) home.findViewById(R.id.rg_home)).check(R.id.rbtn_mj);
        home.findViewById(R.id.ibtn_operation).performClick();
        assertEquals(UserSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTokenNoLongerCurrentAsksTheUserToLogInAgainOnTheScorePage() throws Exception {
        Intent intent = GfdPages.registerAndShow(host, mobile, null);
        // 在别处登录: 服务端发了新 token, 本机的失效
        GFDAgent.getInstance().setLoginUserInfo(mobile, "stale-token", GFDAgent.getInstance().getLoginUserInfo().getUserId());
        GFDHomeActivity home = GfdPages.open(GFDHomeActivity.class, intent);
        AppLauncher.idle(1000);

        // 先是 "登录已失效", 再是 "登录超时或已在别处登录", 知道了 -> H5 登录页
        for (String message : new String[]{"您的账户登录已失效，请重新登录", "您的账户登录超时或已在别处登录"}) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("[" + message + ", 知道了]", AppLauncher.texts(dialog.getWindow().getDecorView()).toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLauncher.idle(100);
        }
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("cordova_load_url").contains("/user/login?isRegister=0&mobile=" + mobile));
    }
}
