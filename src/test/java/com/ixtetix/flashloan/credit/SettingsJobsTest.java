package com.ixtetix.flashloan.credit;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daldetec.maf.util.PreferenceUtil;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.net.NetConstantParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CreditApi;
import stubserver.FlashloanApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** "我的"概览与意见反馈、设置 (分享、消息开关)、退出登录, from the app's start. */
public class SettingsJobsTest extends AppStartTest {

    /** The me tab shows the user and the orders' red dot; feedback reaches the server and leads to the WeChat account. */
    @Test
    public void meShowsTheUserAndSendsFeedback() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        String tel = FlashloanApi.user(uid).tel;
        FlashloanApi.notifyUser(uid, 1050, "您的借款有新进展");
        CreditScreens.click(main, R.id.rl_me);
        View me = MainActivity.meFragment.getView();
        CreditScreens.await(() -> me.findViewById(R.id.tv_name).isShown());
        assertEquals("点击填写姓名", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(tel.substring(0, 3) + "****" + tel.substring(7), ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
        CreditScreens.await(() -> me.findViewById(R.id.iv_myloan_msg).isShown());
        ListView menu = me.findViewById(R.id.lv_my_infor);
        assertEquals(3, menu.getAdapter().getCount());

        me.findViewById(R.id.rl_feedback).performClick();
        Activity form = CreditScreens.open(main);
        CreditScreens.click(form, R.id.feedback_submit_btn);
        assertEquals("请填写反馈内容", CreditScreens.toast());
        EditText content = form.findViewById(R.id.feedback_content_et);
        content.setText("太慢");
        CreditScreens.click(form, R.id.feedback_submit_btn);
        CreditScreens.await(() -> "反馈内容请填写5到200个字".equals(CreditScreens.toast()));
        GridView tags = form.findViewById(R.id.feedback_tags_grid);
        tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
        content.setText("审核太慢了, 希望快一点");
        CreditScreens.click(form, R.id.feedback_submit_btn);
        Activity done = CreditScreens.open(form);
        assertEquals("审核速度|审核太慢了, 希望快一点", CreditApi.feedback(uid).get(0));

        ImageView qr = done.findViewById(R.id.feedback_success_wx);
        CreditScreens.await(() -> qr.getDrawable() != null);
        CreditScreens.click(done, R.id.feedback_success_button);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shandaiwx", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", CreditScreens.started(done).getComponent().getPackageName());
    }

    /** The settings share the server's text and keep the message switches on the server and on the phone. */
    @Test
    public void settingsShareTheAppAndKeepTheMessageSwitches() throws Exception {
        MainActivity main = CreditScreens.main();
        CreditScreens.click(main, R.id.rl_me);
        CreditScreens.click(main, R.id.rl_setting);
        Activity settings = CreditScreens.open(main);
        CreditScreens.click(settings, R.id.rl_share);
        SharedTo shared = SharedTo.capture(settings);
        assertEquals("闪贷 - 极速借款", shared.params.get("title"));
        assertNotNull(shared.params.get("url"));
        assertFalse(shared.popup.isShowing());
        assertFalse(ShadowToast.showedToast("取消分享"));

        CreditScreens.click(settings, R.id.rl_message_setting);
        Activity switches = CreditScreens.open(settings);
        ToggleButton remind = switches.findViewById(R.id.repayment_remind_switch);
        assertTrue(remind.isChecked());
        remind.performClick();
        String did = NetConstantParams.getDeviceIdOrDefault(switches);
        CreditScreens.await(() -> "0".equals(CreditApi.notifySwitch(did, "2")));
        CreditScreens.await(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).getBoolean("isRemind", true));
        switches.finish();
        CreditScreens.click(settings, R.id.rl_message_setting);
        Activity again = CreditScreens.open(settings);
        assertFalse(((ToggleButton) again.findViewById(R.id.repayment_remind_switch)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.check_progress_switch)).isChecked());
    }

    /** Logging out ends the session on the server, signs out of both SDKs, clears the user and goes home. */
    @Test
    public void logOutEndsTheSessionAndSignsOutOfTheSdks() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        GFDAgent.getInstance().setLoginUserInfo("13700000000", "token", "gfd1");
        CreditScreens.click(main, R.id.rl_me);
        CreditScreens.click(main, R.id.rl_setting);
        Activity settings = CreditScreens.open(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.exit_login_btn).getVisibility());
        int did = Integer.parseInt(NetConstantParams.getDeviceIdOrDefault(settings));
        assertTrue(FlashloanApi.loggedIn(uid, did));

        CreditScreens.click(settings, R.id.exit_login_btn);
        CreditScreens.await(settings::isFinishing);
        assertEquals("退出成功！", CreditScreens.toast());
        assertFalse(FlashloanApi.loggedIn(uid, did));
        assertEquals("0", CreditScreens.uid());
        assertNull(GFDAgent.getInstance().getLoginUserInfo());
        // 借款 SDK 退出登录: 它的服务停了轮询, 不再记着待通知的额度
        assertEquals(-1, PreferenceUtil.getInt(settings, "polling_amount_" + PreferenceUtil.getString(settings, "userid"), 0));
        assertEquals(MainActivity.class.getName(), CreditScreens.started(settings).getComponent().getClassName());
    }
}
