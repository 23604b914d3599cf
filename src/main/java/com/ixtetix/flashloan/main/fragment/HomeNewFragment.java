/*
 * Builds the home screen. It inflates the layout and starts a single location fix. It also sends a
 * timestamp-hashed, encrypted home-data request whose decrypted reply fills three partner lists,
 * the promo banner, two web-page links and a popup ad. A second request turns the location fix
 * into a zone; that zone id is kept in a static field and sent with the home request and to the
 * loan-plan screen, and a city chosen in the picker replaces it. A broadcast receiver, registered
 * in initData and removed in onDestroy, lets the host activity open the city picker or re-check
 * whether the popup ad should appear. Taps on tabs, labels, the banner and the reload button all
 * go through one onClick switch.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.CreditActivity;
import com.ixtetix.flashloan.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloan.main.activity.LoanPlanFirstActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.bean.HomeBanerBean;
import com.ixtetix.flashloan.main.bean.HomePartner;
import com.ixtetix.flashloan.main.bean.PeaCockBean;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CircleImageView;
import com.ixtetix.flashloan.view.CustomDialog;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are looked up once in initView and then updated from the network and
 * location callbacks; every tap target wired in initListener is handled by this class's own
 * onClick.
 */
public class HomeNewFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llParent;
    private LinearLayout llLabel1Content;
    private LinearLayout llLabel2Content;
    private LinearLayout llLabel3Content;
    private TextView tvLabel1;
    private TextView tvLabel2;
    private TextView tvLabel3;
    private TextView tvTabLoan;
    private TextView tvTabCredit;
    private TextView tvTabCreditCard;
    private TextView tvTabShop;
    private ImageView ivAdBanner;
    private ImageView ivLoanPlan;
    private TextView tvLocation;
    private TextView tvPartnerMore;
    private CityBean cityBean;
    private Activity activity;
    private String creditCardUrl;
    private String shoppingUrl;
    /**
     * Made visible by loadHomeData when there is no connection; btnReload calls loadHomeData
     * again, which hides this layout once the network is back.
     */
    LinearLayout layoutNetOff;
    Button btnReload;
    /**
     * 当前展开的tab，默认第一个
     */
    private int currentTab = 1;

    /**
     * 广告弹窗
     */
    private PeaCockBean peacockBean;
    /**
     * Set only when the home reply carries an index_banner object; the banner tap reads its type
     * to choose between a web page and a product detail screen.
     */
    private HomeBanerBean homeBanner;

    /**
     * 是否点击了弹窗
     */
    boolean clickPopFlag = false;

    /**
     * Receives the action registered in initData: a true choseCity extra opens the city picker,
     * anything else records whether the popup was clicked and re-runs the popup check.
     */
    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("choseCity", false)){
                showCityPicker();
            } else {
                // Defaults to true when the extra is missing, so a broadcast carrying neither
                // extra lets the clickPopFlag branch of showTipsIfNeeded apply.
                clickPopFlag = intent.getBooleanExtra("clickPop" , true);
                showTipsIfNeeded();
            }
        }
    };

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference used later is resolved here once; the network and location
        // callbacks write to these fields, so they must not run before this method.
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        llParent = (LinearLayout) view.findViewById(R.id.ll_parent);
        llLabel1Content = (LinearLayout) view.findViewById(R.id.ll_lable1_content);
        llLabel2Content = (LinearLayout) view.findViewById(R.id.ll_lable2_content);
        llLabel3Content = (LinearLayout) view.findViewById(R.id.ll_lable3_content);
        tvLabel1 = (TextView) view.findViewById(R.id.tv_lable1);
        tvLabel2 = (TextView) view.findViewById(R.id.tv_lable2);
        tvLabel3 = (TextView) view.findViewById(R.id.tv_lable3);
        tvTabLoan = (TextView) view.findViewById(R.id.tv_tab_loan);
        tvTabCredit = (TextView) view.findViewById(R.id.tv_tab_crdit);
        tvTabCreditCard = (TextView) view.findViewById(R.id.tv_tab_credit_card);
        tvTabShop = (TextView) view.findViewById(R.id.tv_tab_shop);
        tvLocation = (TextView) view.findViewById(R.id.home_location);
        tvPartnerMore = (TextView) view.findViewById(R.id.tv_partner_more);
        ivLoanPlan = (ImageView) view.findViewById(R.id.iv_loan_plan);
        ivAdBanner = (ImageView) view.findViewById(R.id.iv_ad_banner);
        layoutNetOff = (LinearLayout)view.findViewById(R.id.layout_net_off);
        btnReload = (Button)view.findViewById(R.id.btn_reload);
        return view;
    }

    @Override
    public void initData() {
        // activity must be set first, because initLocation, loadHomeData and the receiver
        // registration below all use it.
        activity = this.getActivity();
        initLocation(); //定位
        loadHomeData(); //获取网络请求数据
        // The receiver stays registered for the fragment's life and is removed in onDestroy.
        IntentFilter filter = new IntentFilter("com.ixtetix.flashloan.mainactivity");
        getActivity().registerReceiver(cityReceiver , filter);
    }

    @Override
    public void initListener() {
        tvLabel1.setOnClickListener(this);
        tvLabel2.setOnClickListener(this);
        tvLabel3.setOnClickListener(this);
        tvTabLoan.setOnClickListener(this);
        tvTabCredit.setOnClickListener(this);
        tvTabCreditCard.setOnClickListener(this);
        tvTabShop.setOnClickListener(this);
        ivLoanPlan.setOnClickListener(this);
        ivAdBanner.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvPartnerMore.setOnClickListener(this);
        btnReload.setOnClickListener(this);
    }

    /**
     * Each group's type chooses one of three fixed label/list pairs, "1", "2" or "3"; any other
     * type is skipped, and a repeated type overwrites the earlier group because fillPartners
     * clears the container first.
     */
    private void setPartners(List<HomePartner> listGetEntity) {
        for (HomePartner home : listGetEntity) {
            switch (home.getType()) {
                case "1":
                    tvLabel1.setText(home.getName());
                    fillPartners(llLabel1Content, home.getList());
                    break;
                case "2":
                    tvLabel2.setText(home.getName());
                    fillPartners(llLabel2Content, home.getList());
                    break;
                case "3":
                    tvLabel3.setText(home.getName());
                    fillPartners(llLabel3Content, home.getList());
                    break;
            }
        }
    }

    private void fillPartners(LinearLayout content, final List<HomePartner.Partner> listPartner) {
        // Clearing first keeps a reload from appending a second copy of the rows to the same
        // container.
        content.removeAllViews();
        for (int i = 0; i < listPartner.size(); i++) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_partner, null);
            CircleImageView mIvLogo = (CircleImageView) v.findViewById(R.id.iv_logo);
            TextView tvName = (TextView) v.findViewById(R.id.tv_name);
            TextView tvCount = (TextView) v.findViewById(R.id.tv_count);
            TextView tvRateName = (TextView) v.findViewById(R.id.rate_name);
            TextView tvRate = (TextView) v.findViewById(R.id.rate_value);
            TextView tvFastTime = (TextView) v.findViewById(R.id.tv_fast_time);
            TextView tvLoanMoney = (TextView) v.findViewById(R.id.tv_loan_money);
            String imgUrl = listPartner.get(i).getBank().getImg();

            // Loads the partner's logo through Glide into the round image view of this row.
            Glide.with(activity).load(imgUrl).into(mIvLogo);
            tvName.setText(listPartner.get(i).getName());
            tvCount.setText("申请人数：" + listPartner.get(i).getApply_num() + "人");

            //获取利率名称
            tvRateName.setText(listPartner.get(i).getRate_show());
            //设置利率
            SpannableString spannableStringRate = new SpannableString(listPartner.get(i).getRate() != null ? listPartner.get(i).getRate() : "");
            // Enlarges only the last character when the rate contains a percent sign; for "12.5%"
            // the length is 5, so the span runs from 4 to 5 and covers the "%".
            if (listPartner.get(i).getRate() != null && listPartner.get(i).getRate().contains("%")) {
                spannableStringRate.setSpan(new AbsoluteSizeSpan(spToPx(activity, 16)), listPartner.get(i).getRate().length() - 1, listPartner.get(i).getRate().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvRate.setText(spannableStringRate);
            //设置放款时间
            String giveTime = listPartner.get(i).getGive_time();
            SpannableString spannableStringFastTime = new SpannableString(giveTime != null ? giveTime : "");
            // The unit after the number gets its own size: for "2分钟" lastIndexOf gives 1, so the
            // span runs 1 to 3. "当天" is tested before "天" because any text containing the first
            // also contains the second.
            if (giveTime != null) {
                if (giveTime.contains("分钟")) //2分钟
                    spannableStringFastTime.setSpan(new AbsoluteSizeSpan(spToPx(activity, 14)), giveTime.lastIndexOf("分钟"), giveTime.lastIndexOf("分钟") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else if (giveTime.contains("小时")) //3小时
                    spannableStringFastTime.setSpan(new AbsoluteSizeSpan(spToPx(activity, 14)), giveTime.lastIndexOf("小时"), giveTime.lastIndexOf("小时") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else if (giveTime.contains("当天")) { //当天放款
                    // A space is appended and the span is set on this new string; for "当天放款" it
                    // covers indices 0 to 2 at 16sp instead of the 14sp used for the other units.
                    spannableStringFastTime = new SpannableString(giveTime + " ");
                    spannableStringFastTime.setSpan(new AbsoluteSizeSpan(spToPx(activity, 16)), giveTime.lastIndexOf("当天"), giveTime.lastIndexOf("当天") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (giveTime.contains("天")) //2天   3天以内
                    spannableStringFastTime.setSpan(new AbsoluteSizeSpan(spToPx(activity, 14)), giveTime.lastIndexOf("天"), giveTime.lastIndexOf("天") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else if (giveTime.contains("秒")) //秒
                    spannableStringFastTime.setSpan(new AbsoluteSizeSpan(spToPx(activity, 14)), giveTime.lastIndexOf("秒"), giveTime.lastIndexOf("秒") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            tvFastTime.setText(spannableStringFastTime);
            // The money range is split on "~" and the unit in each half is enlarged; a value
            // without exactly one "~" is shown unstyled.
            SpannableString spannableString = new SpannableString(listPartner.get(i).getLoan_money());

            String[] strings = listPartner.get(i).getLoan_money().split("~");
            if (strings.length == 2) {
                if (strings[0].contains("万元")) {
                    spannableString.setSpan(new AbsoluteSizeSpan(spToPx(activity, 16)), strings[0].indexOf("万元"), strings[0].indexOf("万元") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (strings[0].contains("元")) {
                    spannableString.setSpan(new AbsoluteSizeSpan(spToPx(activity, 16)), strings[0].indexOf("元"), strings[0].indexOf("元") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (strings[1].contains("万元")) {
                    // Indices in the second half are shifted by the first half's length plus one
                    // for the "~": for "500元~5万元", strings[0] has length 4 and "万元" is at 1 in
                    // strings[1], so the span is 6 to 8.
                    spannableString.setSpan(new AbsoluteSizeSpan(spToPx(activity, 16)), strings[1].indexOf("万元") + strings[0].length() + 1, strings[1].indexOf("万元") + strings[0].length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (strings[1].contains("元")) {
                    spannableString.setSpan(new AbsoluteSizeSpan(spToPx(activity, 16)), strings[1].indexOf("元") + strings[0].length() + 1, strings[1].indexOf("元") + strings[0].length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvLoanMoney.setText(spannableString);

            // Odd rows (i = 1, 3, 5 …) get a light background, so rows alternate in shade.
            if (i % 2 != 0)
                v.setBackgroundColor(Color.parseColor("#f9fafb"));

            // Copied into a final local so the tap listener reads the partner at this row's index.
            final int position = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap logs to both analytics helpers, then opens the product detail
                    // screen with the partner's id and name.
                    StatisticsUtil.onEvent("detail_page_a",listPartner.get(position).getId()+"");
                    TCAgent.onEvent(getActivity(), "机构列表（具体产品）-A",listPartner.get(position).getName());

                    Intent intent = new Intent(activity, PartnerDetailsActivity.class);
                    intent.putExtra("id", listPartner.get(position).getId());
                    intent.putExtra("institutionName" , listPartner.get(position).getName());
                    startActivity(intent);
                }
            });
            //字体
            Typeface appTypeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/DINCond-Bold.otf");
            tvLoanMoney.setTypeface(appTypeFace);
            tvFastTime.setTypeface(appTypeFace);
            tvRate.setTypeface(appTypeFace);

            content.addView(v);
        }
    }

    /**
     * Converts sp to pixels with the display's scaledDensity, rounding to nearest: 16sp at
     * scaledDensity 3.0 gives 16 × 3 + 0.5 = 48.5, cast to 48.
     */
    private int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // City label tap opens the picker; picker results come back through onActivityResult
            // with request code 30.
            case R.id.home_location:
                StatisticsUtil.onEvent("home_a_city","");
                TCAgent.onEvent(getActivity(), "城市");
                showCityPicker();
                break;
            case R.id.tv_tab_loan:
                TCAgent.onEvent(activity, "热门贷款");
                StatisticsUtil.onEvent("home_a_hot_loan","");
                Intent intent = new Intent(activity,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Writes 5 under indexFragment before starting MainActivity with
                // FLAG_ACTIVITY_NEW_TASK; onResume writes 0 back under the same key.
                SPUtil.putInt(activity,"indexFragment", 5 ,4);
                startActivity(intent);
                break;
            case R.id.tv_tab_crdit:
                TCAgent.onEvent(activity,"查询信用");
                StatisticsUtil.onEvent("home_a_credit","");
                startActivity(new Intent(activity , CreditActivity.class));
                break;
            case R.id.tv_tab_credit_card:
                TCAgent.onEvent(activity, "办信用卡");
                StatisticsUtil.onEvent("home_a_credit_card","");
                Intent card = new Intent(activity, H5WebCommonActivity.class);
                card.putExtra("title", "信用卡");
                // creditCardUrl, like shoppingUrl below, comes from the decrypted home reply.
                card.putExtra("url", creditCardUrl);
                card.putExtra("from", 2);
                startActivity(card);
                break;
            case R.id.tv_tab_shop:
                TCAgent.onEvent(activity, "借钱购物");
                StatisticsUtil.onEvent("home_a_shop","");
                Intent shop = new Intent(activity, H5WebCommonActivity.class);
                shop.putExtra("title", "借钱购物");
                shop.putExtra("url", shoppingUrl);
                shop.putExtra("from", 3);
                startActivity(shop);
                break;
            case R.id.iv_ad_banner:
                TCAgent.onEvent(activity, "推广位");
                StatisticsUtil.onEvent("home_a_ad","");
                // Type 1 copies the banner's share fields into a new PeaCockBean for the web
                // screen; the bean's detail url takes jump_url, while the url extra is the
                // banner's detail_url. Type 2 opens the product whose id is the xindai string
                // parsed as an int. Any other type only logs.
                if (homeBanner.getType() == 1) {
                    Intent intentIsNewcomers = new Intent(getActivity(), H5WebCommonActivity.class);
                    PeaCockBean mPeacockBean = new PeaCockBean();
                    mPeacockBean.setIs_share(homeBanner.getIs_share());
                    mPeacockBean.setIntroduce(homeBanner.getIntroduce());
                    mPeacockBean.setShare_img(homeBanner.getShare_img());
                    mPeacockBean.setTitle(homeBanner.getTitle());
                    mPeacockBean.setDetail_url(homeBanner.getJump_url());
                    intentIsNewcomers.putExtra("peacock", mPeacockBean);
                    intentIsNewcomers.putExtra("url", homeBanner.getDetail_url());
                    startActivity(intentIsNewcomers);
                } else if (homeBanner.getType() == 2) {
                    Intent intentXindai = new Intent(activity, PartnerDetailsActivity.class); //type 2,直接跳转对应的贷款产品详情
                    intentXindai.putExtra("id", Integer.parseInt(homeBanner.getXindai()));
                    intentXindai.putExtra("institutionName" , "");
                    startActivity(intentXindai);
                }
                break;
            case R.id.tv_partner_more:
                TCAgent.onEvent(activity, "机构-更多");
                StatisticsUtil.onEvent("home_a_partner_more","");
                Intent more = new Intent(activity,MainActivity.class);
                more.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Same navigation as the hot-loan tab: 5 is stored under indexFragment and
                // MainActivity is started in a new task.
                SPUtil.putInt(activity,"indexFragment", 5 ,4);
                startActivity(more);
                break;
            case R.id.tv_lable1:
                // The label's current text, set from the group name in setPartners, is passed
                // along only for the analytics events.
                switchTab(1,tvLabel1.getText().toString());
                break;
            case R.id.tv_lable2:
                switchTab(2,tvLabel2.getText().toString());
                break;
            case R.id.tv_lable3:
                switchTab(3,tvLabel3.getText().toString());
                break;
            case R.id.iv_loan_plan:
                TCAgent.onEvent(activity, "借款计划-A");
                StatisticsUtil.onEvent("loan_plan_a","");
                // A uid that parses to 0 routes to the login screen with request code 1005;
                // otherwise the loan plan screen gets currentZoneId as a string extra.
                if (Integer.parseInt(NetConstantParams.getUid(activity)) == 0) {
                    startActivityForResult(new Intent(activity, LoginActivity.class), 1005);
                } else {
                    startActivity(new Intent(activity, LoanPlanFirstActivity.class).putExtra("zone_id", currentZoneId + ""));
                }
                break;
            case R.id.btn_reload:
                // Re-runs the whole home load, which rechecks the connection and toggles the
                // offline layout.
                loadHomeData();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Logs a page view each time the fragment becomes visible again; hiding it logs nothing.
        if (!hidden) {
            TCAgent.onEvent(getActivity(), "首页A（页面）");
            StatisticsUtil.onEvent("home_a","");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //恢复默认打开的tab
        SPUtil.putInt(getActivity(), "indexFragment", 0 ,4);
    }

    /**
     * Clears the current tab first (grey text, no background, list hidden), then highlights the
     * requested one and logs it. currentTab is updated last so the next call knows which one to
     * clear; tapping the tab that is already open returns early and logs nothing.
     */
    private void switchTab(int tab,String tabName) {
        if (currentTab == tab) //tab没发生改变
            return;
        switch (currentTab) {
            case 1:
                tvLabel1.setTextColor(activity.getResources().getColor(R.color.color_c0c0c0));
                tvLabel1.setBackgroundColor(0);
                llLabel1Content.setVisibility(View.GONE);
                break;
            case 2:
                tvLabel2.setTextColor(activity.getResources().getColor(R.color.color_c0c0c0));
                tvLabel2.setBackgroundColor(0);
                llLabel2Content.setVisibility(View.GONE);
                break;
            case 3:
                tvLabel3.setTextColor(activity.getResources().getColor(R.color.color_c0c0c0));
                tvLabel3.setBackgroundColor(0);
                llLabel3Content.setVisibility(View.GONE);
                break;
        }
        switch (tab) {
            case 1:
                llLabel1Content.setVisibility(View.VISIBLE);
                tvLabel1.setTextColor(activity.getResources().getColor(R.color.color_00bf91));
                tvLabel1.setBackgroundResource(R.drawable.home_tab_layer_bg);
                TCAgent.onEvent(activity,"标签-"+tabName);
                StatisticsUtil.onEvent("home_a_tag1",tabName);
                break;
            case 2:
                llLabel2Content.setVisibility(View.VISIBLE);
                tvLabel2.setTextColor(activity.getResources().getColor(R.color.color_00bf91));
                tvLabel2.setBackgroundResource(R.drawable.home_tab_layer_bg);
                TCAgent.onEvent(activity,"标签-"+tabName);
                StatisticsUtil.onEvent("home_a_tag2",tabName);
                break;
            case 3:
                llLabel3Content.setVisibility(View.VISIBLE);
                tvLabel3.setTextColor(activity.getResources().getColor(R.color.color_00bf91));
                tvLabel3.setBackgroundResource(R.drawable.home_tab_layer_bg);
                TCAgent.onEvent(activity,"标签-"+tabName);
                StatisticsUtil.onEvent("home_a_tag3",tabName);
                break;
        }
        currentTab = tab;
    }

    private void loadHomeData() {
        // Without a connection the loading dialog is closed and the offline layout shown; no
        // request is sent.
        if (!NetWorkUtils.isConnected()) { //网络未连接
            LoadingDialog.dismissDialog();
            layoutNetOff.setVisibility(View.VISIBLE);
            return;
        }
        layoutNetOff.setVisibility(View.GONE);
        long timestamp = System.currentTimeMillis() / 1000;
        // Kept final because the callback uses the same key to decrypt the reply that it uses
        // below to encrypt the request body.
        final String key = NetConstantParams.getAuthKey(activity);
        String origin = timestamp + key;
        String auth_did = NetConstantParams.getDeviceId(activity);
        String md5 = "";
        try {
            // The auth value is characters 8 to 23 of the md5 string of the seconds timestamp
            // followed by the key; for timestamp t and key k the hashed text is t then k, and t
            // also goes into auth_tms.
            md5 = MD5Util.md5(origin).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String indexUrl = NetConstantParams.HOME_URL + md5 + "&auth_tms=" + timestamp + "&auth_did=" + auth_did;
        Map<String, Object> map = new HashMap<>();
        // zone_id is the static currentZoneId, which stays 0 until the zone lookup or a city
        // choice sets it.
        map.put("zone_id" , currentZoneId);
        PostRequest<String> request = new PostRequest<String>(indexUrl, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String)response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismissDialog();
                showMessage("很抱歉，没有找到网络！");
            }

            public void parseResponse(String s) {
                try {
                    // The loading dialog is closed before parsing, so it closes even when parsing
                    // throws below.
                    LoadingDialog.dismissDialog();
                    JSONObject obj = new JSONObject(s);
                    int rsCode = obj.optInt("rs_code");
                    String rsMsg = obj.optString("rs_msg");
                    String details = obj.optString("details");
                    // rs_code 1000 is success; details then holds a ciphertext that AESUtil
                    // decrypts with the auth key. An empty details leaves the screen unchanged.
                    if (rsCode == 1000) {
                        if (!TextUtils.isEmpty(details)) {
                            details = AESUtil.getInstance().decrypt(key, details);
                            JSONObject detailsObj = new JSONObject(details);
                            Gson gson = new Gson();
                            // The list array becomes typed HomePartner groups through Gson,
                            // keeping the generic type with a TypeToken.
                            List<HomePartner> lp = gson.fromJson(detailsObj.optJSONArray("list").toString(), new TypeToken<List<HomePartner>>() {}.getType());
                            peacockBean = gson.fromJson(detailsObj.optString("peacock") , PeaCockBean.class);
                            creditCardUrl = detailsObj.optString("credit_card_url");
                            shoppingUrl = detailsObj.optString("loan_shopping");
                            // A missing index_banner hides the banner; status 1 shows it and loads
                            // its image with a placeholder, and any other status hides it.
                            if (detailsObj.optJSONObject("index_banner") == null) {
                                ivAdBanner.setVisibility(View.GONE);
                            } else {
                                homeBanner = gson.fromJson(detailsObj.optJSONObject("index_banner").toString(), new TypeToken<HomeBanerBean>() {}.getType());
                                if (homeBanner.getStatus() == 1) { //推广位开关状态 1开  0 关
                                    ivAdBanner.setVisibility(View.VISIBLE);
                                    Glide.with(activity).load(homeBanner.getImg_url()).placeholder(R.mipmap.home_banner_bitmap).centerCrop().into(ivAdBanner);
                                } else {
                                    ivAdBanner.setVisibility(View.GONE);
                                }
                            }
                            setPartners(lp);
                            // The content area is made visible only after a successful parse; a
                            // failure code hides it again.
                            llParent.setVisibility(View.VISIBLE);
                            // The popup is offered once per uniqid: a new id is stored right away,
                            // so later reloads with the same id skip it, and it is only considered
                            // when status is "1". An id stored while its status was not "1" is not
                            // offered again.
                            if (peacockBean != null) {
                                String myuniqid = peacockBean.getUniqid();
                                String orignUniqid = SPUtil.getString(activity, "uniqid", "", 3);
                                if (!orignUniqid.equals(myuniqid)) {
                                    SPUtil.putString(activity, "uniqid" , myuniqid , 3);
                                    if (peacockBean.getStatus().equals("1")) //1上线   0下线
                                        showTipsIfNeeded();
                                }
                            }
                        }
                    } else {
                        // Any other code hides the content, shows rs_msg and opens a dialog whose
                        // confirm button clears store 3 and logs out of GFDAgent and PPDLoanAgent.
                        llParent.setVisibility(View.GONE);
                        showMessage(rsMsg);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示").setMessage(rsMsg + "\n 确定退出吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SPUtil.clear(getActivity(), 3);
                                GFDAgent.getInstance().logout();
                                PPDLoanAgent.getInstance().logout(activity);
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                    // Parse and decryption errors are only printed; the screen keeps whatever it
                    // showed before.
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        // Shown just before queueing; onSuccess and onError both dismiss it.
        LoadingDialog.showDialog(activity, false);
        // The body is the zone map encrypted with the same auth key.
        request.addEncryptedData(key , map);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 判断广告弹窗显示时机
     */
    public void showTipsIfNeeded() {
        // Nothing can appear until a peacock has arrived with the home data; while the showTips
        // flag in store 2 is true, which is also its default, the popup is blocked.
        if (peacockBean == null) {
            return;
        }
        if (SPUtil.getBoolean(getActivity(), "showTips" ,true,2)) {
            return;
        }
        if (SPUtil.getBoolean(getActivity() ,"",false,3)) {
            showAdDialog();
            // Each branch that shows the dialog resets restart to 0, so the restart branch cannot
            // fire again until restart is 1 once more.
            SPUtil.putInt(getActivity(), "restart" , 0 , 3);
        } else {
            if (clickPopFlag) {
                showAdDialog();
                SPUtil.putInt(getActivity(), "restart" , 0 , 3);
            } else {
                // Without a click, the ad appears only when restart is 1 and MainActivity has not
                // shown its permission dialog.
                if (SPUtil.getInt(getActivity(), "restart", 0, 3) == 1) {
                    if (!MainActivity.permissionDialogShown) {
                        showAdDialog();
                        SPUtil.putInt(getActivity(), "restart", 0, 3);
                    }
                }
            }
        }
    }

    private void showAdDialog() {
        // Passes the ad image url and a tap handler that opens the ad page, with the peacock
        // attached, only when detail_url is not empty.
        CustomDialog dialog = new CustomDialog(getActivity(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(peacockBean.getDetail_url())) {
                    Intent intent = new Intent(getActivity(), H5WebCommonActivity.class);
                    intent.putExtra("fromAd", true);
                    intent.putExtra("title" , peacockBean.getTitle());
                    intent.putExtra("url", peacockBean.getDetail_url());
                    intent.putExtra("peacock" , peacockBean);
                    startActivity(intent);
                }
            }
        }, peacockBean.getImg_url());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 30, the city picker, is read; the zone, the
        // label and the success broadcast change only when the chosen id differs from
        // currentZoneId.
        if (-1 == resultCode) { //-1为成功，resultCode==0时为失败
            if (requestCode == 30) { //城市选择
                cityBean = (CityBean) data.getSerializableExtra("result");
                if (cityBean.getZone_id() != currentZoneId) {
                    tvLocation.setText(cityBean.getZone_name());
                    currentZoneId = cityBean.getZone_id();
                    sendLocationSuccessBroadcast();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // dropped so teardown continues.
            activity.unregisterReceiver(cityReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Static, so the value outlives this fragment instance and is readable from other classes; set
     * to true when the zone lookup answers, whatever its code.
     */
    public static boolean locationResolved = false; //定位城市请求已返回标记
    /**
     * Written by the zone lookup and by the city picker result, and read by the home request, the
     * loan plan tap and the picker result check.
     */
    public static int currentZoneId = 0;

    private void showCityPicker() {
        // Detaching the listener first keeps a late location fix from starting a zone lookup after
        // the user has picked a city.
        locationClient.unRegisterLocationListener(locationListener);
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("", "选择城市");
        intent.putExtra("requestCode", 30);
        intent.putExtra("from", 0);
        // Request code 30 is the only one onActivityResult acts on.
        startActivityForResult(intent, 30);
    }


    /************************************** baidu定位 *****************************************************/
    private double latitude;
    /**
     * Written by the listener and read when the zone lookup URL is built.
     */
    private double longitude;

    public LocationClient locationClient = null;
    public HomeLocationListener locationListener = null;

    /**
     * Limits the zone lookup to one request at a time; an error response resets it so the next fix
     * can retry.
     */
    boolean locationRequested = false;

    /**
     * The listener is registered and the options are applied before start(), so the first fix
     * reaches HomeLocationListener with these settings.
     */
    private void initLocation() {
        locationListener = new HomeLocationListener();
        locationClient = new LocationClient(activity);        //声明LocationClient类
        locationClient.registerLocationListener(locationListener);   //注册监听
        setLocationOption();
        locationClient.start(); //开始定位
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();

        option.setCoorType("bd09ll");  //可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(0);  //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的

        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        option.setOpenGps(true); //可选，默认false,设置是否使用gps

        option.setLocationNotify(false); //可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true); //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true); //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        // Leaves the location service process to be stopped with the client instead of surviving
        // it.
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false); //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要

        locationClient.setLocOption(option);
    }

    /**
     * 根据定位的经纬度获取所在城市
     */
    private void loadZoneByLocation() {
        // Plain GET with coordinates and device id; unlike the home request it carries no auth
        // hash and its details object is read without decryption.
        VolleyManager.addRequest(new StringRequest(Request.Method.GET, NetConstantParams.LOCATION_URL + "&latitude=" + latitude
                + "&longitude=" + longitude + "&auth_did=" + NetConstantParams.getDeviceId(activity), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Set on any answer, success code or not, before the JSON is parsed.
                locationResolved = true;
                try {
                    JSONObject obj = new JSONObject(response);
                    int rsCode = obj.optInt("rs_code");
                    if (rsCode == 1000) {
                        JSONObject detailsObj = obj.optJSONObject("details");
                        String cityName = detailsObj.optString("zone_name");
                        // On code 1000 the zone id and the label change together and the success
                        // broadcast goes out; other codes only show the failure text and leave
                        // currentZoneId as it was.
                        currentZoneId = detailsObj.optInt("zone_id");
                        tvLocation.setText(cityName);
                        sendLocationSuccessBroadcast();
                    } else {
                        tvLocation.setText("定位失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared only on a network error, so the next location fix can start a new
                // lookup.
                locationRequested = false;
                tvLocation.setText("定位失败");
            }
        }), null);
    }

    /**
     * Sent after each zone change, from the lookup or the picker, with success set to true.
     */
    private void sendLocationSuccessBroadcast() {
        Intent intent = new Intent("com.ixtetix.flashloan.location.success");
        intent.putExtra("success", true);
        activity.sendBroadcast(intent);
    }

    /**
     * Called with each fix; with scan span 0 the client asks for a single one. A null fix only
     * shows the failure text; otherwise the coordinates are stored and a zone lookup starts unless
     * one is already requested.
     */
    public class HomeLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                tvLocation.setText("定位失败");
            } else {
                int type = location.getLocType();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                System.out.println("latitude" + latitude + "lontitude" + longitude);
                if (!locationRequested) {
                    locationRequested = true;
                    loadZoneByLocation();
                }

            }
        }
    }

}
