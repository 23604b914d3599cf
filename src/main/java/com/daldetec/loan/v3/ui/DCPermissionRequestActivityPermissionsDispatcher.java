package com.daldetec.loan.v3.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * DCPermissionRequestActivity 的权限分发 (PermissionsDispatcher 生成类的写法): 数据采集读取的通讯录、通话记录与图片
 */
final class DCPermissionRequestActivityPermissionsDispatcher {

    private static final int REQUEST_ONDATAPERMISSIONGRANTED = 1;
    private static final String[] PERMISSION_ONDATAPERMISSIONGRANTED = {"android.permission.READ_CONTACTS",
            "android.permission.READ_CALL_LOG", "android.permission.READ_EXTERNAL_STORAGE"};
    private static boolean pendingNeverAskAgain;

    static void onDataPermissionGrantedWithCheck(@NonNull DCPermissionRequestActivity target, boolean permissionNeverAskAgain) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONDATAPERMISSIONGRANTED)) {
            target.onDataPermissionGranted(permissionNeverAskAgain);
        } else {
            pendingNeverAskAgain = permissionNeverAskAgain;
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONDATAPERMISSIONGRANTED)) {
                target.onShowRationale(new OnDataPermissionGrantedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_ONDATAPERMISSIONGRANTED, REQUEST_ONDATAPERMISSIONGRANTED);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull DCPermissionRequestActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_ONDATAPERMISSIONGRANTED) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.onDataPermissionGranted(pendingNeverAskAgain);
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONDATAPERMISSIONGRANTED)) {
            target.onPermissionNeverAskAgain();
        } else {
            target.onPermissionDenied();
        }
    }

    private static final class OnDataPermissionGrantedPermissionRequest implements PermissionRequest {
        private final WeakReference<DCPermissionRequestActivity> weakTarget;

        private OnDataPermissionGrantedPermissionRequest(@NonNull DCPermissionRequestActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            DCPermissionRequestActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_ONDATAPERMISSIONGRANTED, REQUEST_ONDATAPERMISSIONGRANTED);
            }
        }

        @Override
        public void cancel() {
            DCPermissionRequestActivity target = weakTarget.get();
            if (target != null) {
                target.onPermissionDenied();
            }
        }
    }
}
