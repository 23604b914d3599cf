package com.daldetec.loan;

import android.os.Looper;
import android.widget.TextView;

import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.ui.MainActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import stubserver.LendingOnboardingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 作业 36: 首页显示服务端按存下的用户算出的额度与最近一期待还. */
public class MainScreenTest extends LoanScreenTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheAssessedLimitWhatIsFreeOfItAndTheNextInstallment() throws Exception {
        String mobile = "13800000036";
        SdkProcess.signUp(mobile);
        ApiEndpoints api = ApiEndpoints.getInstance();
        assertEquals(0, call(api.idNumberAuthUrl, "RealName", "赵六", "IdNumber", "310115198001010024").getInt("Result"));
        call(api.saveNewUserDataUrl, "Email", "zl@example.com", "Education", "2", "Marriage", "2",
                "ProvinceId", "1", "CityId", "1");
        call(api.saveRemergentContactUrl, "RealName", "赵七", "MobilePhone", "13900000136", "BusinessType", "4");
        call(api.initAppAmountUrl);
        call(api.getLoopInitAppAmountStatusUrl, "SourceType", "1");
        call(api.getLoopInitAppAmountStatusUrl, "SourceType", "1");
        call(api.createListingV2Url, "Amount", "3000", "Months", "6", "Rate", "13.0", "IsPay", "False");
        LocalDate lent = LocalDate.now().minusDays(20);
        LendingOnboardingApi.fundListings(mobile, lent);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.idle(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 额度数字的递增动画走完

        // 评估: 3000 + 实名 2000 + 本科 4000 + 已婚 1000 + 城市 1000; 借出 3000 后可用 8000
        assertEquals("8000", text(main, R.id.main_user_amount));
        assertTrue(main.findViewById(R.id.repayment_layout).isShown());
        assertEquals("11,000.00元", text(main, R.id.max_amount));
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), lent.plusMonths(1)) + "天", text(main, R.id.repayment_date));
        assertEquals("519.13", text(main, R.id.repayment_amount)); // 年利率 13% 6 期等额本息
    }
}
