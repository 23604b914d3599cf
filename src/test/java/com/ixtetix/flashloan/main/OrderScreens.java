package com.ixtetix.flashloan.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.BindBankActivity;
import com.ixtetix.flashloan.main.activity.BindBankCardActivity;
import com.ixtetix.flashloan.main.activity.ConfirmMoneyTermActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.main.activity.SelectBankListActivity;
import com.ixtetix.flashloan.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 银行卡与订单页面的测试: 像用户一样打开、点击、跟随下一个页面, 并等服务端替身的应答。 */
public final class OrderScreens {
    private OrderScreens() {
    }

    /** 登录后应用保存的用户 id */
    public static void login(int uid) {
        SPUtil.putInt(RuntimeEnvironment.getApplication(), "uid", uid, 2);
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
     * 订单详情里选一张已绑定的卡作收款卡 (第一次打开详情时资料开始推送给机构, 再打开时已推送);
     * 返回绑卡后打开的订单详情。
     */
    public static OrderDetailsAPIActivity chooseCard(int orderId) {
        waitText(start(OrderDetailsAPIActivity.class, new Intent().putExtra("order_id", orderId)), "请绑定银行卡");
        OrderDetailsAPIActivity details = start(OrderDetailsAPIActivity.class, new Intent().putExtra("order_id", orderId));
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
