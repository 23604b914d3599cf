/*
 * Shows the user's loans on two ViewPager pages, in progress and finished, with the tab headers
 * kept in step through selectTab. It also manages a recommendation panel that slides up from the
 * bottom. The static showPanelDelayed shows it only while sourceFrom is 0, and the close button
 * sets sourceFrom to 1 and hides it. Tapping the panel opens partner details for the
 * recommendation held by the fragment on the current page. loanPanel, slideAnimation and
 * sourceFrom are static, so they hold whatever the latest initView, initData or close tap stored.
 */
package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.mine.adapter.MyPagerAdapter;
import com.ixtetix.flashloan.mine.fragment.MyLoanFragment1;
import com.ixtetix.flashloan.mine.fragment.MyLoanFragment2;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**我的借款
 * */
public class MyLoanActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private ImageView backButton;
    private TextView titleView;
    /** 进行中 */
    private TextView doingTab;
    private LinearLayout doingLayout;
    private View doingIndicator;
    /** 已完成 */
    private TextView finishTab;
    private LinearLayout finishLayout;
    private View finishIndicator;
    private ViewPager viewPager;
    MyLoanFragment1 doingFragment;
    MyLoanFragment2 finishFragment;
    /**
     * This is static so showPanelDelayed, which has no instance, can reach it. It refers to the
     * view of the last activity whose initView ran.
     */
    public static RelativeLayout loanPanel;
    private ImageView closeButton;
    public String channelId;
    static Animation slideAnimation;
    /**
     * Taken from the "from" extra (-1 when absent) and set to 1 when the panel is closed; only 0
     * lets the panel appear.
     */
    static int sourceFrom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_loan;
    }

    @Override
    public void initView() {

        doingIndicator = findViewById(R.id.view1);
        finishIndicator = findViewById(R.id.view2);

        backButton = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        doingTab = (TextView) findViewById(R.id.tv_myloan_doing);
        finishTab = (TextView) findViewById(R.id.tv_myloan_finish);
        doingLayout = (LinearLayout) findViewById(R.id.ll_doing);
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish);
        viewPager = (ViewPager) findViewById(R.id.my_loan_viewpager);
        loanPanel = (RelativeLayout)findViewById(R.id.rl_myloan);
        closeButton = (ImageView) findViewById(R.id.iv_myloan_close);

        doingFragment = new MyLoanFragment1();
        finishFragment = new MyLoanFragment2();

        // Page 0 is the in-progress fragment and page 1 the finished one; selectTab and the panel
        // click both depend on this order.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(doingFragment);
        fragments.add(finishFragment);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Keeps the tab colors and indicators in step when the user swipes between pages.
                selectTab(index);
            }
        });
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        doingLayout.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        loanPanel.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // channelId holds the uid returned by NetConstantParams.getUid.
        channelId = NetConstantParams.getUid(context);
        titleView.setText(getString(R.string.sm_my_loan_str));
        sourceFrom = getIntent().getIntExtra("from", -1);
        // Without a "from" extra, selectTab(-1) asks for page -1, which ViewPager clamps to page
        // 0. resetTabs still leaves both tabs unhighlighted in that case.
        selectTab(sourceFrom);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
           StatisticsUtil.onEvent("borrow_page_back", "");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_iv:
                StatisticsUtil.onEvent("borrow_page_back", "");
                TCAgent.onEvent(context, "借款列表返回");
                // The title arrow stores 4 under "indexFragment" through SPUtil and opens
                // MainActivity. The hardware back key, by contrast, only logs and keeps default
                // behavior.
                Intent intent = new Intent(this, MainActivity.class);
                SPUtil.putInt(context, "indexFragment", 4,4);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_doing:
                TCAgent.onEvent(context, "借款列表选项卡", "进行中");
                selectTab(0);
                break;
            case R.id.ll_finish:
                TCAgent.onEvent(context, "借款列表选项卡", "已完成");
                selectTab(1);
                break;
            case R.id.rl_myloan:
                Intent detailsIntent = new Intent(this,PartnerDetailsActivity.class);
                TCAgent.onEvent(context, "我的借款推荐产品入口");
                // The recommendation comes from the fragment on the visible page. Appending ""
                // turns a null institutionName into the text "null".
                if( viewPager.getCurrentItem() == 0 ) {
                    StatisticsUtil.onEvent("detail_page", "我的借款推荐产品_" + doingFragment.recommendId);
                    detailsIntent.putExtra("id", doingFragment.recommendId);
                    detailsIntent.putExtra("institutionName", doingFragment.institutionName + "");
                } else {
                    StatisticsUtil.onEvent("detail_page", "我的借款推荐产品_" + finishFragment.recommendId);
                    detailsIntent.putExtra("id", finishFragment.recommendId);
                    detailsIntent.putExtra("institutionName", finishFragment.institutionName + "");
                }
                startActivity(detailsIntent);
                break;
            case R.id.iv_myloan_close:
                // Setting sourceFrom to 1 stops later showPanelDelayed calls from showing the
                // panel again.
                MyLoanActivity.sourceFrom = 1;
                hidePanel();
                break;
        }
    }

    /**
     * Moves the pager and restyles the tabs. resetTabs runs first so only the chosen tab is green
     * with its indicator shown; an index other than 0 or 1 leaves both plain.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
        resetTabs();
        switch (index) {
            case 0:
                doingTab.setTextColor(getResources().getColor(R.color.main_green));
                doingIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                finishTab.setTextColor(getResources().getColor(R.color.main_green));
                finishIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void resetTabs(){
        doingTab.setTextColor(getResources().getColor(R.color.loan_institition_text));
        finishTab.setTextColor(getResources().getColor(R.color.loan_institition_text));
        doingIndicator.setVisibility(View.INVISIBLE);
        finishIndicator.setVisibility(View.INVISIBLE);
    }

    public static void showPanelDelayed() {
        // The panel is scheduled only when sourceFrom is 0 and it is not already visible. The
        // no-argument Handler binds to the calling thread's Looper, so the caller needs a thread
        // that has one.
        if( MyLoanActivity.sourceFrom == 0 && loanPanel.getVisibility() != View.VISIBLE ) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loanPanel.setVisibility(View.VISIBLE);
                    // After 1500 ms the panel becomes visible and slides up from one parent height
                    // below into place over 2000 ms, easing in and out.
                    slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f);
                    slideAnimation.setDuration(2000);
                    slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    loanPanel.setAnimation(slideAnimation);
                    slideAnimation.start();
                }
            }, 1500);
        }
    }

    private void hidePanel() {
        // The panel is set to GONE first, then the reverse slide, from its place down one parent
        // height over 1500 ms, is started on the view.
        loanPanel.setVisibility(View.GONE);
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1.0f);
        slideAnimation.setDuration(1500);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        loanPanel.startAnimation(slideAnimation);
    }

}
