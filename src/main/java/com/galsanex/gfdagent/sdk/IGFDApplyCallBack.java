/*
 * Receives the apply outcome that GFDAgent.applyCallBack forwards: success flag and message.
 */
package com.galsanex.gfdagent.sdk;

/**
 * 申请回调接口
 *
 */
public interface IGFDApplyCallBack {

	public void gfdApplyCallBack(boolean isSuccess, String msg);

}
