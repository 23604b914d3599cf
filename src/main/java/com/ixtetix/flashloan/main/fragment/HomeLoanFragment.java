/*
 * Shows the home screen's loan product list across five tabs, each with its own XListView,
 * PartnerAdapter, backing list, page number and total count. currentTabIndex and the current*
 * fields pick which set every helper reads or writes. loadInstitutions sends a signed, encrypted
 * POST for the current tab and page, decrypts the reply, caches page one and passes it to
 * handleInstitutionData. That method fills the adapter, updates the applied and not-applied counts
 * and decides whether paging continues; offline, the cached first page is used instead. Tab
 * clicks, pull-to-refresh, load-more, the sort pop-up and login results all lead back to selectTab
 * or loadInstitutions, and a promotional dialog is driven by server data or a broadcast.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloan.main.activity.LoanPlanFirstActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.MoreLoanActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.adapter.PartnerAdapter;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.main.bean.PeaCockBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.ACache;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.GetRequest;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CustomDialog;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 - 借款列表
 * 
 */
public class HomeLoanFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{

	private static final String logTag = HomeLoanFragment.class.getSimpleName();
	private HorizontalScrollView tabScrollView;
	LinearLayout loanPlanLayout;
	
	public TextView recommendTab;  
	TextView limitTab;
	public TextView currentTab;
	TextView newTab;
	TextView notAppliedTab;
	TextView appliedTab;
	RelativeLayout tipLayout;
	/**
	 * Static, so both flags are shared by every instance and outlive this fragment. tipShown is
	 * set when the delayed tip first slides in and tipClosed when the user closes it; together
	 * they keep the tip from appearing again.
	 */
	public static boolean tipClosed;
	public static boolean tipShown;

	/**
	 * Static so other screens can set it; onResume clears it before acting, so one request causes
	 * one refresh.
	 */
	public static boolean needsRefresh = false;  // 为 true 时在 onResume 中刷新
	Button reloadButton;
	ImageView screenButton;
	ImageView planButton;
	ImageView tipCloseIcon;
	ImageView homeCloseIcon;

	LinearLayout noDataLayout;   // 无数据
	LinearLayout netOffLayout;   // 无网络
	ImageView emptyIcon;
	TextView emptyText;
	Button emptyButton;
	ImageView loadingIcon;

	/**
	 * Reused by both the show and the hide tip animation, so each call replaces the previous
	 * instance.
	 */
	Animation slideAnimation;
	Context context;
	/**
	 * Points at the list view of the selected tab; it changes only together with currentTab and
	 * currentAdapter in selectTab.
	 */
	XListView currentListView;
	XListView recommendListView;
	XListView limitListView;
	XListView newListView;
	XListView notAppliedListView;
	XListView appliedListView;

	
	/**
	 * Kept in step with currentListView so appends and replacements reach the adapter of the
	 * visible tab.
	 */
	PartnerAdapter currentAdapter;
	PartnerAdapter recommendAdapter;
	PartnerAdapter limitAdapter;
	PartnerAdapter newAdapter;
	PartnerAdapter notAppliedAdapter;
	PartnerAdapter appliedAdapter;

	/**
	 * Per-tab page numbers, starting at 1, read and written only through getCurrentPageIndex and
	 * setCurrentPageIndex, keyed by currentTabIndex.
	 */
	private int pageIndex1 = 1;
	private int pageIndex2 = 1;
	private int pageIndex3 = 1;
	private int pageIndex4 = 1;
	private int pageIndex5 = 1;

	/**
	 * Indexed by tab number minus one. All entries start true, so a tab shows its list until a
	 * load reports it empty; selectTab uses this to restore the list or the empty view.
	 */
	private boolean tabHasData[] = new boolean[]{true, true, true, true, true};  // 是否有数据

	/**
	 * Per-tab values from the response's "count". They are compared with the page number as a page
	 * count, and they stay 0 until the first load, which makes selectTab load a tab it has not
	 * loaded before.
	 */
	private int totalCount1;
	private int totalCount2;
	private int totalCount3;
	private int totalCount4;
	private int totalCount5;

	/**
	 * Holds "more_operate" from the last response; a value of 1 lets the last page end in a "more
	 * loans" footer instead of a hidden one.
	 */
	private int moreOperate;   // 判断更多借款逻辑

	/**
	 * Also sent as "type" in requests and used as the cache key suffix, so the values 1 to 5 must
	 * match the server's tab types.
	 */
	public int currentTabIndex = 1;  // 当前 Tab, 从 1 开始

	/**
	 * Set only from tab 1 responses ("is_show"); selectTab reads it to decide whether the plan
	 * button reappears on tab 1.
	 */
	private int planEntryFlag;    // 是否显示借款计划入口, 1显示

	/**
	 * Kept as strings because they go straight into the tab labels; onResume parses them to adjust
	 * them by one.
	 */
	private String appliedCount = "0";	//已申请数量
	private String notAppliedCount = "0";		//未申请数量
	/**
	 * Shared across every item click and never cleared in this class, so each click adds or
	 * replaces the entry for its tab label and each event receives the whole map.
	 */
	private HashMap<String, String> eventParams = new HashMap<String, String>();


	/**
	 * Backing lists handed to the adapters in initView; load-more appends to them through
	 * getCurrentList.
	 */
	private ArrayList<Institution> recommendList = new ArrayList<Institution>();
	private ArrayList<Institution> limitList = new ArrayList<Institution>();
	private ArrayList<Institution> newList = new ArrayList<Institution>();
	private ArrayList<Institution> notAppliedList = new ArrayList<Institution>();
	private ArrayList<Institution> appliedList = new ArrayList<Institution>();

	/**
	 * Indexes into these come from the sort pop-up; the loan amount index is sent plus one, and
	 * the first two characters of a sort label are used as an analytics value.
	 */
	String[] loanMoneyOptions = {"全部", "1000以下", "1000~5000", "5000~1万", "1万~5万", "5万以上"};
	String[] sortOptions = {"默认", "费用由低到高", "额度由高到低", "期限由高到低"};

	/**
	 * -1 means nothing chosen yet. Callers send loanMoneyIndex + 1, so before any choice
	 * loan_money is sent as 0.
	 */
	int loanMoneyIndex = -1;
	int sortTypeIndex = -1;
	/**
	 * The last sort key and order picked in the pop-up, reused by refresh, load-more and tab
	 * switches; only tab 1 actually sends them.
	 */
	String sortKey = "sort";
	public int sortOrder = 0;
	/**
	 * Sent as "limit", the number of items requested per page.
	 */
	int pageSize = 12;

