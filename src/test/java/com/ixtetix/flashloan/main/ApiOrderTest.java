package com.ixtetix.flashloan.main;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;

import org.junit.Test;

import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 职务16: 跟踪 API 机构的订单, 还一期, 看合同, 标记已还清。 */
public class ApiOrderTest extends AppStartTest {

    @Test
    public void lentApiOrderRepaysItsFirstInstalmentAndShowsItsContract() throws Exception {
        String uid = signIn("13800001601");
        addCard("6222021601160116", "13800001601");
        int orderId = apply(103);
        MyLoanActivity loans = myLoans();
        confirmLoan(chooseCard(loans, orderId), 1);
        OrderDetailsAPIActivity details = (OrderDetailsAPIActivity) openOrder(loans, orderId);
        waitText(details, "第3期");
        ListView stages = details.findViewById(R.id.listview);
        Button second = stages.getChildAt(1).findViewById(R.id.btn_stage_repay);
        assertFalse("第2期未到还款期", second.isEnabled());

        stages.getChildAt(0).findViewById(R.id.btn_stage_repay).performClick();
        assertTrue(dialogMessage().contains("是否确认还款"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("没有还款结果", () -> dialogMessage().contains("已还款成功"));
        assertTrue(dialogMessage(), dialogMessage().contains("第1期1029.40元已还款成功(银行卡尾号0116)"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("第1期没有显示已还款", () -> "已还款".equals(((Button) ((ListView) details.findViewById(R.id.listview))
                .getChildAt(0).findViewById(R.id.btn_stage_repay)).getText().toString()));

        click(details, R.id.btn_contract);
        Intent contract = shadowOf(details).getNextStartedActivity();
        assertEquals(CommonWebviewUtilActivity.class.getName(), contract.getComponent().getClassName());
        String page = http(contract.getStringExtra("url"), null);
        assertTrue(page, page.contains("借款金额: 3000元") && page.contains("借款期限: 3个月") && page.contains("尾号0116"));
    }

    @Test
    public void orderOfALenderThatDoesNotReportIsMarkedRepaidByTheUser() throws Exception {
        String uid = signIn("13800001602");
        int orderId = applyOnLendersPage(uid, 104, "3000", "2-3");
        // 机构 H5 页的 "查看订单" (H5WebCommonActivity) 这样打开详情
        OrderDetailsAPIActivity details = start(OrderDetailsAPIActivity.class, new Intent().putExtra("order_id", orderId));
        waitText(details, "我已还清");
        assertTrue(texts(details).contains("自助查询"));
        click(details, R.id.btn_two);
        assertTrue(dialogMessage().contains("确认已还清本笔借款吗"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitText(details, "真棒，您的借款已全部还清");
        assertEquals(View.GONE, details.findViewById(R.id.btn_two).getVisibility());
        assertEquals("产品详情", ((Button) details.findViewById(R.id.btn_one)).getText().toString());
    }
}
