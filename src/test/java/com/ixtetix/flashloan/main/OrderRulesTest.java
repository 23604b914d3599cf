package com.ixtetix.flashloan.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.FlashloanCodec;
import stubserver.OrderApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 订单与银行卡接口的规则 (与其他测试同在 Robolectric 的类加载器里, 共用一个服务端替身): 用户只能动自己的订单, 借款须在审批范围内, 分期按顺序还, 待提现的借款不能标为已还清。 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = StubServer.ensureRunning() + "/flashloan";
    }

    /** 像 APP 一样签名、加密地调用, 返回 rs_code 和 rs_msg 及解密后的 details */
    private static JsonObject call(String path, int uid, String json) throws Exception {
        long tms = System.currentTimeMillis() / 1000;
        String sig = FlashloanCodec.md5(tms + FlashloanCodec.DEFAULT_KEY).substring(8, 24);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path + "?auth_sig=" + sig + "&auth_tms=" + tms
                + "&auth_did=0&auth_uid=" + uid).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(aes(Cipher.ENCRYPT_MODE, json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (answer.has("details")) {
                answer.add("details", JsonParser.parseString(aes(Cipher.DECRYPT_MODE, answer.get("details").getAsString())));
            }
            return answer;
        }
    }

    private static String aes(int mode, String text) throws Exception {
        byte[] key = FlashloanCodec.DEFAULT_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                : new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** 一笔绑了新卡 (短信验证码) 的订单, 机构随即审核通过 */
    private static void bindNewCard(int uid, int xdId) throws Exception {
        String holder = "\"xd_id\":" + xdId + ",\"bank_code\":\"CMB\",\"user_name\":\"李四\",\"iden_card\":\"11010519491231002X\","
                + "\"bank_card\":\"6225880000" + uid + "88\",\"user_mobile\":\"1390000" + uid + "\"";
        JsonObject sent = call("/bank/push_card", uid, "{\"get_verify\":1," + holder + "}");
        Matcher code = Pattern.compile("验证码是(\\d{6})").matcher(sent.get("rs_msg").getAsString());
        assertTrue(sent.toString(), code.find());
        assertEquals(1000, call("/bank/push_card", uid, "{\"get_verify\":0,\"verify_code\":\"" + code.group(1) + "\"," + holder + "}")
                .get("rs_code").getAsInt());
    }

    @Test
    public void ordersAreOnlyTheirUsers() throws Exception {
        int orderId = OrderApi.addOrder("1901", 103, "api", "8000", null);
        assertEquals(1000, call("/order/detail", 1901, "{\"id\":" + orderId + "}").get("rs_code").getAsInt());
        assertEquals("订单不存在", call("/order/detail", 1902, "{\"id\":" + orderId + "}").get("rs_msg").getAsString());
        assertEquals("请先登录", call("/order/mine", 0, "{\"t\":11}").get("rs_msg").getAsString());
    }

    @Test
    public void loanIsSignedWithinTheApprovalAndRepaidInstalmentByInstalment() throws Exception {
        int orderId = OrderApi.addOrder("1903", 103, "api", "8000", null);
        assertEquals("订单当前无需确认借款", call("/order/conclusion", 1903, "{\"id\":" + orderId + "}").get("rs_msg").getAsString());
        bindNewCard(1903, 103);
        String order = "\"id\":" + orderId + ",\"type\":1";
        assertEquals("借款金额须在3000~8000元之间", call("/order/sign", 1903, "{" + order + ",\"money\":8500,\"term\":3}").get("rs_msg").getAsString());
        assertEquals("借款金额须在3000~8000元之间", call("/order/sign", 1903, "{" + order + ",\"money\":3200,\"term\":3}").get("rs_msg").getAsString());
        assertEquals("请选择可用的借款期限", call("/order/sign", 1903, "{" + order + ",\"money\":8000,\"term\":1}").get("rs_msg").getAsString());
        assertEquals(1000, call("/order/sign", 1903, "{" + order + ",\"money\":8000,\"term\":3}").get("rs_code").getAsInt());

        assertEquals("请先还第1期", call("/order/repay_term", 1903, "{\"id\":" + orderId + ",\"term_index\":2}").get("rs_msg").getAsString());
        for (int term = 1; term <= 3; term++) {
            assertEquals(1000, call("/order/repay_term", 1903, "{\"id\":" + orderId + ",\"term_index\":" + term + "}").get("rs_code").getAsInt());
        }
        JsonObject details = call("/order/detail", 1903, "{\"id\":" + orderId + "}").getAsJsonObject("details");
        assertEquals(8, details.get("r_status").getAsInt());
        assertEquals(8235.21, details.get("reim_money_total").getAsDouble(), 0.001);
    }

    @Test
    public void approvedLoanIsWithdrawnBeforeItCanBeMarkedRepaid() throws Exception {
        int orderId = OrderApi.addOrder("1904", 102, "api", "5000", "2-3");
        assertEquals("当前订单无需提现", call("/order/h5", 1904, "{\"id\":" + orderId + ",\"type\":3}").get("rs_msg").getAsString());
        bindNewCard(1904, 102);
        JsonObject said = call("/order/status", 1904, "{\"id\":" + orderId + ",\"st\":11}");
        assertEquals(4002, said.get("rs_code").getAsInt());
        assertEquals("当前没有待还的借款", call("/order/h5", 1904, "{\"id\":" + orderId + ",\"type\":2}").get("rs_msg").getAsString());
    }
}
