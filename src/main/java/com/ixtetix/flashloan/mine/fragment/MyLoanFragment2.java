/*
 * Lists the user's loan orders of type 12 with pull-to-refresh and pull-to-load paging, and opens
 * order details on a tap. The flow is the same as the type-11 list: onResume, refresh and reload
 * fetch page 1, load-more fetches currentPage + 1, and loadOrders posts a signed, encrypted
 * request. parseResponse decrypts the reply and passes it to parseJson, which sets
 * totalPages-driven view state and fills loanOrderList, the list the adapter was built with.
 * Unlike that list, a tap never opens the info form, and a failed reply shows the blank view
 * without a toast.
 */
package com.ixtetix.flashloan.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.NewOrderDetailsActivity;
import com.ixtetix.flashloan.main.activity.OrderDetailsAPIActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.mine.adapter.MyLoanPendingAdapter;
import com.ixtetix.flashloan.mine.bean.LoanOrder;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.ptrloadmordview.XListView;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的贷款
 *
 */
public class MyLoanFragment2 extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	private String tag = "MyLoanFragment2";
	
	private boolean isLoading;
	private String deviceId;
	/**
	 * Public; filled from xd_recomment when a response carries it, otherwise left with its last
	 * value.
	 */
	public int recommendId;//推荐的机构id
	public String institutionName;//推荐的机构名字
	/**
	 * Rows of the most recently parsed page only.
	 */
	private List<LoanOrder> fetchedOrders = new ArrayList<>();
	/**
	 * Shared with the adapter from onCreateView, so appends followed by notifyDataSetChanged
	 * appear in the list; the click handler indexes it too.
	 */
	private ArrayList<LoanOrder> loanOrderList  = new ArrayList<>();
	private MyLoanPendingAdapter adapter;
	private String userId;
	/**
	 * Last merged page; load-more requests one past it, and onResume and onRefresh set it back to
	 * 1.
	 */
	private int currentPage = 1;//当前页数

	private int totalPages;//总页数
	private String aesKey;
	private Activity activity;
	private XListView listView;

	private LinearLayout netOffLayout;
	private Button reloadButton;
	/**
	 * One map reused for every click, its single key replaced each time.
	 */
	HashMap<String,String> eventParams = new HashMap<>();
	private TextView blankView;

	public MyLoanFragment2() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched once in onCreate and reused to sign and encrypt each request.
		aesKey = NetConstantParams.getSignKey(getContext());
		deviceId = NetConstantParams.getDeviceIdOrDefault(getContext());
		userId = NetConstantParams.getUid(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_list2, container,
				false);
		listView = (XListView) view.findViewById(R.id.listView1);
		netOffLayout = (LinearLayout) view.findViewById(R.id.ll_net_off);
		reloadButton = (Button) view.findViewById(R.id.btn_reload);
		blankView = (TextView) view.findViewById(R.id.tv_blank);
		adapter = new MyLoanPendingAdapter(getContext(), loanOrderList);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated follows onCreateView, so the views used here exist.
		setListeners();
		initData();
	}

	public void initData() {
	}

	public void setListeners() {
		reloadButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position minus one is the list index: row 1 is element 0.
				eventParams.put("借款列表",loanOrderList.get(position  - 1).getId() + "_" + loanOrderList.get(position  - 1).getXindai().getName());
				TCAgent.onEvent(getActivity(), "借款列表", "", eventParams);
				// is_h5 of 2 always opens OrderDetailsAPIActivity with the order id; other values
				// open NewOrderDetailsActivity with user, order and lender ids plus the name.
				if (loanOrderList.get(position  - 1).getXindai().getIs_h5()==2){//订单API
					Intent intent = new Intent(activity, OrderDetailsAPIActivity.class);
					intent.putExtra("order_id", loanOrderList.get(position - 1).getId());
					startActivity(intent);
				}else {
					Intent intent = new Intent(activity, NewOrderDetailsActivity.class);
					intent.putExtra("uid", userId);
					intent.putExtra("id", loanOrderList.get(position  - 1).getId());
					intent.putExtra("xd_id", loanOrderList.get(position  - 1).getXindai().getId());
					intent.putExtra("name", loanOrderList.get(position  - 1).getXindai().getName());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//刷新数据
		isLoading = false;
		// Resuming restarts paging at page 1.
		currentPage = 1;
		loadOrders(12,false);
	}

	/**
	 * 加载数据
	 * @param type :借款状态
	 */
	public void loadOrders(int type,final boolean isLoadMore) {
		// Offline: the list is swapped for netOffLayout and no request goes out.
		if (!NetWorkUtils.isNetworkAvailable()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
			netOffLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}else{
			netOffLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		//请求网络
		long currentTimeMillis = System.currentTimeMillis() / 1000;
		// The timestamp in seconds is joined with aesKey and hashed. Characters 8 to 23 of the
		// hash go into the URL next to the same timestamp; if hashing throws, md5ed stays empty.
		String secur = currentTimeMillis + aesKey;
		String md5ed = "";
		try {
			md5ed = MD5Util.md5(secur).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String url = NetConstantParams.orderMineUrl + md5ed + "&auth_tms=" + currentTimeMillis + "&auth_did=" + deviceId + "&auth_uid=" + userId;
		Map<String, Object> params = new HashMap<>();
		params.put("uid", userId);
		params.put("t", "" + type);
		// For example, currentPage 4 gives p = 5 and requestPage 5 for load-more, while refresh
		// sends p = 1.
		if (isLoadMore){
			params.put("p", currentPage+1);
			requestPage = currentPage+1;
		}else {
			params.put("p", 1);
			requestPage = 1;
		}
		// Each page holds up to 10 rows.
		params.put("limit", 10);

		PostRequest request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
			@Override
			public void onSuccess(Object o) {
				parseResponse((String) o);
			}
			@Override
			public void onError(VolleyError volleyError) {
				LoadingDialog.dismiss();
			}

			// Dismissing first means the dialog closes even if parsing fails. Success requires
			// rs_code 1000 and non-empty details, which are decrypted with aesKey.
			private void parseResponse(String o) {
				System.out.println(tag +":"+ o);
				LoadingDialog.dismiss();
				try {
					JSONObject jsonObject2 = new JSONObject(o);
					int rs_code = jsonObject2.optInt("rs_code");
					String details = jsonObject2.optString("details");
					jsonObject2.optString("rs_msg");
					if (rs_code == 1000 && !"".equals(details)) {
						String b = AESUtil.getInstance().decrypt(aesKey, details);
						System.out.println(tag + "-----" + b);
						JSONObject jsonObject3 = new JSONObject(b);
						JSONArray ordersJsonArray = jsonObject3.optJSONArray("data");
						totalPages = jsonObject3.optInt("totalpages");
						JSONObject jso = jsonObject3.optJSONObject("xd_recomment");
						totalPages = jsonObject3.optInt("totalpages");
						//解析
						parseJson( ordersJsonArray,  jso,isLoadMore);
					}else {
						// Any other reply hides the list behind the blank text, with no message
						// shown.
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Exceptions are printed only, and the current views stay as they are.
					e.printStackTrace();
				}
			}
		});
		// Closed later by onError or parseResponse.
		LoadingDialog.show(getActivity(), false);
		request.setParseJson(false);
		// Parameters are encrypted into the body with aesKey.
		request.addEncryptedData(aesKey, params);
		VolleyManager.addRequest(request, null);

	}
	/**
	 * Page number the last built request asked for, checked against totalPages in parseJson.
	 */
	private int requestPage;
	/**
	 * When totalPages is 0, the blank view is shown and the rows are skipped. A total of 1
	 * disables pull-to-load, and requestPage at or past the total stops load-more with false.
	 * Non-empty rows are appended on load-more or handed to replaceOrders on refresh.
	 */
	private void parseJson(JSONArray jsonArray, JSONObject jo, boolean isLoadMore){
		Gson gson;
		if (jo != null) {
			recommendId = jo.optInt("id");
			institutionName = jo.optString("institutionName");
		}

		if (totalPages == 0){
			listView.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
		}else {
			MyLoanActivity.showPanelDelayed();
			if (totalPages == 1){
				listView.setPullLoadEnable(false);
			}
			// For example, totalPages 2 and requestPage 2 take this branch.
			if (requestPage >= totalPages) {
				System.out.println("totalpages="+totalPages);
				listView.stopLoadMore(false);
			}

			if (jsonArray.length()>0) {
				listView.setVisibility(View.VISIBLE);
				blankView.setVisibility(View.GONE);

				gson = new Gson();
				fetchedOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<LoanOrder>>() {
				}.getType());
				// currentPage advances only when a load-more page actually brought rows.
				if (isLoadMore) {
					listView.stopLoadMore(true);
					loanOrderList.addAll(fetchedOrders);
					adapter.notifyDataSetChanged();
					currentPage++;
				} else {
					adapter.replaceOrders(fetchedOrders);
					listView.stopLoadMore(false);
				}
			}
			System.out.println("2我的贷款mList＝" + fetchedOrders.size());
		}
	}

	@Override
	public void onRefresh() {
		// Stops load-more immediately. After 500 ms it requests page 1, stops the refresh
		// indicator and then resets currentPage.
		listView.stopLoadMore(false);

		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadOrders(12,false);//刷新数据
				listView.stopRefresh();
				currentPage = 1;
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Ends any refresh, then requests the next page after 1500 ms.
		listView.stopRefresh();
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadOrders(12,true);//加载更多
			}
		}, 1500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload:
				// Reload retries page 1 of type 12.
				loadOrders(12, false);
				break;
		}
	}

}
