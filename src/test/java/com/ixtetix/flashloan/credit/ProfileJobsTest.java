package com.ixtetix.flashloan.credit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.MyDataActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.mine.fragment.AssetsInformationFragment;
import com.ixtetix.flashloan.mine.fragment.BaseInformationFragment;
import com.ixtetix.flashloan.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import stubserver.ProductApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 个人信息各项的编辑、补充资料、图片资料上传, from the app's start where a caller exists. */
public class ProfileJobsTest extends AppStartTest {

    /** A choice and a typed item of the personal data are saved on the server; a wrong amount is refused. */
    @Test
    public void personalDataIsEditedChoiceByChoiceAndItemByItem() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        FragmentActivity data = (FragmentActivity) menu(main, 0);
        CreditScreens.await(() -> MyDataActivity.sexOptions != null);
        Fragment basic = fragment(data, BaseInformationFragment.class);
        basic.getView().findViewById(R.id.sex_rl).performClick();
        Activity chooser = CreditScreens.open(data);
        ListView list = chooser.findViewById(R.id.select_item_listview);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CreditScreens.await(chooser::isFinishing);
        assertEquals("2", ProductApi.profile(uid).get("sex"));
        AppLauncher.returnResult(data, chooser);
        assertEquals("女", ((TextView) basic.getView().findViewById(R.id.bi_sex_tv)).getText().toString());

        CreditScreens.click(data, R.id.tv_property);
        Fragment assets = fragment(data, AssetsInformationFragment.class);
        assets.getView().findViewById(R.id.work_income_rl).performClick();
        Activity editor = CreditScreens.open(data);
        assertEquals("工作收入", CreditScreens.text(editor, R.id.title_tv));
        EditText field = editor.findViewById(R.id.et);
        field.setText("8千");
        CreditScreens.click(editor, R.id.right_title_tv);
        assertEquals("请输入正确的金额", CreditScreens.toast());
        field.setText("8000");
        CreditScreens.click(editor, R.id.right_title_tv);
        CreditScreens.await(editor::isFinishing);
        assertEquals("8000", ProductApi.profile(uid).get("salary_bank_public"));
        AppLauncher.returnResult(data, editor);
        assertEquals("8000/月", ((TextView) assets.getView().findViewById(R.id.work_income_tv)).getText().toString());
        CreditScreens.await(() -> user(data).optString("salary_bank_public").equals("8000"));
    }

    /** The supplementary information (no screen opens it): each item from its editor, checked, then sent together. */
    @Test
    public void supplementaryInformationIsFilledCheckedAndSent() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        menu(main, 0);
        CreditScreens.await(() -> MyDataActivity.sosNexusOptions != null);
        Activity form = AppLauncher.launch("com.ixtetix.flashloan.main.activity.AddInformationActivity");
        CreditScreens.click(form, R.id.add_infor_confirm_btn);
        assertEquals("请阅读并同意用户注册协议！", CreditScreens.toast());
        ((CheckBox) form.findViewById(R.id.mashang_consume_cb)).setChecked(true);
        CreditScreens.click(form, R.id.add_infor_confirm_btn);
        assertEquals("您有6项信息尚未填写，请进行补充", CreditScreens.toast());

        CreditScreens.click(form, R.id.company_phone_rl);
        Activity tel = CreditScreens.open(form);
        ((EditText) tel.findViewById(R.id.area_code_et)).setText("01");
        CreditScreens.click(tel, R.id.right_title_tv);
        assertEquals("请输入3或4位的区号！", CreditScreens.toast());
        ((EditText) tel.findViewById(R.id.area_code_et)).setText("010");
        ((EditText) tel.findViewById(R.id.tel_code_et)).setText("62345678");
        CreditScreens.click(tel, R.id.right_title_tv);
        AppLauncher.returnResult(form, tel);

        type(form, R.id.live_address_rl, "朝阳区建国路88号");
        type(form, R.id.connection_person_name_rl, "李四");
        type(form, R.id.connection_person_phone_rl, "1390000");
        type(form, R.id.connection_person_address_rl, "海淀区中关村1号");
        CreditScreens.click(form, R.id.live_city_rl);
        shadowOf(form).receiveResult(CreditScreens.started(form), Activity.RESULT_OK,
                new Intent().putExtra("result", new CityBean(0, 1, "C", "chaoyang", null, 110105, "朝阳区")));
        CreditScreens.click(form, R.id.connection_person_relation_rl);
        Activity relation = CreditScreens.open(form);
        ListView list = relation.findViewById(R.id.select_item_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(relation.isFinishing());
        AppLauncher.returnResult(form, relation);
        assertEquals("父母", CreditScreens.text(form, R.id.connection_person_relation_tv));
        CreditScreens.click(form, R.id.add_infor_confirm_btn);
        CreditScreens.await(() -> "紧急联系人手机号不正确".equals(CreditScreens.toast()));

        type(form, R.id.connection_person_phone_rl, "13900001111");
        CreditScreens.click(form, R.id.add_infor_confirm_btn);
        CreditScreens.await(form::isFinishing);
        assertEquals("补充成功", CreditScreens.toast());
        assertEquals("13900001111", ProductApi.profile(uid).get("sos_phone"));
        assertEquals("010-62345678", ProductApi.profile(uid).get("company_tel"));
        assertEquals("1", ProductApi.profile(uid).get("sos_nexus"));
    }

    /** A scene photo taken with the camera is uploaded; its address stays with the user's data. */
    @Test
    public void picturesAreTakenAndUploaded() throws Exception {
        MainActivity main = CreditScreens.main();
        String uid = CreditScreens.uid();
        ShadowEnvironment.setExternalStorageState("mounted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity pictures = menu(main, 2);
        CreditScreens.click(pictures, R.id.ll_scene);
        Intent camera = CreditScreens.started(pictures);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
        CreditScreens.await(() -> !user(pictures).optString("iden_scene").isEmpty());
        String url = user(pictures).optString("iden_scene");
        assertEquals(url, ProductApi.profile(uid).get("iden_scene"));
        assertTrue(http(url, null).length() > 0);

        pictures.finish();
        CreditScreens.click(main, R.id.rl_loan);
        CreditScreens.click(main, R.id.rl_me);
        CreditScreens.await(() -> url.equals(user(main).optString("iden_scene")));
    }

    /** The me tab's menu: 0 personal data, 1 authorisation, 2 pictures. */
    private static Activity menu(MainActivity main, int item) throws Exception {
        CreditScreens.click(main, R.id.rl_me);
        ListView menu = main.findViewById(R.id.lv_my_infor);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        return CreditScreens.open(main);
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static JSONObject user(Activity activity) throws Exception {
        JSONObject user = new JSONObject(SPUtil.getString(activity, "User", "{}", 2)).optJSONObject("nameValuePairs");
        return user == null ? new JSONObject() : user;
    }

    /** Taps an item of the form and types its text in the text editor it opens. */
    private static void type(Activity form, int row, String text) throws Exception {
        CreditScreens.click(form, row);
        Activity editor = CreditScreens.open(form);
        ((EditText) editor.findViewById(R.id.et)).setText(text);
        CreditScreens.click(editor, R.id.right_title_tv);
        AppLauncher.returnResult(form, editor);
    }
}
