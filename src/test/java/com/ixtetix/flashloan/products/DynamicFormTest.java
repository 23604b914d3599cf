package com.ixtetix.flashloan.products;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.BindBankActivity;
import com.ixtetix.flashloan.main.activity.ComboAddressActivity;
import com.ixtetix.flashloan.main.activity.ContactFillActivity;
import com.ixtetix.flashloan.main.activity.DynamicFormActivity;
import com.ixtetix.flashloan.main.activity.H5ApplyActivity;
import com.ixtetix.flashloan.main.activity.HandleIDCardActivity;
import com.ixtetix.flashloan.main.activity.IDCardScanActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.view.CusEditTextLayout;
import com.ixtetix.flashloan.view.CusLinLayout;
import com.sensetime.idcard.IDCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.ProductApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 动态表单: 授权后服务端替身按机构和用户资料建表; 空着的必填项提交被拒; 各子编辑页 (联系人与文字编辑、身份证识别、
 * 手持身份证拍照上传、居住地址与城市、单选) 填好后提交, 资料存进用户名下, 进入机构的申请页; API 机构的快速借款表单
 * 里的借款金额和期限随资料送出, 下的单按它们审核。
 */
public class DynamicFormTest extends ProductsTest {
    private static final String ID_CARD = "11010519491231002X";

