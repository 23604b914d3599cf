package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.LoanPlanFirstActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.LoanPlanSecondActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.fragment.HomeFragment;
import com.ixtetix.flashloan.view.RangeBar;

import org.junit.Test;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 借款计划: 选金额 (滑动条)、期限 (选择器) 和看重的方面, 下一步得到服务端替身在该城市推荐的两家机构, 申请进入机构详情。
 */
public class LoanPlanTest extends ProductsTest {

    @Test
    public void planForAnAmountAndTermRecommendsTwoLendersOfTheCity() throws Exception {
        MainActivity main = home("B", "22.54,114.06");
        login(main, "13800007401");
        ((HomeFragment) MainActivity.homeFragment).loanFragment.getView().findViewById(R.id.ll_loan_plan).performClick();
        Activity first = next(main, LoanPlanFirstActivity.class);
        assertEquals("440300", first.getIntent().getStringExtra("zone_id"));
        TextView money = (TextView) first.findViewById(R.id.tv_money);
        assertEquals("1000", money.getText().toString());
        assertFalse(first.findViewById(R.id.btn).isEnabled());

        RangeBar bar = (RangeBar) first.findViewById(R.id.seek_bar);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
        assertEquals("50000", money.getText().toString());
        first.findViewById(R.id.ll_term).performClick();
        ((NumberPicker) first.findViewById(R.id.pickerview_wheel)).setValue(3);
        first.findViewById(R.id.pickerview_submit).performClick();
        assertEquals("12", ((TextView) first.findViewById(R.id.tv_term)).getText().toString());
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        first.findViewById(R.id.btn).performClick();

        LoanPlanSecondActivity second = next(first, LoanPlanSecondActivity.class);
        List<String> texts = AppLauncher.texts(second.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("50000", "12", "信用贷", "现金卡", "月利率:0.98%")));
        second.findViewById(R.id.btn1).performClick();
        Intent details = started(second, PartnerDetailsActivity.class);
        assertEquals(103, details.getIntExtra("id", 0));
        assertEquals("4", details.getStringExtra("label"));
    }
}
