package com.ixtetix.flashloan.main;

import com.google.gson.JsonObject;
import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.utils.SPUtil;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.FlashloanApi;

import static com.ixtetix.flashloan.main.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 订单与银行卡接口的规则: 用户只能动自己的订单, 借款须在审批范围内, 分期按顺序还, 待提现的借款不能标为已还清。 */
public class OrderRulesTest extends AppStartTest {

    private static String msg(JsonObject answer) {
        return answer.get("rs_msg").getAsString();
    }

    private static int code(JsonObject answer) {
        return answer.get("rs_code").getAsInt();
    }

    /** 绑一张新卡 (短信验证码) 作订单的收款卡, 机构随即审核通过 */
    private static void bindNewCard(int xdId, String phone) throws Exception {
        String holder = "\"xd_id\":" + xdId + ",\"bank_code\":\"CMB\",\"user_name\":\"李四\",\"iden_card\":\"11010519491231002X\","
                + "\"bank_card\":\"62258800" + phone.substring(3) + "\",\"user_mobile\":\"" + phone + "\"";
        Matcher sms = Pattern.compile("验证码是(\\d{6})").matcher(msg(call("/bank/push_card", "{\"get_verify\":1," + holder + "}")));
        assertTrue(sms.find());
        assertEquals(1000, code(call("/bank/push_card", "{\"get_verify\":0,\"verify_code\":\"" + sms.group(1) + "\"," + holder + "}")));
    }

    @Test
    public void ordersAreOnlyTheirUsersWithASession() throws Exception {
        String owner = signIn("13800001901");
        int orderId = apply(103);
        assertEquals(1000, code(call("/order/detail", "{\"id\":" + orderId + "}")));
        SPUtil.putInt(context, "uid", 0, 2);
        AppLauncher.close();
        signIn("13800001902");
        assertEquals("订单不存在", msg(call("/order/detail", "{\"id\":" + orderId + "}")));
        FlashloanApi.forceLogout(owner, "");
        SPUtil.putInt(context, "uid", Integer.parseInt(owner), 2);
        assertEquals(FlashloanApi.KICKED, code(call("/order/detail", "{\"id\":" + orderId + "}")));
        SPUtil.putInt(context, "uid", 0, 2);
        assertEquals("请先登录", msg(call("/order/mine", "{\"t\":11}")));
    }

    @Test
    public void loanIsSignedWithinTheApprovalAndRepaidInstalmentByInstalment() throws Exception {
        signIn("13800001903");
        int orderId = apply(103);
        assertEquals("订单当前无需确认借款", msg(call("/order/conclusion", "{\"id\":" + orderId + "}")));
        bindNewCard(103, "13800001903");
        String order = "\"id\":" + orderId + ",\"type\":1";
        assertEquals("借款金额须在3000~50000元之间", msg(call("/order/sign", "{" + order + ",\"money\":60000,\"term\":6}")));
        assertEquals("借款金额须在3000~50000元之间", msg(call("/order/sign", "{" + order + ",\"money\":3200,\"term\":3}")));
        assertEquals("请选择可用的借款期限", msg(call("/order/sign", "{" + order + ",\"money\":8000,\"term\":1}")));
        assertEquals(1000, code(call("/order/sign", "{" + order + ",\"money\":8000,\"term\":3}")));

        assertEquals("请先还第1期", msg(call("/order/repay_term", "{\"id\":" + orderId + ",\"term_index\":2}")));
        for (int term = 1; term <= 3; term++) {
            assertEquals(1000, code(call("/order/repay_term", "{\"id\":" + orderId + ",\"term_index\":" + term + "}")));
        }
        JsonObject details = call("/order/detail", "{\"id\":" + orderId + "}").getAsJsonObject("details");
        assertEquals(8, details.get("r_status").getAsInt());
        assertEquals(8235.21, details.get("reim_money_total").getAsDouble(), 0.001);
    }

    @Test
    public void approvedLoanIsWithdrawnBeforeItCanBeMarkedRepaid() throws Exception {
        signIn("13800001904");
        int orderId = apply(102);
        assertEquals("当前订单无需提现", msg(call("/order/h5", "{\"id\":" + orderId + ",\"type\":3}")));
        bindNewCard(102, "13800001904");
        assertEquals(4002, code(call("/order/status", "{\"id\":" + orderId + ",\"st\":11}")));
        assertEquals("当前没有待还的借款", msg(call("/order/h5", "{\"id\":" + orderId + ",\"type\":2}")));
    }
}
