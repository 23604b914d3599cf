/*
 * Hosts the app's five bottom tabs (loan/home, credit, events, forum and me) and switches between
 * them by hiding every tab fragment and then adding or showing the chosen one in one
 * FragmentTransaction. The tab fragments, the message dot and homeType are static, so they outlive
 * a single call and can be reached by the static push receiver. homeType ("A" or "B") is read from
 * SPUtil in onCreate and picks the home and credit fragment classes, the credit tab's icon and
 * label, and the event names sent on each tab click. onResume chooses the tab from a stored index,
 * and the receiver handles pushed JSON, either logging the user out or refreshing the "me" red dot
 * through signed Volley requests.
 */
package com.ixtetix.flashloan.main.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.getui.PushDemoReceiver;
import com.ixtetix.flashloan.main.fragment.CreditFragment;
import com.ixtetix.flashloan.main.fragment.DiscuzFragment;
import com.ixtetix.flashloan.main.fragment.EventsFragment;
import com.ixtetix.flashloan.main.fragment.HomeFragment;
import com.ixtetix.flashloan.main.fragment.HomeNewFragment;
import com.ixtetix.flashloan.main.fragment.LoanCashFragment;
import com.ixtetix.flashloan.main.fragment.MeFragment;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.ACache;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CheckVersionUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CustomDialog;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.igexin.sdk.PushManager;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private Context context = this;
    private String tag = "MainActivity";
    Gson gson = new Gson();

    private ImageView loanIcon;
    private ImageView creditIcon;
    private ImageView eventsIcon;
    private ImageView meIcon;
    private ImageView discuzIcon;
    private TextView loanText;
    private TextView creditText;
    private TextView eventsText;
    private TextView meText;
    private TextView discuzText;
    private RelativeLayout loanTab;
    private RelativeLayout creditTab;
    private RelativeLayout eventsTab;
    private RelativeLayout meTab;
    private RelativeLayout discuzTab;

    public static Fragment homeFragment;//首页Fragment，由于可能有新老的转换所以申明成Fragment
    public static EventsFragment eventsFragment;//资讯页的Fragment
    public static MeFragment meFragment;//我的页面的Fragment
    public static Fragment creditFragment;//贷款页面的Fragment，由于可能有新老的转换所以申明成Fragment
    public static DiscuzFragment discuzFragment;//论坛
    private MyBroadCastReceive receiver; //推送广播接收者

    private long lastBackTime = 0;//上一次点击back键的时间

    /**
     * Static so that MyBroadCastReceive, which has no activity reference, can show or hide the
     * "me" red dot; it is only touched there after an isActivityAlive check.
     */
    public static ImageView msgIcon;
    private String uid;
    /**
     * The "B" initializer only holds until onCreate, which overwrites it from SPUtil with "A" as
     * the default when nothing is stored.
     */
    public static String homeType = "B";//首页类型   A方案 or B方案
    /**
     * Set to true when the contacts dialog is built in onCreate and false when "allow" is already
     * stored; with no logged-in user it keeps its previous value.
     */
    public static boolean permissionDialogShown;
    public static String cachedUser;//缓存的用户信息, 被踢下线或退出登录时清空

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Must run before initViews and initCreditTab because both the credit tab's look and the
        // fragment classes built later depend on it.
        homeType = SPUtil.getString(context, "homeType", "A", 1);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.pure_black));

        //创建广播接收者
        receiver = new MyBroadCastReceive();

        initViews();
        setListeners();

        new CheckVersionUtil(this).checkUpdate(0);

        // Registers this activity so the receiver's
        // MyApplication.isActivityAlive(MainActivity.class) checks can find it; onDestroy removes
        // it again.
        MyApplication.registerActivity(this, MainActivity.class);

        // 初始化个推SDK
        PushManager.getInstance().initialize(this.getApplicationContext());

        // 获取个推Id
        StringBuilder sb = new StringBuilder();
        if (null != PushDemoReceiver.clientId) {
            sb.append(PushDemoReceiver.clientId);
        }
        // The dialog is shown only to a logged-in user (uid other than "0") for whom the "allow"
        // flag has not yet been saved as true.
        if (!NetConstantParams.getUid(this).equals("0")) {
            if (!SPUtil.getBoolean(context, "allow", false, 1)) {
                permissionDialogShown = true;
                new CustomDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoadingDialog.dismiss();
                        //获取通讯录信息，并判断是否要再次弹窗
                        Intent it = new Intent("com.ixtetix.flashloan.mainactivity");
                        it.putExtra("clickPop", true);
                        sendBroadcast(it);

                        // The grant state is read right after the broadcast is sent, so "allow"
                        // becomes true only if READ_CONTACTS is already granted at click time;
                        // otherwise the flag stays false and the dialog comes back on the next
                        // launch.
                        if (PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS)
                                == PermissionChecker.PERMISSION_GRANTED) {
                            SPUtil.putBoolean(context, "allow", true, 1);
                        } else {
                            SPUtil.putBoolean(context, "allow", false, 1);
                        }
                    }
                });
            } else {
                permissionDialogShown = false;
            }
        }

        PPDLoanAgent.getInstance().onLaunchCreate(this);

        // Runs after initViews, since it writes to creditIcon and creditText.
        initCreditTab();
    }

    /**
     * Gives the credit tab its scheme A look (loan icon, grey text, label "贷款"); for scheme B it
     * leaves the layout's defaults.
     */
    private void initCreditTab() {
        if (homeType.equals("A")) {
            creditIcon.setImageResource(R.mipmap.tab_loan_normal);
            creditText.setTextColor(getResources().getColor(R.color.bottom_text));
            creditText.setText("贷款");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uid = NetConstantParams.getUid(this);//把当前用户Id存在uid这个成员变量中
        updateMessageDot();//更新“我”页面的消息红点

        /**
         *  根据保存的下标切换页面
         *
         *  2 ===> eventsFragment
         *  3 ===> homeFragment
         *  4 ===> meFragment
         *  5 ===> creditFragment
         *  1 / -1 ===> homeFragment
         */
        int tempIndex = SPUtil.getInt(context, "indexFragment", 1, 4);
        Log.e("tempIndex", tempIndex + "");
        // The stored index is not the switchFragment index: stored 3 opens home (index 1), not the
        // forum. Example: stored 5 shows the credit tab and writes 1 back, so the next resume
        // opens home and writes -1; any value outside 1 to 5 and -1 leaves the current tab as it
        // is.
        if (tempIndex == 2) {
            switchFragment(2);
            SPUtil.putInt(context, "indexFragment", 1, 4);
        } else if (tempIndex == 3) {
            switchFragment(1);
            SPUtil.putInt(context, "indexFragment", 1, 4);
        } else if (tempIndex == 4) {
            switchFragment(4);
            SPUtil.putInt(context, "indexFragment", 1, 4);
        } else if (tempIndex == 5) {
            switchFragment(5);
            SPUtil.putInt(context, "indexFragment", 1, 4);
        } else if (tempIndex == 1 || tempIndex == -1) {
            switchFragment(1);
            // Writing -1 instead of 1 still maps to home on the next resume, so without another
            // stored index every resume returns to the home tab.
            SPUtil.putInt(context, "indexFragment", -1, 4);
        }
        PPDLoanAgent.getInstance().onLaunchResume(this);
    }

    /**
     * Only the scheme B HomeFragment is checked; a HomeNewFragment home, or a null loanFragment,
     * makes this a no-op.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        /**
         *  未登录时，若首页贷款列表的排序为4或5，则重新点击当前标签
         */
        if (NetConstantParams.getUid(this).equals("0") && homeFragment != null) {
            if (homeFragment instanceof HomeFragment) {
                HomeFragment hf = (HomeFragment) homeFragment;
                if (hf.loanFragment != null && (hf.loanFragment.sortOrder == 4 || hf.loanFragment.sortOrder == 5)) {
                    hf.loanFragment.currentTab.performClick();
                }
            }
        }
    }

    public void initViews() {
        loanTab = (RelativeLayout) findViewById(R.id.rl_loan);
        creditTab = (RelativeLayout) findViewById(R.id.rl_credit);
        eventsTab = (RelativeLayout) findViewById(R.id.rl_events);
        meTab = (RelativeLayout) findViewById(R.id.rl_me);
        discuzTab = (RelativeLayout) findViewById(R.id.rl_discuz);

        loanIcon = (ImageView) findViewById(R.id.iv_loan);
        creditIcon = (ImageView) findViewById(R.id.iv_credit);
        eventsIcon = (ImageView) findViewById(R.id.iv_events);
        meIcon = (ImageView) findViewById(R.id.iv_me);
        discuzIcon = (ImageView) findViewById(R.id.iv_discuz);

        loanText = (TextView) findViewById(R.id.tv_loan);
        creditText = (TextView) findViewById(R.id.tv_credit);
        eventsText = (TextView) findViewById(R.id.tv_events);
        discuzText = (TextView) findViewById(R.id.tv_discuz);
        meText = (TextView) findViewById(R.id.tv_me);
        msgIcon = (ImageView) findViewById(R.id.iv_msg);
    }

    public void setListeners() {
        loanTab.setOnClickListener(this);
        creditTab.setOnClickListener(this);
        eventsTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        discuzTab.setOnClickListener(this);
    }

    /**
     * Reads the dot flag stored under the uid key in SPUtil store 2, the same key that
     * requestRedDot writes and the "me" tab click clears; uid must already be set, which onResume
     * does before any tab click.
     */
    private void updateMessageDot() {
        if (!uid.equals("0")) {//表示已经登录了
            // -1 is the "never stored" default and matches neither branch, so the dot's current
            // visibility is left unchanged.
            int dot = SPUtil.getInt(context, uid, -1, 2);
            if (dot == 1) {//表示有红点，显示之
                msgIcon.setVisibility(View.VISIBLE);
            } else if (dot == 0) {//表示没有红点，隐藏之
                msgIcon.setVisibility(View.GONE);
            }
        } else {//表示没有登录
            msgIcon.setVisibility(View.GONE);//默认不显示
        }
    }

    /**
     * Pairs with the forum tab click: a logged-out user is sent to LoginActivity with request code
     * 1004, and a successful return clicks the forum tab again, which now passes the login check
     * and opens index 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == 1004) {
            discuzTab.performClick();
        }
    }

    /**
     * Each branch logs TCAgent and StatisticsUtil events whose names depend on homeType, then
     * refreshes the dot and switches tab; the forum tab is the only one gated on login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_loan://底部tab 贷款
                if (homeType.equals("A")) {
                    TCAgent.onEvent(context, "底部tab_首页");
                    StatisticsUtil.onEvent("home_a_tab_home", "");
                } else {
                    TCAgent.onEvent(context, "标签栏借款");
                }
                updateMessageDot();
                switchFragment(1);
                break;
            case R.id.rl_credit://底部tab 信用
                if (homeType.equals("A")) {
                    TCAgent.onEvent(context, "底部tab_贷款");
                    StatisticsUtil.onEvent("home_a_tab_loan", "");
                } else {
                    TCAgent.onEvent(context, "信用评估页");
                    StatisticsUtil.onEvent("credit_page", "");
                }
                updateMessageDot();
                switchFragment(5);
                break;
            case R.id.rl_events://底部tab 资讯
                if (homeType.equals("A")) {
                    TCAgent.onEvent(context, "底部tab_资讯");
                    StatisticsUtil.onEvent("home_a_tab_news", "");
                } else {
                    TCAgent.onEvent(context, "标签栏好事");
                    StatisticsUtil.onEvent("message_page", "");
                }
                updateMessageDot();
                switchFragment(2);
                break;
            case R.id.rl_discuz://底部tab 论坛
                if (homeType.equals("A")) {
                    TCAgent.onEvent(context, "底部tab_论坛");
                    StatisticsUtil.onEvent("home_a_tab_bbs", "");
                } else {
                    TCAgent.onEvent(context, "标签栏论坛");
                    StatisticsUtil.onEvent("bbs_page", "");
                }
                // NetConstantParams.getUid returns "0" when no user is logged in, the same test
                // used in onCreate and onNewIntent.
                if ("0".equals(NetConstantParams.getUid(this))) {
                    Intent it = new Intent(this, LoginActivity.class);
                    startActivityForResult(it, 1004);
                } else {
                    updateMessageDot();
                    switchFragment(3);
                }
                break;
            case R.id.rl_me://底部tab 我的
                if (homeType.equals("A")) {
                    TCAgent.onEvent(context, "底部tab_我的");
                    StatisticsUtil.onEvent("home_a_tab_me", "");
                } else {
                    TCAgent.onEvent(context, "标签栏我的");
                    StatisticsUtil.onEvent("my_page", "");
                }
                SPUtil.putInt(context, uid, 0, 2);//清除“我”的红点
                msgIcon.setVisibility(View.GONE);//隐藏“我”的红点
                switchFragment(4);
                break;
        }
    }

    //接收者内部类 广播
    public static class MyBroadCastReceive extends BroadcastReceiver {
        /**
         * Reads the pushed payload from the "json" extra: the toast text comes from aps.alert and
         * the action from the integer "menu", which optInt turns into 0 when it is absent, so
         * unlisted codes fall through the switch and do nothing.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            final int menu;
            String title = "";
            String infoDetail = intent.getStringExtra("json");
            Log.d("接收广播信息", "＝＝" + infoDetail);

            try {
                JSONObject jo = new JSONObject(infoDetail);
                title = jo.optJSONObject("aps").optString("alert");
                menu = jo.optInt("menu");
                // 1003 logs the user out; 1050, 1102, 1106, 1109, 1112 and 1113 all refresh the
                // red dot; 1051 only logs.
                switch (menu) {
                    case 1003:
                        // 推送登出：清除本地用户数据、SDK登录状态和Cookie
                        StatisticsUtil.flush();
                        Toast.makeText(context, title, Toast.LENGTH_LONG).show();
                        // Clears SPUtil store 2, which also holds the per-uid red dot flags read
                        // by updateMessageDot.
                        SPUtil.clear(context, 2);
                        // The dot is hidden only while the activity is alive and meFragment is
                        // attached but not visible to the user.
                        if (MyApplication.isActivityAlive(MainActivity.class)
                                && meFragment != null && meFragment.isAdded() && !meFragment.userVisibleHint) {
                            MainActivity.msgIcon.setVisibility(View.GONE);
                        }
                        //通知服务器用户退出
                        synchroUser(context);
                        //注销GFD SDK
                        GFDAgent.getInstance().logout();
                        //注销PPD SDK
                        PPDLoanAgent.getInstance().logout(context);
                        //清理用户数据
                        ACache.get(context).clear();
                        // Runs after the SDK logouts and the cache clear, so any WebView session
                        // cookies are dropped as the last step of the logout.
                        clearCookies(context);
                        break;
                    case 1050:
                        Log.e("menu", menu + "");
                        requestRedDot(context);
                        break;
                    case 1051:
                        Log.e("menu", menu + "");
                        break;
                    case 1102:
                        Log.e("menu", menu + "");
                        requestRedDot(context);
                        break;
                    case 1106:
                        Log.e("menu", menu + "");
                        requestRedDot(context);
                        break;
                    case 1109:
                        Log.e("menu", menu + "");
                        requestRedDot(context);
                        break;
                    case 1112:
                        Log.e("menu", menu + "");
                        requestRedDot(context);
                        break;
                    case 1113:
                        Log.e("menu", menu + "");
                        requestRedDot(context);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 清理cookie
         *
         * @param context
         */
        private void clearCookies(Context context) {
            // 使用CookieManager前需先创建CookieSyncManager实例
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies stay accepted so later WebView sessions can set new ones; the session
            // cookies and then every stored cookie are removed, and sync writes the empty store.
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
        }

        /**
         * 请求“我”的小红点状态
         *
         * @param context
         */
        private void requestRedDot(final Context context) {
            // Builds the same signed URL as synchroUser: seconds-based timestamp, sign taken from
            // the MD5 of timestamp plus sign key, device id and uid as query parameters, with uid
            // also in the encrypted body.
            String uid = NetConstantParams.getUid(context);
            // Seconds, not milliseconds, so the same value is both hashed into the sign and sent
            // as auth_tms.
            long tms = System.currentTimeMillis() / 1000;
            final String signKey = NetConstantParams.getSignKey(context);
            String source = tms + signKey;
            String did = NetConstantParams.getDeviceIdOrDefault(context);
            String sign = "";
            try {
                // Keeps characters 8 through 23 of the MD5Util.md5 result, 16 characters in all;
                // if either exception is thrown, sign stays the empty string and the request is
                // still sent.
                sign = MD5Util.md5(source).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String url = NetConstantParams.redDotUrl + sign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid + "");
            PostRequest<String> postRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }

                @Override
                public void onError(VolleyError error) {
                    Log.e("me_OrderRedDot", error.toString());
                }

                public void handleResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs_code = jsonObject.optInt("rs_code");
                        String details = jsonObject.optString("details");
                        // Only rs_code 1000 is acted on; any other code, or a body that is not
                        // JSON, is caught or ignored and leaves both the stored flag and the dot
                        // unchanged.
                        if (rs_code == 1000) {
                            String decrypt = AESUtil.getInstance().decrypt(signKey, details);
                            JSONObject jsonObject1 = new JSONObject(decrypt);
                            Log.e("广播接收小红点", jsonObject1.toString());

                            int reddot = jsonObject1.optInt("red_dot");
                            // The flag is saved even when MainActivity is not alive, so
                            // updateMessageDot picks it up on the next onResume.
                            SPUtil.putInt(context, uid + "", reddot, 2);
                            // msgIcon is static and can point at a view of a destroyed activity,
                            // so it is touched only while MainActivity is registered; a red_dot
                            // other than 0 or 1 leaves it as it is.
                            if (MyApplication.isActivityAlive(MainActivity.class)) {//判断首页是否在栈中存在
                                if (reddot == 1) {
                                    msgIcon.setVisibility(View.VISIBLE);
                                } else if (reddot == 0) {
                                    msgIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            postRequest.setParseJson(false);
            postRequest.addEncryptedData(signKey, map);
            VolleyManager.addRequest(postRequest, null);
        }

        /**
         * 同步用户状态
         *
         * @param context
         */
        private void synchroUser(final Context context) {
            // Reports the logout to the server; the uid and sign key are read when the push
            // arrives, before the logout steps that follow this call in onReceive.
            final String uid = NetConstantParams.getUid(context);
            long tms = System.currentTimeMillis() / 1000;
            final String signKey = NetConstantParams.getSignKey(context);
            String source = tms + signKey;
            String did = NetConstantParams.getDeviceId(context);
            String sign = "";
            try {
                sign = MD5Util.md5(source).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = NetConstantParams.synchroUserUrl + sign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;
            Map<String, Object> map = new HashMap<>();

            // The body carries dz = 3 and the uid, encrypted with the sign key before the request
            // is queued.
            map.put("dz", 3);
            map.put("uid", uid);
            PostRequest<String> postRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }

                // On a network error nothing happens, so the forum fragment below is not reset and
                // stays cached until onDestroy.
                @Override
                public void onError(VolleyError error) {
                }

                public void handleResponse(String response) {
                    System.out.println("response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs_code = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        String details = jsonObject.optString("details");

                        // The decrypted details are only printed; the forum reset below runs for
                        // any rs_code once the response parses as JSON.
                        if (rs_code == 1000 && !TextUtils.isEmpty(details)) {
                            String decrypt = AESUtil.getInstance().decrypt(signKey, details);
                            System.out.println("details:" + decrypt);
                        }
                        // The forum fragment is removed only if it is attached, and with
                        // commitAllowingStateLoss because the response can arrive after the
                        // activity has stopped.
                        if (discuzFragment != null && discuzFragment.isAdded()) {
                            discuzFragment.getFragmentManager().beginTransaction()
                                    .remove(discuzFragment).commitAllowingStateLoss();
                        }
                        discuzFragment = null;//重置论坛页面
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            postRequest.setParseJson(false);
            postRequest.addEncryptedData(signKey, map);
            VolleyManager.addRequest(postRequest, null);
        }
    }

    /**
     * Fragments are created lazily on first use and then kept, so switching back just shows the
     * existing instance; index 1 is home, 2 events, 3 forum, 4 me and 5 credit.
     */
    public void switchFragment(int index) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding every existing fragment first means at most one tab fragment is visible after
        // commit, whichever one was showing before.
        hideAllFragments(ft);
        updateTabStyle(index);
        switch (index) {
            case 1: {
                // The home class is fixed when the fragment is first built; a later homeType
                // change has no effect until the static is cleared in onDestroy.
                if (homeFragment == null) {
                    if (homeType.equals("A")) {
                        //首页 A方案
                        homeFragment = new HomeNewFragment();
                        StatisticsUtil.onEvent("home_a", "");
                    } else {
                        //首页 B方案
                        homeFragment = new HomeFragment();
                        StatisticsUtil.onEvent("home_b", "");
                    }
                    // The tag is "hommeFragment", not "homeFragment"; any findFragmentByTag lookup
                    // must use this exact string.
                    ft.add(R.id.fl_content, homeFragment, "hommeFragment");
                } else {
                    ft.show(homeFragment);
                }
                // Records the visible tab by name in SPUtil store 4, the same store that holds
                // "indexFragment".
                SPUtil.putString(context, "currentFragment", "homeFragment", 4);

                // The first time the home tab is shown, "showTips" goes from its default true to
                // false and stays false afterwards.
                if (SPUtil.getBoolean(context, "showTips", true, 2)) {
                    SPUtil.putBoolean(context, "showTips", false, 2);
                }
                break;
            }
            case 2:
                if (eventsFragment == null) {
                    eventsFragment = new EventsFragment();
                    ft.add(R.id.fl_content, eventsFragment, "eventsFragment");
                } else {
                    ft.show(eventsFragment);
                }
                SPUtil.putString(context, "currentFragment", "eventsFragment", 4);
                break;
            // Only reached after the login check in onClick or a stored index; after a pushed
            // logout the receiver nulls discuzFragment, so this builds a new one.
            case 3:
                if (discuzFragment == null) {
                    discuzFragment = new DiscuzFragment();
                    ft.add(R.id.fl_content, discuzFragment, "discuzFragment");
                } else {
                    ft.show(discuzFragment);
                }
                SPUtil.putString(context, "currentFragment", "discuzFragment", 4);
                break;
            case 4:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    ft.add(R.id.fl_content, meFragment, "meFragment");
                } else {
                    ft.show(meFragment);
                }
                SPUtil.putString(context, "currentFragment", "meFragment", 4);
                break;
            case 5: {
                if (creditFragment == null) {
                    if (homeType.equals("A")) {
                        //备份方案A
                        creditFragment = new LoanCashFragment();
                    } else {
                        //信用评估方案B
                        creditFragment = new CreditFragment();
                    }
                    ft.add(R.id.fl_content, creditFragment, "creditFragment");
                } else {
                    ft.show(creditFragment);
                }
                SPUtil.putString(context, "currentFragment", "creditFragment", 4);
                break;
            }
        }
        // All hides, the add or show and the tab styling happen together, so the tab bar and the
        // visible fragment change at the same time.
        ft.commit();
    }

    //隐藏所有的fragment
    private void hideAllFragments(FragmentTransaction ft) {
        // Null fragments are skipped, so this works before any tab has been opened.
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }

        if (eventsFragment != null) {
            ft.hide(eventsFragment);
        }

        if (meFragment != null) {
            ft.hide(meFragment);
        }

        if (discuzFragment != null) {
            ft.hide(discuzFragment);
        }

        if (creditFragment != null) {
            ft.hide(creditFragment);
        }
    }

    private void updateTabStyle(int index) {
        // Resetting first means only the selected tab keeps the pressed icon and highlight colour;
        // an index outside 1 to 5 leaves every tab in the normal state.
        resetTabStyle();
        switch (index) {
            case 1:
                loanIcon.setImageResource(R.mipmap.tab_loan_icon_p);
                loanText.setTextColor(getResources().getColor(R.color.bottom_text_color));
                break;
            case 2:
                eventsIcon.setImageResource(R.mipmap.tab_news_icon_p);
                eventsText.setTextColor(getResources().getColor(R.color.bottom_text_color));
                break;
            case 3:
                discuzIcon.setImageResource(R.mipmap.tab_discuz_icon_p);
                discuzText.setTextColor(getResources().getColor(R.color.bottom_text_color));
                break;
            case 4:
                meIcon.setImageResource(R.mipmap.tab_my_icon_p);
                meText.setTextColor(getResources().getColor(R.color.bottom_text_color));
                break;
            case 5:
                // Uses the same homeType test as resetTabStyle and initCreditTab, so the pressed
                // and normal credit icons come from the same scheme.
                if (homeType.equals("A")) {
                    //备份方案A
                    creditIcon.setImageResource(R.mipmap.tab_loan_click);
                } else {
                    //信用评估方案B
                    creditIcon.setImageResource(R.mipmap.tab_forum_icon_p);
                }
                creditText.setTextColor(getResources().getColor(R.color.bottom_text_color));
                break;
        }
    }

    /**
     * 将所有的图片恢复为原来的正常状态，颜色恢复为灰色
     */
    private void resetTabStyle() {
        loanIcon.setImageResource(R.mipmap.tab_loan_icon_n);
        eventsIcon.setImageResource(R.mipmap.tab_news_icon_n);
        meIcon.setImageResource(R.mipmap.tab_my_icon_n);
        discuzIcon.setImageResource(R.mipmap.tab_discuz_icon_n);

        loanText.setTextColor(getResources().getColor(R.color.bottom_text));
        eventsText.setTextColor(getResources().getColor(R.color.bottom_text));
        meText.setTextColor(getResources().getColor(R.color.bottom_text));
        discuzText.setTextColor(getResources().getColor(R.color.bottom_text));

        // The credit tab's normal icon depends on homeType, unlike the other four tabs.
        if (homeType.equals("A")) {
            creditIcon.setImageResource(R.mipmap.tab_loan_normal);
        } else {
            creditIcon.setImageResource(R.mipmap.tab_forum_icon_n);
        }
        creditText.setTextColor(getResources().getColor(R.color.bottom_text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //各 tab 的 Fragment 属于本页, 本页销毁后不再复用
        homeFragment = null;
        eventsFragment = null;
        meFragment = null;
        creditFragment = null;
        discuzFragment = null;
        // Once removed, the receiver's isActivityAlive checks fail and it stops touching the
        // static msgIcon.
        MyApplication.removeActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //空实现：不保存状态，避免Fragment被系统自动重建
    }

    /**
     * 按2次退出程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    /**
     * 处理BACK键
     */
    private void handleBackPress() {
        // lastBackTime starts at 0, so the first press always shows the toast. Example: a press at
        // 10000 ms stores 10000; a second press at 11500 ms gives 1500, which is not above 2000,
        // so the app exits.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            StatisticsUtil.onEvent("exit", "doubleBack");
            // Stores index 1 so the next launch's onResume opens the home tab.
            SPUtil.putInt(context, "indexFragment", 1, 4);
            StatisticsUtil.flush();
            finish();
            // Runs after finish and the statistics flush, ending the whole process instead of only
            // this activity.
            System.exit(0);
        }
    }
}
