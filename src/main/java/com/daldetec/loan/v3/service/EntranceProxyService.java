/*
 * Started service that acts as one entry point for outside callers: each static helper packs its
 * settings into an Intent extra and starts the service through AppSettingsUtil.startServiceSafely.
 * The extras are applied in onStartCommand, on the main thread, before the IntentService machinery
 * queues the intent, and onHandleIntent does nothing. handleConfig looks for three Bundle groups
 * (auth credentials, user identity, photo URLs) and one action key, and applies whichever are
 * present in that order. Action requests share CONFIG_VALUE for their payload, whose type depends
 * on the action: a String for channel, login token, email and color, and a long for the status
 * timeout.
 */
package com.daldetec.loan.v3.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.LoanSdk;
import com.daldetec.loan.util.AppSettingsUtil;
import com.daldetec.loan.util.CrashHandler;
import com.daldetec.loan.util.ChannelUtil;

/**
 * 统一处理所有外部交互的入口的 Service
 *
 */
public class EntranceProxyService extends IntentService {
    /**
     * Keys of the auth group: the outer key names the nested Bundle, and the inner three name its
     * entries.
     */
    private static final String CONFIG_GROUP_AUTH = "config_group_auth";
    private static final String CONFIG_AUTH_APP_ID = "config_auth_app_id";
    private static final String CONFIG_AUTH_SERVER_KEY = "config_auth_server_key";
    private static final String CONFIG_AUTH_CLIENT_KEY = "config_auth_client_key";

    /**
     * Starts the service with no extras, so onStartCommand finds a null Bundle and only the
     * onCreate setup can have any effect.
     */
    public static void start(Context ctx) {
        AppSettingsUtil.startServiceSafely(ctx, new Intent(ctx, EntranceProxyService.class));
    }

    /**
     * Sends the app id and both keys as one nested Bundle under CONFIG_GROUP_AUTH; applyAuthConfig
     * later reads them back and passes them to saveCredentials in the order app id, client key,
     * server key.
     */
    public static void startWithAuthConfig(Context ctx, String appId, String serverKey, String clientKey) {
        Bundle authConfig = new Bundle(3);
        authConfig.putString(CONFIG_AUTH_APP_ID, appId);
        authConfig.putString(CONFIG_AUTH_SERVER_KEY, serverKey);
        authConfig.putString(CONFIG_AUTH_CLIENT_KEY, clientKey);
        Intent intent = new Intent(ctx, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_AUTH, authConfig);
        AppSettingsUtil.startServiceSafely(ctx, intent);
    }

    private static final String CONFIG_GROUP_USER_ID = "config_group_user_id";
    private static final String CONFIG_USER_ID_NUMBER = "config_user_id_number";
    private static final String CONFIG_USER_ID_REAL_NAME = "config_user_id_real_name";

    /**
     * Packs the id number and real name under CONFIG_GROUP_USER_ID for applyUserIdConfig, which
     * stores them through UserSession.saveUserInfo.
     */
    public static void startWithUserId(Context ctx, String idNumber, String realName) {
        Bundle authConfig = new Bundle(2);
        authConfig.putString(CONFIG_USER_ID_NUMBER, idNumber);
        authConfig.putString(CONFIG_USER_ID_REAL_NAME, realName);
        Intent intent = new Intent(ctx, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_USER_ID, authConfig);
        AppSettingsUtil.startServiceSafely(ctx, intent);
    }

    private static final String CONFIG_GROUP_USER_PHOTO = "config_group_user_photo";
    private static final String CONFIG_USER_PHOTO_POSITIVE_URL = "config_user_photo_positive_url";
    private static final String CONFIG_USER_PHOTO_HANDHELD_URL = "config_user_photo_handheld_url";

    /**
     * Same pattern for the two photo URLs, which applyUserPhotoConfig reads back.
     */
    public static void startWithUserPhoto(Context ctx, String positiveUrl, String handheldUrl) {
        Bundle config = new Bundle(2);
        config.putString(CONFIG_USER_PHOTO_POSITIVE_URL, positiveUrl);
        config.putString(CONFIG_USER_PHOTO_HANDHELD_URL, handheldUrl);
        Intent intent = new Intent(ctx, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_USER_PHOTO, config);
        AppSettingsUtil.startServiceSafely(ctx, intent);
    }