	/**
	 * Filled from the "peacock" object of the latest successful load; while it is null,
	 * showPeacockDialogIfNeeded does nothing.
	 */
	PeaCockBean peacockBean;

	/**
	 * Used without a null check in item clicks, the empty-state button and the more-loans footer,
	 * so it must be set before any of those can fire.
	 */
	private HomeFragment.LocationCallback locationCallback;
	public void setLocationCallback(HomeFragment.LocationCallback locationCallback) {
		this.locationCallback = locationCallback;
	}

	/**
	 * Sent as zone_id with every list request and passed on to the loan plan screen.
	 */
	int zoneId;

	//弹窗
	public HomeLoanSortPopUp sortPopUp;

	/**
	 * A broadcast sets whether the dialog counts as clicked (true when the extra is missing) and
	 * re-runs the promo check. The receiver is registered in initView and unregistered in
	 * onDestroyView.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			popClicked = intent.getBooleanExtra("clickPop", true);
			showPeacockDialogIfNeeded();
		}
	};

	boolean popClicked = false;

	/**
	 * Binds the views, starts the tab title request and makes the recommended tab current. context
	 * is assigned before loadTabTitles because that request reads its auth values through it, and
	 * the tab views it retitles are bound above the call.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View homeFragment = inflater.inflate(R.layout.fragment_home_loan, container, false);
		
		context = getActivity();
		loadingIcon = (ImageView) homeFragment.findViewById(R.id.iv_home_loading);
		tabScrollView = (HorizontalScrollView) homeFragment.findViewById(R.id.rl_head);
		recommendListView = (XListView) homeFragment.findViewById(R.id.listview_1);
		limitListView = (XListView) homeFragment.findViewById(R.id.listview_2);
		newListView = (XListView) homeFragment.findViewById(R.id.listview_3);
		notAppliedListView = (XListView) homeFragment.findViewById(R.id.listview_4);
		appliedListView = (XListView) homeFragment.findViewById(R.id.listview_5);
		recommendTab = (TextView) homeFragment.findViewById(R.id.home_loan_tab1);
		limitTab = (TextView) homeFragment.findViewById(R.id.home_loan_tab2);
		newTab = (TextView) homeFragment.findViewById(R.id.home_loan_tab3);
		notAppliedTab = (TextView) homeFragment.findViewById(R.id.home_loan_tab4);
		appliedTab = (TextView) homeFragment.findViewById(R.id.home_loan_tab5);
		tipLayout = (RelativeLayout) homeFragment.findViewById(R.id.rl_tip);
		loanPlanLayout = (LinearLayout) homeFragment.findViewById(R.id.ll_loan_plan);
		homeCloseIcon = (ImageView) homeFragment.findViewById(R.id.iv_home_close);


		/**-------------借款tab--------------*/
		loadTabTitles();

		// Matches the default currentTabIndex of 1, so the first load targets the recommended tab.
		currentListView = recommendListView;
		currentTab = recommendTab;
		
		noDataLayout = (LinearLayout) homeFragment.findViewById(R.id.layout_non_fail);
		emptyIcon = (ImageView) homeFragment.findViewById(R.id.iv);
		emptyText = (TextView) homeFragment.findViewById(R.id.tv);
		emptyButton = (Button) homeFragment.findViewById(R.id.btn);
		netOffLayout = (LinearLayout) homeFragment.findViewById(R.id.layout_net_off);
		reloadButton = (Button) homeFragment.findViewById(R.id.btn_reload);
		screenButton = (ImageView) homeFragment.findViewById(R.id.home_screen_button);
		planButton = (ImageView) homeFragment.findViewById(R.id.home_plan_btn_button);

		tipCloseIcon = (ImageView) homeFragment.findViewById(R.id.iv_home_tip_close);

