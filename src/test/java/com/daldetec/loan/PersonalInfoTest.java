package com.daldetec.loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldetec.loan.model.Dictionary;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.ui.UserInfoActivity;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 作业 35: 完善资料 (邮箱、学历、婚姻、地区) 与紧急联系人, 提交后开始额度评估并进入借款进度; 个人信息页显示同一份资料. */
public class PersonalInfoTest extends LoanScreenTest {

    /** 手机的通讯录: 用户选中的联系人 */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("1".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"139-0000-0135", "李四"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void choose(PersonalInfoActivity info, int item, int which) {
        info.findViewById(item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
    }

    private static void pick(Fragment chooser, int list, int position) {
        AppLauncher.idle(300);
        ListView view = (ListView) chooser.getView().findViewById(list);
        view.performItemClick(view.getChildAt(position), position, position);
    }

    @Test
    public void profileAndEmergencyContactAreSavedAndTheCreditCheckStarts() throws Exception {
        SdkProcess.signUp("13800000035");
        call(ApiEndpoints.getInstance().idNumberAuthUrl, "RealName", "王五", "IdNumber", "440304198511205412");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent start = new Intent(app, PersonalInfoActivity.class).putExtra("current_tab_step", 3);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, start).setup().get();
        AppLauncher.idle(300);

        ((EditText) info.findViewById(R.id.et_personal_info_other_email)).setText("wangwu@example.com");
        choose(info, R.id.ll_personal_info_other_degree_choose, 1);
        choose(info, R.id.ll_personal_info_other_marital_status_choose, 1);
        info.findViewById(R.id.ll_personal_info_other_province_choose).performClick();
        AppLauncher.idle(100);
        Fragment area = info.getSupportFragmentManager().findFragmentByTag("LocationChoosePanel");
        pick(area, R.id.province_list, 0);
        pick(area, R.id.city_list, 0);
        assertTrue(((TextView) info.findViewById(R.id.tv_personal_info_other_province)).getText().toString().trim().length() > 4);

        info.findViewById(R.id.btn_personal_info_other_complete).performClick();
        AppLauncher.idle(50);
        assertEquals("请选择紧急联系人", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.ll_personal_info_other_contact).performClick();
        Intent pickContact = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickContact.getAction());
        shadowOf(info).receiveResult(pickContact, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        AppLauncher.idle(300);
        assertEquals("李四/13900000135", ((TextView) info.findViewById(R.id.tv_personal_info_other_contact)).getText().toString());

        info.findViewById(R.id.btn_personal_info_other_complete).performClick();
        AppLauncher.idle(800);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, call(ApiEndpoints.getInstance().newUserSetupUrl).getInt("CompleteData"));

        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, next).setup().get();
        AppLauncher.idle(500);
        assertTrue(AppLauncher.texts(progress.getWindow().getDecorView()).contains("正在评估中,请耐心等待"));

        // 个人信息页 (按类名启动) 显示这里填的学历与婚姻
        String degree = ((TextView) info.findViewById(R.id.tv_personal_info_other_degree)).getText().toString();
        String marriage = ((TextView) info.findViewById(R.id.tv_personal_info_other_marital_status)).getText().toString();
        UserInfoActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Spinner education = (Spinner) userInfo.findViewById(R.id.cultures_spinner);
        LoanUser.await(() -> education.getSelectedItemPosition() > 0);
        assertEquals(degree, ((Dictionary) education.getSelectedItem()).getText());
        assertEquals(marriage, ((Dictionary) ((Spinner) userInfo.findViewById(R.id.marriages_spinner)).getSelectedItem()).getText());
    }
}