    /**
     * Every action request puts one of the CONFIG_ACTION_* strings under this key; handleAction
     * switches on it, and an unknown string is ignored.
     */
    private static final String CONFIG_GROUP_ACTION = "config_group_action";
    private static final String CONFIG_ACTION_INIT_LOAD_IMAGE = "config_action_init_load_image";

    public static void startLoadImage(Context ctx) {
        Intent intent = new Intent(ctx, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_INIT_LOAD_IMAGE);
        AppSettingsUtil.startServiceSafely(ctx, intent);
    }

    private static final String CONFIG_ACTION_ENTITY_CHANNEL = "config_action_entity_channel";
    private static final String CONFIG_VALUE = "config_value";

    /**
     * The channel is sent as a String payload and later handed to ChannelUtil.saveChannel.
     */
    public static void startEntityChannel(Context ctx, String channel) {
        Intent intent = new Intent(ctx, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_ENTITY_CHANNEL);
        intent.putExtra(CONFIG_VALUE, channel);
        AppSettingsUtil.startServiceSafely(ctx, intent);
    }

    private static final String CONFIG_ACTION_OPEN_LOAN_SCHEDULE_PAGE = "config_action_open_loan_schedule_page";

    public static void openLoanSchedule(Context ctx) {
        Intent intent = new Intent(ctx, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_OPEN_LOAN_SCHEDULE_PAGE);
        AppSettingsUtil.startServiceSafely(ctx, intent);
    }

    private static final String CONFIG_ACTION_FETCH_LOAN_STATUS_LIST = "config_action_fetch_loan_status_list";

