/*
 * Drives the account tab, which shows whether a user is logged in, fills in the name and masked
 * phone from the server, and shows or hides the order-update dots. Login status is read fresh from
 * NetConstantParams.getUid each time, and a uid of "0" means logged out. onResume and
 * onHiddenChanged refresh the header whenever the tab is shown. A tap while logged out opens
 * LoginActivity for a result, and onActivityResult then resumes the tapped action using the
 * request code or the saved row. Both network calls sign the URL with a timestamp and an
 * MD5-derived token, and decrypt the reply's details with the same sign key.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.MyDataActivity;
import com.ixtetix.flashloan.main.activity.PictureInfoActivity;
import com.ixtetix.flashloan.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloan.mine.activity.FeedbackNewActivity;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.mine.activity.SettingActivity;
import com.ixtetix.flashloan.mine.adapter.MyDataAdapter;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.ListViewForScrollView;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * "我的" tab
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach; every Intent, analytics event and NetConstantParams lookup uses it, so it
     * must be set before initData runs.
     */
    private Context hostContext;
    private TextView titleText, nameText, clickLoginText, phoneText;
    private ImageView titleRightIcon, titleBackIcon, myLoanMsgIcon;
    private RelativeLayout myLoanLayout, headLayout, feedbackLayout, settingLayout;
    private ScrollView scrollView;

    private ListViewForScrollView infoList;
    private ArrayList<String> menuTitles = new ArrayList<>();
    /**
     * Cached uid string, re-read before each check so it reflects a login or logout that happened
     * on another screen.
     */
    private String loginState;
    /**
     * Row tapped while logged out; onActivityResult replays it for request code 100.
     */
    private int pendingPosition;
    private static final String logTag = MeFragment.class.getSimpleName();

    /**
     * Copy of the last value passed to setUserVisibleHint, readable from outside the fragment.
     */
    public boolean userVisibleHint;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_me, container, false);
        titleBackIcon = (ImageView) view.findViewById(R.id.title_back_iv);
        titleText = (TextView) view.findViewById(R.id.title_tv);
        titleRightIcon = (ImageView) view.findViewById(R.id.title_right_iv);
        myLoanMsgIcon = (ImageView) view.findViewById(R.id.iv_myloan_msg);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        clickLoginText = (TextView) view.findViewById(R.id.tv_click_login);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        myLoanLayout = (RelativeLayout) view.findViewById(R.id.rl_myloan);
        infoList = (ListViewForScrollView) view.findViewById(R.id.lv_my_infor);
        headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        return view;
    }

    @Override
    public void initData() {
        loginState = NetConstantParams.getUid(hostContext);
        titleRightIcon.setVisibility(View.GONE);
        titleBackIcon.setVisibility(View.GONE);
        titleText.setText("我的");
        menuTitles.add("个人信息");
        menuTitles.add("授权认证");
        menuTitles.add("图片资料");
        menuTitles.add("信用分");

        // The adapter gets three icons and titles, so list taps give positions 0 to 2;
        // onActivityResult passes 4 and -1 itself.
        int[] icons = new int[]{R.mipmap.my_basic_icon, R.mipmap.my_aut_icon, R.mipmap.my_pi_icon};
        String[] titles = new String[]{"个人信息", "授权认证", "图片资料"};
        // Keeps the list from taking focus inside the surrounding ScrollView.
        infoList.setFocusable(false);
        MyDataAdapter adapter = new MyDataAdapter(hostContext, icons, titles);
        infoList.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostContext = activity;
    }

    @Override
    public void setListeners() {
        titleRightIcon.setOnClickListener(this);
        myLoanLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The uid is parsed as a number here, while other handlers compare it with the
                // string "0"; in both cases zero means logged out.
                if (Integer.parseInt(NetConstantParams.getUid(hostContext)) == 0) {
                    pendingPosition = position;
                    Intent intent = new Intent(hostContext, LoginActivity.class);
                    // Request code 100 falls to the last branch of onActivityResult, which replays
                    // pendingPosition.
                    startActivityForResult(intent,100);
                } else {
                    openMenuItem(position);

                }
            }
        });
    }

    /**
     * Maps a position to a screen, logging analytics first. For example, 1 opens
     * AuthInformationActivity with from=1, 3 opens the same activity with type=2, and any unlisted
     * value such as -1 reloads the user info instead of navigating.
     */
    private void openMenuItem(int position) {
        switch (position) {
            case 2:
                TCAgent.onEvent(hostContext, "我的页图片材料");
                StatisticsUtil.onEvent("image_info", "");
                Intent intent2 = new Intent(hostContext, PictureInfoActivity.class);
                hostContext.startActivity(intent2);
                break;
            case 0:
                TCAgent.onEvent(hostContext, "我的页个人信息");
                StatisticsUtil.onEvent("person", "");
                Intent intent1 = new Intent(hostContext, MyDataActivity.class);
                hostContext.startActivity(intent1);

                break;
            case 1:
                TCAgent.onEvent(hostContext, "我的页授权认证");
                StatisticsUtil.onEvent("accredit_accept", "");
                Intent intent = new Intent(hostContext, AuthInformationActivity.class);
                intent.putExtra("from", 1);
                hostContext.startActivity(intent);
                break;

            case 3:
                TCAgent.onEvent(hostContext, "我的页信用分");
                Intent intent3 = new Intent(hostContext, AuthInformationActivity.class);
                intent3.putExtra("type",2);
                hostContext.startActivity(intent3);
                break;
            case 4:
                Intent intent4 = new Intent(hostContext, MyLoanActivity.class);
                hostContext.startActivity(intent4);
                break;
            default:
                loadUserInfo();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      // Only a successful result acts; if login is cancelled nothing happens and pendingPosition
      // keeps its old value.
      if (Activity.RESULT_OK == resultCode) {
            // 109 comes from the header login, and -1 reaches the default case, which refreshes
            // the header with the new user's info.
            if (requestCode == 109) {
                openMenuItem(-1);
            }else if (requestCode==110){
                // 110 comes from the my-loan row, so after login the user goes straight on to
                // MyLoanActivity.
                openMenuItem(4);
            } else {
                // Any other code, which in this class is only 100 from a list tap, replays the
                // stored row.
                openMenuItem(pendingPosition);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_iv:
                startActivity(new Intent(hostContext, SettingActivity.class));
                break;
            case R.id.rl_myloan:
                TCAgent.onEvent(hostContext, "我的页贷款查看全部");
                StatisticsUtil.onEvent("borrow_page", "");
                // Re-read because the user may have logged in or out since the last check.
                loginState = NetConstantParams.getUid(hostContext);
                if (loginState.equals("0")) {
                    startActivityForResult(new Intent(hostContext, LoginActivity.class), 110);
                } else {
                    //点击查看用户订单之后，底部的订单红点消失
                    MainActivity.msgIcon.setVisibility(View.GONE);
                    myLoanMsgIcon.setVisibility(View.GONE);
                    startActivity(new Intent(hostContext, MyLoanActivity.class).putExtra("from", 0));
                }
                break;
            case R.id.rl_head:
                loginState = NetConstantParams.getUid(hostContext);

                if (loginState.equals("0")) {
                    TCAgent.onEvent(hostContext, "我的页登录");
                    startActivityForResult(new Intent(hostContext, LoginActivity.class), 109);
                } else {
                    TCAgent.onEvent(hostContext, "顶部个人信息");
                    StatisticsUtil.onEvent("person", "");
                    startActivity(new Intent(hostContext, MyDataActivity.class));
                }
                break;
            case R.id.rl_feedback:
                TCAgent.onEvent(hostContext, "反馈建议");
                StatisticsUtil.onEvent("feedback", "");
                startActivity(new Intent(hostContext, FeedbackNewActivity.class));
                break;
            case R.id.rl_setting:
                StatisticsUtil.onEvent("setting", "");
                startActivity(new Intent(hostContext, SettingActivity.class));
                break;
            default:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes 0 under the indexFragment key, the same write onHiddenChanged makes when the tab
        // reappears.
        SPUtil.putInt(getActivity(), "indexFragment", 0, 4);
        loginState = NetConstantParams.getUid(hostContext);
        // When logged in, the profile and the red-dot state are fetched as two separate requests.
        if (!loginState.equals("0")) {

            loadUserInfo();
            queryRedDot();

        } else {
            showLoggedOutState();
        }
    }

    /**
     * Under show/hide tab switching onResume is not called again, so showing the tab repeats the
     * same refresh here; hiding only logs an analytics event.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        loginState = NetConstantParams.getUid(hostContext);
        if (!hidden) {
            SPUtil.putInt(getActivity(), "indexFragment", 0, 4);
            if (!loginState.equals("0")) {
                loadUserInfo();
                queryRedDot();
            } else {
                showLoggedOutState();
            }
        } else {

            StatisticsUtil.onEvent("my_page_back", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        userVisibleHint = isVisibleToUser;
    }

    /**
     * 显示未登录时的状态
     */
    private void showLoggedOutState() {
        // Resets the header to the login prompt and hides both order dots; it also serves as the
        // fallback when the red-dot query returns a code other than 1000.
        LoadingDialog.show(hostContext, false);
        nameText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        clickLoginText.setVisibility(View.VISIBLE);
        clickLoginText.setText("请点击登录");
        myLoanMsgIcon.setVisibility(View.GONE);
        // INVISIBLE keeps the main tab dot's space in the layout, whereas the other paths use
        // GONE.
        MainActivity.msgIcon.setVisibility(View.INVISIBLE);
        LoadingDialog.dismiss();
    }

    /**
     * 查询是否订单有更新
     */
    private void queryRedDot() {

        // Unix seconds; the same value goes into the hashed key and the auth_tms parameter, so
        // both must come from this one variable.
        final long curStamp = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(hostContext);
        String authKey = curStamp + signKey;
        String authDid = NetConstantParams.getDeviceIdOrDefault(hostContext);
        String authToken = "";
        loginState = NetConstantParams.getUid(hostContext);

        try {
            // The token is hex characters 8 to 23 of the MD5 of the timestamp followed by the sign
            // key. For example, a timestamp of 123 with key abc hashes the string 123abc. If
            // hashing throws, the token stays empty and the request is still sent.
            authToken = MD5Util.md5(authKey).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The token is appended directly after redDotUrl, so that constant carries the query text
        // up to the token's value; the remaining auth parameters follow joined with "&".
        String url = NetConstantParams.redDotUrl + authToken + "&" +
                "auth_tms=" + curStamp + "&" +
                "auth_did=" + authDid + "&" +
                "auth_uid=" + loginState;

        Map<String, String> data = new HashMap<>();
        // The uid also travels in the body, where addEncryptedData encrypts it with the same
        // signKey.
        data.put("uid", "" + loginState);

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("me_OrderRedDot", error.toString());

            }

            public void parseResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int rs_code = json.optInt("rs_code");
                    String rs_msg = json.optString("rs_msg");

                    // Code 1000 means success. The details string is AES-decrypted with signKey
                    // and then parsed as JSON to read red_dot.
                    if (rs_code == 1000) {//成功
                        String details = json.optString("details");
                        details = AESUtil.getInstance().decrypt(signKey, details);
                        JSONObject json3 = new JSONObject(details);
                        int rsCode2 = json3.optInt("red_dot");//接收红点逻辑,0，不显示
                        // A value of 1 shows only this tab's dot, 0 hides both this dot and
                        // MainActivity's, and any other value leaves both unchanged.
                        if (rsCode2 == 1) { // 1显示红点，0隐藏
                            myLoanMsgIcon.setVisibility(View.VISIBLE);
                        } else if (rsCode2 == 0) {
                            myLoanMsgIcon.setVisibility(View.GONE);
                            MainActivity.msgIcon.setVisibility(View.GONE);
                        }
                    } else {
                        // Any non-success code resets the header to the logged-out look and shows
                        // the server's message, without clearing the stored uid.
                        showLoggedOutState();
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    // Parse or decrypt failures are only printed, so the views keep whatever state
                    // they had.
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        // The request is fully configured before VolleyManager queues it.
        request.addEncryptedData(signKey, data);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 请求网络，获取用户信息
     */
    private void loadUserInfo() {

        // Uses the same signing scheme as queryRedDot; only the endpoint, the error handling and
        // the reply parsing differ.
        final long curStamp = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(hostContext);
        String authKey = curStamp + signKey;
        String authDid = NetConstantParams.getDeviceIdOrDefault(hostContext);
        String authToken = "";
        loginState = NetConstantParams.getUid(hostContext);

        try {
            authToken = MD5Util.md5(authKey).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.userInfoUrl + authToken + "&" +
                "auth_tms=" + curStamp + "&" +
                "auth_did=" + authDid + "&" +
                "auth_uid=" + loginState;

        Map<String, String> data = new HashMap<>();
        data.put("uid", "" + loginState);

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("mefragment_getUserInfo ", error.toString());
                // The dialog is dismissed on both error and success, so a loading dialog opened
                // elsewhere is not left on screen.
                LoadingDialog.dismiss();
            }

            public void parseResponse(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    int rs_code = json.optInt("rs_code");

                    if (rs_code == 1000) {//成功
                        String str = json.optString("details");
                        str = AESUtil.getInstance().decrypt(signKey, str);
                        json = new JSONObject(str);
                        String name = json.optString("username");
                        // The phone number comes from the locally stored tel value, not from the
                        // server reply.
                        String phone = SPUtil.getString(getActivity(), "tel", "", 2);
                        clickLoginText.setVisibility(View.GONE);
                        nameText.setVisibility(View.VISIBLE);
                        // An empty username shows a prompt to fill in the name instead.
                        nameText.setText(TextUtils.isEmpty(name) ? "点击填写姓名" : "" + name);

                        phoneText.setVisibility(View.VISIBLE);
                        // Keeps the first three characters and everything from index 7 onward, so
                        // 12345678901 becomes 123****8901.
                        phoneText.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                        Log.e(logTag, json.toString());

                        // The decrypted details are stored under User. matching_xd is stored
                        // separately as an int, and optInt yields 0 when the key is missing.
                        String s = new Gson().toJson(json);
                        SPUtil.putString(getActivity(), "User", s, 2);
                        SPUtil.putInt(getActivity(), "matching_xd", json.optInt("matching_xd"), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(signKey, data);
        VolleyManager.addRequest(request, null);
    }
}
