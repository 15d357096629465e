/*
 * Pulls only the resultStatus value out of the raw pay result string and ignores memo and result.
 */
package com.evvetra.cloudorder.business.mall.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={9000};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				// Takes the text between the opening brace and the last closing brace, so
				// "resultStatus={9000}" gives "9000"; null or empty input leaves resultStatus
				// null.
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
