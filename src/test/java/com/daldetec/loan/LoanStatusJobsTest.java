package com.daldetec.loan;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daldetec.loan.polling.FakeInitActivity;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.polling.PollingScheduler;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.service.EntranceProxyService;
import com.daldetec.loan.v3.ui.InitActivity;
import com.daldetec.maf.util.PreferenceUtil;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录后的 SDK 后台工作: 额度评估的轮询与通知, 宿主查询最近借款的状态, 宿主退出登录. */
public class LoanStatusJobsTest extends SdkTest {



    @Before
    public void hostStartsTheSdk() throws Exception {
        SdkProcess.hostInit();
    }

    /** 系统按闹钟唤起轮询服务一次, 等到 done 成立. */
    private void firePollingAlarm(Callable<Boolean> done) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("polling is scheduled", alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PollingCoreService.class.getName(), intent.getComponent().getClassName());
        alarms.fireAlarm(alarm);
        for (int i = 0; i < 300 && !done.call(); i++) {
            AppLauncher.idle(10);
        }
    }

    private Notification amountNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(288);
    }

    @Test
    public void pollingTheAssessmentNotifiesTheAmountAndTheNotificationReopensTheSdk() throws Exception {
        SdkProcess.signUp("13900000001");
        assertEquals(0, SdkProcess.call(ApiEndpoints.getInstance().initAppAmountUrl, new HashMap<String, String>()).getInt("Result"));
        PollingScheduler.getInstance().start(app);
        AppLauncher.idle(50);

        firePollingAlarm(() -> app.getSharedPreferences("polling_conf", 0).getInt("times", 0) == 1);
        assertEquals("one round, still assessing", 1, app.getSharedPreferences("polling_conf", 0).getInt("times", 0));
        assertNull(amountNotification());

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        firePollingAlarm(() -> amountNotification() != null && alarms.peekNextScheduledAlarm() == null);
        Notification notification = amountNotification();
        assertNotNull(notification);
        assertEquals("恭喜您获得借款额度3000元", shadowOf(notification).getContentText());
        assertEquals(3000, PreferenceUtil.getInt(app, "polling_amount_" + PreferenceUtil.getString(app, "userid"), -1));
        assertNull("polling stops once told", alarms.peekNextScheduledAlarm());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FakeInitActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<FakeInitActivity> fake = Robolectric.buildActivity(FakeInitActivity.class, tap).setup();
        AppLauncher.idle(50); // 宿主的 initLaunch 经 SDK 的服务重新打开 SDK 的入口
        Intent relaunch = shadowOf(fake.get()).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("the same user goes on", "13900000001", relaunch.getStringExtra("extra_mobile"));
        app.sendBroadcast(new Intent("action_dismiss"));
        AppLauncher.idle(50);
        assertTrue(fake.get().isFinishing());
    }

    /** 宿主收到的最近借款状态广播 (等到它发出). */
    private Intent awaitStatusBroadcast() throws Exception {
        String action = app.getPackageName() + ".action.DALDETEC_LOAN_STATUS_FETCH_RESULT";
        for (int i = 0; i < 300; i++) {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            AppLauncher.idle(10);
        }
        throw new AssertionError("no status broadcast");
    }

    @Test
    public void fetchLoanStatusReportsTheLastListingOfTheSignedInUser() throws Exception {
        EntranceProxyService.fetchLoanStatusList(app, 5000);
        Intent none = awaitStatusBroadcast();
        assertEquals(1, none.getIntExtra("code", -1));
        assertEquals("用户未登录", none.getStringExtra("msg"));
        assertEquals("[]", none.getStringExtra("content"));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        SdkProcess.signUp("13900000002");
        SdkProcess.call(ApiEndpoints.getInstance().initAppAmountUrl, new HashMap<String, String>());
        Map<String, String> poll = new HashMap<>();
        poll.put("AppId", SdkProcess.metaData("PPD_APP_ID"));
        poll.put("SourceType", "1");
        SdkProcess.call(ApiEndpoints.getInstance().getLoopInitAppAmountStatusUrl, poll);
        assertEquals(3000, SdkProcess.call(ApiEndpoints.getInstance().getLoopInitAppAmountStatusUrl, poll).getJSONObject("Content").getInt("Amount"));
        assertEquals(0, SdkProcess.createListing("2000", "6", "18", false, "1", "1"));

        EntranceProxyService.fetchLoanStatusList(app, 5000);
        Intent status = awaitStatusBroadcast();
        assertEquals(0, status.getIntExtra("code", -1));
        JSONArray listings = new JSONArray(status.getStringExtra("content"));
        assertEquals(1, listings.length());
        assertEquals(2000, listings.getJSONObject(0).getInt("Amount"));
        assertEquals("审核中", listings.getJSONObject(0).getString("StatusName"));
    }

    @Test
    public void hostLogoutStopsThePollingAndForgetsThePendingAmount() throws Exception {
        SdkProcess.signUp("13900000003");
        SdkProcess.call(ApiEndpoints.getInstance().initAppAmountUrl, new HashMap<String, String>());
        PollingScheduler.getInstance().start(app);
        AppLauncher.idle(50);
        firePollingAlarm(() -> app.getSharedPreferences("polling_conf", 0).getInt("times", 0) == 1);
        PollingCoreService.clearPendingAmount(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.peekNextScheduledAlarm());

        PPDLoanAgent.getInstance().logout(app);
        AppLauncher.idle(50);

        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, app.getSharedPreferences("polling_conf", 0).getInt("times", -1));
        assertEquals(-1, PreferenceUtil.getInt(app, "polling_amount_" + PreferenceUtil.getString(app, "userid"), 0));
    }
}
