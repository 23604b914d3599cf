package com.daldetec.loan.v3.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.daldetec.loan.log.Logger;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.module.datacollection.DataCollection;
import com.daldetec.module.datacollection.utils.DataConfig;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class DCPermissionRequestActivity extends BaseActivity {
    protected abstract void onCollectionStart();

    protected void requestDataPermission(boolean permissionNeverAskAgain) {
        if (PermissionUtils.getTargetSdkVersion(this) >= 23) {
            DCPermissionRequestActivityPermissionsDispatcher.onDataPermissionGrantedWithCheck(this, permissionNeverAskAgain);
        } else {
            startDataCollection();
        }
    }

    private void startDataCollection() {
        DataConfig.setUserId(UserSession.getInstance().getMobile(this));
        DataCollection.getInstance().collectionLaunch();
        onCollectionStart();
    }

    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onDataPermissionGranted(boolean permissionNeverAskAgain) {
        startDataCollection();
    }

    @OnShowRationale
    void onShowRationale(PermissionRequest request) {
        showRationaleDialog(request);
    }

    @OnPermissionDenied
    void onPermissionDenied() {
        Logger.logDebug("通过所有权限");
        startDataCollection();
    }

    @OnNeverAskAgain
    void onPermissionNeverAskAgain() {
        Logger.logDebug("不再询问");
        startDataCollection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DCPermissionRequestActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showRationaleDialog(final PermissionRequest request) {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("为了提升您的贷款额度，请授予示例应用获取您手机的一些权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).show();
    }
}
