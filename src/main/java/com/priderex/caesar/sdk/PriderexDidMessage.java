package com.priderex.caesar.sdk;

/**
 * 回调给调用者的结果: 状态码 (0 为成功) 和设备号或错误描述
 */
public class PriderexDidMessage {

	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
