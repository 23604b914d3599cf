package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtetix.authsdk.activity.H5AuthActivity;
import com.ixtetix.authsdk.activity.ZMAuthActivity;
import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.DynamicFormActivity;
import com.ixtetix.flashloan.main.activity.H5ApplyActivity;
import com.ixtetix.flashloan.main.activity.IDCardScanActivity;
import com.ixtetix.flashloan.main.activity.LoanInfoFillActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.mine.bean.AuthInfor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ProductApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * API 机构 (新用户): 授权登录后是借款信息清单 (基本信息、芝麻信用、补充信息); 按顺序完成 (基本信息与补充信息用动态表单,
 * 芝麻信用经授权 SDK), 完成后资料推送给机构; 同意授权后下单, 转到绑定收款银行卡。合作机构 (新用户): 基本信息里识别的
 * 姓名和身份证号存进本地用户信息, 清单的手机运营商认证带着它们打开。
 */
public class LoanChecklistTest extends ProductsTest {

    @Test
    public void checklistIsCompletedInOrderThenTheOrderIsAuthorised() throws Exception {
        MainActivity main = home("B", "22.54,114.06");
        String uid = login(main, "13800007601");
        Map<String, String> profile = ProductApi.profile(uid);
        profile.putAll(Map.of("username", "张三", "iden_card", "11010519491231002X",
                "hand_idcard", System.getProperty("flashloan.server") + "/flashloan/img/p.jpg",
                "live_zone", "440300", "live_address", "科技园南路1号", "contact1_relation", "1", "contact1_name", "李四",
                "contact1_phone", "13900000001", "contact2_relation", "3", "contact2_name", "王五"));
        profile.put("contact2_phone", "13900000002");
        Activity agreement = authorise(main, "信用贷");
        ActivityController<LoanInfoFillActivity> controller = Robolectric.buildActivity(LoanInfoFillActivity.class,
                started(agreement, LoanInfoFillActivity.class)).setup();
        settle();
        LoanInfoFillActivity checklist = controller.get();
        assertEquals("[基本信息:0, 芝麻信用:0, 补充信息:0]", items(checklist).toString());
        assertFalse(checklist.findViewById(R.id.btn_submit).isEnabled());

        item(checklist, 1);
        assertEquals("请先完成基本信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checklist).getNextStartedActivity());

        // 基本信息: 只差学历
        item(checklist, 0);
        DynamicFormActivity base = next(checklist, DynamicFormActivity.class);
        open(base, "education");
        pick(base, 2);
        submit(base);
        assertTrue(base.isFinishing());
        controller.pause().resume();
        settle();
        item(checklist, 2);
        assertEquals("请先完成芝麻信用认证", ShadowToast.getTextOfLatestToast());

        // 芝麻信用: 授权 SDK 的页面, 在服务端替身的授权页上同意
        item(checklist, 1);
        Activity zm = next(checklist, ZMAuthActivity.class);
        WebView web = (WebView) zm.findViewById(com.ixtetix.authsdk.R.id.auth_webview);
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        Matcher agree = Pattern.compile("href=\"([^\"]*state=1)\"").matcher(http(shadowOf(web).getLastLoadedUrl(), null));
        assertTrue(agree.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, agree.group(1));
        assertTrue(http(agree.group(1), null).contains("授权成功"));
        controller.pause().resume();
        settle();
        assertEquals("[基本信息:1, 芝麻信用:1, 补充信息:0]", items(checklist).toString());
        assertEquals("pushed", ProductApi.applications(uid).get(0).status);

        // 补充信息: 两个文字项
        item(checklist, 2);
        DynamicFormActivity more = next(checklist, DynamicFormActivity.class);
        type(more, "company_name", "深圳某某科技有限公司");
        type(more, "income", "8000");
        submit(more);
        assertTrue(more.isFinishing());
        controller.pause().resume();
        settle();
        assertTrue(checklist.findViewById(R.id.btn_submit).isEnabled());

        checklist.findViewById(R.id.btn_submit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent bind = started(checklist, "com.ixtetix.flashloan.main.activity.BindBankActivity");
        List<ProductApi.Order> orders = ProductApi.orders(uid);
        assertEquals(1, orders.size());
        assertEquals("api", orders.get(0).kind);
        assertEquals(orders.get(0).id, bind.getIntExtra("id", 0));
        assertEquals(0, bind.getIntExtra("bind_type", -1));
        assertEquals(103, bind.getIntExtra("xd_id", 0));
    }

    @Test
    public void partnersCarrierStepGetsTheNameAndIdScannedInTheBaseForm() throws Exception {
        MainActivity main = home("B", "22.54,114.06");
        String uid = login(main, "13800007602");
        Map<String, String> profile = DynamicFormTest.filledProfile();
        profile.remove("username");
        profile.remove("iden_card");
        ProductApi.profile(uid).putAll(profile);
        ActivityController<LoanInfoFillActivity> controller = Robolectric.buildActivity(LoanInfoFillActivity.class,
                started(authorise(main, "现金卡"), LoanInfoFillActivity.class)).setup();
        settle();
        LoanInfoFillActivity checklist = controller.get();
        assertEquals("[基本信息:0, 芝麻信用:0, 手机运营商:0, 京东:0, 淘宝:0]", items(checklist).toString());

        // 基本信息: 只差姓名和身份证号 (身份证识别页填写), 提交后到机构的申请页
        item(checklist, 0);
        DynamicFormActivity base = next(checklist, DynamicFormActivity.class);
        open(base, "username");
        Intent toScan = started(base, IDCardScanActivity.class);
        Activity scan = Robolectric.buildActivity(IDCardScanActivity.class, toScan).setup().get();
        ((EditText) scan.findViewById(R.id.et_name)).setText("张三");
        ((EditText) scan.findViewById(R.id.et_idcard)).setText("11010519491231002X");
        scan.findViewById(R.id.right_title_tv).performClick();
        settle();
        deliver(base, toScan, scan);
        submit(base);
        started(base, H5ApplyActivity.class);
        controller.pause().resume();
        settle();

        // 手机运营商: 授权 SDK 带着姓名和身份证号打开运营商的登录页
        item(checklist, 2);
        Intent toCarrier = started(checklist, H5AuthActivity.class);
        assertEquals("张三", toCarrier.getStringExtra("name"));
        assertEquals("11010519491231002X", toCarrier.getStringExtra("idcard"));
        Activity carrier = Robolectric.buildActivity(H5AuthActivity.class, toCarrier).setup().get();
        WebView web = (WebView) carrier.findViewById(com.ixtetix.authsdk.R.id.auth_webview);
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertFalse(carrier.isFinishing());
    }

    /** 清单的基本信息打开的机构申请页没有下单方式 (make_order): 点关闭离开申请页 */
    @Test
    public void lendersPageFromTheBaseFormClosesWithItsCloseButton() throws Exception {
        MainActivity main = home("B", "22.54,114.06");
        String uid = login(main, "13800007603");
        Map<String, String> profile = DynamicFormTest.filledProfile();
        profile.remove("education");
        ProductApi.profile(uid).putAll(profile);
        LoanInfoFillActivity checklist = next(authorise(main, "现金卡"), LoanInfoFillActivity.class);
        item(checklist, 0);
        DynamicFormActivity base = next(checklist, DynamicFormActivity.class);
        open(base, "education");
        pick(base, 2);
        submit(base);
        H5ApplyActivity h5 = next(base, H5ApplyActivity.class);
        h5.findViewById(R.id.title_back_iv).performClick();
        assertTrue(h5.isFinishing());
    }

    private static List<String> items(Activity checklist) {
        ListView list = (ListView) checklist.findViewById(R.id.lv_loan_infor);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AuthInfor infor = (AuthInfor) list.getAdapter().getItem(i);
            out.add(infor.getName() + ":" + infor.getStatus());
        }
        return out;
    }

    private static void item(Activity checklist, int position) {
        ListView list = (ListView) checklist.findViewById(R.id.lv_loan_infor);
        list.performItemClick(null, position, position);
        AppLauncher.idle(100);
    }

}
