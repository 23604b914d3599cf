package com.galsanex.gfdagent.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.base.BaseActivity;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.ViewUtils;

public class UserSettingActivity extends BaseActivity{

    TextView titleView;
    TextView phoneView;
    RelativeLayout headerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_user_setting);
        initViews();
        setupListeners();
    }

    private void setupListeners(){
        ImageButton back = (ImageButton) this.findViewById(R.id.ibtn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));

        findViewById(R.id.llyt_cjwt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComplaintPage();
            }
        });
        findViewById(R.id.llyt_ysaq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPage();
            }
        });
        findViewById(R.id.llyt_gywm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutPage();
            }
        });
    }

    protected void initViews(){
        titleView = (TextView) this.findViewById(R.id.tv_title);
        phoneView = (TextView) this.findViewById(R.id.tv_user_setting_phone);
        headerLayout = (RelativeLayout) ViewUtils.findViewById(this, R.id.llyt_header);

        titleView.setText(R.string.infocomp_user_setting);
        phoneView.setText(PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(),"ds_userName",""));
        headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(this, "agent_navbar_background_COLOR",
                getResources().getColor(R.color.infocomp_bg_header_creditman)));
        titleView.setTextColor(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));

    }

    public void openComplaintPage() {
        startActivity(new Intent(this, GFDCordovaCommonActivity.class)
                .putExtra("cordova_load_url", String.format(DsApi.h5BaseUrl,DsApi.faqPath))
                .putExtra("cordova_title", getString(R.string.infocomp_user_setting_cjwt))
        );
    }

    public void openPrivacyPage() {
        startActivity(new Intent(this, GFDCordovaCommonActivity.class)
                .putExtra("cordova_load_url", String.format(DsApi.h5BaseUrl,DsApi.privacyPolicyPath))
                .putExtra("cordova_title", getString(R.string.infocomp_login_register_protocol_tip))
        );
    }

    public void openAboutPage() {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
