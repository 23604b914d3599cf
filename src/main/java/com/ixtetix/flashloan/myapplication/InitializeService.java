/*
 * Runs SDK setup on the IntentService worker thread rather than the main thread, and only for
 * intents whose action is "com.ixtetix"; a null intent or any other action does nothing. initSdks
 * repeats the setup steps of MyApplication.onCreate, reading app ids, the channel and keys through
 * PhoneUtil.getMetaData.
 */
package com.ixtetix.flashloan.myapplication;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ixtetix.flashloan.utils.PhoneUtil;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;

public class InitializeService extends IntentService {


    public InitializeService() {
        super(null);
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent ) {
        if( intent != null ){
            final String action = intent.getAction();
            if( "com.ixtetix".equals( action ) ){
                initSdks();
            }
        }
    }

    /**
     * Each SDK is set up from values fetched by key. Whatever PhoneUtil.getMetaData returns for a
     * key is passed on unchanged, and PPDLoanAgent receives its config through initConfig before
     * initApplication is called.
     */
    private void initSdks(){
        TalkingDataAppCpa.init(getApplicationContext(), PhoneUtil.getMetaData(getApplicationContext(), "AD_TRACKING_APPID"), PhoneUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL"));//广告id
        // 初始化数据统计talk

        TCAgent.init(getApplicationContext(), PhoneUtil.getMetaData(getApplicationContext(), "AD_ANALYTICS_APPID"),PhoneUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL"));//统计数据
        TCAgent.LOG_ON=true;
        GFDAgent.init(this); // 信用分
        String ppdAppId = PhoneUtil.getMetaData(getApplicationContext(), "PPD_APP_ID"); //拍拍贷appId
        String ppdServerPublicKey = PhoneUtil.getMetaData(getApplicationContext(), "PPD_SERVER_PUBLIC_KEY"); //拍拍贷serverPublicKey
        String ppdClientPrivateKey = PhoneUtil.getMetaData(getApplicationContext(), "PPD_CLIENT_PRIVATE_KEY");
        PPDLoanAgent.getInstance().initConfig(getApplicationContext(), ppdAppId, ppdServerPublicKey, ppdClientPrivateKey);
        //初始化拍拍贷借款SDK
        PPDLoanAgent.getInstance().initApplication(InitializeService.this);



    }



}
