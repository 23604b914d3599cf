/*
 * Shows the about screen. On creation it inflates the layout, then titles and colours the header
 * from stored preferences. It then wires the back button to finish the activity and the about row
 * to open the shared web-page activity with a contact address and title.
 */
package com.galsanex.gfdagent.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.activity.base.BaseActivity;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.ViewUtils;

public class AboutActivity extends BaseActivity {
    TextView titleView;
    RelativeLayout headerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_about);
        initHeader();
        initClickListeners();
    }

    /**
     * Must run after setContentView, because the findViewById lookups return null until the layout
     * is inflated.
     */
    protected void initHeader() {

        titleView = (TextView) this.findViewById(R.id.tv_title);
        headerLayout = (RelativeLayout) ViewUtils.findViewById(this, R.id.llyt_header);

        titleView.setText(R.string.infocomp_user_setting_gygfd);

        // getPrefInt falls back to the resource colour when no colour has been stored under that
        // key. The title colour below follows the same rule.
        headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(this, "agent_navbar_background_COLOR", getResources().getColor(R.color.infocomp_bg_header_creditman)));
        titleView.setTextColor(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));


    }

    private void initClickListeners() {
        ImageButton navigateBackButton = (ImageButton) findViewById(R.id.ibtn_back);
        navigateBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        // Tints the back icon with the same preference colour as the title, so the header icons
        // and the text match.
        navigateBackButton.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));

        findViewById(R.id.llyt_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactPage();
            }
        });
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Uses the extra keys that GFDCordovaCommonActivity.loadIntentData reads. The URL first goes
     * through DsApi.appendCommonParams, so the page receives the shared request parameters.
     */
    public void openContactPage() {
        Intent intent = new Intent(this, GFDCordovaCommonActivity.class);
        intent.putExtra("cordova_load_url", DsApi.appendCommonParams("http://www.vendor.example"));
        intent.putExtra("cordova_title", getString(R.string.infocomp_user_setting_lxwm));
        startActivity(intent);
    }
}