		// The list stays hidden behind the loading icon until the first response or cached page
		// arrives.
		currentListView.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.VISIBLE);

		return homeFragment;
	}
	
	@Override
	public void initView() {
		// Every tab gets pull-to-refresh and load-more enabled, and this fragment as the listener,
		// so onRefresh and onLoadMore act on whichever tab is current.
		recommendListView.setPullLoadEnable(true);
		recommendListView.setPullRefreshEnable(true);
		recommendAdapter = new PartnerAdapter(context, recommendList, 1, null);
        recommendListView.setAdapter(recommendAdapter);
		recommendListView.setXListViewListener(this);

		limitListView.setPullLoadEnable(true);
		limitListView.setPullRefreshEnable(true);
		limitAdapter = new PartnerAdapter(context, limitList, 0, null);
        limitListView.setAdapter(limitAdapter);
		limitListView.setXListViewListener(this);

		newListView.setPullLoadEnable(true);
		newListView.setPullRefreshEnable(true);
		newAdapter = new PartnerAdapter(context, newList, 0, null);
        newListView.setAdapter(newAdapter);
		newListView.setXListViewListener(this);

		notAppliedListView.setPullLoadEnable(true);
		notAppliedListView.setPullRefreshEnable(true);
		notAppliedAdapter = new PartnerAdapter(context, notAppliedList, 0, null);
        notAppliedListView.setAdapter(notAppliedAdapter);
		notAppliedListView.setXListViewListener(this);

		appliedListView.setPullLoadEnable(true);
		appliedListView.setPullRefreshEnable(true);
		// Click handler for the apply button on applied items. It asks whether the user has
		// applied; choosing "not applied" calls applyProduct for the item at the adapter's
		// selected position, read when the dialog button is pressed.
		appliedAdapter = new PartnerAdapter(context, appliedList, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您申请过该产品吗？").setPositiveButton("并未申请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						int position = appliedAdapter.getSelectedPosition();
						applyProduct(appliedList.get(position).getId(), appliedList.get(position).getIs_monitor());
					}
				}).setNegativeButton("已申请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				builder.show();

			}

		});
		appliedAdapter.setShowApplyButton(true);
        appliedListView.setAdapter(appliedAdapter);
		appliedListView.setXListViewListener(this);

		// Paired with currentListView, set in createView, so both point at the recommended tab
		// before any tab switch.
		currentAdapter = recommendAdapter;

		//注册广播接受者
		IntentFilter intentFilter = new IntentFilter("com.ixtetix.flashloan.mainactivity");
		// This registration must stay paired with the unregister in onDestroyView; if initView ran
		// again without it, the same receiver would be registered twice.
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (needsRefresh) {
			needsRefresh = false;

			// 刷新当前页面
			if (currentTabIndex == 4 || currentTabIndex == 5) {
				setCurrentPageIndex(1);
				// Scrolls to the top so the reloaded first page is not viewed at the old offset.
				currentListView.setSelection(0);
				loadInstitutions(sortKey, sortOrder, loanMoneyIndex + 1, false);
			}else{
				// The counts come from optInt, so they are always numeric and parseInt does not
				// fail on them.
				if (!TextUtils.isEmpty(appliedCount)) {
					appliedCount = "" + (Integer.parseInt(appliedCount) + 1);
				}
				if (!TextUtils.isEmpty(notAppliedCount) && Integer.parseInt(notAppliedCount) > 0) {
					notAppliedCount = "" + (Integer.parseInt(notAppliedCount) - 1);
				}

				updateTabText();
			}
		}
	}

	@Override
	public void initListeners() {	
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Position 0 is skipped; other positions map to list index position - 1.
				if (position - 1 >= 0) {
					locationCallback.onStopLocation();
					// Item type 1 opens the loan plan (after login if needed), type 3 opens a web
					// page with share data, and any other type opens the product details screen.
					if(recommendList.get(position -1).getType()==1) {   //借款计划
						TCAgent.onEvent(context,"首页借款计划列表入口");
						TCAgent.onEvent(context,"借款计划-A");
						StatisticsUtil.onEvent("borrow_plan", "");
						StatisticsUtil.onEvent("loan_plan_b", "");
						// The uid is parsed as a number and 0 means not logged in. Request code
						// 1005 makes onActivityResult open the loan plan after login.
						if(Integer.parseInt(NetConstantParams.getUid(context))==0){
							Intent intent = new Intent(context, LoginActivity.class);
							startActivityForResult(intent, 1005);
						}else{
							startActivity(new Intent(context, LoanPlanFirstActivity.class).putExtra("zone_id",zoneId+""));
						}
					}else if(recommendList.get(position -1).getType()==3){//信用卡
						TCAgent.onEvent(context,"首页信用卡列表入口");
						StatisticsUtil.onEvent("credit_card_channel", "");
						Intent intent = new Intent(context, H5WebCommonActivity.class);
						intent.putExtra("title",recommendList.get(position - 1).getTitle());
                        intent.putExtra("url", recommendList.get(position - 1).getUrl());
                        intent.putExtra("from",1);
                        // Local variable, so the field used by the promo dialog is left untouched.
                        PeaCockBean peacockBean=new PeaCockBean();
                        peacockBean.setIs_share(recommendList.get(position-1).getIs_share());
                        peacockBean.setIntroduce(recommendList.get(position-1).getDescribe());
                        peacockBean.setShare_img(recommendList.get(position-1).getShare_img());
                        peacockBean.setTitle(recommendList.get(position -1).getTitle());
                        peacockBean.setDetail_url(recommendList.get(position-1).getDetail_url());
                        intent.putExtra("peacock",peacockBean);
                        startActivity(intent);
					}else{
						eventParams.put("推荐", recommendList.get(position -1).getId() + "_" + recommendList.get(position -1).getName());
						TCAgent.onEvent(context,"首页产品标签筛选","推荐",eventParams);
						StatisticsUtil.onEvent("detail_page","首页_"+recommendList.get(position -1).getId());
						StatisticsUtil.onEvent("detail_page_b", recommendList.get(position -1).getId()+"");
						TCAgent.onEvent(getActivity(), "机构列表（具体产品）-B", "",eventParams);
						Intent intent = new Intent(context, PartnerDetailsActivity.class);
						intent.putExtra("id", recommendList.get(position -1).getId());
						intent.putExtra("institutionName", recommendList.get(position -1).getName());
						startActivity(intent);
					}
				}
			}
		});

		limitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position - 1 >= 0) {
					locationCallback.onStopLocation();
					// The event key is the tab's current text, which may be the server-supplied
					// title set by loadTabTitles.
					eventParams.put(""+limitTab.getText().toString(), limitList.get(position -1).getId() + "_" + limitList.get(position -1).getName());
					TCAgent.onEvent(context,"首页产品标签筛选",""+limitTab.getText().toString(),eventParams);
					StatisticsUtil.onEvent("detail_page","首页_"+limitList.get(position -1).getId());
					StatisticsUtil.onEvent("detail_page_b", limitList.get(position -1).getId()+"");
					TCAgent.onEvent(getActivity(), "机构列表（具体产品）-B", "",eventParams);
					Intent intent = new Intent(context, PartnerDetailsActivity.class);
					intent.putExtra("id", limitList.get(position -1).getId());
					intent.putExtra("institutionName", limitList.get(position -1).getName());
					startActivity(intent);
				}
			}
		});

		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position - 1 >= 0) {
					locationCallback.onStopLocation();
					eventParams.put(""+newTab.getText().toString(), newList.get(position -1).getId() + "_" + newList.get(position -1).getName());
					TCAgent.onEvent(context,"首页产品标签筛选",""+newTab.getText().toString(),eventParams);
					StatisticsUtil.onEvent("detail_page","首页_"+newList.get(position -1).getId());
					StatisticsUtil.onEvent("detail_page_b", newList.get(position -1).getId()+"");
					TCAgent.onEvent(getActivity(), "机构列表（具体产品）-B", "",eventParams);
					Intent intent = new Intent(context, PartnerDetailsActivity.class);
					intent.putExtra("id", newList.get(position -1).getId());
					intent.putExtra("institutionName", newList.get(position -1).getName());
					startActivity(intent);
				}
			}
		});

		notAppliedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position - 1 >= 0) {
					locationCallback.onStopLocation();
					eventParams.put("未申请", notAppliedList.get(position -1).getId() + "_" + notAppliedList.get(position -1).getName());
					TCAgent.onEvent(context,"首页产品标签筛选","未申请",eventParams);
					StatisticsUtil.onEvent("detail_page","首页_"+notAppliedList.get(position -1).getId());
					StatisticsUtil.onEvent("detail_page_b", notAppliedList.get(position -1).getId()+"");
					TCAgent.onEvent(getActivity(), "机构列表（具体产品）-B", "",eventParams);
					Intent intent = new Intent(context, PartnerDetailsActivity.class);
					intent.putExtra("id", notAppliedList.get(position -1).getId());
					intent.putExtra("institutionName", notAppliedList.get(position -1).getName());
					startActivity(intent);
				}
			}
		});

		appliedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position - 1 >= 0) {
					locationCallback.onStopLocation();
					eventParams.put("已申请", appliedList.get(position -1).getId() + "_" + appliedList.get(position -1).getName());
					TCAgent.onEvent(context,"首页产品标签筛选","已申请",eventParams);
					StatisticsUtil.onEvent("detail_page","首页_"+appliedList.get(position -1).getId());
					StatisticsUtil.onEvent("detail_page_b", appliedList.get(position -1).getId()+"");
					TCAgent.onEvent(getActivity(), "机构列表（具体产品）-B", "",eventParams);
					Intent intent = new Intent(context, PartnerDetailsActivity.class);
					intent.putExtra("id", appliedList.get(position -1).getId());
					intent.putExtra("institutionName", appliedList.get(position -1).getName());
					startActivity(intent);
				}
			}
		});

		
		// All these views route to onClick, which dispatches on the view id.
		emptyButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
		recommendTab.setOnClickListener(this);
		limitTab.setOnClickListener(this);
		newTab.setOnClickListener(this);
		notAppliedTab.setOnClickListener(this);
		appliedTab.setOnClickListener(this);
		loanPlanLayout.setOnClickListener(this);
		tipLayout.setOnClickListener(this);
		homeCloseIcon.setOnClickListener(this);
		planButton.setOnClickListener(this);
		tipCloseIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The empty-state button acts on its current text, set by the empty-result branches.
			// "Refresh data" reloads the tab, "get money now" switches to the recommended tab, and
			// anything else, including "choose another city" from the no-zone case, asks the
			// callback to select a city.
			case R.id.btn: {
				if (emptyButton.getText().toString().equals("刷新数据")) {
					loadInstitutions(sortKey, sortOrder, loanMoneyIndex + 1, false);
				}else if(emptyButton.getText().toString().equals("马上拿钱")){
					recommendTab.performClick();
				}else{
					if(emptyButton.getText().toString().equals("选择其它城市")){
						TCAgent.onEvent(context,"定位失败","选择其它城市");
					}
					if(emptyButton.getText().toString().equals("手动定位")){
						TCAgent.onEvent(context,"定位失败","手动定位");
					}
					locationCallback.onSelectCity();
				}
				break;
			}

			case R.id.home_loan_tab1: {
				// Scrolls the tab strip back to the start. The tip reappears only if it had
				// already been shown and was not closed.
				tabScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
				selectTab(1);
				if (tipClosed || !tipShown) {
					tipLayout.setVisibility(View.GONE);
				}else{
					tipLayout.setVisibility(View.VISIBLE);
				}
				StatisticsUtil.onEvent("label_recommend", "");
				break;
			}

			case R.id.home_loan_tab2: {
				selectTab(2);
				tipLayout.setVisibility(View.GONE);
				StatisticsUtil.onEvent("label_limit", "");
				break;
			}

			case R.id.home_loan_tab3: {
				selectTab(3);
				tipLayout.setVisibility(View.GONE);
				StatisticsUtil.onEvent("label_new_product", "");
				break;
			}

			case R.id.home_loan_tab4: {
				// Tabs 4 and 5 need a logged-in user. Request codes 1001 and 1002 make
				// onActivityResult click the tab again after login, when the uid is no longer 0.
				if (Integer.parseInt(NetConstantParams.getUid(context))==0) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 1001);
				}else{
					selectTab(4);
					tipLayout.setVisibility(View.GONE);
					StatisticsUtil.onEvent("label_no_apply", "");
				}
				break;
			}

			case R.id.home_loan_tab5: {
				// The strip scrolls right even when the login screen is opened instead of the tab.
				tabScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				if (Integer.parseInt(NetConstantParams.getUid(context))==0) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 1002);
				}else{
					selectTab(5);
					tipLayout.setVisibility(View.GONE);
					StatisticsUtil.onEvent("label_yet_apply", "");
				}
				break;
			}

			case R.id.btn_reload: {
				// Reloads with the default key and order and -1, which loadInstitutions turns into
				// loan_money 1; the stored sort fields are not changed.
				loadInstitutions("sort", 0, -1, false);
				break;
			}

			case R.id.home_screen_button: {   // 筛选按钮
				showSortPopUp();
				break;
			}

			case R.id.ll_loan_plan: {    // 借款计划
				TCAgent.onEvent(context,"首页借款计划");
				StatisticsUtil.onEvent("borrow_plan", "");
				if(Integer.parseInt(NetConstantParams.getUid(context))==0){
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 1003);
				}else{
					startActivity(new Intent(context, LoanPlanFirstActivity.class).putExtra("zone_id",zoneId+""));
				}
				break;
			}

			case R.id.home_plan_btn_button: {    // 借款计划
				TCAgent.onEvent(context,"首页借款计划筛选入口");
				StatisticsUtil.onEvent("borrow_plan", "");
				if(Integer.parseInt(NetConstantParams.getUid(context))==0){
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 1004);
				}else{
					// Marks the plan button as seen, which switches it to the pressed image here
					// and in selectTab and handleInstitutionData.
					SPUtil.putBoolean(context, "planBtnFlag", true, 1);
					planButton.setImageResource(R.mipmap.home_plan_button_p);
					startActivity(new Intent(context, LoanPlanFirstActivity.class).putExtra("zone_id",zoneId+""));
				}
				break;
			}

			case R.id.iv_home_tip_close: {
				// tipClosed keeps showTipAfterDelay and the tab 1 click from showing the tip
				// again.
				tipLayout.setVisibility(View.GONE);
				hideTipWithAnimation();
				tipClosed = true;
				StatisticsUtil.onEvent("tip_bottom", "");
				break;
			}

		}

	}

	// 选择Tab
	private void selectTab(int tabIndex) {
		// Re-selecting the current tab does nothing. Otherwise it un-highlights the old tab, hides
		// the filter and plan buttons, swaps the current view, adapter and tab, highlights the new
		// tab and restores its list or empty view.
		if (currentTabIndex != tabIndex) {

			currentTabIndex = tabIndex;
			screenButton.setVisibility(View.GONE);
			planButton.setVisibility(View.GONE);
			currentTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_ffffff_2dp));
			currentTab.setTextColor(context.getResources().getColor(R.color.color_666666));
			currentListView.setVisibility(View.GONE);

			switch (tabIndex) {

				case 1: {
					currentTab = recommendTab;
					currentListView = recommendListView;
					currentAdapter = recommendAdapter;

					// The plan button reappears only on tab 1 when the last tab 1 response set
					// is_show to 1, with the image chosen by the planBtnFlag preference.
					if (planEntryFlag == 1 && currentTabIndex == 1) {
						planButton.setVisibility(View.VISIBLE);
						if (SPUtil.getBoolean(context, "planBtnFlag", false, 1)) {
							planButton.setImageResource(R.mipmap.home_plan_button_p);
						}else{
							planButton.setImageResource(R.mipmap.home_plan_button_n);
						}
					}

					break;
				}

				case 2: {
					currentTab = limitTab;
					currentListView = limitListView;
					currentAdapter = limitAdapter;
					break;
				}

				case 3: {
					currentTab = newTab;
					currentListView = newListView;
					currentAdapter = newAdapter;
					break;
				}

				case 4: {
					currentTab = notAppliedTab;
					currentListView = notAppliedListView;
					currentAdapter = notAppliedAdapter;
					break;
				}

				case 5: {
					currentTab = appliedTab;
					currentListView = appliedListView;
					currentAdapter = appliedAdapter;
					break;
				}

				default:
					break;
			}

			currentTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_3b4a59_2dp));
			currentTab.setTextColor(context.getResources().getColor(R.color.pure_white));

			updateTabText();
			// The empty view's icon, text and button are not reset here, so they show whatever the
			// last empty result set.
			if (tabHasData[currentTabIndex - 1] == true) {  // 当前tab有没有数据
				currentListView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			}else{
				currentListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}

			// Loads a tab whose count is still 0 (never loaded, or an empty result). Tabs 4 and 5
			// load on every switch; other tabs keep their earlier data and page.
			if (getCurrentTotalCount() == 0 || currentTabIndex == 4 || currentTabIndex == 5) {
				loadInstitutions(sortKey, sortOrder, loanMoneyIndex+1, false);
			}
		}
	}

	private void updateTabText() {
		// Only the count after the three-character label is colored: the span starts at index 3,
		// so in "未申请 12" (length 6) characters 3 to 5 (" 12") take the active color on the
		// selected tab and grey otherwise.
		SpannableString notAppliedSS = new SpannableString("未申请 " + notAppliedCount);
		SpannableString appliedSS = new SpannableString("已申请 " + appliedCount);

		if (currentTabIndex == 4) {
			notAppliedSS.setSpan(new ForegroundColorSpan(Color.parseColor("#6d839a")), 3, notAppliedSS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}else {
			notAppliedSS.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 3, notAppliedSS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		if (currentTabIndex == 5) {
			appliedSS.setSpan(new ForegroundColorSpan(Color.parseColor("#6d839a")), 3, appliedSS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}else {
			appliedSS.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 3, appliedSS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		notAppliedTab.setText(notAppliedSS);
		appliedTab.setText(appliedSS);
	}

	/**
	 * Falls back to page 1 if currentTabIndex is outside 1 to 5.
	 */
	private int getCurrentPageIndex() {
		int pageIndex = 1;
		switch (currentTabIndex) {
			case 1:
				pageIndex = pageIndex1;
				break;
			case 2:
				pageIndex = pageIndex2;
				break;
			case 3:
				pageIndex = pageIndex3;
				break;
			case 4:
				pageIndex = pageIndex4;
				break;
			case 5:
				pageIndex = pageIndex5;
				break;
			default:
				break;
		}
		return pageIndex;
	}

	/**
	 * Falls back to 1 for an index outside 1 to 5, so such a state would never look unloaded to
	 * selectTab.
	 */
	private int getCurrentTotalCount() {
		int count = 1;
		switch (currentTabIndex) {
			case 1:
				count = totalCount1;
				break;
			case 2:
				count = totalCount2;
				break;
			case 3:
				count = totalCount3;
				break;
			case 4:
				count = totalCount4;
				break;
			case 5:
				count = totalCount5;
				break;
			default:
				break;
		}
		return count;
	}

	private void setCurrentPageIndex(int pageIndex) {
		switch (currentTabIndex) {
			case 1:
				pageIndex1 = pageIndex;
				break;
			case 2:
				pageIndex2 = pageIndex;
				break;
			case 3:
				pageIndex3 = pageIndex;
				break;
			case 4:
				pageIndex4 = pageIndex;
				break;
			case 5:
				pageIndex5 = pageIndex;
				break;
			default:
				break;
		}
	}

	private void setCurrentTotalCount(int count) {
		switch (currentTabIndex) {
			case 1:
				totalCount1 = count;
				break;
			case 2:
				totalCount2 = count;
				break;
			case 3:
				totalCount3 = count;
				break;
			case 4:
				totalCount4 = count;
				break;
			case 5:
				totalCount5 = count;
				break;
			default:
				break;
		}
	}

	/**
	 * Returns null for an index outside 1 to 5; callers use the result without a check.
	 */
	private ArrayList<Institution> getCurrentList() {
		ArrayList<Institution> currentList = null;
		switch (currentTabIndex) {
			case 1:
				currentList = recommendList;
				break;
			case 2:
				currentList = limitList;
				break;
			case 3:
				currentList = newList;
				break;
			case 4:
				currentList = notAppliedList;
				break;
			case 5:
				currentList = appliedList;
				break;
			default:
				break;
		}
		return currentList;
	}


	/**
	 * Fetches one page for the current tab. pickKey and pickOrder are sent only on tab 1,
	 * loanMoneyOption -1 becomes 1, and appendMore decides whether results are added to the list
	 * or replace it.
	 */
	public void loadInstitutions(String pickKey, int pickOrder, int loanMoneyOption, final boolean appendMore) {

		if(!NetWorkUtils.isNetworkAvailable()){
			LoadingDialog.dismiss();
			loadingIcon.setVisibility(View.GONE);
			// Offline, the decrypted first page cached for this tab is shown with appendMore
			// false; with no cache, the no-network layout replaces the list.
			String cachedInstitutions = ACache.get(getActivity()).getAsString("Institution_"+ currentTabIndex);
			if(TextUtils.isEmpty(cachedInstitutions)){
				netOffLayout.setVisibility(View.VISIBLE);
				currentListView.setVisibility(View.GONE);
			}else{
				handleInstitutionData(cachedInstitutions, false);
			}
		}else {
			netOffLayout.setVisibility(View.GONE);
			// The request is signed with a seconds timestamp and characters 8 to 23 of the MD5
			// string of timestamp + auth key, and both go in the URL with the device id.
			String TMS = System.currentTimeMillis() / 1000 + "";
			String auth_key = NetConstantParams.getAuthKey(getActivity());
			String auth_did = NetConstantParams.getAuthDid(getActivity());
			String uid = NetConstantParams.getUid(getActivity());
			String auth_code = "";  // MD5

			String str = TMS + auth_key;
			try {
				auth_code = MD5Util.getMD5(str).substring(8, 24);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String appUrl = NetConstantParams.homePageUrl + auth_code + "&auth_tms=" + TMS + "&auth_did=" + auth_did;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pg_id", getCurrentPageIndex());
			params.put("limit", pageSize);          // 每页显示条数
			params.put("xd_type", 0);

			if (currentTabIndex == 1) {    // 只有首页有筛选
				// Example: loanMoneyIndex 2 from the pop-up arrives as 3 and is sent as 3; -1 (the
				// reload button) is sent as 1.
				params.put("loan_money", loanMoneyOption == -1 ? 1 : loanMoneyOption);   // 默认是 1
				params.put("sort", pickKey);
				params.put("sort_f", pickOrder + "");
			}else{
				params.put("loan_money", 1);   // 默认是 1
				params.put("sort", "sort");
				params.put("sort_f", "0");
			}

			params.put("zone_id", zoneId+"");
			params.put("uid", uid);
			params.put("type", currentTabIndex);

			Log.e(logTag, appUrl);
			// Volley delivers these callbacks after the request is queued below.
			PostRequest<String> request = new PostRequest<String>(appUrl, String.class, new OnVolleyResponseListener() {

				@Override
				public void onSuccess(Object response) {
					handleResponse((String)response);
				}

				@Override
				public void onError(VolleyError volleyError) {
					LoadingDialog.dismiss();
					// Undoes the page increment made by onLoadMore, so the next load-more retries
					// the same page. Example: a failed request for page 3 leaves the page at 2.
					if (appendMore && getCurrentPageIndex() > 1) {
						setCurrentPageIndex(getCurrentPageIndex() - 1);
					}
					currentListView.setLoadMoreState(true);
					currentListView.stopLoading();
					currentListView.setVisibility(View.GONE);
					loadingIcon.setVisibility(View.GONE);
					netOffLayout.setVisibility(View.VISIBLE);
					Log.e("volleyError", volleyError.toString());
				}

				public void handleResponse(String response) {

					loadingIcon.setVisibility(View.GONE);
					currentListView.setVisibility(View.VISIBLE);
					LoadingDialog.dismiss();
					try {
						Log.e(logTag, response);
						JSONObject jsonObject = new JSONObject(response);

						int rs_code = jsonObject.optInt("rs_code");
						String msg = jsonObject.optString("rs_msg");
						String details = jsonObject.optString("details");

						// 1000 is the success code; any other code triggers the logout dialog
						// below.
						if (rs_code == 1000){   // 请求成功

							// An empty "details" on page 1 marks the tab empty and shows the
							// region message with "choose another city", which routes the empty
							// button to onSelectCity.
							if (getCurrentPageIndex() == 1 && TextUtils.isEmpty(details)) {      // 无数据
								LoadingDialog.dismiss();
								currentListView.setVisibility(View.GONE);
								tabHasData[currentTabIndex - 1] = false;    // 记录
								emptyIcon.setImageResource(R.mipmap.home_nothing_icon);         // 综合不同tab无数据情况进行配置
								emptyText.setText("抱歉，您当前所在区域暂未开通借款业务");
								emptyButton.setText("选择其它城市");
								noDataLayout.setVisibility(View.VISIBLE);
							}else {                                        // 有数据
								currentListView.setVisibility(View.VISIBLE);
								tabHasData[currentTabIndex - 1] = true;
								noDataLayout.setVisibility(View.GONE);

								// "details" is decrypted with the same auth key that encrypted the
								// request, and the decrypted JSON is what gets cached, so the
								// offline path can pass the cache straight to
								// handleInstitutionData.
								details = AESUtil.getInstance().decrypt(auth_key, details);
								LogUtil.logLong(logTag, details);

								JSONObject dataJsonObject = new JSONObject(details);


								// Only page 1 is cached, so the offline view always shows the
								// first page.
								if (getCurrentPageIndex() == 1) {    // 缓存第一页数据
									ACache.get(getActivity()).put("Institution_"+ currentTabIndex, details);
								}

								handleInstitutionData(details, appendMore);


								Gson gson=new Gson();
								// A promo is acted on only when its uniqid differs from the stored
								// one. The new id is stored before the status check, so a promo
								// whose status is not "1" is still marked as seen and never shown.
								peacockBean=gson.fromJson(dataJsonObject.optString("peacock"),PeaCockBean.class);
								SPUtil.getInt(getActivity(), "restart",0,3);
								if(peacockBean!=null){
									String uniqid=peacockBean.getUniqid();  //ID不相等,更新ID
									if(!SPUtil.getString(context,"uniqid","",3).equals(uniqid)){
										SPUtil.putString(context, "uniqid", uniqid,3);
										if(peacockBean.getStatus().equals("1")){
											showPeacockDialogIfNeeded();
										}
									}
								}
								// The optional other.share object is stored as a JSON string under
								// "sharebean" in preference store 3.
								JSONObject otherobj=dataJsonObject.optJSONObject("other");
								if(otherobj!=null){ //对象不为空
									Gson gson1=new Gson();
									JSONObject shareobj=otherobj.optJSONObject("share");
									if(shareobj!=null){
										SPUtil.putString(getActivity(), "sharebean", gson1.toJson(shareobj),3);
									}
								}

							}
						}else {    // 不等于 1000, logout
							// Confirming clears preference store 3 and logs out of two third-party
							// agents; dismissing the dialog leaves the session as it is.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("提示").setMessage(msg + "\n "+"确定退出吗？").setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											SPUtil.clear(getActivity(),3);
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

			// With JSON parsing off, the response reaches onSuccess as a raw string, which is why
			// it is cast to String.
			request.setParseJson(false);  // 是否解析json

			// Shown before queuing and dismissed on success, error, or inside the response
			// handling.
			LoadingDialog.show(context, false);
			request.addEncryptedData(auth_key, params);
			VolleyManager.addRequest(request, null);
		}
	
	}

	/**
	 * 申请产品接口
	 */
	public void applyProduct(int xdId, int isRay) {

		// Offline, it only clears the loading indicators; no request is sent and no message is
		// shown.
		if(!NetWorkUtils.isNetworkAvailable()){
			LoadingDialog.dismiss();
			loadingIcon.setVisibility(View.GONE);
		}else {
			netOffLayout.setVisibility(View.GONE);

			String TMS = System.currentTimeMillis() / 1000 + "";
			String auth_key = NetConstantParams.getAuthKey(getActivity());
			String auth_did = NetConstantParams.getAuthDid(getActivity());
			String uid = NetConstantParams.getUid(getActivity());
			String auth_code = "";  // MD5

			String str = TMS + auth_key;
			try {
				auth_code = MD5Util.getMD5(str).substring(8, 24);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String appUrl = NetConstantParams.changeOrderDisplayUrl + auth_code + "&auth_tms=" + TMS + "&auth_did=" + auth_did;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("xd_id", xdId);
			params.put("uid", uid);
			params.put("type", currentTabIndex);
			// isRay comes from the item's is_monitor value and is passed through unchanged.
			params.put("is_monitor", isRay);
			PostRequest<String> request = new PostRequest<String>(appUrl, String.class, new OnVolleyResponseListener() {

				@Override
				public void onSuccess(Object response) {
					handleResponse((String)response);
				}

				@Override
				public void onError(VolleyError volleyError) {
					LoadingDialog.dismiss();
					showToast("很抱歉，没有找到网络！");
				}

				public void handleResponse(String response) {

					LoadingDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);

						int rs_code = jsonObject.optInt("rs_code");
						String msg = jsonObject.optString("rs_msg");

						if (rs_code == 1000){   // 请求成功
							loadInstitutions(sortKey, sortOrder, loanMoneyIndex + 1, false);
						}else {
							showToast(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			request.setParseJson(false);  // 是否解析json

			LoadingDialog.show(context, false);
			request.addEncryptedData(auth_key, params);
			VolleyManager.addRequest(request, null);
		}
	}

	/**
	 * 获取Tab标题
	 */
	public void loadTabTitles() {

		String tms = System.currentTimeMillis() / 1000 + "";
		String auth_key = NetConstantParams.getAuthKey(context);
		String auth_did = NetConstantParams.getAuthDid(context);
		String auth_code = "";

		String str = tms + auth_key;
		try {
			auth_code = MD5Util.getMD5(str).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String appUrl = NetConstantParams.listLabelUrl + auth_code + "&auth_tms=" + tms + "&auth_did=" + auth_did;

		GetRequest<String> request = new GetRequest<String>(appUrl, String.class, new OnVolleyResponseListener() {

			@Override
			public void onSuccess(Object response) {
				handleResponse((String)response);
			}

			@Override
			public void onError(VolleyError volleyError) {
				LoadingDialog.dismiss();
				showToast("很抱歉，没有找到网络！");
			}

			public void handleResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);

					int rs_code = jsonObject.optInt("rs_code");
					String msg = jsonObject.optString("rs_msg");
					String details = jsonObject.optString("details");

					if (rs_code == 1000){   // 请求成功

						// The decrypted array holds titles by tab position; index 0 is not used
						// here.
						if (!TextUtils.isEmpty(details)) {
							details = AESUtil.getInstance().decrypt(auth_key, details);
							JSONArray detailJsonArr = new JSONArray(details);

							if (detailJsonArr != null && detailJsonArr.length() > 0) {
								// optString returns an empty string for a missing index, so an
								// array with a single entry blanks both titles.
								limitTab.setText(detailJsonArr.optString(1));   // 数组位置从0开始
								newTab.setText(detailJsonArr.optString(2));
							}
						}
					}else {
						showToast(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		request.setParseJson(false);  // 是否解析json

		VolleyManager.addRequest(request, null);
		
	}


	/**
	 * 解析机构数据
	 */
	public void handleInstitutionData(String details, boolean appendMore) {
		try {
			JSONObject dataJson = new JSONObject(details);
			JSONArray dataJsonArray = dataJson.optJSONObject("data").optJSONArray("list");

			// Every access to "data" would throw if it were missing; the exception is caught below
			// and nothing after it runs.
			setCurrentTotalCount(dataJson.optJSONObject("data").optInt("count"));
			moreOperate = dataJson.optJSONObject("data").optInt("more_operate");

			appliedCount = dataJson.optJSONObject("data").optInt("apply") + "";
			notAppliedCount = dataJson.optJSONObject("data").optInt("no_apply") + "";

			// Only tab 1 responses control the plan entry; other tabs leave planEntryFlag and the
			// button as they were.
			if (currentTabIndex == 1) {  // 只有首页有借款计划入口
				planEntryFlag = dataJson.optJSONObject("data").optInt("is_show");

				if (planEntryFlag == 1) {
					planButton.setVisibility(View.VISIBLE);

					if (SPUtil.getBoolean(context, "planBtnFlag", false, 1)) {
						planButton.setImageResource(R.mipmap.home_plan_button_p);
					}else{
						planButton.setImageResource(R.mipmap.home_plan_button_n);
					}
				} else {
					planButton.setVisibility(View.GONE);
				}
			}


			updateTabText();

			if (dataJsonArray == null || dataJsonArray.length() == 0) {
				// An empty list on page 1 switches to the empty view, with an applied-tab prompt
				// on tab 5 and a refresh prompt elsewhere. An empty later page leaves the list as
				// it is.
				if (getCurrentPageIndex() == 1) {      // 无数据
					currentListView.setVisibility(View.GONE);
					tabHasData[currentTabIndex - 1] = false;    // 记录
					emptyIcon.setImageResource(R.mipmap.home_nothing_icon);         // 综合不同tab无数据情况进行配置
					if (currentTabIndex == 5) {
						emptyText.setText("您还未申请借款 快去拿钱吧");
						emptyButton.setText("马上拿钱");
					}else{
						emptyText.setText("空空如也～");
						emptyButton.setText("刷新数据");
					}

					noDataLayout.setVisibility(View.VISIBLE);
				}
			}else{  // 有数据
				Gson gson = new Gson();
				final List<Institution> institutions = gson.fromJson(dataJsonArray.toString(), new TypeToken<List<Institution>>(){}.getType());
				// Every non-empty page schedules the tip check; the flags in that runnable keep it
				// to one showing.
				showTipAfterDelay();

				if (appendMore) {  // 更多
					currentListView.setLoadMoreState(true);
					getCurrentList().addAll(institutions);
					currentAdapter.notifyDataSetChanged();
				}else{   // 更新
					// A new load (not an append) replaces the adapter's data with this page.
					currentAdapter.setData(institutions);
					currentListView.setLoadMoreState(false);
				}
			}

			// Paging stops once the page number reaches the count. Example: with count 3, pages 1
			// and 2 keep load-more on and page 3 ends it; a count of 0 ends it at page 1.
			if (getCurrentPageIndex() >= getCurrentTotalCount()) {
				// Logged-in users on tabs 2 to 5 get a footer that opens the more-loans screen
				// when the server allows it; otherwise the footer is hidden. This uid check
				// compares strings, while others parse the uid.
				if (moreOperate == 1 && !NetConstantParams.getUid(context).equals("0") && currentTabIndex != 1) {     // 显示更多
					currentListView.setPullLoadEnable(false);
					currentListView.setState(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TCAgent.onEvent(context,"产品列表更多借款");
							if(!NetWorkUtils.isNetworkAvailable()){
								showToast(getResources().getString(R.string.check_network));
							}else {
								locationCallback.onStopLocation();
								Intent intent = new Intent(getActivity(), MoreLoanActivity.class);
								startActivity(intent);
							}
						}
					});
				}else{
					currentListView.setFooterVisible(false);
					currentListView.setPullLoadEnable(false);
				}
			}

			LoadingDialog.dismiss();

			System.out.println(logTag + "机构列表＝＝＝＝"+getCurrentList().size());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * 公孔雀弹窗的判断逻辑
	 */
	public void showPeacockDialogIfNeeded() {
		if (peacockBean != null && !SPUtil.getBoolean(getActivity(), "showTips", true, 2)) {
			if (SPUtil.getBoolean(getActivity(), "", false, 3)) {
				showPeacockDialog();
				SPUtil.putInt(getActivity(), "restart",0,3);
			} else {
				if(popClicked){
					showPeacockDialog();
					SPUtil.putInt(getActivity(), "restart",0,3);
				}else{
					if(SPUtil.getInt(getActivity(), "restart",0,3)==1 && !MainActivity.permissionDialogShown){
						showPeacockDialog();
						SPUtil.putInt(getActivity(), "restart",0,3);
					}
					
				}
			}
		}

	}

	/**
	 * The dialog shows the promo image; a tap opens the detail page in the web screen only when
	 * the detail URL is not empty.
	 */
	private void showPeacockDialog() {
		new CustomDialog(getActivity(), new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (!TextUtils.isEmpty(peacockBean.getDetail_url())) {
					Intent intent =
							new Intent(getActivity(), H5WebCommonActivity.class);
					intent.putExtra("fromAd",true);
					intent.putExtra("title", peacockBean.getTitle());
					intent.putExtra("url", peacockBean.getDetail_url());
					intent.putExtra("peacock", peacockBean);
					startActivity(intent);
				}
			}
		}, peacockBean.getImg_url());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode){

			if (requestCode == 1001) {  // 未申请
				notAppliedTab.performClick();
			}else if (requestCode == 1002) { // 已申请
				appliedTab.performClick();
			}else if (requestCode == 1003) {  // 借款计划
				loanPlanLayout.performClick();
			}else if (requestCode == 1004) {    // 借款计划
				planButton.setImageResource(R.mipmap.home_plan_button_p);
				SPUtil.putBoolean(context, "planBtnFlag", true, 1);
				planButton.performClick();
			}else if(requestCode == 1005){
				startActivity(new Intent(context, LoanPlanFirstActivity.class).putExtra("zone_id",zoneId+""));
			}
		}
	}


	/**
	 * The pop-up is built once and reused, so its selection persists between openings.
	 */
	private void showSortPopUp(){

		if (sortPopUp == null) {
			sortPopUp = new HomeLoanSortPopUp(getActivity(), loanMoneyOptions, sortOptions, 0, 0, new HomeLoanSortPopUp.SortCallBack() {
				@Override
				public void onConfirm(int loanMoneyOption, int sortTypeOption) {

					// The filter icon shows the pressed image unless both choices are the first
					// option.
					if (loanMoneyOption == 0 && sortTypeOption == 0) {
						screenButton.setImageResource(R.mipmap.home_screen_button);
					}else {
						screenButton.setImageResource(R.mipmap.home_screen_button_p);
					}

					// A new filter restarts the current tab at page 1 at the top, with load-more
					// enabled again.
					currentListView.setPullLoadEnable(true);
					currentListView.setLoadMoreState(false);
					setCurrentPageIndex(1);
					currentListView.setSelection(0);

					loanMoneyIndex = loanMoneyOption;
					sortTypeIndex = sortTypeOption;

					// Sort options map to key and order as follows: 0 is sort/0, 1 is rate_sort/1,
					// 2 is limit_max/0, 3 is date_max/0. The loan amount is sent plus one, so
					// option 2 sends loan_money 3.
					switch(sortTypeOption) {
						case 0:
							sortOrder = 0;
							sortKey = "sort";
							loadInstitutions("sort", sortOrder, loanMoneyOption + 1, false);
							break;
						case 1:
							sortOrder = 1;
							sortKey = "rate_sort";
							loadInstitutions("rate_sort", sortOrder, loanMoneyOption + 1, false);
							break;
						case 2:
							sortOrder = 0;
							sortKey = "limit_max";
							loadInstitutions("limit_max", sortOrder, loanMoneyOption + 1, false);
							break;
						case 3:
							sortOrder = 0;
							sortKey = "date_max";
							loadInstitutions("date_max", sortOrder, loanMoneyOption + 1, false);
							break;
						default:
							break;
					}

					TCAgent.onEvent(context,"导航匹配",loanMoneyOptions[loanMoneyOption]);
					TCAgent.onEvent(context,"导航排序",sortOptions[sortTypeOption].substring(0,2));
				}
			});

		}

		// Anchored to the tab strip container, looked up in the activity's view tree.
		sortPopUp.showAtLocation((View) getActivity().findViewById(R.id.rl_head),Gravity.BOTTOM,0,0);
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the superclass call, pairing with the registration in initView.
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		currentListView.setPullLoadEnable(true);
		currentListView.setLoadMoreState(false);
		setCurrentPageIndex(1);

		currentListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadInstitutions(sortKey, sortOrder, loanMoneyIndex + 1, false);
				currentListView.stopLoading();
			}
		}, 500);

		StatisticsUtil.onEvent("down_refresh", "");
	}

	/**
	 * Five seconds after a non-empty load, the tip slides up from one parent height below over
	 * three seconds. This happens only on tab 1, only while the tip has not been closed, and only
	 * once per process because tipShown is static.
	 */
	private void showTipAfterDelay() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (currentTabIndex == 1 && !tipClosed && !tipShown) {
					tipShown = true;
					tipLayout.setVisibility(View.VISIBLE);


					slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,
						0,Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,0);

					slideAnimation.setDuration(3000);
					slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

					tipLayout.setAnimation(slideAnimation);
					slideAnimation.start();
				}
			}
		},5000);
	}

	/**
	 * The layout is hidden first, then a two-second slide down to one parent height below is
	 * started on it.
	 */
	private void hideTipWithAnimation() {
		tipLayout.setVisibility(View.GONE);

		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,
			0,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1.0f);

		slideAnimation.setDuration(2000);
		slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		tipLayout.startAnimation(slideAnimation);
	}

	@Override
	public void onLoadMore() {
		currentListView.stopLoading();
		if (getCurrentPageIndex() < getCurrentTotalCount()) {
			setCurrentPageIndex(getCurrentPageIndex() + 1);

			currentListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadInstitutions(sortKey, sortOrder, loanMoneyIndex + 1, true);
				}
			}, 500);

			StatisticsUtil.onEvent("up_load", "");
		}
	}
}
