package com.ixtetix.flashloan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.volley.GetRequest;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.VolleyManager;

import org.json.JSONObject;

/**
 * 检查新版本: 服务端返回最新版本号(version_code)、说明(content)与下载地址(url), 比当前版本新则提示下载。
 */
public class CheckVersionUtil {

    private final Activity activity;

    public CheckVersionUtil(Activity activity) {
        this.activity = activity;
    }

    /** @param manual 1: 用户手动检查(已是最新也提示); 0: 启动时静默检查 */
    public void checkVersion(final int manual) {
        String url = NetConstantParams.BASE_URL + "/app/version?auth_sig=" + NetConstantParams.buildAuthQuery(activity);
        GetRequest<String> request = new GetRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("rs_code") != 1000) {
                        return;
                    }
                    String details = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(activity), obj.optString("details"));
                    JSONObject version = new JSONObject(details);
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    if (version.optInt("version_code") > current && !TextUtils.isEmpty(version.optString("url"))) {
                        showUpdate(version.optString("content"), version.optString("url"));
                    } else if (manual == 1) {
                        Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (manual == 1) {
                    Toast.makeText(activity, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setParseJson(false);
        VolleyManager.addRequest(request, null);
    }

    public void checkUpdate(int manual) {
        checkVersion(manual);
    }

    private void showUpdate(String content, final String url) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .show();
    }
}
