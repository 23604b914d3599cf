package com.daldetec.loan.v3.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * ImageCaptureActivity 的权限分发 (PermissionsDispatcher 生成类的写法): 相机, 以及把照片存到外部存储
 */
final class ImageCapturePermissions {

    private static final int REQUEST_CAMERA = 2;
    private static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};
    private static final int REQUEST_STORAGE = 3;
    private static final String[] PERMISSION_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestCameraPermission(@NonNull ImageCaptureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.onCameraPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showRationale(new Request(target, PERMISSION_CAMERA, REQUEST_CAMERA));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void requestStoragePermission(@NonNull ImageCaptureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGE)) {
            target.saveImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
            target.showStorageRationale(new Request(target, PERMISSION_STORAGE, REQUEST_STORAGE));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, REQUEST_STORAGE);
        }
    }

    static void onRequestPermissionsResult(@NonNull ImageCaptureActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.onCameraPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                target.onCameraNeverAskAgain();
            } else {
                target.onCameraPermissionDenied();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.saveImage();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
                target.onStorageNeverAskAgain();
            } else {
                target.onStoragePermissionDenied();
            }
        }
    }

    private static final class Request implements PermissionRequest {
        private final WeakReference<ImageCaptureActivity> weakTarget;
        private final String[] permissions;
        private final int requestCode;

        private Request(@NonNull ImageCaptureActivity target, String[] permissions, int requestCode) {
            this.weakTarget = new WeakReference<>(target);
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            ImageCaptureActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, permissions, requestCode);
            }
        }

        @Override
        public void cancel() {
            ImageCaptureActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            if (requestCode == REQUEST_CAMERA) {
                target.onCameraPermissionDenied();
            } else {
                target.onStoragePermissionDenied();
            }
        }
    }
}
