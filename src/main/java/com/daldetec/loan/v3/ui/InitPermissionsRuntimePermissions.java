package com.daldetec.loan.v3.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * InitActivity 的权限分发 (PermissionsDispatcher 生成类的写法): 读取手机状态
 */
final class InitPermissionsRuntimePermissions {

    private static final int REQUEST_PHONE_STATE = 0;
    private static final String[] PERMISSION_PHONE_STATE = {"android.permission.READ_PHONE_STATE"};

    static void requestPhoneStatePermission(@NonNull InitActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PHONE_STATE)) {
            target.onPhoneStatePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PHONE_STATE)) {
            target.showRationale(new PhoneStatePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PHONE_STATE, REQUEST_PHONE_STATE);
        }
    }

    static void onRequestPermissionsResult(@NonNull InitActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_PHONE_STATE) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.onPhoneStatePermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PHONE_STATE)) {
            target.neverAskAgain();
        } else {
            target.permissionDenied();
        }
    }

    private static final class PhoneStatePermissionRequest implements PermissionRequest {
        private final WeakReference<InitActivity> weakTarget;

        private PhoneStatePermissionRequest(@NonNull InitActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            InitActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_PHONE_STATE, REQUEST_PHONE_STATE);
            }
        }

        @Override
        public void cancel() {
            InitActivity target = weakTarget.get();
            if (target != null) {
                target.permissionDenied();
            }
        }
    }
}
