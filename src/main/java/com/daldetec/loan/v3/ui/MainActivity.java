/*
 * Hosts the two-tab main screen. A RadioGroup switches the fragment container between MainFragment
 * and AccountFragment. currentTab records which one is showing: 1 for home, 2 for account and -1
 * before any tab has loaded. The account tab opens only for a logged-in user; otherwise the login
 * screen is launched. Both tab buttons are tinted with the theme's primary color when one is set.
 */
package com.daldetec.loan.v3.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldetec.loan.R;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.loan.v3.account.AccountFragment;
import com.daldetec.loan.v3.account.MainFragment;
import com.daldetec.module.analytics.EventTracker;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private int currentTab = -1;
    private RadioGroup tabGroup;
    private RadioButton homeTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v3_activity_main);
        tabGroup = (RadioGroup) findViewById(R.id.main_bar_group);
        homeTab = (RadioButton) findViewById(R.id.main_home);
        // The listener is registered before setChecked, so checking the home tab immediately fires
        // onCheckedChanged and loads MainFragment.
        tabGroup.setOnCheckedChangeListener(this);
        homeTab.setChecked(true);
        EventTracker.setDebug(false);
        applyTabColor(homeTab);
        applyTabColor((RadioButton) findViewById(R.id.main_user));
    }

    /**
     * When ThemeUtil returns no color, the button keeps its default look.
     */
    private void applyTabColor(RadioButton radioButton){
        String color = ThemeUtil.getPrimaryColor(radioButton.getContext());
        if(!TextUtils.isEmpty(color)){
            // Index 1 of getCompoundDrawables is the top drawable, and the same state list tints
            // it.
            Drawable drawable = radioButton.getCompoundDrawables()[1];

            int selectedColor = Color.parseColor(color);
            int normalColor =  Color.parseColor("#676767");
            // State lists match in order, so the checked entry comes first and the empty set
            // catches every other state with the gray color.
            int[][] states = {{android.R.attr.state_checked}, new int[]{}};
            int[] colors = {selectedColor, normalColor};
            ColorStateList colorList = new ColorStateList(states,colors);
            radioButton.setTextColor(colorList);
            DrawableCompat.setTintList(drawable,colorList);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.main_home) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new MainFragment()).commitAllowingStateLoss();
            currentTab = 1;
        } else if (checkedId == R.id.main_user) {
            if (appTracker.isLoggedIn(this)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new AccountFragment()).commitAllowingStateLoss();
                currentTab = 2;
            } else {
                // A logged-out user picking the account tab while home was showing gets home
                // re-checked, so the bar matches the content. Re-checking fires this method again
                // and replaces MainFragment with a new instance. When currentTab is not 1, the
                // account tab stays checked while the login screen opens.
                if (currentTab == 1) {
                    homeTab.setChecked(true);
                }
                LoginActivity.launch(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        trackBackPress();
    }

    public void trackBackPress() {
        trackResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
