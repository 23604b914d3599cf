package com.priderex.caesar.sdk;

/**
 * 获取设备号的结果回调
 */
public interface PriderexDidCallback {

	/** 成功, message 为设备号 */
	void actionSucceed(PriderexDidMessage message);

	/** 失败, status 为错误码, message 为描述 */
	void actionFailed(PriderexDidMessage message);
}
