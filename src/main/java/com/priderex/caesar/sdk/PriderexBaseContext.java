package com.priderex.caesar.sdk;

import android.content.Context;

/**
 * 调用 SDK 所需的上下文: 应用的 appId/appKey, 场景标签, 会话号, 以及可选的设备号服务地址
 */
public class PriderexBaseContext {

	private Context context;
	private String appId;
	private String appKey;
	private String tag;
	private String sessionId;
	private String didServerUrl;

	public PriderexBaseContext(Context context, String appId, String appKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.appId = appId;
		this.appKey = appKey;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/** 为空时用默认的设备号服务 */
	public String getDidServerUrl() {
		return didServerUrl;
	}

	public void setDidServerUrl(String didServerUrl) {
		this.didServerUrl = didServerUrl;
	}
}
