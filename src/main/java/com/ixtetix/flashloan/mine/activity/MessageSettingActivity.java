/*
 * Lets the user switch two message notifications on and off, and keeps each choice both on the
 * server and in local preferences. initView opens a preferences file chosen by package name, reads
 * the saved states (both default to on) and sets the two toggles. initListener then hooks each
 * toggle to updateSetting with an item number and a 0/1 flag. updateSetting posts the change and,
 * once the server answers, writes the matching boolean back to the preferences, so a failed
 * request leaves the saved value as it was.
 */
package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**消息设置界面
 * */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

    private Context context = this;
    private TextView titleView;
    private ImageView backButton;
    private ToggleButton progressSwitch, remindSwitch;//开关
    private boolean checkProgress,repaymentRemind;
    private SharedPreferences pref;
    /** 日志打印标记*/
    private String logTag = "MessageSettingActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.sm_setting_message_setting_str));

        // Each package name keeps its own preferences file, so one variant's settings do not
        // appear in another; unlisted packages share "Config".
        switch (getPackageName()){
            case "com.ixtetix.flashloan":
                pref = getSharedPreferences("Config", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                pref = getSharedPreferences("ConfigPre", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                pref = getSharedPreferences("ConfigHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                pref = getSharedPreferences("ConfigLJQ", MODE_PRIVATE);
                break;
            default:
                pref = getSharedPreferences("Config", MODE_PRIVATE);
                break;
        }

        // Both flags read as true until a value has been saved.
        checkProgress = pref.getBoolean("isCheck", true);
        repaymentRemind = pref.getBoolean("isRemind", true);
        progressSwitch = (ToggleButton) findViewById(R.id.check_progress_switch);
        // If initListener runs after initView, these setChecked calls happen with no listener
        // attached and send no request.
        progressSwitch.setChecked(checkProgress);

        remindSwitch = (ToggleButton)findViewById(R.id.repayment_remind_switch);
        remindSwitch.setChecked(repaymentRemind);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);

        progressSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                   // The request goes out first and the field is updated right after. The response
                   // handler reads the field only when it runs, so it saves the new state.
                   updateSetting(1,1);
                    checkProgress = true;
                } else {
                    updateSetting(1,0);
                    checkProgress = false;
                }

            }
        });

        remindSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    updateSetting(2,1);
                    repaymentRemind = true;
                } else{
                    updateSetting(2,0);
                    repaymentRemind = false;
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_iv:
                StatisticsUtil.onEvent("setting_msg_tip_back", "");
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This only records the event; returning super's result keeps the normal back-key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatisticsUtil.onEvent("setting_msg_tip_back", "");
        }
        return super.onKeyDown(keyCode, event);
    }
   /** 消息 开关设置
        @param item  1：查看进度  2：还款提醒
        @param t     1：开关开   0：开关关*/
    private void updateSetting(int item, int t){

        long timeStamp = System.currentTimeMillis() / 1000;
        String signKey = NetConstantParams.getSignKey(context);
        String md5String = timeStamp + signKey;
        String did = NetConstantParams.getDeviceIdOrDefault(context);

        String sign = "";
        try {
            sign = MD5Util.md5(md5String).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the user-info requests, this URL carries no uid; the sign is built the same way
        // from timestamp and key.
        String URL = NetConstantParams.notifyUrl + sign + "&auth_tms=" + timeStamp + "&auth_did=" + did;

       Map<String, Object> map = new HashMap<>();
        map.put("item", "" + item);
        map.put("t", "" + t);
        PostRequest pr = new PostRequest<String>(URL, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((String)data);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }

            public void handleResponse(String result) {
                System.out.println(logTag + "***********" + result);
                SharedPreferences.Editor editor = pref.edit();
                // item selects the key written: 1 writes "isCheck", 2 writes "isRemind", and any
                // other value commits an empty edit.
                if( item == 1 ){
                    editor.putBoolean("isCheck", checkProgress);
                }else if( item ==2 ){
                    editor.putBoolean("isRemind", repaymentRemind);
                }
                editor.commit();
            }

        });
        pr.setParseJson(false);
        pr.addEncryptedData(signKey, map);
        VolleyManager.addRequest(pr, null);
    }


}
