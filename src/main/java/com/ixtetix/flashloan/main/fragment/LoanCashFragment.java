/*
 * Shows a three-tab, paged list of loan institutions. The list comes from a signed, encrypted POST
 * request, and when offline it falls back to the last cached first page of each tab. Each tab has
 * its own list view, adapter, backing list, page number, total count and has-data flag. The value
 * of tabIndex picks which set getPage, setPage, getTotalCount, setTotalCount and getCurrentList
 * use, and currentListView and currentAdapter must be switched together with it. createView finds
 * the views and requests the tab labels, initData wires the adapters and starts the first load,
 * and responses go through handleLoadResult into parseInstitutions, which fills the adapter,
 * updates paging and the footer, and schedules a one-time slide-in tip.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.LoanPlanFirstActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MoreLoanActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.adapter.PartnerAAdapter;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.ACache;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.GetRequest;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.HomeLoanSortPopUp;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.ptrloadmordview.XListView;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its buttons and tabs and as the pull-refresh and load-more
 * listener for all three list views; these callbacks always act on whichever tab is current.
 */
public class LoanCashFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Page numbers per tab, starting at 1; onLoadMore raises the current one before requesting,
     * onRefresh and a filter confirm reset it to 1, and a failed load-more lowers it again.
     */
    private int pageTab1 = 1;
    private int pageTab2 = 1;
    private int pageTab3 = 1;
    /**
     * Per-tab value of data.count from the response; it is compared against the page number, so a
     * value of 3 means pages 1 to 3 exist. Zero means the tab has not loaded yet or returned
     * nothing, which makes switchTab fetch it.
     */
    private int totalCountTab1;
    private int totalCountTab2;
    private int totalCountTab3;
    /**
     * Indexed by tabIndex - 1; set to false after an empty page 1, so switchTab shows the empty
     * layout instead of the list for that tab.
     */
    private boolean tabHasData[] = {true, true, true};

    /**
     * Selected tab, counted from 1 and taking values 1 to 3 in this code; every per-tab helper
     * switches on it.
     */
    public int tabIndex = 1;
    Context context;
    XListView listView1;
    XListView listView2;
    XListView listView3;
    /**
     * Point at the selected tab's list view and adapter; switchTab reassigns them together with
     * tabIndex, and load callbacks act on whatever they point to when a response arrives.
     */
    XListView currentListView;
    PartnerAAdapter currentAdapter;
    PartnerAAdapter adapter1;
    PartnerAAdapter adapter2;
    PartnerAAdapter adapter3;
    private ArrayList<Institution> institutionList1 = new ArrayList<>();
    private ArrayList<Institution> institutionList2 = new ArrayList<>();
    private ArrayList<Institution> institutionList3 = new ArrayList<>();
    LinearLayout nonFailLayout;
    LinearLayout netOffLayout;
    ImageView emptyIcon;
    TextView emptyText;
    Button emptyButton;
    Button reloadButton;
    ImageView loadingIcon;
    ImageView screenButton;
    ImageView planButton;

    public TextView loanTab1;
    TextView loanTab2;
    TextView loanTab3;
    TextView currentTab;
    /**
     * Static, so the tip is shown at most once and stays closed for as long as the process keeps
     * these values, even across new fragment instances.
     */
    public static boolean tipShown;
    public static boolean tipClosed;
    private RelativeLayout tipLayout;
    public HomeLoanSortPopUp sortPopUp;
    private ImageView tipCloseButton;
    private Animation tipAnimation;
    private LinearLayout headerLayout;
    /**
     * Server flag from data.more_operate; when it is 1 on a finished tab other than the first, a
     * logged-in user gets a footer that opens the more-loans screen.
     */
    private int moreOperate;
    /**
     * Server flag data.is_show, read only on tab 1; a value of 1 lets the plan button appear on
     * that tab.
     */
    private int planButtonShown;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_loan, container, false);
        // context must be set before loadTabTexts runs, because that method reads it to build the
        // signed request.
        context = getActivity();
        loadingIcon = (ImageView) view.findViewById(R.id.iv_home_loading);
        headerLayout = (LinearLayout) view.findViewById(R.id.ll_header);
        listView1 = (XListView) view.findViewById(R.id.listview_1);
        listView2 = (XListView) view.findViewById(R.id.listview_2);
        listView3 = (XListView) view.findViewById(R.id.listview_3);
        loanTab1 = (TextView) view.findViewById(R.id.home_loan_tab1);
        loanTab2 = (TextView) view.findViewById(R.id.home_loan_tab2);
        loanTab3 = (TextView) view.findViewById(R.id.home_loan_tab3);
        // Sends the label request now; its callback writes loanTab2 and loanTab3, so those views
        // are looked up first.
        loadTabTexts();
        currentListView = listView1;
        currentTab = loanTab1;
        nonFailLayout = (LinearLayout) view.findViewById(R.id.layout_non_fail);
        emptyIcon = (ImageView) view.findViewById(R.id.iv);
        emptyText = (TextView) view.findViewById(R.id.tv);
        emptyButton = (Button) view.findViewById(R.id.btn);
        netOffLayout = (LinearLayout) view.findViewById(R.id.layout_net_off);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        screenButton = (ImageView) view.findViewById(R.id.home_screen_button);
        planButton = (ImageView) view.findViewById(R.id.home_plan_btn_button);
        // The list stays hidden behind the loading icon until the first response arrives.
        currentListView.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        tipLayout = (RelativeLayout) view.findViewById(R.id.rl_tip);
        tipCloseButton = (ImageView) view.findViewById(R.id.iv_home_tip_close);
        return view;
    }

    @Override
    public void initData() {
        // listview1
        listView1.setPullLoadEnable(true);
        listView1.setPullRefreshEnable(true);
        // Each adapter gets its tab's backing list. Load-more appends to that list and then calls
        // notifyDataSetChanged, while a fresh load goes through setData.
        adapter1 = new PartnerAAdapter(context, institutionList1, 1);
        listView1.setAdapter(adapter1);
        listView1.setXListViewListener(this);
        // listview2
        listView2.setPullLoadEnable(true);
        listView2.setPullRefreshEnable(true);
        adapter2 = new PartnerAAdapter(context, institutionList2, 0);
        listView2.setAdapter(adapter2);
        listView2.setXListViewListener(this);
        // listview3
        listView3.setPullLoadEnable(true);
        listView3.setPullRefreshEnable(true);
        adapter3 = new PartnerAAdapter(context, institutionList3, 0);
        listView3.setAdapter(adapter3);
        listView3.setXListViewListener(this);
        currentAdapter = adapter1;
        // Reloads the current tab when a location-success broadcast arrives; onDestroyView
        // unregisters it.
        getActivity().registerReceiver(locationReceiver, new IntentFilter("com.ixtetix.flashloan.location.success"));
        // The zone comes from the home fragment's static current zone; it is sent with every list
        // request and passed to the plan screen.
        zoneId = HomeNewFragment.currentZoneId;
        // The first load uses the default sort and amount -1, which loadInstitutions sends as
        // loan_money 1.
        loadInstitutions("sort", 0, -1, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListeners() {
        // listview1
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not an institution row, so rows map to list index position - 1; a
                // click at position 3 opens institutionList1.get(2).
                if (position - 1 >= 0) {
                    StatisticsUtil.onEvent("a_loan_to_detail", "" + institutionList1.get(position - 1).getId());
                    Intent intent = new Intent(context, PartnerDetailsActivity.class);
                    intent.putExtra("id", institutionList1.get(position - 1).getId());
                    intent.putExtra("institutionName", institutionList1.get(position - 1).getName());
                    startActivity(intent);
                }
            }
        });
        // listview2
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row offset as tab 1, over institutionList2.
                if (position - 1 >= 0) {
                    StatisticsUtil.onEvent("a_loan_to_detail", "" + institutionList2.get(position - 1).getId());
                    Intent intent = new Intent(context, PartnerDetailsActivity.class);
                    intent.putExtra("id", institutionList2.get(position - 1).getId());
                    intent.putExtra("institutionName", institutionList2.get(position - 1).getName());
                    startActivity(intent);
                }
            }
        });
        // listview3
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row offset, over institutionList3.
                if (position - 1 >= 0) {
                    StatisticsUtil.onEvent("a_loan_to_detail", "" + institutionList3.get(position - 1).getId());
                    Intent intent = new Intent(context, PartnerDetailsActivity.class);
                    intent.putExtra("id", institutionList3.get(position - 1).getId());
                    intent.putExtra("institutionName", institutionList3.get(position - 1).getName());
                    startActivity(intent);
                }
            }
        });
        // All buttons and tabs route to onClick, which dispatches on the view id.
        emptyButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        loanTab1.setOnClickListener(this);
        loanTab2.setOnClickListener(this);
        loanTab3.setOnClickListener(this);
        planButton.setOnClickListener(this);
        tipCloseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                loadInstitutions("sort", 0, -1, false);
                break;
            case R.id.btn:
                // The empty layout's button has two roles, set by whichever code filled it in. The
                // refresh-data text set by parseInstitutions reloads with the current filter. Any
                // other text, as in the region-not-served case, asks for a city to be picked.
                if (emptyButton.getText().toString().equals("刷新数据")) {
                    loadInstitutions(sortField, sortOrder, amountIndex + 1, false);
                } else {
                    sendChooseCityBroadcast();
                }
                break;
            case R.id.home_loan_tab1:
                switchTab(1);
                // Back on tab 1, the tip reappears only if it was already shown and never closed;
                // the other tabs always hide it.
                if (tipClosed || !tipShown) {
                    tipLayout.setVisibility(View.GONE);
                } else {
                    tipLayout.setVisibility(View.VISIBLE);
                }
                StatisticsUtil.onEvent("loan_label_1", currentTab.getText().toString());
                TCAgent.onEvent(context, "贷款页标签-" + currentTab.getText().toString());
                break;
            case R.id.home_loan_tab2:
                switchTab(2);
                tipLayout.setVisibility(View.GONE);
                StatisticsUtil.onEvent("loan_label_2", currentTab.getText().toString());
                TCAgent.onEvent(context, "贷款页标签-" + currentTab.getText().toString());
                break;
            case R.id.home_loan_tab3:
                switchTab(3);
                tipLayout.setVisibility(View.GONE);
                StatisticsUtil.onEvent("loan_label_3", currentTab.getText().toString());
                TCAgent.onEvent(context, "贷款页标签" + currentTab.getText().toString());
                break;
            case R.id.iv_home_tip_close:
                tipLayout.setVisibility(View.GONE);
                hideTip();
                // Set after hideTip so that a pending showTipDelayed runnable will not show the
                // tip again.
                tipClosed = true;
                break;
            case R.id.home_plan_btn_button:
                // A uid of 0 means not logged in; the login result comes back as request code 1004
                // in onActivityResult.
                if (Integer.parseInt(NetConstantParams.getUid(context)) == 0) {  // 未登录
                    startActivityForResult(new Intent(context, LoginActivity.class), 1004);
                } else {    // 已登录
                    // Remembers in SP file 1 that the plan button was used, so later shows use the
                    // pressed icon.
                    SPUtil.putBoolean(context, "planBtnFlag", true, 1);
                    planButton.setImageResource(R.mipmap.home_plan_button_p);
                    startActivity(new Intent(context, LoanPlanFirstActivity.class).putExtra("zone_id", zoneId + ""));
                }
                break;
            case R.id.home_screen_button:
                showSortPopup();
                break;
        }
    }

    private void sendChooseCityBroadcast() {
        // Requests city selection by broadcasting choseCity true on the main-activity action.
        Intent intent = new Intent("com.ixtetix.flashloan.mainactivity");
        intent.putExtra("choseCity", true);
        context.sendBroadcast(intent);
    }

    private void switchTab(int index) {
        // Selecting the tab that is already current does nothing, so no reload happens.
        if (tabIndex == index) {
            return;
        }
        tabIndex = index;
        // Both tab-1-only buttons are hidden first and shown again only in case 1.
        screenButton.setVisibility(View.GONE);
        planButton.setVisibility(View.GONE);
        currentTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_ffffff_2dp));
        currentTab.setTextColor(context.getResources().getColor(R.color.color_666666));
        currentListView.setVisibility(View.GONE);
        switch (index) {
            case 1:
                currentTab = loanTab1;
                currentListView = listView1;
                currentAdapter = adapter1;
                screenButton.setVisibility(View.VISIBLE);
                // tabIndex already equals index here, so this only tests planButtonShown, which
                // keeps the value from the last tab-1 parse.
                if (planButtonShown == 1 && tabIndex == 1) {
                    planButton.setVisibility(View.VISIBLE);
                    if (SPUtil.getBoolean(context, "planBtnFlag", false, 1)) {
                        planButton.setImageResource(R.mipmap.home_plan_button_p);
                    } else {
                        planButton.setImageResource(R.mipmap.home_plan_button_n);
                    }
                }
                break;
            case 2:
                currentTab = loanTab2;
                currentListView = listView2;
                currentAdapter = adapter2;
                break;
            case 3:
                currentTab = loanTab3;
                currentListView = listView3;
                currentAdapter = adapter3;
                break;
        }
        // The new tab gets the selected style after the old one was reset above, so exactly one
        // tab looks selected.
        currentTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_3b4a59_2dp));
        currentTab.setTextColor(context.getResources().getColor(R.color.pure_white));
        // Restores the tab's last known state without a request: the list if it had data,
        // otherwise the shared empty layout.
        if (tabHasData[tabIndex - 1]) {
            currentListView.setVisibility(View.VISIBLE);
            nonFailLayout.setVisibility(View.GONE);
        } else {
            currentListView.setVisibility(View.GONE);
            nonFailLayout.setVisibility(View.VISIBLE);
        }
        // A total count of zero means the tab never loaded or returned nothing, so it is fetched
        // with the current filter; tabs 2 and 3 ignore that filter in loadInstitutions.
        if (getTotalCount() == 0 || tabIndex == 4 || tabIndex == 5) {
            loadInstitutions(sortField, sortOrder, amountIndex + 1, false);
        }
    }

    /**
     * Reads the selected tab's page; falls back to 1 if tabIndex is outside 1 to 3.
     */
    private int getPage() {
        int result = 1;
        switch (tabIndex) {
            case 1:
                result = pageTab1;
                break;
            case 2:
                result = pageTab2;
                break;
            case 3:
                result = pageTab3;
                break;
        }
        return result;
    }

    /**
     * Falls back to 1, not 0, when tabIndex is outside 1 to 3, so switchTab would not trigger a
     * load in that case.
     */
    private int getTotalCount() {
        int result = 1;
        switch (tabIndex) {
            case 1:
                result = totalCountTab1;
                break;
            case 2:
                result = totalCountTab2;
                break;
            case 3:
                result = totalCountTab3;
                break;
        }
        return result;
    }

    /**
     * Writes only the selected tab's page; other values of tabIndex change nothing.
     */
    private void setPage(int page) {
        switch (tabIndex) {
            case 1:
                pageTab1 = page;
                break;
            case 2:
                pageTab2 = page;
                break;
            case 3:
                pageTab3 = page;
                break;
        }

    }

    /**
     * Writes only the selected tab's count; other values of tabIndex change nothing.
     */
    private void setTotalCount(int totalCount) {
        switch (tabIndex) {
            case 1:
                totalCountTab1 = totalCount;
                break;
            case 2:
                totalCountTab2 = totalCount;
                break;
            case 3:
                totalCountTab3 = totalCount;
                break;
        }
    }

    /**
     * Returns the selected tab's backing list, or null if tabIndex is outside 1 to 3.
     */
    private ArrayList<Institution> getCurrentList() {
        ArrayList<Institution> result = null;
        switch (tabIndex) {
            case 1:
                result = institutionList1;
                break;
            case 2:
                result = institutionList2;
                break;
            case 3:
                result = institutionList3;
                break;
        }
        return result;
    }

    /**
     * Only a broadcast with success true triggers a reload. That reload uses the default sort and
     * amount -1, but the stored sortField and sortOrder stay as they are.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean result = intent.getBooleanExtra("success", false);
            if (result) {
                zoneId = HomeNewFragment.currentZoneId;
                loadInstitutions("sort", 0, -1, false);
            }
        }
    };

    /**
     * Labels for the filter popup; the chosen amount index i is sent as loan_money i + 1, so
     * 1000~5000 at index 2 becomes 3.
     */
    String amountOptions[] = new String[]{"全部", "1000以下", "1000~5000", "5000~1万", "1万~5万", "5万以上"};
    /**
     * Sort labels. onConfirm maps index 0 to sort, 1 to rate_sort with order 1, 2 to limit_max and
     * 3 to date_max; all except index 1 use order 0.
     */
    String sortOptions[] = new String[]{"默认", "费用由低到高", "额度由高到低", "期限由高到低"};
    int zoneId;
    String sortField = "sort";
    int sortOrder = 0;
    /**
     * Sent as limit on every list request.
     */
    int pageSize = 12;


    /**
     * Loads the current tab's page as given by getPage. sortBy, sortF and amount apply only on tab
     * 1, and addMore decides whether parseInstitutions appends or replaces.
     */
    public void loadInstitutions(final String sortBy, final int sortF, int amount, final boolean addMore) {
        // Offline, the tab's cached page-1 payload is shown if one exists; otherwise the
        // network-off layout replaces the list.
        if (!NetWorkUtils.isNetworkAvailable()) {// 如果没有网络
            LoadingDialog.dismiss();
            loadingIcon.setVisibility(View.GONE);
            final String result = ACache.get(getActivity()).getAsString("Institution_" + tabIndex);
            if (TextUtils.isEmpty(result)) {
                netOffLayout.setVisibility(View.VISIBLE);
                currentListView.setVisibility(View.GONE);
            } else {
                parseInstitutions(result, false);
            }
        } else {
            netOffLayout.setVisibility(View.GONE);
            // Auth timestamp in seconds; the same value goes into auth_tms, and timestamp followed
            // by the auth key is the input to the signature.
            long tms = System.currentTimeMillis() / 1000;
            final String key = NetConstantParams.getAuthKey(getActivity());
            String did = NetConstantParams.getDeviceId(getActivity());
            String sign = "";
            String result = tms + key;
            String uid = NetConstantParams.getUid(getActivity());
            try {
                // The signature is characters 8 to 23 of MD5Util's encoding; if encoding throws,
                // sign stays empty and the request still goes out.
                sign = MD5Util.encode(result).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = NetConstantParams.homePageUrl + sign + "&auth_tms=" + tms + "&auth_did=" + did;
            Map<String, Object> map = new HashMap<>();
            map.put("pg_id", getPage());
            map.put("limit", pageSize);
            map.put("xd_type", 0);
            if (tabIndex == 1) {
                // -1, from the initial and reload calls, maps to 1; other values pass through, so
                // amountIndex + 1 gives 0 before any filter is chosen and 1 to 6 after.
                map.put("loan_money", amount == -1 ? 1 : amount);
                map.put("sort", sortBy);
                map.put("sort_f", sortF + "");
            } else {
                map.put("loan_money", 1);
                map.put("sort", "sort");
                map.put("sort_f", "0");
            }
            map.put("zone_id", zoneId + "");
            map.put("uid", uid);
            // The request tells the three tabs apart by this value, counted from 1.
            map.put("type", tabIndex);
            // Captures the tab at send time so the callbacks can tell whether the user has
            // switched tabs since.
            final int requestTab = tabIndex;
            PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    handleLoadResult((String) response);
                }

                @Override
                public void onError(VolleyError error) {
                    LoadingDialog.dismiss();
                    // Undoes onLoadMore's page increment, but only if the user is still on the tab
                    // that asked and is past page 1.
                    if (addMore && requestTab == tabIndex && getPage() > 1) {
                        setPage(getPage() - 1);
                    }
                    currentListView.setLoadMoreState(true);
                    currentListView.stopLoad();
                    // Any failure, including a failed load-more, hides the list and shows the
                    // network-off layout, whose reload button starts again with the default sort.
                    currentListView.setVisibility(View.GONE);
                    loadingIcon.setVisibility(View.GONE);
                    netOffLayout.setVisibility(View.VISIBLE);
                    Log.e("volleyError", error.toString());
                }


                public void handleLoadResult(String response) {
                    // A response for a tab that is no longer selected is dropped, because every
                    // step below writes through tabIndex and currentListView.
                    if (requestTab != tabIndex) {
                        LoadingDialog.dismiss();
                        return;
                    }
                    loadingIcon.setVisibility(View.GONE);
                    currentListView.setVisibility(View.VISIBLE);
                    LoadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        final int code = json.optInt("rs_code");
                        final String rs_msg = json.optString("rs_msg");
                        String details = json.optString("details");
                        // 1000 is the success code; any other code goes to the logout dialog
                        // below.
                        if (code == 1000) {   //ok
                            // An empty details string on page 1 means the region has no service;
                            // on later pages the code goes on to decrypt regardless.
                            if (getPage() != 1 || !TextUtils.isEmpty(details)) {
                                currentListView.setVisibility(View.VISIBLE);
                                tabHasData[tabIndex - 1] = true;
                                nonFailLayout.setVisibility(View.GONE);
                                // details is AES-encrypted with the same auth key that feeds the
                                // signature.
                                details = AESUtil.getInstance().decrypt(key, details);
                                JSONObject data = new JSONObject(details);
                                if (getPage() == 1) {
                                    // Only page 1 is cached, under a per-tab key, for the offline
                                    // path at the top.
                                    ACache.get(getActivity()).put("Institution_" + tabIndex, details);
                                }
                                // parseInstitutions parses the decrypted string again on its own;
                                // data is used here only for the share block.
                                parseInstitutions(details, addMore);
                                // 保存分享信息
                                JSONObject other = data.optJSONObject("other");
                                if (null != other) {
                                    Gson gson = new Gson();
                                    JSONObject share = other.optJSONObject("share");
                                    if (null != share) {
                                        // Share settings from data.other.share are stored as JSON
                                        // in SP file 3, which the logout dialog clears.
                                        SPUtil.putString(getActivity(), "sharebean", gson.toJson(share), 3);
                                    }
                                }
                            } else {
                                LoadingDialog.dismiss();
                                currentListView.setVisibility(View.GONE);
                                tabHasData[tabIndex - 1] = false;
                                emptyIcon.setImageResource(R.mipmap.home_nothing_icon);
                                // Empty layout for a region that is not served; its button text is
                                // not the refresh label, so onClick sends the choose-city
                                // broadcast.
                                emptyText.setText("抱歉，您当前所在区域暂未开通借款业务");
                                emptyButton.setText("选择其它城市");
                                nonFailLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // 错误提示，确认后退出登录
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // Any code other than 1000 shows the server message and asks to log
                            // out; confirming clears SP file 3 and logs out of both SDK agents,
                            // while dismissing does nothing.
                            builder.setTitle("提示").setMessage(rs_msg + "\n 确定退出吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int i) {
                                    SPUtil.clear(getActivity(), 3);
                                    GFDAgent.getInstance().logout();
                                    PPDLoanAgent.getInstance().logout(context);
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The response is delivered unparsed, as the String cast in onSuccess expects.
            request.setParseJson(false);
            LoadingDialog.show(context, false);
            // The body parameters are attached encrypted with the auth key.
            request.addEncryptedData(key, map);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * Fetches the tab labels with the same signing scheme as loadInstitutions, but as a GET
     * without body parameters.
     */
    public void loadTabTexts() {
        long tms = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getAuthKey(context);
        String did = NetConstantParams.getDeviceId(context);
        String sign = "";
        String result = tms + key;
        try {
            sign = MD5Util.encode(result).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String listLabelUrl = NetConstantParams.listLabelUrl + sign + "&auth_tms=" + tms + "&auth_did=" + did;
        GetRequest<String> request = new GetRequest<>(listLabelUrl, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleTabTexts((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
            }

            public void handleTabTexts(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    final int code = json.optInt("rs_code");
                    final String rs_msg = json.optString("rs_msg");
                    String details = json.optString("details");
                    if (code == 1000) {
                        if (!TextUtils.isEmpty(details)) {
                            details = AESUtil.getInstance().decrypt(key, details);
                            JSONArray data = new JSONArray(details);
                            // Element 0 is not read, so tab 1 keeps its layout text; elements 1
                            // and 2 label tabs 2 and 3.
                            if (data != null && data.length() > 0) {
                                String tab2Text = data.optString(1);
                                String tab3Text = data.optString(2);
                                // optString gives an empty string for a missing element, so a
                                // one-element array hides both tabs; INVISIBLE keeps their space
                                // in the row.
                                if (tab2Text == null || tab2Text.equals("")) {
                                    loanTab2.setVisibility(View.INVISIBLE);
                                } else {
                                    loanTab2.setVisibility(View.VISIBLE);
                                    loanTab2.setText(tab2Text);
                                }
                                if (tab3Text == null || tab3Text.equals("")) {
                                    loanTab3.setVisibility(View.INVISIBLE);
                                } else {
                                    loanTab3.setVisibility(View.VISIBLE);
                                    loanTab3.setText(tab3Text);
                                }

                            }
                        }
                    } else {
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * -1 means no filter has been chosen yet; the popup's onConfirm sets both values.
     */
    int amountIndex = -1;
    int sortIndex = -1;

    /**
     * Fills the current tab from a decrypted payload holding data.list, data.count,
     * data.more_operate and, on tab 1, data.is_show. A missing data object throws and is caught,
     * which leaves the view unchanged.
     */
    public void parseInstitutions(String json, boolean addMore) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.optJSONObject("data").optJSONArray("list");
            // The total count is stored before the list is checked, so even an empty page updates
            // paging.
            setTotalCount(jsonObject.optJSONObject("data").optInt("count"));
            moreOperate = jsonObject.optJSONObject("data").optInt("more_operate");
            if (tabIndex == 1) {
                planButtonShown = jsonObject.optJSONObject("data").optInt("is_show");
                if (planButtonShown == 1) {
                    planButton.setVisibility(View.VISIBLE);
                    if (SPUtil.getBoolean(context, "planBtnFlag", false, 1)) {
                        planButton.setImageResource(R.mipmap.home_plan_button_p);
                    } else {
                        planButton.setImageResource(R.mipmap.home_plan_button_n);
                    }
                } else {
                    planButton.setVisibility(View.GONE);
                }
            }
            if (array != null && array.length() > 0) {
                Gson gson = new Gson();
                List<Institution> list = gson.fromJson(array.toString(), new TypeToken<List<Institution>>() {
                }.getType());
                Iterator<Institution> it = list.iterator();
                while (it.hasNext()) {
                    Institution o = it.next();
                    // Entries whose is_show equals 1 are removed before display.
                    if (o.getIs_show() == 1) {
                        it.remove();
                    }
                }
                // Any non-empty result schedules the tip; the static flags keep it to one showing.
                showTipDelayed();
                // Load-more appends to the backing list; a fresh load replaces the adapter's data
                // and resets the footer's load-more state.
                if (addMore) {
                    currentListView.setLoadMoreState(true);
                    getCurrentList().addAll(list);
                    currentAdapter.notifyDataSetChanged();
                } else {
                    currentAdapter.setData(list);
                    currentListView.setLoadMoreState(false);
                }

            } else {
                // An empty later page keeps the rows already shown; only an empty page 1 switches
                // to the empty layout with the refresh button.
                if (getPage() == 1) {
                    currentListView.setVisibility(View.GONE);
                    tabHasData[tabIndex - 1] = false;
                    emptyIcon.setImageResource(R.mipmap.home_nothing_icon);
                    emptyText.setText("空空如也～");
                    emptyButton.setText("刷新数据");
                    nonFailLayout.setVisibility(View.VISIBLE);
                }
            }
            // Last page reached, with count acting as a page count: page 3 with a count of 3 stops
            // paging.
            if (getPage() >= getTotalCount()) {
                // A uid of "0" means logged out, so only logged-in users on tabs 2 and 3 get the
                // footer that leads to more loans; everyone else just loses the footer.
                if (moreOperate == 1 && !NetConstantParams.getUid(context).equals("0") && tabIndex != 1) {
                    currentListView.setPullLoadEnable(false);
                    currentListView.setState(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!NetWorkUtils.isNetworkAvailable()) {
                                showToast(getResources().getString(R.string.check_network));
                            } else {
                                Intent intent = new Intent(getActivity(), MoreLoanActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    currentListView.showFooter(false);
                    currentListView.setPullLoadEnable(false);
                }
            }
            LoadingDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs 5 seconds later on the calling thread's looper; the flags are checked at run time, so
     * closing the tip in the meantime cancels it. The tip then slides up from one parent height
     * below over 3 seconds.
     */
    private void showTipDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipClosed || tipShown) {
                    return;
                }
                tipShown = true;
                tipLayout.setVisibility(View.VISIBLE);
                tipAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
                tipAnimation.setDuration(3000);
                tipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                tipLayout.setAnimation(tipAnimation);
                tipAnimation.start();
            }
        }, 5000);
    }

    /**
     * Hides the tip at once, then plays a 2-second slide down to one parent height below.
     */
    private void hideTip() {
        tipLayout.setVisibility(View.GONE);
        tipAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
        tipAnimation.setDuration(2000);
        tipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        tipLayout.startAnimation(tipAnimation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled login leaves the plan button unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1004:   // 登录返回
                    planButton.setImageResource(R.mipmap.home_plan_button_p);
                    SPUtil.putBoolean(context, "planBtnFlag", true, 1);
                    // Re-enters onClick for the plan button, which checks the uid again and opens
                    // the plan screen once the uid is no longer 0.
                    planButton.performClick();
                    break;
                case 1005:
                    // Opens the plan screen with the current zone when a 1005 result comes back
                    // successful.
                    startActivity(new Intent(context, LoanPlanFirstActivity.class).putExtra("zone_id", zoneId + ""));
                    break;
            }
        }
    }

    private void showSortPopup() {
        // The popup is built once and reused; later opens do not pass new initial indices.
        if (sortPopUp == null) {
            sortPopUp = new HomeLoanSortPopUp(getActivity(), amountOptions, sortOptions, 0, 0, new HomeLoanSortPopUp.SortCallBack() {
                @Override
                public void onConfirm(int amountOptionIndex, int sortOptionIndex) {
                    // The screen button shows the highlighted icon whenever either choice differs
                    // from its default at index 0.
                    if (amountOptionIndex == 0 && sortOptionIndex == 0) {
                        screenButton.setImageResource(R.mipmap.home_screen_button);
                    } else {
                        screenButton.setImageResource(R.mipmap.home_screen_button_p);
                    }
                    // A new filter restarts paging at page 1, scrolled to the top, with load-more
                    // enabled again before the request.
                    currentListView.setPullLoadEnable(true);
                    currentListView.setLoadMoreState(false);
                    setPage(1);
                    currentListView.setSelection(0);
                    amountIndex = amountOptionIndex;
                    sortIndex = sortOptionIndex;
                    switch (sortOptionIndex) {
                        case 0:
                            sortOrder = 0;
                            sortField = "sort";
                            loadInstitutions(sortField, sortOrder, amountOptionIndex + 1, false);
                            break;
                        case 1:
                            sortOrder = 1;
                            sortField = "rate_sort";
                            loadInstitutions(sortField, sortOrder, amountOptionIndex + 1, false);
                            break;
                        case 2:
                            sortOrder = 0;
                            sortField = "limit_max";
                            loadInstitutions(sortField, sortOrder, amountOptionIndex + 1, false);
                            break;
                        case 3:
                            sortOrder = 0;
                            sortField = "date_max";
                            loadInstitutions(sortField, sortOrder, amountOptionIndex + 1, false);
                            break;
                    }
                }
            });
        }

        sortPopUp.showAtLocation((View) getActivity().findViewById(R.id.ll_header),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that initData registered.
        context.unregisterReceiver(locationReceiver);
    }

    @Override
    public void onRefresh() {
        // Resets paging before the reload; the request waits 500 ms, and the pull indicator stops
        // right after the request is sent, not when it finishes.
        currentListView.setPullLoadEnable(true);
        currentListView.setLoadMoreState(false);
        setPage(1);
        currentListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInstitutions(sortField, sortOrder, amountIndex + 1, false);
                currentListView.stopLoad();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // Stops the indicator at once; a request goes out only while pages remain, so page 2 with
        // a count of 3 moves to page 3.
        currentListView.stopLoad();
        if (getPage() < getTotalCount()) {
            setPage(getPage() + 1);
            currentListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // addMore true makes parseInstitutions append; on failure, onError rolls the
                    // page back.
                    loadInstitutions(sortField, sortOrder, amountIndex + 1, true);
                }
            }, 500);
        }
    }
}