    /**
     * 开始获取用户贷款状态列表
     * @param ctx Context
     * @param timeout 超时时间
     */
    public static void fetchLoanStatusList(Context ctx, long timeout) {
        // The timeout is stored as a long and handleAction reads it with getLong, so the extra
        // type must stay long; a value of any other type would read as 0.
        Intent srv = new Intent(ctx, EntranceProxyService.class);
        srv.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_FETCH_LOAN_STATUS_LIST);
        srv.putExtra(CONFIG_VALUE, timeout);
        AppSettingsUtil.startServiceSafely(ctx, srv);
    }

    private static final String CONFIG_ACTION_LOGOUT = "config_action_logout";

    public static void logout(Context context) {
        Intent intent = new Intent(context, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_LOGOUT);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    private static final String CONFIG_ACTION_LOGIN = "config_action_login";

    /**
     * The token is passed as a String payload and handed to LoanSdk.startInit when the action
     * runs.
     */
    public static void login(Context context, String jwt) {
        Intent intent = new Intent(context, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_LOGIN);
        intent.putExtra(CONFIG_VALUE, jwt);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    private static final String CONFIG_ACTION_USER_EMAIL = "config_action_user_email";

    /**
     * The email is not stored here; handleAction forwards it to LoanSdk.reportEvent.
     */
    public static void setUserEmail(Context context, String email) {
        Intent intent = new Intent(context, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_USER_EMAIL);
        intent.putExtra(CONFIG_VALUE, email);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    private static final String CONFIG_ACTION_LAUNCH_CREATE = "config_action_launch_create";
    private static final String CONFIG_ACTION_LAUNCH_RESUME = "config_action_launch_resume";

    public static void launchCreate(Context context) {
        Intent intent = new Intent(context, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_LAUNCH_CREATE);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    public static void launchResume(Context context) {
        Intent intent = new Intent(context, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_LAUNCH_RESUME);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    private static final String CONFIG_ACTION_PRIMARY_COLOR = "config_action_primary_color";

    public static void setPrimaryColor(Context context, String color) {
        Intent intent = new Intent(context, EntranceProxyService.class);
        intent.putExtra(CONFIG_GROUP_ACTION, CONFIG_ACTION_PRIMARY_COLOR);
        intent.putExtra(CONFIG_VALUE, color);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash handling and data collection are set up once per service instance, before any
        // start command is handled.
        initHelper();
        LoanSdk.getInstance().initDataCollection(getApplicationContext());
    }

    private void initHelper() {
        new CrashHandler().init(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * IntentService needs a worker thread name; this worker only ever runs the empty
     * onHandleIntent.
     */
    public EntranceProxyService() {
        super("EntranceProxyService");
    }

    /**
     * All work happens in onStartCommand, so the queued intent reaches this worker with nothing
     * left to do.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // do nothing
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without extras, yields a null Bundle, which handleConfig ignores.
        Bundle config = intent != null ? intent.getExtras() : null;
        handleConfig(config);
        // Calling super still queues the intent, and the IntentService stops itself once its queue
        // drains.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleConfig(Bundle config) {
        if (config != null) {
            // The groups are independent: each apply method checks for its own Bundle, so one
            // intent could carry several, and they would be applied in this order.
            applyAuthConfig(config);
            applyUserIdConfig(config);
            applyUserPhotoConfig(config);
            handleAction(config);
        }
    }

    /**
     * Entries missing from the group are read as null and passed on unchanged.
     */
    private void applyAuthConfig(Bundle config) {
        Bundle auth = config.getBundle(CONFIG_GROUP_AUTH);
        if (auth != null) {
            LoanSdk sdk = LoanSdk.getInstance();
            sdk.saveCredentials(
                auth.getString(CONFIG_AUTH_APP_ID),
                auth.getString(CONFIG_AUTH_CLIENT_KEY),
                auth.getString(CONFIG_AUTH_SERVER_KEY)
            );
        }
    }

    private void applyUserIdConfig(Bundle config) {
        Bundle id = config.getBundle(CONFIG_GROUP_USER_ID);
        if (id != null) {
            UserSession.saveUserInfo(this,
                id.getString(CONFIG_USER_ID_NUMBER),
                id.getString(CONFIG_USER_ID_REAL_NAME));
        }
    }

    private void applyUserPhotoConfig(Bundle config) {
        Bundle photos = config.getBundle(CONFIG_GROUP_USER_PHOTO);
        if (photos != null) {
            UserSession.saveUploadUrls(this,
                photos.getString(CONFIG_USER_PHOTO_POSITIVE_URL),
                photos.getString(CONFIG_USER_PHOTO_HANDHELD_URL));
        }
    }

    /**
     * Dispatches one action per intent; a null action or a value matching no case does nothing.
     */
    private void handleAction(final Bundle config) {
        String action = config.getString(CONFIG_GROUP_ACTION);
        if (action != null) {
            switch (action) {
                case CONFIG_ACTION_INIT_LOAD_IMAGE:
                    ChannelUtil.setChannelEnabled(true);
                    LoanSdk.getInstance().startInitialization(getApplicationContext());
                    break;

                case CONFIG_ACTION_ENTITY_CHANNEL:
                    String channel = config.getString(CONFIG_VALUE);
                    ChannelUtil.saveChannel(getApplicationContext(), channel);
                    break;

                case CONFIG_ACTION_OPEN_LOAN_SCHEDULE_PAGE:
                    LoanSdk.getInstance().startPolling(getApplicationContext());
                    break;

                case CONFIG_ACTION_FETCH_LOAN_STATUS_LIST:
                    // getLong returns 0 when CONFIG_VALUE is absent or not a long, so a malformed
                    // request is fetched with a zero timeout.
                    long timeout = config.getLong(CONFIG_VALUE);
                    // fetchLoanStatus is called statically, and the result of the preceding
                    // getInstance call is discarded.
                    LoanSdk.getInstance();
                    LoanSdk.fetchLoanStatus(getApplicationContext(), timeout);
                    break;

                case CONFIG_ACTION_LOGOUT:
                    // Logout stops LoanSdk's services; credentials and user info saved by the
                    // group handlers are not touched here.
                    LoanSdk.getInstance().stopServices(getApplicationContext());
                    break;

                case CONFIG_ACTION_LOGIN:
                    String jwt = config.getString(CONFIG_VALUE);
                    LoanSdk.getInstance().startInit(getApplicationContext(), jwt);
                    break;

                case CONFIG_ACTION_USER_EMAIL:
                    String email = config.getString(CONFIG_VALUE);
                    LoanSdk.getInstance().reportEvent(getApplicationContext(), email);
                    break;

                case CONFIG_ACTION_LAUNCH_CREATE:
                    LoanSdk.getInstance().initModule(getApplicationContext());
                    break;

                case CONFIG_ACTION_LAUNCH_RESUME:
                    LoanSdk.getInstance().onResume(getApplicationContext());
                    break;

                case CONFIG_ACTION_PRIMARY_COLOR:
                    String color = config.getString(CONFIG_VALUE);
                    LoanSdk.getInstance().setPrimaryColor(getApplicationContext(), color);
                    break;
            }
        }
    }
}
