package com.ixtetix.flashloan.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushConsts;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.SplashActivity;

/**
 * 个推消息接收: 透传消息 (payload, json) 交给首页的推送广播 MainActivity.MyBroadCastReceive 处理;
 * 收到 clientid 时记下并上传为推送 token。
 */
public class PushDemoReceiver extends BroadcastReceiver {

    /** 个推分配的 clientid */
    public static String clientId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    String json = new String(payload);
                    Log.d("PushDemoReceiver", "透传消息: " + json);
                    Intent it = new Intent(context, MainActivity.MyBroadCastReceive.class);
                    it.putExtra("json", json);
                    context.sendBroadcast(it);
                }
                break;
            case PushConsts.GET_CLIENTID:
                clientId = bundle.getString("clientid");
                SplashActivity.pushToken = clientId;
                SplashActivity.uploadPushToken(context);
                break;
        }
    }
}
