/*
 * Hosts the home screen's two pages, a loan list and a credit card page, in a ViewPager driven by
 * a MagicIndicator tab strip, and supplies the loan page with a city. initData builds both child
 * fragments and the tab strip, then starts a single Baidu location request unless an earlier
 * instance already resolved a city. Each fix flows through HomeLocationListener to requestCity.
 * That HTTP response sets the loan fragment's zone id and the header label, then reloads
 * institutions. The user can pick a city in CityActivity instead, and the choice returns through
 * onActivityResult with request code 30.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.adapter.MyPagerAdapter;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.magicindicator.MagicIndicator;
import com.ixtetix.flashloan.view.magicindicator.ViewPagerHelper;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public so the location and city-result handlers can write its zoneId and reload its list; it
     * is page index 0.
     */
    public HomeLoanFragment loanFragment;
    HomeCreditFragment creditFragment;
    MagicIndicator magicIndicator;
    ViewPager viewPager;
    TextView positionNameView;
    LinearLayout positionLayout;
    ArrayList<Fragment> fragments;
    MyPagerAdapter pagerAdapter;

    /**
     * Tab labels are indexed like fragments: 0 is the loan page and 1 is the credit card page. The
     * two must keep the same length, because getTitleView calls titles.get(index) for every index
     * below fragments.size().
     */
    private final static String[] tabTitles = new String[]{"借款", "信用卡"};
    private List<String> titles = Arrays.asList(tabTitles);
    /**
     * Reassigned on every getTitleView call, so it holds only the most recently created title.
     */
    SimplePagerTitleView titleView;
    private int locType;
    /**
     * Coordinates from the latest fix, in the bd09ll type set in initLocationOption; requestCity
     * reads them to build its URL.
     */
    private double latitude;
    private double longitude;
    private CityBean city;

    /**
     * Static so it outlives this instance. requestCity sets it once any city response arrives, and
     * later initData calls then skip startLocation. It is set before parsing, so a non-1000
     * rs_code or bad JSON still counts as ready.
     */
    public static boolean locationReady = false;
    /**
     * Static and replaced by each startLocation call; openCityPicker and onStopLocation unregister
     * the listener from it.
     */
    public static LocationClient locationClient = null;
    public HomeLocationListener locationListener = null;
    /**
     * Ensures only the first fix sends a city request; the request's error handler clears it so a
     * later fix can retry.
     */
    boolean locationRequested = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator3);
        positionNameView = (TextView) view.findViewById(R.id.tv_position_name);
        positionLayout = (LinearLayout) view.findViewById(R.id.ll_position);
        return view;
    }

    @Override
    public void initData() {
        loanFragment = new HomeLoanFragment();
        // Lets the loan page open the city picker or stop location updates without holding a
        // reference to this fragment.
        loanFragment.setLocationCallback(new LocationCallback() {
            @Override
            public void onSelectCity() {
                openCityPicker();
            }

            @Override
            public void onStopLocation() {
                // Detaches the listener so later fixes no longer change the header or the loan
                // list.
                locationClient.unRegisterLocationListener(locationListener);
            }
        });
        creditFragment = new HomeCreditFragment();
        fragments = new ArrayList<>();
        fragments.add(loanFragment);
        fragments.add(creditFragment);
        // The child fragment manager is used because both pages are nested inside this fragment.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        initMagicIndicator();
        // Skipped when a previous instance already got a city response, so recreating the fragment
        // does not relocate.
        if (!locationReady) {
              startLocation();
        }
    }

    private void initMagicIndicator() {
        magicIndicator.setBackgroundColor(Color.parseColor("#3a4a5a"));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the pages list, which is two here.
                return fragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(Color.parseColor("#6c839b"));
                titleView.setSelectedColor(Color.WHITE);
                titleView.setText(titles.get(index));
                titleView.setTextSize(17);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Index 0 reports the borrow events and any other index reports credit
                        // card events, before switching the pager to that page.
                        if (index == 0) {
                            StatisticsUtil.onEvent("borrow", "");
                            TCAgent.onEvent(context, "顶部借款");
                        } else {
                            StatisticsUtil.onEvent("credit_card", "");
                            TCAgent.onEvent(context, "顶部信用卡");
                        }
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(Color.WHITE);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes swipes move the indicator and highlight the matching title, while taps go
        // through the title click listeners above.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void initListener() {
        // Only the position header is registered, so onClick in practice sees only ll_position.
        positionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_position:
                StatisticsUtil.onEvent("city", "");
                TCAgent.onEvent(getActivity(), "顶部定位");
                openCityPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 30, the code openCityPicker uses, is handled; a
        // cancelled picker leaves the current city and list unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 30) {
                city = (CityBean) data.getSerializableExtra("result");
                positionNameView.setText(city.getZone_name());
                loanFragment.zoneId = city.getZone_id();
                // Reloads with the loan page's current sort key, order and money index so the
                // user's filters survive the city change. The reload is skipped while the loan
                // page's views are still null, though the new zone id is already stored on it.
                if (loanFragment.netOffLayout != null && loanFragment.currentListView != null) {
                    loanFragment.loadInstitutions(loanFragment.sortKey, loanFragment.sortOrder, loanFragment.loanMoneyIndex, false);
                }
                StatisticsUtil.onEvent("city_switch", city.getZone_name());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reports a page view each time the fragment becomes visible again; hiding it reports
        // nothing.
        if (!hidden) {
            TCAgent.onEvent(getActivity(), "首页B（页面）");
            StatisticsUtil.onEvent("home_b", "");
        }
    }

    // Stops listening for location updates and lets the user pick a city manually (request code 30).
    private void openCityPicker() {
        locationClient.unRegisterLocationListener(locationListener);
        Intent i = new Intent(getActivity(), CityActivity.class);
        i.putExtra("", "选择城市");
        i.putExtra("requestCode", 30);
        i.putExtra("from", 0);
        startActivityForResult(i, 30);
    }

    public class HomeLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Network state is checked before the fix itself. Offline, the loan list falls back to
            // the institution JSON cached under "Institution" via handleInstitutionData, or, with
            // no cache, the network-off layout replaces the list. No city request is made on this
            // path.
            if (!NetWorkUtils.isNetworkConnected()) {
                LoadingDialog.dismiss();
                String cachedInstitution = SPUtil.getString(getActivity(), "Institution", "", 3);
                loanFragment.loadingIcon.setVisibility(View.GONE);
                positionNameView.setText("定位失败");
                if (TextUtils.isEmpty(cachedInstitution)) {
                    loanFragment.netOffLayout.setVisibility(View.VISIBLE);
                    loanFragment.currentListView.setVisibility(View.GONE);
                } else {
                    loanFragment.currentListView.setVisibility(View.VISIBLE);
                    loanFragment.handleInstitutionData(cachedInstitution, false);
                }
            } else {
                // Online but with no fix, the header shows the failure text and the no-data layout
                // replaces the list.
                if (location == null) {
                    LoadingDialog.dismiss();
                    positionNameView.setText("定位失败");
                    loanFragment.currentListView.setVisibility(View.GONE);
                    loanFragment.loadingIcon.setVisibility(View.GONE);
                    loanFragment.noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    locType = location.getLocType();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    System.out.println("latitude" + latitude + "lontitude" + longitude);
                    // Only the first fix triggers requestCity, so a second callback cannot send a
                    // duplicate request.
                    if (!locationRequested) {
                        locationRequested = true;
                        requestCity();
                    }
                }
            }
        }
    }

    private void startLocation() {
        // Each call makes a new listener and client and overwrites the static client field.
        locationListener = new HomeLocationListener();
        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(locationListener);
        initLocationOption();
        // Started only after the options are applied, so the first fix uses them.
        locationClient.start();
    }

    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // bd09ll is Baidu's latitude/longitude coordinate type; these are the values sent to the
        // geocoding URL.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the SDK for a single fix rather than periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    // Resolves the city for the current coordinates.
    private void requestCity() {
        // For a fix at latitude 30.5 and longitude 114.3, the URL gains
        // "&latitude=30.5&longitude=114.3&auth_did=" followed by the device id. The doubles are
        // appended as Java text, and the leading "&" assumes the base URL already has a query
        // part.
        StringRequest getCityRequest = new StringRequest(Request.Method.GET, NetConstantParams.cityFromGeocodingUrl + "&latitude=" + latitude + "&longitude=" + longitude + "&auth_did=" + NetConstantParams.getDeviceIdOrDefault(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseCityResponse(response);
            }
            public void parseCityResponse(String response) {
                // Set before parsing, so any successful HTTP response stops later instances from
                // locating again.
                locationReady = true;
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Only rs_code 1000 takes the success branch; any other code leaves the zone
                    // id unchanged and shows the failure text.
                    if (responseJson.optInt("rs_code") == 1000) {
                        JSONObject detailJson = responseJson.optJSONObject("details");
                        String zoneName = detailJson.optString("zone_name");
                        loanFragment.zoneId = detailJson.optInt("zone_id");
                        positionNameView.setText(zoneName);
                        if (loanFragment.netOffLayout != null && loanFragment.currentListView != null) {
                            // Unlike onActivityResult, this reload uses fixed arguments ("sort",
                            // 0, -1) rather than the loan page's current sort state.
                            loanFragment.loadInstitutions("sort", 0, -1, false);
                        }
                    } else {
                        positionNameView.setText("定位失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next fix retry. The loading icon is null-checked
                // because the loan page's views may not exist yet.
                locationRequested = false;
                LoadingDialog.dismiss();
                positionNameView.setText("定位失败");
                if (loanFragment.loadingIcon != null) {
                    loanFragment.loadingIcon.setVisibility(View.GONE);
                }
            }
        });
        // Queued on VolleyManager; the response and error listeners above run when it completes.
        VolleyManager.addRequest(getCityRequest, null);
    }

    /**
     * Implemented anonymously in initData and handed to the loan page.
     */
    public interface LocationCallback {
        void onSelectCity();

        void onStopLocation();
    }
}
