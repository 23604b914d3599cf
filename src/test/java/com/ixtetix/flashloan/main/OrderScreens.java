package com.ixtetix.flashloan.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.BindBankActivity;
import com.ixtetix.flashloan.main.activity.BindBankCardActivity;
import com.ixtetix.flashloan.main.activity.ConfirmMoneyTermActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.main.activity.SelectBankListActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.mine.bean.LoanOrder;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.FlashloanApi;
import stubserver.ProductApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 银行卡与订单页面的测试: 像用户一样打开、点击、跟随下一个页面, 并等服务端替身的应答。 */
public final class OrderScreens {
    private OrderScreens() {
    }

    private static MainActivity main;

    /** 从应用启动到首页, 用短信验证码登录 phone; 返回其用户 id */
    public static String signIn(String phone) throws Exception {
        main = AppStartTest.loggedInMain(phone);
        return String.valueOf(FlashloanApi.userByPhone(phone).uid);
    }

    /** 以已登录的应用的身份 (设备密钥、签名、AES 加密的 data=) 调用闪贷接口; 返回应答, details 已解密 */
    public static JsonObject call(String path, String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String key = NetConstantParams.getSignKey(app);
        HttpURLConnection c = (HttpURLConnection) new URL(NetConstantParams.BASE_URL + path + "?auth_sig="
                + NetConstantParams.buildAuthQuery(app)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(AESUtil.getInstance().encrypt(key, json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (answer.has("details")) {
                answer.add("details", JsonParser.parseString(AESUtil.getInstance().decrypt(key, answer.get("details").getAsString())));
            }
            return answer;
        }
    }

    /** 在 APP 里申请 (资料推送给机构, 如动态表单或 API 机构的授权): 返回订单 id */
    public static int apply(int xdId) throws Exception {
        JsonObject answer = call("/apply/push_order", "{\"xd_id\":" + xdId + "}");
        return answer.getAsJsonObject("details").get("order_id").getAsInt();
    }

    /** 在机构的 H5 页申请, 离开时说"已经申请": 返回订单 id */
    public static int applyOnLendersPage(String uid, int xdId, String money, String term) throws Exception {
        call("/apply/h5", "{\"xd_id\":" + xdId + ",\"money\":\"" + money + "\",\"term\":\"" + term + "\"}");
        call("/apply/alert", "{\"xd_id\":" + xdId + "}");
        List<ProductApi.Order> orders = ProductApi.orders(uid);
        return orders.get(orders.size() - 1).id;
    }

    /** 首页的"我的" tab 里点"我的借款" */
    public static MyLoanActivity myLoans() {
        main.findViewById(R.id.rl_me).performClick();
        AppLauncher.idle(300);
        MainActivity.meFragment.getView().findViewById(R.id.rl_myloan).performClick();
        return follow(main, MyLoanActivity.class);
    }

    /** 在"我的借款"的进行中列表里点这笔订单, 返回打开的详情页 */
    public static Activity openOrder(MyLoanActivity loans, int orderId) {
        ListView list = loans.findViewById(R.id.listView1);
        waitFor("列表里没有订单 " + orderId, () -> position(list, orderId) >= 0);
        int position = position(list, orderId);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent next = shadowOf(loans).peekNextStartedActivity();
        assertTrue("没有打开订单", next != null);
        try {
            return follow(loans, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int position(ListView list, int orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LoanOrder && ((LoanOrder) item).getId() == orderId) {
                return i;
            }
        }
        return -1;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppLauncher.idle(100);
        return activity;
    }

    /** 打开该页面刚启动的页面(断言其类名) */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitFor("没有启动新页面", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertEquals("控件不可见", View.VISIBLE, view.getVisibility());
        view.performClick();
        AppLauncher.idle(100);
    }

    /** 等到条件成立 (网络应答在主线程处理), 最多 8 秒 */
    public static void waitFor(String message, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppLauncher.idle(50);
        }
        assertTrue(message, condition.getAsBoolean());
    }

    /** 等到页面显示这段文字 */
    public static void waitText(Activity activity, String text) {
        waitFor(text + " 不在 " + texts(activity), () -> texts(activity).contains(text));
    }

    /** 做一步操作, 等它弹出的提示并返回其文字 */
    public static String toastOf(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        waitFor("没有提示", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 点击最新对话框的按钮 (AlertDialog.BUTTON_POSITIVE / NEGATIVE) */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        AppLauncher.idle(100);
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppLauncher.texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    public static String texts(Activity activity) {
        return AppLauncher.texts(activity.getWindow().getDecorView()).toString();
    }

    /** 在授权页绑定收款银行卡: BindBankCardActivity, 开户行在 SelectBankListActivity 里选第一家 */
    public static void addCard(String number, String phone) {
        BindBankCardActivity card = start(BindBankCardActivity.class, new Intent().putExtra("aid", "bank"));
        click(card, R.id.tv_bank_name);
        SelectBankListActivity banks = follow(card, SelectBankListActivity.class);
        waitText(banks, "工商银行");
        ListView list = banks.findViewById(R.id.lv);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(banks.isFinishing());
        shadowOf(card).receiveResult(banks.getIntent(), shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        type(card, R.id.et_bank_no, number);
        type(card, R.id.et_phone, phone);
        click(card, R.id.btn_bind);
        waitFor("绑卡没有完成", card::isFinishing);
    }

    /**
     * 订单详情 (从"我的借款"打开, loans 为 null 时如申请表提交后直接打开) 里选一张已绑定的卡作收款卡
     * (第一次打开详情时资料开始推送给机构, 再打开时已推送);
     * 返回绑卡后打开的订单详情。
     */
    public static OrderDetailsAPIActivity chooseCard(MyLoanActivity loans, int orderId) {
        Intent order = new Intent().putExtra("order_id", orderId);
        waitText(loans != null ? openOrder(loans, orderId) : start(OrderDetailsAPIActivity.class, order), "请绑定银行卡");
        OrderDetailsAPIActivity details = (OrderDetailsAPIActivity) (loans != null ? openOrder(loans, orderId)
                : start(OrderDetailsAPIActivity.class, order));
        waitText(details, "请绑定银行卡");
        click(details, R.id.btn_one);
        BindBankActivity choose = follow(details, BindBankActivity.class);
        waitText(choose, "选择银行卡");
        click(choose, R.id.btn);
        return follow(choose, OrderDetailsAPIActivity.class);
    }

    /** 审核通过的 API 订单: 以最低额度和第 termOption 个可选期限确认借款, 同意借款协议, 在二次确认里确认 */
    public static ConfirmMoneyTermActivity confirmLoan(OrderDetailsAPIActivity approved, int termOption) {
        waitText(approved, "选择借款金额");
        click(approved, R.id.btn_one);
        ConfirmMoneyTermActivity confirm = follow(approved, ConfirmMoneyTermActivity.class);
        waitText(confirm, "借款协议》");
        click(confirm, R.id.ll_term);
        confirm.onOptionsSelect(termOption, 0, 0);
        ((CheckBox) confirm.findViewById(R.id.cb_protocol)).setChecked(true);
        click(confirm, R.id.btn);
        waitFor("没有二次确认", () -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.tv_confirm).performClick();
        waitFor("借款没有确认", confirm::isFinishing);
        return confirm;
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 主线程时钟前进 (倒计时等延迟消息) */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        AppLauncher.idle(300);
    }
}
