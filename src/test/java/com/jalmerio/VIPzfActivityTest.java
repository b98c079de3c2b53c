/*
 * Tests VIPzfActivity, the VIP purchase page. It covers the three listed VIP types and the choice
 * between them, the payment channel choice, an unpaid and a paid Alipay order, a WeChat order, and
 * the result codes passed to methodB. Each test first logs in through Jm.login and clears Wx.sent.
 * When a test's @Config names Wx, Wx takes the place of WXAPIFactory.createWXAPI: it wraps the
 * real API and records registerApp and sendReq in static fields. assertSigned then rebuilds the
 * signature from the recorded PayReq. me() reads the user's record through
 * TwmoaClient.MyMsgServlet to see whether VIP was granted.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.MD5;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VIPzfActivityTest {
	private String user;

	/** Tests only: keeps what the app hands the WeChat SDK stand-in, which still gets every call. */
	@Implements(WXAPIFactory.class)
	public static class Wx {
		/**
		 * These fields are static so a test can read them after the app has made the calls.
		 * ZJzfActivityTest uses the same fields.
		 */
		static String registered;
		static PayReq sent;

		@Implementation
		protected static IWXAPI createWXAPI(Context context, String appId) {
			// Shadow.directlyOn calls WXAPIFactory's own createWXAPI and bypasses this shadow, so
			// the call does not come back here.
			IWXAPI real = Shadow.directlyOn(WXAPIFactory.class, "createWXAPI",
					ClassParameter.from(Context.class, context), ClassParameter.from(String.class, appId));
			// Each wrapped call records its argument and then returns whatever the real API
			// returns, so the app's own handling is unchanged.
			return new IWXAPI() {
				public boolean registerApp(String id) {
					registered = id;
					return real.registerApp(id);
				}

				public boolean sendReq(PayReq req) {
					sent = req;
					return real.sendReq(req);
				}
			};
		}
	}

	@Before
	public void logIn() {
		user = Jm.login(RuntimeEnvironment.getApplication());
		// Wx.sent is static and outlives a test. Clearing it stops a PayReq from an earlier test
		// from satisfying a later wait.
		Wx.sent = null;
	}

	static void submit(Activity activity) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains "提交", ignoring case. The first
		// match is clicked, and get(0) throws if there is none.
		activity.getWindow().getDecorView().findViewsWithText(found, "提交", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static boolean marked(View view) {
		// getCreatedFromResId gives the drawable resource the background was loaded from. A view
		// counts as chosen only when that resource is check_true.
		return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.check_true;
	}

	/** The PayReq as the app signs it: its fields in key order, MD5 with no API key, recomputed here. */
	static void assertSigned(PayReq req) {
		// The prepayId is passed as the failure message, so a mismatch shows its value. It must be
		// "wx" followed by 11 digits and then 20 word characters.
		assertTrue(req.prepayId, req.prepayId.matches("wx\\d{11}\\w{20}"));
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals(req.appId, Wx.registered);
		// The keys are in alphabetical order and joined as key=value with "&". The package value
		// is the literal "Sign=WXPay" already checked above.
		String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid="
				+ req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
		// getBytes uses the platform's default charset. The app's sign must equal
		// MD5.getMessageDigest of exactly this string.
		assertEquals(MD5.getMessageDigest(signed.getBytes()), req.sign);
		assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
	}

	private VIPzfActivity open() {
		VIPzfActivity activity = Robolectric.buildActivity(VIPzfActivity.class).setup().get();
		LinearLayout types = activity.findViewById(R.id.l_vipmsg);
		// The page is ready once the VIP list has its three entries.
		Jm.until(() -> types.getChildCount() == 3);
		return activity;
	}

	private JSONObject me() throws Exception {
		return TwmoaClient.MyMsgServlet(user).getJSONArray("rows").getJSONObject(0);
	}

	@Test
	public void vipTypesAreListedAndOneIsChosen() {
		VIPzfActivity activity = open();
		LinearLayout types = activity.findViewById(R.id.l_vipmsg);
		assertEquals("年度VIP", ((TextView) types.getChildAt(2).findViewById(R.id.t_vipname)).getText().toString());
		// "V01" is chosen before any click. Clicking the third entry sets "V03", and the loop
		// checks that only that entry is marked.
		assertEquals("V01", activity.vipcode);
		types.getChildAt(2).performClick();
		assertEquals("V03", activity.vipcode);
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 2, marked(types.getChildAt(i).findViewById(R.id.l_onbiand)));
		}
	}

	@Test
	public void aChannelIsChosenAndOnlyAlipayAndWeChatMakeAnOrder() {
		VIPzfActivity activity = open();
		// Alipay is marked by default. Choosing l_zfmgdm unmarks both Alipay and WeChat.
		assertTrue(marked(activity.findViewById(R.id.l_zfzfb)));
		activity.findViewById(R.id.l_zfmgdm).performClick();
		assertTrue(marked(activity.findViewById(R.id.l_zfmgdm)));
		assertFalse(marked(activity.findViewById(R.id.l_zfzfb)) || marked(activity.findViewById(R.id.l_zfwx)));
		submit(activity);
		// With l_zfmgdm chosen, submit shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		activity.findViewById(R.id.l_zfwx).performClick();
		// WeChat sets the channel to "2" and Alipay to "1". Each choice unmarks the one made
		// before it.
		assertEquals("2", activity.paymentchannel);
		assertFalse(marked(activity.findViewById(R.id.l_zfmgdm)));
		activity.findViewById(R.id.l_zfzfb).performClick();
		assertEquals("1", activity.paymentchannel);
		assertFalse(marked(activity.findViewById(R.id.l_zfwx)));
	}

	@Test
	public void theAlipayStandInLeavesTheOrderUnpaid() throws Exception {
		VIPzfActivity activity = open();
		submit(activity);
		// With no PayTask shadow configured, the order is expected to end in the failure toast.
		// The user stays without VIP and the page stays open.
		Jm.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未开通", me().getString("isinvalidstr"));
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
	public void aPaidOrderGrantsTheChosenVip() throws Exception {
		VIPzfActivity activity = open();
		((LinearLayout) activity.findViewById(R.id.l_vipmsg)).getChildAt(2).performClick();
		submit(activity);
		Jm.until(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("已开通", me().getString("isinvalidstr"));
		// The paid "V03" order is expected to open VIP and leave "100" in surpluschapternumber.
		assertEquals("100", me().getString("surpluschapternumber"));
	}

	@Test
	@Config(shadows = Wx.class, instrumentedPackages = "com.tencent.mm")
	public void theWeChatChannelSendsASignedPayReqThatPaysNothing() throws Exception {
		VIPzfActivity activity = open();
		activity.findViewById(R.id.l_zfwx).performClick();
		submit(activity);
		Jm.until(() -> Wx.sent != null);
		assertSigned(Wx.sent);
		// Running the pending main-looper tasks before checking confirms that sending the PayReq
		// alone neither finishes the page nor grants VIP.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals("未开通", me().getString("isinvalidstr"));

		Wx.sent = null;
		// wx.unifiedorder is set to a missing path on the server's weburl. The test then expects
		// the request-error toast, with no PayReq sent.
		System.setProperty("wx.unifiedorder", Jm.server().weburl() + "nothere");
		submit(activity);
		Jm.until(() -> "服务器请求错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Wx.sent);
	}

	@Test
	public void methodBReportsThePayResult() {
		VIPzfActivity activity = open();
		// methodB is static and is called without the activity: "-1" and "-2" leave the page open,
		// and "0" finishes it with RESULT_OK.
		VIPzfActivity.methodB("-1");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		VIPzfActivity.methodB("-2");
		assertEquals("用户取消vip", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		VIPzfActivity.methodB("0");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
