package com.jalmerio;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: sets the Alipay stand-in to paid. Use with
 * {@code @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")}.
 */
@Implements(PayTask.class)
public class PaidPayTask {

	@Implementation
	protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "9000");
		result.put("result", orderInfo);
		return result;
	}
}
