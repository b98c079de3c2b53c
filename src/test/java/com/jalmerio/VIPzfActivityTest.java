package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.belnotra.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.jalmerio.client.api.TwmoaClient;

@RunWith(RobolectricTestRunner.class)
public class VIPzfActivityTest {
	private String user;

	@Before
	public void logIn() {
		user = Jm.login(RuntimeEnvironment.getApplication());
	}

	private VIPzfActivity submitFirstVipType() {
		VIPzfActivity activity = Robolectric.buildActivity(VIPzfActivity.class).setup().get();
		LinearLayout types = activity.findViewById(R.id.l_vipmsg);
		Jm.until(() -> types.getChildCount() == 3);
		activity.tijiao_onclick(null);
		return activity;
	}

	@Test
	public void theAlipayStandInLeavesTheOrderUnpaid() throws Exception {
		VIPzfActivity activity = submitFirstVipType();
		Jm.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject me = TwmoaClient.MyMsgServlet(user).getJSONArray("rows").getJSONObject(0);
		assertEquals("未开通", me.getString("isinvalidstr"));
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
	public void aPaidOrderGrantsVip() throws Exception {
		VIPzfActivity activity = submitFirstVipType();
		Jm.until(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
		JSONObject me = TwmoaClient.MyMsgServlet(user).getJSONArray("rows").getJSONObject(0);
		assertEquals("已开通", me.getString("isinvalidstr"));
	}
}
