/*
 * Keeps the channel id, app id, public key and secret key in memory and persists each one to
 * preferences after encrypting it with CipherUtils. Setters update the field and write through to
 * storage; getters return the cached field and, when it is null, load and decrypt the stored
 * value. Both paths get their context from SdkContext, so SdkContext.initialize must have run
 * before any call.
 */
package com.daldetec.loan.session;

import android.content.Context;

import com.daldetec.loan.SdkContext;
import com.daldetec.maf.utils.CipherUtils;
import com.daldetec.maf.util.PreferenceUtil;

/**
 * 保存渠道号和 AuthId, PublicKey, SecretKey, 加密后存储
 * <p>
 * 本类通过{@link #getInstance} 获取实例
 */
public class CredentialStore {


    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CredentialStore instance = new CredentialStore();

    public static CredentialStore getInstance() {
        return instance;
    }

    private CredentialStore() {
        // 防止外部初始化
    }


    private String channelId;

    public void saveChannelId(String channelId) {
        this.channelId = channelId;
        saveSecureValue(SdkContext.getContext(), "ae_chid", this.channelId);
    }

    private String appId;
    private String publicKey;
    private String secretKey;

    public void saveCredentials(String aid, String publicKey, String secretKey) {
        this.appId = aid;
        this.publicKey = publicKey;
        this.secretKey = secretKey;
        Context ctx = SdkContext.getContext();
        saveSecureValue(ctx, "ae_aid", this.appId);
        saveSecureValue(ctx, "ae_cpubk", this.publicKey);
        saveSecureValue(ctx, "ae_sprik", this.secretKey);
    }

    public String getChannelId() {
        // A null field means not yet loaded or a failed load; because a failed load returns null,
        // the next call reads the preferences again.
        if (channelId == null) {
            channelId = loadSecureValue(SdkContext.getContext(), "ae_chid");
        }
        return channelId;
    }

    public String getAppId() {
        if (appId == null) {
            appId = loadSecureValue(SdkContext.getContext(), "ae_aid");
        }
        return appId;
    }

    public String getPublicKey() {
        if (publicKey == null) {
            publicKey = loadSecureValue(SdkContext.getContext(), "ae_cpubk");
        }
        return publicKey;
    }

    public String getSecretKey() {
        if (secretKey == null) {
            secretKey = loadSecureValue(SdkContext.getContext(), "ae_sprik");
        }
        return secretKey;
    }

    private void saveSecureValue(Context ctx, String key, String value) {
        try {
            // Errors from encrypting or writing are printed and dropped: the in-memory field still
            // holds the new value, but the stored copy stays as before and is what a later load
            // after a restart returns.
            PreferenceUtil.saveString(ctx, key, CipherUtils.encrypt(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String loadSecureValue(Context ctx, String key) {
        try {
            // Any exception from reading or decrypting makes this return null.
            return CipherUtils.decrypt(PreferenceUtil.getString(ctx, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
