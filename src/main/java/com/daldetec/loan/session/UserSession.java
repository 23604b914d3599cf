/*
 * Keeps the user's tokens, open id and profile fields in the app's shared preferences, with memory
 * copies of the access token, open id and username. Reads of the access token and open id check
 * the memory copy first and fall back to preferences, while the refresh token is always read from
 * preferences. Profile fields such as user info, email and upload URLs pass through
 * Md5Utils.encrypt on save and Md5Utils.decrypt on read, and exceptions there are swallowed.
 * ApiClient reads tokens through getToken and getRefreshToken and stores refreshed ones through
 * saveTokens followed by saveOpenId.
 */
package com.daldetec.loan.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.PreferenceUtil;

import java.util.UUID;

/**
 * 用户会话管理器
 *
 * 核心能力：
 * - Token 持久化（AccessToken + RefreshToken）
 * - 用户信息的加密存取
 * - 内存缓存加速高频读取场景
 */
public class UserSession {

    private static UserSession instance;

    private String openId;
    private String username;
    private String token;

    public static UserSession getInstance() {
        if (instance == null) {
            // The second null check inside the class lock keeps two racing first calls from
            // creating two instances.
            synchronized (com.daldetec.loan.session.UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private UserSession() {}

    public void saveMobile(Context context, String mobile) {
        try {
            // Stores the output of Md5Utils.encrypt; if it throws, the previous value stays in
            // place.
            PreferenceUtil.putString(context, "mobile", Md5Utils.encrypt(mobile));
        } catch (Exception ignored) {}
    }

    public String getMobile(Context context) {
        // Returns the stored text as saved, without decrypting it. When nothing is stored, each
        // call yields a new random UUID, so two calls can differ.
        return PreferenceUtil.getString(context, "mobile", UUID.randomUUID().toString());
    }

    public void savePassedMobile(Context context, String mobile) {
        try {
            PreferenceUtil.putString(context, "passed_mobile", Md5Utils.encrypt(mobile));
        } catch (Exception ignored) {}
    }

    public boolean isPassedMobile(Context context, String mobile) {
        try {
            // True only when the encrypted argument equals the stored text exactly; any exception
            // gives false.
            return Md5Utils.encrypt(mobile).equals(PreferenceUtil.getString(context, "passed_mobile"));
        } catch (Exception e) {
            return false;
        }
    }

    public String getPassedMobile(Context context) {
        return PreferenceUtil.getString(context, "passed_mobile");
    }

    public String getOpenId(Context context) {
        // While the memory copy is empty, each call reads preferences again; once it is non-empty,
        // it is returned without re-reading.
        if (TextUtils.isEmpty(openId)) {
            openId = PreferenceUtil.getString(context, "openid");
        }
        return openId;
    }

    public String getToken(Context context) throws MissingTokenException {
        if (TextUtils.isEmpty(token)) {
            token = PreferenceUtil.getString(context, "token");
        }
        if (TextUtils.isEmpty(token)) {
            // Throwing instead of returning empty lets ApiClient.buildHeaders leave the token
            // headers out.
            throw new MissingTokenException();
        }
        return token;
    }

    public boolean isLoggedIn(Context context) {
        try {
            // Checks only that both tokens are stored and non-empty, not that the server still
            // accepts them.
            getToken(context);
            getRefreshToken(context);
            return true;
        } catch (MissingTokenException e) {
            return false;
        }
    }

    public String getRefreshToken(Context context) throws MissingTokenException {
        // Always read from preferences, since the refresh token has no memory copy.
        String refreshToken = PreferenceUtil.getString(context, "rt");
        if (TextUtils.isEmpty(refreshToken)) {
            throw new MissingTokenException();
        }
        return refreshToken;
    }

    /**
     * 保存访问令牌与刷新令牌
     */
    public synchronized UserSession saveTokens(Context context, String accessToken, String refreshToken) {
        SharedPreferences.Editor se = context.getSharedPreferences(PreferenceUtil.PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The memory copy is updated first so getToken returns the new token at once; commit then
        // writes synchronously, before ApiClient runs its retry.
        token = accessToken;
        se.putString("token", accessToken).putString("rt", refreshToken).commit();
        return this;
    }

    public synchronized UserSession saveUsername(Context context, String username) {
        SharedPreferences.Editor se = context.getSharedPreferences(PreferenceUtil.PREFS_NAME, Context.MODE_PRIVATE).edit();
        this.username = username;
        se.putString("username", username).commit();
        return this;
    }

    /**
     * Returns this so calls can be chained, as ApiClient does after saveTokens.
     */
    public synchronized UserSession saveOpenId(Context context, String openId) {
        this.openId = openId;
        PreferenceUtil.putString(context, "openid", openId);
        return this;
    }

    /**
     * 清除持久化的令牌与用户凭证
     */
    public void clearCredentials(Context context) {
        // Writes empty strings rather than removing keys, and the empty checks treat those as
        // absent. Only the token memory copy is cleared, so a cached openId and username remain
        // until clearCachedFields runs.
        token = null;
        PreferenceUtil.putString(context, "token", "");
        PreferenceUtil.putString(context, "rt", "");
        PreferenceUtil.putString(context, "mobile", "");
        PreferenceUtil.putString(context, "openid", "");
        PreferenceUtil.putString(context, "username", "");
    }

    /**
     * 清除内存缓存
     */
    public void clearCachedFields(Context context) {
        // Drops the memory copies only; stored values are untouched and are read again by the next
        // getToken or getOpenId.
        username = null;
        token = null;
        openId = null;
    }

    public void setNoSmsFlag(Context context, boolean noSms) {
        PreferenceUtil.putBoolean(context, "no_sms", noSms);
    }

    public boolean isNoSms(Context context) {
        return PreferenceUtil.getBoolean(context, "no_sms", false);
    }

    public static void saveUserInfo(Context context, String userInfo, String userRegName) {
        try {
            // Empty values are stored as null; if the first encrypt call throws, the second write
            // is skipped as well.
            PreferenceUtil.putString(context, "ui", TextUtils.isEmpty(userInfo) ? null : Md5Utils.encrypt(userInfo));
            PreferenceUtil.putString(context, "urn", TextUtils.isEmpty(userRegName) ? null : Md5Utils.encrypt(userRegName));
        } catch (Exception ignored) {}
    }

    public static void saveEmail(Context context, String email) {
        try {
            PreferenceUtil.putString(context, "em", TextUtils.isEmpty(email) ? null : Md5Utils.encrypt(email));
        } catch (Exception ignored) {}
    }

    public static void saveUploadUrls(Context context, String zmxyPhotoUrl, String livePhotoUrl) {
        try {
            // Both URLs must be non-empty, contain no whitespace, start with http or https
            // followed by :// and end in .png or .jpg, so one ending in .jpeg fails. If either
            // check fails, both entries are set to empty.
            if (!TextUtils.isEmpty(zmxyPhotoUrl) && !TextUtils.isEmpty(livePhotoUrl)
                    && zmxyPhotoUrl.matches("^(http|https)+://[^\\s]*(\\.png|\\.jpg)$")
                    && livePhotoUrl.matches("^(http|https)+://[^\\s]*(\\.png|\\.jpg)$")) {
                PreferenceUtil.putString(context, "uppu", Md5Utils.encrypt(zmxyPhotoUrl));
                PreferenceUtil.putString(context, "uphhu", Md5Utils.encrypt(livePhotoUrl));
            } else {
                PreferenceUtil.putString(context, "uppu", "");
                PreferenceUtil.putString(context, "uphhu", "");
            }
        } catch (Exception ignored) {}
    }

    public static void clearUploadUrls(Context context) {
        // Passing nulls takes the else branch above, which empties both entries.
        saveUploadUrls(context, null, null);
    }

    public static String getUserInfo(Context context) {
        String userInfo = null;
        try {
            // Any exception from reading or decrypting yields null.
            userInfo = Md5Utils.decrypt(PreferenceUtil.getString(context, "ui"));
        } catch (Exception ignored) {}
        return userInfo;
    }

    public static String getUrn(Context context) {
        String userRegName = null;
        try {
            userRegName = Md5Utils.decrypt(PreferenceUtil.getString(context, "urn"));
        } catch (Exception ignored) {}
        return userRegName;
    }

    public static String getEmail(Context context) {
        String email = null;
        try {
            email = Md5Utils.decrypt(PreferenceUtil.getString(context, "em"));
        } catch (Exception ignored) {}
        return email;
    }

    public static String[] getUploadUrls(Context context) {
        String[] uploadUrls = null;
        try {
            // Both entries are decrypted together; if either throws, the result is null rather
            // than a half-filled array.
            uploadUrls = new String[]{Md5Utils.decrypt(PreferenceUtil.getString(context, "uppu")),
                    Md5Utils.decrypt(PreferenceUtil.getString(context, "uphhu"))};
        } catch (Exception ignored) {}
        return uploadUrls;
    }
}
