package com.ixtetix.flashloan.main;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.ConfirmMoneyTermActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;

import org.junit.Test;

import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 职务15: 确认借款金额和期限, 电子签名。 */
public class ConfirmLoanTest extends AppStartTest {

    @Test
    public void approvedApiOrderIsConfirmedWithAmountAndTermThenSignedAndLent() throws Exception {
        String uid = signIn("13800001501");
        addCard("6222021501150115", "13800001501");
        int orderId = apply(103);
        MyLoanActivity loans = myLoans();
        OrderDetailsAPIActivity approved = chooseCard(loans, orderId);
        waitText(approved, "选择借款金额");
        click(approved, R.id.btn_one);
        ConfirmMoneyTermActivity confirm = follow(approved, ConfirmMoneyTermActivity.class);
        waitText(confirm, "《信用贷借款协议》");
        TextView money = confirm.findViewById(R.id.tv_money);
        TextView term = confirm.findViewById(R.id.tv_term);
        assertEquals("3000", money.getText().toString());
        assertEquals("1", term.getText().toString());

        // 金额拖到额度范围的中间 (不是审批额度), 可选期限按金额重取
        View bar = confirm.findViewById(R.id.seek_bar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2, 1, 0));
        assertEquals("26500", money.getText().toString());
        waitFor("期限没有按金额刷新", () -> "6".equals(term.getText().toString()));

        // 协议: 未同意不能提交; 协议页为电子签名页
        assertEquals("请同意《信用贷借款协议》", toastOf(() -> click(confirm, R.id.btn)));
        click(confirm, R.id.tv_sign);
        Intent sign = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CommonWebviewUtilActivity.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getStringExtra("url"), sign.getStringExtra("url").contains("/page/order/esign/" + orderId + "/"));

        ((CheckBox) confirm.findViewById(R.id.cb_protocol)).setChecked(true);
        click(confirm, R.id.btn);
        waitFor("没有二次确认", () -> popup() != null && popup().isShowing());
        assertEquals("1558.2", ((TextView) popup().getContentView().findViewById(R.id.tv_interest)).getText().toString());
        assertEquals("28058.2", ((TextView) popup().getContentView().findViewById(R.id.tv_expected)).getText().toString());
        // 试算之后、签名之前, 协议页显示试算的金额和期限
        String quoted = http(sign.getStringExtra("url"), null);
        assertTrue(quoted, quoted.contains("借款金额: 26500元") && quoted.contains("借款期限: 6个月") && !quoted.contains("电子签名"));
        popup().getContentView().findViewById(R.id.tv_confirm).performClick();
        waitFor("借款没有确认", confirm::isFinishing);
        // 应用打开的电子签名页: 确认的金额和期限, 已签名
        String page = http(sign.getStringExtra("url"), null);
        assertTrue(page, page.contains("借款金额: 26500元") && page.contains("借款期限: 6个月") && page.contains("电子签名"));

        OrderDetailsAPIActivity lent = (OrderDetailsAPIActivity) openOrder(loans, orderId);
        waitText(lent, "第6期");
        assertEquals("28058.22", ((TextView) lent.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("月", ((TextView) lent.findViewById(R.id.tv_unit)).getText().toString());
    }
}
