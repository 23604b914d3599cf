package com.ixtetix.flashloan.main;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;

import org.junit.Test;


import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 职务18: 我的借款: 进行中和已完成的订单。 */
public class MyLoanTest extends AppStartTest {

    private static String page(MyLoanActivity loans, int index) {
        ViewPager pager = loans.findViewById(R.id.my_loan_viewpager);
        return AppLauncher.texts(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView()).toString();
    }

    @Test
    public void ordersInProgressMoveToFinishedOnceMarkedRepaid() throws Exception {
        String uid = signIn("13800001801");
        apply(103);
        int h5Order = applyOnLendersPage(uid, 104, "3000", "2-3");
        MyLoanActivity loans = myLoans();
        waitFor("进行中没有两笔借款", () -> page(loans, 0).contains("信用贷") && page(loans, 0).contains("深圳速贷"));
        assertTrue(page(loans, 0), page(loans, 0).contains("当前状态: 审核中"));
        assertTrue(page(loans, 1), page(loans, 1).contains("暂无借款记录"));

        NewOrderDetailsActivity details = (NewOrderDetailsActivity) openOrder(loans, h5Order);
        waitText(details, "暂未查询到该机构审核进度");
        click(details, R.id.btn_two);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitText(details, "真棒，您的欠款已全部还清");

        // 回到我的借款, 切到已完成
        MyLoanActivity again = myLoans();
        click(again, R.id.ll_finish);
        waitFor("已完成里没有还清的借款", () -> page(again, 1).contains("深圳速贷"));
        waitFor("进行中没有刷新", () -> !page(again, 0).contains("深圳速贷") && page(again, 0).contains("信用贷"));
        assertFalse(page(again, 1).contains("信用贷"));
        assertEquals(1, ((ViewPager) again.findViewById(R.id.my_loan_viewpager)).getCurrentItem());
    }
}
