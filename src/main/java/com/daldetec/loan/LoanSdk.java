/*
 * Public entry point of the loan SDK, built as a lazily created singleton whose methods mostly
 * hand work to other singletons, services and activities. initDataCollection must run before
 * saveCredentials or any banner handling, because those reach the application context through
 * SdkContext.getContext, which dereferences an instance that only initialize creates.
 * startInitialization checks the loan service and, from its first callback, posts a banner query;
 * the parsed map is saved as channel content and every URL list in it is prefetched into the image
 * cache. startPolling and stopServices bracket polling: the first clears the pending amount and
 * opens FakeInitActivity, the second stops the scheduler and clears the related state.
 */
package com.daldetec.loan;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldetec.loan.common.PageStatistics;
import com.daldetec.loan.polling.FakeInitActivity;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.polling.PollingScheduler;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.model.BaseResponse;
import com.daldetec.loan.util.ChannelUtil;
import com.daldetec.loan.util.DebugUtil;
import com.daldetec.loan.v3.service.FetchLoanStatusService;
import com.daldetec.loan.v3.ui.InitActivity;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.module.analytics.EventTracker;
import com.daldetec.module.imagecache.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * LoanSdk主入口类
 * 采用双重检查的懒加载单例
 */
public class LoanSdk {

    /**
     * Set on the first getInstance call; the second null check inside the synchronized block stops
     * two racing threads from each building an instance.
     */
    private static LoanSdk instance;

    public static LoanSdk getInstance() {
        if (instance == null) {
            synchronized (LoanSdk.class) {
                if (instance == null) {
                    instance = new LoanSdk();
                }
            }
        }
        return instance;
    }

    private LoanSdk() {
    }

    /**
     * 保存第三方 aid, prikey, pubkey
     */
    public void saveCredentials(String aid, String prikey, String pubkey) {
        // The store takes (aid, publicKey, secretKey), so the two keys are passed in swapped order
        // relative to this method's signature and prikey ends up as the secret key.
        CredentialStore.getInstance().saveCredentials(aid, pubkey, prikey);
    }

    /**
     * 开始初始化入口
     *
     * @param context 上下文
     */
    public void startInit(Context context, String message) {
        //检查依赖包的必要性
        try {
            // Any exception from the dependency check stops start-up: a long toast asks the
            // integrator to follow the integration guide, and InitActivity is never opened.
            DebugUtil.checkDebugDependencies();
        } catch (Exception e) {
            Toast.makeText(context, "依赖包检验失败，请按照教程集成", Toast.LENGTH_LONG).show();
            return;
        }


        InitActivity.start(context, message);
    }

    /**
     * 埋点初始化
     *
     * @param application 上下文
     */
    public void initModule(Context application) {
        EventTracker.init(application.getApplicationContext());
    }

    /**
     * 检查服务, 成功后查询注册页横幅图片
     */
    public void startInitialization(final Context context) {
        // The first callback runs the banner query with the caller's context; the second is empty,
        // so that outcome does nothing further here.
        InitActivity.checkLoanService(context.getApplicationContext(),
                new Runnable() {
                    @Override
                    public void run() {
                        queryRegisterBanners(context);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    private void queryRegisterBanners(Context context) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("FunctionId", "1");
        // Responses and errors arrive on the Volley listeners below, and neither is reported back
        // to the caller of startInitialization.
        ApiClient.getInstance().postRequest(context.getApplicationContext(),
                ApiEndpoints.getInstance().isCooperateRelationShipImgsUrl,
                params,
                60 * 1L,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(">>", response.toString());
                            BaseResponse<HashMap<String, ArrayList<String>>> bb =
                                    JSON.parseObject(response.toString(),
                                            new TypeReference<BaseResponse<HashMap<String, ArrayList<String>>>>() {
                                            }.getType());
                            // A missing data field with status 0 or 1 becomes an empty map, so
                            // handleBanners still runs and saves it; with any other status and no
                            // data, handling is skipped.
                            if (bb.data == null && (bb.status == 0 || bb.status == 1)) {
                                bb.data = new HashMap<>(0);
                            }
                            if (bb.data != null) {
                                handleBanners(bb.data);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or handling is only logged, so a body
                            // that fails to parse leaves the saved channel content as it was.
                            Log.d(">>", "QUERY_REGISTER_BANNERS response error", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(">>", "QUERY_REGISTER_BANNERS Error ", error);
                        // Status code and headers are logged only when Volley captured an HTTP
                        // response; errors without one log just the exception.
                        if (error.networkResponse != null) {
                            Log.d(">>", String.format("code => [%s]", error.networkResponse.statusCode));
                            Log.d(">>", String.format("header => [%s]", error.networkResponse.headers));
                        }
                    }
                });
    }

    private void handleBanners(HashMap<String, ArrayList<String>> data) {
        // The whole map is saved first, then each list is prefetched; for example keys holding 3
        // and 2 URLs give two prefetch calls covering 5 images, while an empty map is saved but
        // prefetches nothing.
        ChannelUtil.saveChannelContent(SdkContext.getContext(), data);
        Collection<ArrayList<String>> urls = data.values();
        ImageLoaderHelper helper = ImageLoaderHelper.getInstance();
        for (ArrayList<String> banners : urls) {
            helper.prefetch(banners);
        }
    }

    // 空实现
    public void onResume(Context context) {
    }

    // 初始化数据采集
    public void initDataCollection(Context context) {
        // Only the first call configures data collection; later calls, even with a different
        // context, are ignored by SdkContext.initialize.
        SdkContext.initialize(context.getApplicationContext());
    }

    /**
     * 停止轮训与出现通知等操作
     */
    public void stopServices(Context context) {

        // Polling is stopped before its pending amount and notification are cleared; page
        // statistics and lifecycle tracking are then reset as well.
        PollingScheduler.getInstance().stop(context);
        PollingCoreService.resetPendingAmount(context);
        PollingCoreService.cancelNotification(context);
        PageStatistics.getInstance().reset();

        AppLifecycleTracker.getInstance().stop();
    }

    /**
     * 开始轮训
     */
    public void startPolling(Context context) {
        // Uses clearPendingAmount, whereas stopServices calls resetPendingAmount.
        PollingCoreService.clearPendingAmount(context);
        Intent intent = new Intent(context, FakeInitActivity.class);
        // NEW_TASK is needed because the caller may pass a non-Activity context, from which
        // Android will not start an activity without this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static, unlike the other entry points, so it is called without getInstance; it only passes
     * the record id on to FetchLoanStatusService.
     */
    public static void fetchLoanStatus(Context context, long borrowRecordId) {
        FetchLoanStatusService.startFetch(context, borrowRecordId);
    }

    public void reportEvent(Context context, String email) {
        // Only persists the email through UserSession; nothing is sent from here.
        UserSession.saveEmail(context,  email);
    }

    public void setPrimaryColor(Context context, String color) {
        // Stored exactly as given under primary_color, with no format check.
        PreferenceUtil.saveString(context, "primary_color", color);
    }

}
