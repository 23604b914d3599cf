package com.daldetec.loan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.auth.PersonalInfoOtherFragment;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.v3.ui.ImageCaptureActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 作业 34: 实名 (姓名 + 身份证号, 服务端校验), 再用 ImageCaptureActivity 拍身份证正面与手持照并上传, 肖像认证通过. */
public class RealNameTest extends LoanScreenTest {

    private static void realName(PersonalInfoActivity info, String name, String id) {
        ((EditText) info.findViewById(R.id.et_personal_info_real_name_text_name)).setText(name);
        ((EditText) info.findViewById(R.id.et_personal_info_real_name_text_identity)).setText(id);
        info.findViewById(R.id.btn_personal_info_real_name_next).performClick();
        AppLauncher.idle(500);
    }

    /** 点开一项拍照, 在相机页拍下并使用照片, 把结果交回资料页 */
    private static void takePhoto(PersonalInfoActivity info, int item, int status) {
        info.findViewById(item).performClick();
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ImageCaptureActivity.class.getName(), capture.getComponent().getClassName());
        ImageCaptureActivity camera = Robolectric.buildActivity(ImageCaptureActivity.class, capture).setup().get();
        camera.findViewById(R.id.shutter_btn).performClick();
        AppLauncher.idle(300);
        assertTrue(camera.findViewById(R.id.select_image_btn).isShown());
        camera.findViewById(R.id.select_image_btn).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        AppLauncher.idle(1000);
        assertEquals("完成", ((TextView) info.findViewById(status)).getText().toString());
    }

    @Test
    public void realNameThenBothIdPhotosTakenAndUploadedPassThePortraitCheck() throws Exception {
        SdkProcess.signUp("13800000034");
        // 手机: 后置与前置摄像头, 已允许使用相机与存储
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            camera.orientation = 90;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, PersonalInfoActivity.class).putExtra("current_tab_step", 1);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, start).setup().get();

        realName(info, "张三", "110101199003071234");
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        realName(info, "张三", "110101199003071233");
        assertTrue(info.findViewById(R.id.tv_personal_info_tab_text_portrait).isEnabled());

        takePhoto(info, R.id.ll_personal_info_portrait_upload_identity_card_front,
                R.id.tv_personal_info_portrait_upload_identity_card_front_status);
        takePhoto(info, R.id.ll_personal_info_portrait_upload_identity_card_hand,
                R.id.tv_personal_info_portrait_upload_identity_card_hand_status);
        info.findViewById(R.id.btn_personal_info_portrait_next).performClick();
        AppLauncher.idle(800);

        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PersonalInfoOtherFragment);
        JSONObject status = call(ApiEndpoints.getInstance().newUserSetupUrl);
        assertEquals(1, status.getInt("IdNumberAuth"));
        assertEquals(2, status.getInt("ExistsPhoto"));
    }
}
