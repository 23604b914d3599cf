package com.ixtetix.authsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixtetix.authsdk.activity.H5AuthActivity;
import com.ixtetix.authsdk.activity.MobileAuthActivity;
import com.ixtetix.authsdk.activity.ZMAuthActivity;
import com.ixtetix.authsdk.activity.ZMInputActivity;

/**
 * 授权SDK入口：先 init，再发起运营商、芝麻信用、京东/淘宝认证。
 * 认证页结束后回到调用页面，调用方在 onResume 中向自己的服务端查询认证状态。
 */
public class HDAuthSdk {

    private static HDAuthSdk instance;

    private Activity activity;
    private String appId, uid;

    private HDAuthSdk() {
    }

    public static synchronized HDAuthSdk getInstance() {
        if (instance == null) {
            instance = new HDAuthSdk();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param activity 发起认证的页面
     * @param appId    接入方的 appId
     * @param uid      接入方的用户id
     */
    public void init(Activity activity, String appId, String uid) {
        this.activity = activity;
        this.appId = appId;
        this.uid = uid;
    }

    /**
     * 运营商认证：先由用户核对姓名、身份证号、手机号
     */
    public void startMobileAuth(String phone, String name, String idCard) {
        activity.startActivity(intentOf(MobileAuthActivity.class)
                .putExtra("phone", phone).putExtra("name", name).putExtra("idcard", idCard));
    }

    /**
     * 运营商认证：直接进入运营商登录页
     */
    public void authMobile(String phone, String name, String idCard) {
        activity.startActivity(intentOf(H5AuthActivity.class).putExtra("type", "mobile")
                .putExtra("phone", phone).putExtra("name", name).putExtra("idcard", idCard));
    }

    /**
     * 芝麻信用认证：由用户选择手机号或姓名+身份证号授权
     */
    public void startZhimaAuth(String phone) {
        activity.startActivity(intentOf(ZMInputActivity.class).putExtra("phone", phone));
    }

    /**
     * 芝麻信用认证：以手机号直接授权
     */
    public void authZmByPhone(String phone) {
        activity.startActivity(intentOf(ZMAuthActivity.class).putExtra("ways", 1).putExtra("phone", phone));
    }

    /**
     * 京东、淘宝等模块认证
     *
     * @param module "jd"、"taobao"
     */
    public void authModule(String module) {
        activity.startActivity(intentOf(H5AuthActivity.class).putExtra("type", module));
    }

    private Intent intentOf(Class<? extends Activity> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("appId", appId);
        intent.putExtra("uid", uid);
        return intent;
    }
}
