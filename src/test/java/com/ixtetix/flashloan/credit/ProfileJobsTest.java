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

/** 个人信息各项的编辑、补充资料、图片资料上传 (JOBS 22, 23), from the app's start where a caller exists. */
public class ProfileJobsTest extends AppStartTest {

    /** A choice and a typed item of the personal data are saved on the server; a wrong amount is refused. */
    @Test
    public void personalDataIsEditedChoiceByChoiceAndItemByItem() throws Exception {
        MainActivity main = Jobs.main();
        String uid = Jobs.uid();
        FragmentActivity data = (FragmentActivity) menu(main, 0);
        Jobs.await(() -> MyDataActivity.sexOptions != null);
        Fragment basic = fragment(data, BaseInformationFragment.class);
        basic.getView().findViewById(R.id.sex_rl).performClick();
        Activity chooser = Jobs.open(data);
        ListView list = chooser.findViewById(R.id.select_item_listview);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Jobs.await(chooser::isFinishing);
        assertEquals("2", ProductApi.profile(uid).get("sex"));
        AppLauncher.returnResult(data, chooser);
        assertEquals("女", ((TextView) basic.getView().findViewById(R.id.bi_sex_tv)).getText().toString());

        Jobs.click(data, R.id.tv_property);
        Fragment assets = fragment(data, AssetsInformationFragment.class);
        assets.getView().findViewById(R.id.work_income_rl).performClick();
        Activity editor = Jobs.open(data);
        assertEquals("工作收入", Jobs.text(editor, R.id.title_tv));
        EditText field = editor.findViewById(R.id.et);
        field.setText("8千");
        Jobs.click(editor, R.id.right_title_tv);
        assertEquals("请输入正确的金额", Jobs.toast());
        field.setText("8000");
        Jobs.click(editor, R.id.right_title_tv);
        Jobs.await(editor::isFinishing);
        assertEquals("8000", ProductApi.profile(uid).get("salary_bank_public"));
        AppLauncher.returnResult(data, editor);
        assertEquals("8000/月", ((TextView) assets.getView().findViewById(R.id.work_income_tv)).getText().toString());
        Jobs.await(() -> user(data).optString("salary_bank_public").equals("8000"));
    }

    /** The supplementary information (no screen opens it): each item from its editor, checked, then sent together. */
    @Test
    public void supplementaryInformationIsFilledCheckedAndSent() throws Exception {
        MainActivity main = Jobs.main();
        String uid = Jobs.uid();
        menu(main, 0);
        Jobs.await(() -> MyDataActivity.sosNexusOptions != null);
        Activity form = AppLauncher.launch("com.ixtetix.flashloan.main.activity.AddInformationActivity");
        Jobs.click(form, R.id.add_infor_confirm_btn);
        assertEquals("请阅读并同意用户注册协议！", Jobs.toast());
        ((CheckBox) form.findViewById(R.id.mashang_consume_cb)).setChecked(true);
        Jobs.click(form, R.id.add_infor_confirm_btn);
        assertEquals("您有6项信息尚未填写，请进行补充", Jobs.toast());

        Jobs.click(form, R.id.company_phone_rl);
        Activity tel = Jobs.open(form);
        ((EditText) tel.findViewById(R.id.area_code_et)).setText("01");
        Jobs.click(tel, R.id.right_title_tv);
        assertEquals("请输入3或4位的区号！", Jobs.toast());
        ((EditText) tel.findViewById(R.id.area_code_et)).setText("010");
        ((EditText) tel.findViewById(R.id.tel_code_et)).setText("62345678");
        Jobs.click(tel, R.id.right_title_tv);
        AppLauncher.returnResult(form, tel);

        type(form, R.id.live_address_rl, "朝阳区建国路88号");
        type(form, R.id.connection_person_name_rl, "李四");
        type(form, R.id.connection_person_phone_rl, "1390000");
        type(form, R.id.connection_person_address_rl, "海淀区中关村1号");
        Jobs.click(form, R.id.live_city_rl);
        shadowOf(form).receiveResult(Jobs.started(form), Activity.RESULT_OK,
                new Intent().putExtra("result", new CityBean(0, 1, "C", "chaoyang", null, 110105, "朝阳区")));
        Jobs.click(form, R.id.connection_person_relation_rl);
        Activity relation = Jobs.open(form);
        ListView list = relation.findViewById(R.id.select_item_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(relation.isFinishing());
        AppLauncher.returnResult(form, relation);
        assertEquals("父母", Jobs.text(form, R.id.connection_person_relation_tv));
        Jobs.click(form, R.id.add_infor_confirm_btn);
        Jobs.await(() -> "紧急联系人手机号不正确".equals(Jobs.toast()));

        type(form, R.id.connection_person_phone_rl, "13900001111");
        Jobs.click(form, R.id.add_infor_confirm_btn);
        Jobs.await(form::isFinishing);
        assertEquals("补充成功", Jobs.toast());
        assertEquals("13900001111", ProductApi.profile(uid).get("sos_phone"));
        assertEquals("010-62345678", ProductApi.profile(uid).get("company_tel"));
        assertEquals("1", ProductApi.profile(uid).get("sos_nexus"));
    }

    /** A scene photo taken with the camera is uploaded; its address stays with the user's data. */
    @Test
    public void picturesAreTakenAndUploaded() throws Exception {
        MainActivity main = Jobs.main();
        String uid = Jobs.uid();
        ShadowEnvironment.setExternalStorageState("mounted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity pictures = menu(main, 2);
        Jobs.click(pictures, R.id.ll_scene);
        Intent camera = Jobs.started(pictures);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
        Jobs.await(() -> !user(pictures).optString("iden_scene").isEmpty());
        String url = user(pictures).optString("iden_scene");
        assertEquals(url, ProductApi.profile(uid).get("iden_scene"));
        assertTrue(http(url, null).length() > 0);

        pictures.finish();
        Jobs.click(main, R.id.rl_loan);
        Jobs.click(main, R.id.rl_me);
        Jobs.await(() -> url.equals(user(main).optString("iden_scene")));
    }

    /** The me tab's menu: 0 personal data, 1 authorisation, 2 pictures. */
    private static Activity menu(MainActivity main, int item) throws Exception {
        Jobs.click(main, R.id.rl_me);
        ListView menu = main.findViewById(R.id.lv_my_infor);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        return Jobs.open(main);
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
        Jobs.click(form, row);
        Activity editor = Jobs.open(form);
        ((EditText) editor.findViewById(R.id.et)).setText(text);
        Jobs.click(editor, R.id.right_title_tv);
        AppLauncher.returnResult(form, editor);
    }
}
