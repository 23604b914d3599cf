package com.ixtetix.flashloan.credit;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.utils.SPUtil;
import com.sensetime.idcard.IDCard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CreditApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 信用评估与报告、授权认证中心、实名认证, from the app's start. */
public class CreditJobsTest extends AppStartTest {

    /** The radar follows the auth results; the full report opens on the report page, which clears the red dot. */
    @Test
    public void creditAssessmentShowsTheRadarAndOpensTheReport() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        Activity credit = CreditScreens.credit(main);
        CreditScreens.await(() -> CreditScreens.text(credit, R.id.credit_level).contains("超过了平台1%"));
        assertEquals(View.VISIBLE, credit.findViewById(R.id.credit_button1).getVisibility());
        CreditScreens.click(credit, R.id.credit_button1);
        assertEquals("com.ixtetix.flashloan.main.activity.CreditAuthActivity", CreditScreens.started(credit).getComponent().getClassName());

        CreditScreens.zhima(uid, true);
        CreditScreens.click(main, R.id.rl_me);
        Activity again = CreditScreens.credit(main);
        CreditScreens.await(() -> CreditScreens.text(again, R.id.credit_level).contains("超过了平台17%"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.credit_red).getVisibility());

        CreditScreens.click(again, R.id.credit_check);
        Activity report = CreditScreens.open(again);
        String url = System.getProperty("flashloan.server") + "/flashloan/page/credit_report?uid=" + uid;
        assertEquals(url, shadowOf((WebView) report.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("信用报告", CreditScreens.text(report, R.id.title_tv));
        assertTrue(http(url, null).contains("芝麻信用: 已授权"));
        CreditScreens.click(main, R.id.rl_me);
        Activity seen = CreditScreens.credit(main);
        CreditScreens.await(() -> seen.findViewById(R.id.credit_red).getVisibility() == View.GONE);
    }

    /** Statuses from the server; carrier and Zhima wait for the real name; then the SDK is started, a refusal retried. */
    @Test
    public void authorisationCentreShowsStatusesAndRetriesThroughTheAuthSdk() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        Activity credit = CreditScreens.credit(main);
        Activity centre = CreditScreens.centre(credit);
        CreditScreens.await(() -> "尚未认证".equals(CreditScreens.text(centre, R.id.zhima_result)));
        CreditScreens.click(centre, R.id.rl_zhima);
        assertEquals("请先完成实名认证", CreditScreens.toast());

        String id = CreditScreens.idCard();
        CreditScreens.verifyRealName(centre, id);
        CreditScreens.zhima(uid, false);
        CreditScreens.click(credit, R.id.credit_button);
        Activity refreshed = CreditScreens.open(credit);
        CreditScreens.await(() -> "认证失败".equals(CreditScreens.text(refreshed, R.id.zhima_result)));
        assertEquals("已认证", CreditScreens.text(refreshed, R.id.real_name_result));

        CreditScreens.click(refreshed, R.id.rl_phone);
        Intent carrier = CreditScreens.started(refreshed);
        assertEquals("com.ixtetix.authsdk.activity.MobileAuthActivity", carrier.getComponent().getClassName());
        assertEquals("张三", carrier.getStringExtra("name"));
        assertEquals(id, carrier.getStringExtra("idcard"));

        CreditScreens.click(refreshed, R.id.rl_zhima);
        Activity failed = CreditScreens.open(refreshed);
        assertEquals("认证失败", CreditScreens.text(failed, R.id.auth_result_title));
        CreditScreens.click(failed, R.id.auth_button);
        Intent retry = CreditScreens.started(refreshed);
        assertEquals("com.ixtetix.authsdk.activity.ZMAuthActivity", retry.getComponent().getClassName());
        assertEquals(uid, retry.getStringExtra("uid"));
        assertTrue(failed.isFinishing());
    }

    /** A volume key on the authorisation centre leaves the page open; back still closes it. */
    @Test
    public void volumeKeyLeavesTheAuthorisationCentreOpen() throws Exception {
        Activity centre = CreditScreens.centre(CreditScreens.credit(CreditScreens.main()));
        centre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(centre.isFinishing());
        centre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(centre.isFinishing());
    }

    /** Both sides scanned, confirmed and uploaded: the identity is checked and kept, then liveness is next. */
    @Test
    public void realNameScansTheCardUploadsItAndGoesOnToLiveness() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        Activity form = CreditScreens.realNameForm(CreditScreens.centre(CreditScreens.credit(main)));
        CreditScreens.click(form, R.id.btn_next);
        assertEquals("请扫描身份证正面", CreditScreens.toast());
        String id = CreditScreens.idCard();
        CreditScreens.scan(form, R.id.iv_idcard_pos, new IDCard(IDCard.Side.FRONT, "张三", id, "女", "汉", "1990.01.01", "北京市朝阳区", null, null));
        CreditScreens.click(form, R.id.btn_next);
        assertEquals("请扫描身份证反面", CreditScreens.toast());
        CreditScreens.scan(form, R.id.iv_idcard_neg, new IDCard(IDCard.Side.BACK, null, null, null, null, null, null, "北京市公安局", "2010.01.01-2030.01.01"));
        assertEquals("张三", CreditScreens.text(form, R.id.et_name));
        assertEquals(id, CreditScreens.text(form, R.id.et_idcard_no));

        CreditScreens.click(form, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity", CreditScreens.started(form).getComponent().getClassName());
        assertEquals(5, CreditApi.status(uid));
        JSONObject user = new JSONObject(SPUtil.getString(form, "User", "", 2)).getJSONObject("nameValuePairs");
        assertEquals(id, user.getString("iden_card"));
        assertEquals(1, user.getInt("card_check"));
        assertTrue(http(user.getString("iden_correct_side"), null).length() > 0);
        assertTrue(form.isFinishing());
    }

    /** The screen refuses a name that is not Chinese; the server refuses a card another account verified. */
    @Test
    public void realNameRefusesAWrongNameAndACardVerifiedElsewhere() throws Exception {
        MainActivity first = CreditScreens.main();
        String id = CreditScreens.idCard();
        CreditScreens.verifyRealName(CreditScreens.centre(CreditScreens.credit(first)), id);
        relaunchLoggedOut(CreditScreens.uid());

        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        Activity form = CreditScreens.realNameForm(CreditScreens.centre(CreditScreens.credit(main)));
        CreditScreens.scan(form, R.id.iv_idcard_pos, new IDCard(IDCard.Side.FRONT, "Zhang", id, "女", "汉", "1990.01.01", "北京", null, null));
        CreditScreens.scan(form, R.id.iv_idcard_neg, new IDCard(IDCard.Side.BACK, null, null, null, null, null, null, "北京市公安局", "长期"));
        CreditScreens.click(form, R.id.btn_next);
        assertEquals("请填写正确的姓名", CreditScreens.toast());

        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        CreditScreens.click(form, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        CreditScreens.await(() -> "该身份证已被其他账号认证".equals(CreditScreens.toast()));
        assertEquals(2, CreditApi.status(uid));
        assertTrue(!form.isFinishing());
    }
}
