/*
 * Hosts a four-page personal-information form: a ViewPager of basic, identity, assets and other
 * fragments, with four tab labels and a sliding underline. initViews builds the fragments and
 * pager and stores them in static fields. initData then fetches the option lists, parsing each
 * array of the server's details object into a static List<Option> and telling the pager adapter to
 * refresh. Tab clicks and page swipes both go through selectTab, while onPageScrolled slides the
 * underline with the scroll offset. A tip banner is removed on tap or three seconds after each
 * resume.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.adapter.MyPagerAdapter;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.mine.fragment.AssetsInformationFragment;
import com.ixtetix.flashloan.mine.fragment.BaseInformationFragment;
import com.ixtetix.flashloan.mine.fragment.IdentityInformationFragment;
import com.ixtetix.flashloan.mine.fragment.OtherInformationFragment;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息页
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Option lists filled by loadOptions from the same-named keys of the details object. Being
	 * static, they outlive this instance and stay null until a successful response. Each
	 * successful load overwrites them.
	 */
	public static List<Option> sexOptions;
	public static List<Option> sosNexusOptions;
	public static List<Option> registerTypeOptions;
	public static List<Option> marriageOptions;
	public static List<Option> usageOptions;
	public static List<Option> carTypeOptions;
	public static List<Option> houseTypeOptions;
	public static List<Option> gradeOptions;
	public static List<Option> companyTypeOptions;
	public static List<Option> typeOptions;
	public static List<Option> industryOptions;
	public static List<Option> educationOptions;
	public static List<Option> professionOptions;
	public static List<Option> childStatusOptions;
	public static List<Option> creditCardOptions;
	public static List<Option> unassignedOptions;

	/**
	 * Static references set in initViews; each new instance of this activity replaces them with
	 * its own manager and fragments.
	 */
	public static FragmentManager fragmentManager;

	public static BaseInformationFragment baseInfoFragment;
	public static IdentityInformationFragment identityInfoFragment;
	public static AssetsInformationFragment assetsInfoFragment;
	public static OtherInformationFragment otherInfoFragment;

	private ImageView backIv;
	private TextView titleTv;
	private RelativeLayout rootLayout;
	private LinearLayout tipLayout;
	private ViewPager contentPager;
	private TextView basicTab;
	private TextView identityTab;
	private TextView propertyTab;
	private TextView otherTab;
	private View tabLine;

	private MyPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;

	/**
	 * Set in initViews from the parsed uid; the pager still starts on page 0.
	 */
	private int currentTab = 0;
	private Context context = this;

	private Handler handler = new Handler();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_data2;
	}

	@Override
	public void initViews() {
		backIv = (ImageView) findViewById(R.id.title_back_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);

		contentPager = (ViewPager) findViewById(R.id.content_frame_layout);
		tipLayout = (LinearLayout) findViewById(R.id.rl_info_tip);
		rootLayout = (RelativeLayout) findViewById(R.id.root);

		basicTab = (TextView) findViewById(R.id.tv_basic);
		identityTab = (TextView) findViewById(R.id.tv_identity);
		propertyTab = (TextView) findViewById(R.id.tv_property);
		otherTab = (TextView) findViewById(R.id.tv_other);
		tabLine = findViewById(R.id.loan_tab_line);

		fragmentManager = getSupportFragmentManager();
		baseInfoFragment = new BaseInformationFragment();
		identityInfoFragment = new IdentityInformationFragment();
		assetsInfoFragment = new AssetsInformationFragment();
		otherInfoFragment = new OtherInformationFragment();

		fragments = new ArrayList<>();
		fragments.add(baseInfoFragment);
		fragments.add(identityInfoFragment);
		fragments.add(assetsInfoFragment);
		fragments.add(otherInfoFragment);

		// Integer.valueOf throws NumberFormatException if getUid returns text that is not a whole
		// number, which stops initViews here.
		currentTab = Integer.valueOf(NetConstantParams.getUid(context));

		// Fragment order is basic, identity, assets, other, which is the page index that onClick
		// and selectTab use.
		pagerAdapter = new MyPagerAdapter(this.getSupportFragmentManager(), fragments);
		contentPager.setAdapter(pagerAdapter);
		contentPager.setCurrentItem(0);




		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
				// arg0 is the left page index and arg1 its scroll fraction, so the underline moves
				// one tabLine width per page. E.g. page 1 half scrolled with a 200 px line gives a
				// margin of 300 px. This lines up only if tabs share the width the line copies
				// from basicTab.
				lp.leftMargin = (int) ((arg0 + arg1) * tabLine.getWidth());
				tabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int index) {
				// Swipes reach the same selectTab as tab clicks. Calling setCurrentItem with the
				// page already shown does not move the pager again.
				selectTab(index);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 等布局加载完成以后
		syncTabLineWidth();
	}

	@Override
	public void initListeners() {
		backIv.setImageResource(R.mipmap.back_icon_black);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the back button and the hardware back key log person_back; only this path
				// also reports to TCAgent.
				TCAgent.onEvent(context, "个人信息页返回");
				StatisticsUtil.onEvent("person_back", "");
				finish();
			}
		});

		basicTab.setOnClickListener(this);
		identityTab.setOnClickListener(this);
		propertyTab.setOnClickListener(this);
		otherTab.setOnClickListener(this);

		tipLayout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only adds logging for the back key; the return value and the default back handling come
		// from super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatisticsUtil.onEvent("person_back", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 同步下标宽度和tab宽度
	 */
	private void syncTabLineWidth() {
		// The tab has no width until layout runs, so the copy waits for a global layout pass and
		// then unregisters the listener.
		ViewTreeObserver vto1 = basicTab.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tabLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				tabLine.getWidth();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
				// Matching the underline to the first tab's width is what makes onPageScrolled's
				// width-per-page arithmetic land under each tab.
				lp.width = basicTab.getWidth();
				tabLine.setLayoutParams(lp);
			}
		});
	}

	@Override
	public void initData() {
		titleTv.setTextColor(getResources().getColor(R.color.font_important_color));
		titleTv.setText("个人信息");

		loadOptions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 三秒以后隐藏提示语
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted on every resume. Once the banner is gone, later removals, including the
				// tap handler's, have no effect, since removeView ignores a view that is not a
				// child.
				rootLayout.removeView(tipLayout);
			}
		}, 3 * 1000);
	}

	private void loadOptions() {
		long nowSecond;
		nowSecond = System.currentTimeMillis() / 1000;// 秒数
		// Signs the URL the same way as MoreLoanActivity.loadPartners: seconds plus sign key
		// hashed, with the substring from 8 up to 24 kept.
		String signKey = NetConstantParams.getSignKey(context);
		String signString = nowSecond + signKey;
		String authId = NetConstantParams.getDeviceIdOrDefault(context);
		String md5 = "";
		try {
			md5 = MD5Util.md5(signString).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String url = NetConstantParams.loanOpIndexUrl + md5 + "&auth_tms=" + nowSecond + "&auth_did=" + authId;

		// No filter values are sent, but the empty map is still encrypted and attached as the
		// body.
		HashMap<String, Object> params = new HashMap<>();

		PostRequest<String> postRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {
			@Override
			public void onSuccess(Object response) {
				parseOptions((String) response);
			}

			@Override
			public void onError(VolleyError error) {
				LoadingDialog.dismiss();
			}

			public void parseOptions(String response) {
				LoadingDialog.dismiss();
				LogUtil.logLong("MyDataActivity", "" + response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					int rsCode = jsonObject.optInt("rs_code"); // 状态码
					JSONObject detailObject = jsonObject.optJSONObject("details");
					// A missing or non-object details field, or a code other than 1000, leaves
					// every option list as it was.
					if (rsCode == 1000 && detailObject != null && !detailObject.equals("")) {
						Gson gson = new Gson();
						// A key absent from details makes optJSONArray return null, and
						// String.valueOf turns that into the text null. Gson parses that text to a
						// null list, so each list is filled or null on its own.
						sexOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("sex")), new TypeToken<List<Option>>() {
						}.getType());
						sosNexusOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("sos_nexus")),
								new TypeToken<List<Option>>() {
								}.getType());
						registerTypeOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("register_type")),
								new TypeToken<List<Option>>() {
						}.getType());
						marriageOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("marriage")),
								new TypeToken<List<Option>>() {
								}.getType());
						usageOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("usage")),
								new TypeToken<List<Option>>() {
								}.getType());
						carTypeOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("car_type")),
								new TypeToken<List<Option>>() {
								}.getType());
						houseTypeOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("house_type")),
								new TypeToken<List<Option>>() {
								}.getType());
						gradeOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("grade")), new TypeToken<List<Option>>() {
						}.getType());
						companyTypeOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("company_type")),
								new TypeToken<List<Option>>() {
								}.getType());
						typeOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("type")), new TypeToken<List<Option>>() {
						}.getType());
						industryOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("industry")),
								new TypeToken<List<Option>>() {
								}.getType());
						educationOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("education")),
								new TypeToken<List<Option>>() {
								}.getType());
						professionOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("profession")),
								new TypeToken<List<Option>>() {
								}.getType());
						childStatusOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("child_status")),
								new TypeToken<List<Option>>() {
								}.getType());
						creditCardOptions = gson.fromJson(String.valueOf(detailObject.optJSONArray("credit_card")),
								new TypeToken<List<Option>>() {
								}.getType()); // 信用卡状态列表
					}
					// Runs for any response that parses as JSON, whatever its code, so the pages
					// refresh after each such reply. A body that is not JSON throws first and
					// skips it.
					pagerAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		postRequest.setParseJson(false);
		postRequest.addEncryptedData(signKey, params);
		// Shown here and dismissed by both onError and parseOptions.
		LoadingDialog.show(context, false);
		VolleyManager.addRequest(postRequest, null);
	}

	// tab选中的效果
	@Override
	public void onClick(View v) {
		// Positions 0 to 3 match the fragment order built in initViews; tapping the tip removes it
		// before the three-second timer does.
		switch (v.getId()) {
		case R.id.tv_basic:
			selectTab(0);
			break;

		case R.id.tv_identity:
			selectTab(1);
			break;

		case R.id.tv_property:
			selectTab(2);
			break;

		case R.id.tv_other:
			selectTab(3);
			break;

		case R.id.rl_info_tip:
			rootLayout.removeView(tipLayout);
			break;

		}
	}

	/**
	 * Moves the pager first, then resets all four labels and colours only the chosen one green. A
	 * position outside 0 to 3 leaves all four in the unselected colour.
	 */
	private void selectTab(int position) {
		contentPager.setCurrentItem(position);
		resetTabColors();

		switch (position) {
		case 0:
			basicTab.setTextColor(getResources().getColor(R.color.main_green));
			break;
		case 1:
			identityTab.setTextColor(getResources().getColor(R.color.main_green));
			break;
		case 2:
			propertyTab.setTextColor(getResources().getColor(R.color.main_green));
			break;
		case 3:
			otherTab.setTextColor(getResources().getColor(R.color.main_green));
			break;
		}
	}

	private void resetTabColors() {
		basicTab.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));
		identityTab.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));
		propertyTab.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));
		otherTab.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
