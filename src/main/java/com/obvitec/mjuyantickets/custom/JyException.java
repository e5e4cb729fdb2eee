/*
 * Carries a failed request's API error text and numeric code alongside the usual message and
 * cause.
 */
package com.obvitec.mjuyantickets.custom;

import android.text.TextUtils;

/**
 * 请求出错. getError() 是给用户看的文字: 接口返回的错误, 否则构造时的说明.
 */
public class JyException extends Exception {
	private int error_code;
	private String apiError;

	public JyException() {
		super();
	}

	public JyException(String detailMessage) {
		super(detailMessage);
	}

	public JyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public String getError() {
		// An empty or null API text falls back to getMessage(), which is null after the
		// no-argument constructor.
		if (!TextUtils.isEmpty(apiError)) {
			return apiError;
		}
		return getMessage();
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setApiError(String apiError) {
		this.apiError = apiError;
	}
}
