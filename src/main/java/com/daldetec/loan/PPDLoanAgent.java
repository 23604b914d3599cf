package com.daldetec.loan;

import android.content.Context;

import com.daldetec.loan.v3.service.EntranceProxyService;

/**
 * 宿主调用的入口: 每个调用交给 {@link EntranceProxyService}, 由它在 SDK 的服务里转给 {@link LoanSdk}
 */
public class PPDLoanAgent {

    private static final PPDLoanAgent instance = new PPDLoanAgent();

    public static PPDLoanAgent getInstance() {
        return instance;
    }

    private PPDLoanAgent() {
    }

    /** 保存 appId、平台公钥与应用私钥 */
    public void initConfig(Context context, String appId, String serverPublicKey, String clientPrivateKey) {
        EntranceProxyService.startWithAuthConfig(context, appId, serverPublicKey, clientPrivateKey);
    }

    /** 启动 SDK 的服务 (数据采集与崩溃记录) */
    public void initApplication(Context application) {
        EntranceProxyService.start(application);
    }

    /** 埋点模块初始化 */
    public void onLaunchCreate(Context context) {
        EntranceProxyService.launchCreate(context);
    }

    public void onLaunchResume(Context context) {
        EntranceProxyService.launchResume(context);
    }

    /** 进入借款: 服务鉴权后登录 */
    public void initLaunch(Context context) {
        initLaunch(context, null);
    }

    public void initLaunch(Context context, String mobile) {
        EntranceProxyService.login(context, mobile);
    }

    /** 退出登录: 停止轮询与通知 */
    public void logout(Context context) {
        EntranceProxyService.logout(context);
    }
}