    @Test
    public void formIsFilledWithItsEditorsAndSubmitted() throws Exception {
        MainActivity main = returningUser("22.54,114.06", "13800007501");
        String uid = NetConstantParams.getUid(main);
        Activity agreement = authorise(main, "现金卡");
        DynamicFormActivity form = next(agreement, DynamicFormActivity.class);
        assertEquals("fast_info", form.getIntent().getStringExtra("ident"));
        submit(form);
        assertTrue(ShadowToast.getTextOfLatestToast(), List.of("请识别或填写身份证", "请上传手持身份证照片", "请选择最高学历",
                "请填写居住地址", "请填写联系人").contains(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());

        // 身份证: 扫描 (授权不可用时被取消) 后手动填写
        open(form, "username");
        Intent toScan = started(form, IDCardScanActivity.class);
        Activity scan = Robolectric.buildActivity(IDCardScanActivity.class, toScan).setup().get();
        scan.findViewById(R.id.btn_scan).performClick();
        Intent toCamera = started(scan, IDCardActivity.class);
        shadowOf(scan).receiveResult(toCamera, 0, null);
        assertEquals("扫描被取消, 请手动填写", ShadowToast.getTextOfLatestToast());
        ((EditText) scan.findViewById(R.id.et_name)).setText("张三");
        ((EditText) scan.findViewById(R.id.et_idcard)).setText(ID_CARD);
        scan.findViewById(R.id.right_title_tv).performClick();
        settle();
        deliver(form, toScan, scan);
        assertEquals(ID_CARD, field(form, "iden_card").getContentStr());

        // 手持身份证: 拍照, 上传, 保存
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(form, "hand_idcard");
        Intent toPhoto = started(form, HandleIDCardActivity.class);
        Activity photo = Robolectric.buildActivity(HandleIDCardActivity.class, toPhoto).setup().get();
        photo.findViewById(R.id.right_title_tv).performClick();
        assertEquals("请上传手持身份证照片", ShadowToast.getTextOfLatestToast());
        photo.findViewById(R.id.rl_pic).performClick();
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        photo.findViewById(R.id.right_title_tv).performClick();
        deliver(form, toPhoto, photo);
        assertEquals("已上传", field(form, "hand_idcard").getContentStr());

        // 联系人: 两人的关系 (单选) 与姓名、手机号 (文字编辑, 手机号格式不对被拒); 回到表单后表单重新载入
        open(form, "contacts");
        Intent toContacts = started(form, ContactFillActivity.class);
        Activity contacts = Robolectric.buildActivity(ContactFillActivity.class, toContacts).setup().get();
        for (int i = 1; i <= 2; i++) {
            open(contacts, "contact" + i + "_relation");
            pick(contacts, 1);
            type(contacts, "contact" + i + "_name", i == 1 ? "李四" : "王五");
        }
        Activity phone = edit(contacts, "contact1_phone", "1380000");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.finish();
        type(contacts, "contact1_phone", "13900000001");
        type(contacts, "contact2_phone", "13900000002");
        submit(contacts);
        deliver(form, toContacts, contacts);
        assertEquals("已填写", field(form, "contacts").getContentStr());
        // 重新载入的表单保留识别的姓名、身份证号和手持身份证照片
        assertEquals("张三", field(form, "username").getContentStr());
        assertEquals(ID_CARD, field(form, "iden_card").getContentStr());
        assertEquals("已上传", field(form, "hand_idcard").getContentStr());

        // 学历: 单选, 选中即存
        open(form, "education");
        pick(form, 1);
        assertEquals("本科", field(form, "education").getContentStr());

        // 居住地址: 城市 (一级、二级) 与详细地址
        open(form, "address");
        Intent toAddress = started(form, ComboAddressActivity.class);
        Activity address = Robolectric.buildActivity(ComboAddressActivity.class, toAddress).setup().get();
        ViewGroup root = (ViewGroup) address.findViewById(R.id.ll_root);
        all(root, CusLinLayout.class).get(0).findViewById(R.id.ll_item).performClick();
        pickCity(address, "广东", "深圳");
        all(root, CusEditTextLayout.class).get(0).et.setText("科技园南路1号");
        address.findViewById(R.id.right_title_tv).performClick();
        settle();
        deliver(form, toAddress, address);
        assertEquals("广东-深圳科技园南路1号", field(form, "address").getContentStr());

        submit(form);
        Intent h5 = started(form, H5ApplyActivity.class);
        assertEquals(102, h5.getIntExtra("xd_id", 0));
        Map<String, String> profile = ProductApi.profile(uid);
        assertEquals("张三", profile.get("username"));
        assertEquals("440300", profile.get("live_zone"));
        assertEquals("2", profile.get("education"));
        assertEquals("13900000002", profile.get("contact2_phone"));
        assertTrue(profile.get("hand_idcard").contains("/flashloan/img/u" + uid + "_3_"));
        ProductApi.Application app = ProductApi.applications(uid).get(0);
        assertEquals("1000", app.fields.get("money"));
        assertTrue(h5.getStringExtra("url").endsWith("app=" + app.id));
    }

    @Test
    public void lenderAskingForAuthorisationsAppliesFromTheAuthList() throws Exception {
        MainActivity main = returningUser("39.90,116.40", "13800007502");
        String uid = NetConstantParams.getUid(main);
        ProductApi.profile(uid).putAll(filledProfile());
        Activity agreement = authorise(main, "京城分期");
        DynamicFormActivity form = next(agreement, DynamicFormActivity.class);
        submit(form);
        Intent toAuth = started(form, AuthInformationActivity.class);
        assertEquals(106, toAuth.getIntExtra("xd_id", 0));
        assertEquals("2000", toAuth.getStringExtra("money"));
        Activity auth = Robolectric.buildActivity(AuthInformationActivity.class, toAuth).setup().get();
        settle();
        assertTrue(AppLauncher.texts(auth.getWindow().getDecorView()).containsAll(List.of("基本信息", "已认证")));
        auth.findViewById(R.id.btn_submit).performClick();
        settle();
        Intent h5 = started(auth, H5ApplyActivity.class);
        ProductApi.Application app = ProductApi.applications(uid).get(0);
        assertEquals("2000", app.fields.get("money"));
        assertTrue(h5.getStringExtra("url").endsWith("app=" + app.id));
    }

    /** API 机构的快速借款表单: 表单里的借款金额和期限 (3000 元 3 个月) 随资料送出, 下的单按它们审核 */
    @Test
    public void fastFormOfAnApiLenderOrdersTheAmountAndTermItSent() throws Exception {
        MainActivity main = returningUser("22.54,114.06", "13800007503");
        ProductApi.profile(NetConstantParams.getUid(main)).putAll(filledProfile());
        DynamicFormActivity form = next(authorise(main, "信用贷"), DynamicFormActivity.class);
        submit(form);
        Intent bind = started(form, BindBankActivity.class);
        ProductApi.Order order = ProductApi.order(bind.getIntExtra("id", 0));
        assertEquals("3000", order.money);
        assertEquals("2-3", order.term);
    }

    /** 基本信息的全部资料 (用户已填过) */
    static Map<String, String> filledProfile() {
        Map<String, String> p = new java.util.HashMap<>(Map.of("username", "张三", "iden_card", ID_CARD,
                "hand_idcard", System.getProperty("flashloan.server") + "/flashloan/img/p.jpg", "live_zone", "110100",
                "live_address", "长安街1号", "education", "2",
                "contact1_relation", "1", "contact1_name", "李四", "contact1_phone", "13900000001", "contact2_relation", "3"));
        p.put("contact2_name", "王五");
        p.put("contact2_phone", "13900000002");
        return p;
    }
}
