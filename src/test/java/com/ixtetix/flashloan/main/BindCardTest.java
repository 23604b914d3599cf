package com.ixtetix.flashloan.main;

import android.widget.ListView;

import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.BindBankActivity;
import com.ixtetix.flashloan.main.activity.BindBankInfoActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.main.activity.QLInfoPushCheckActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 职务14: 绑定收款银行卡(短信验证码), 卡号或验证码不对时按代码的校验被拒。 */
public class BindCardTest extends AppStartTest {

    @Test
    public void apiOrderWaitsForTheDataPushThenBindsANewCardWithTheSmsCode() throws Exception {
        String uid = signIn("13800001401");
        int orderId = apply(103);
        OrderDetailsAPIActivity details = (OrderDetailsAPIActivity) openOrder(myLoans(), orderId);
        waitText(details, "请绑定银行卡");

        // 资料推送中: 等待绑卡页倒计时后刷新
        click(details, R.id.btn_one);
        QLInfoPushCheckActivity check = follow(details, QLInfoPushCheckActivity.class);
        advance(Duration.ofSeconds(6));
        waitText(check, "刷新页面");
        click(check, R.id.btn);
        BindBankActivity banks = follow(check, BindBankActivity.class);
        waitText(banks, "工商银行");

        ListView list = banks.findViewById(R.id.lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        BindBankInfoActivity info = follow(banks, BindBankInfoActivity.class);
        type(info, R.id.et_name, "张三");
        type(info, R.id.et_idcard_no, "11010519491231002X");
        type(info, R.id.et_phone_no, "13800001401");

        type(info, R.id.et_bank_card_no, "6222000000001234");
        assertEquals("请输入16到19位银行卡号", toastOf(() -> click(info, R.id.tv_get_verfi_code)));

        type(info, R.id.et_bank_card_no, "6222021401401401");
        String sent = toastOf(() -> click(info, R.id.tv_get_verfi_code));
        Matcher sms = Pattern.compile("验证码是(\\d{6})").matcher(sent);
        assertTrue(sent, sms.find());

        type(info, R.id.et_verfi_no, sms.group(1).equals("123456") ? "654321" : "123456");
        assertEquals("验证码错误", toastOf(() -> click(info, R.id.btn_submit)));
        assertNull(org.robolectric.Shadows.shadowOf(info).getNextStartedActivity());

        type(info, R.id.et_verfi_no, sms.group(1));
        click(info, R.id.btn_submit);
        OrderDetailsAPIActivity after = follow(info, OrderDetailsAPIActivity.class);
        assertTrue(info.isFinishing());
        waitText(after, "审核通过");
    }

    @Test
    public void cardBoundOnTheAuthorisationPageIsChosenForAnOrderWithoutCode() throws Exception {
        String uid = signIn("13800001402");
        addCard("6222021402140214", "13800001402");
        int orderId = apply(102);
        OrderDetailsAPIActivity after = chooseCard(null, orderId);
        waitText(after, "审核通过");
    }
}
