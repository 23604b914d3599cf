package com.priderex.caesar.sdk;

/**
 * 获取设备号的业务场景标签
 */
public enum EnumTag {
	OTHERS
}
