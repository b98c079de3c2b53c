/*
 * Stand-in for the Alipay SDK's PayTask (billing is not rebuilt here). No payment can be made
 * through it: payV2 always answers unpaid, never resultStatus "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers resultStatus "4000" (payment failed): nothing is ever paid. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "Alipay stand-in: no payment is made");
		return result;
	}
}
