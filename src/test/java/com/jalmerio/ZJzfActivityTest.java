/*
 * Tests ZJzfActivity, the chapter purchase page. It is opened with a "bundle" extra holding the
 * type, book code, chapter codes and price. As the title text shows, type "dz" is a single chapter
 * and "sy" is the remaining ones. locked() reads the book's chapter list through
 * TwmoaClient.Getchapterurl and keeps the codes whose ischarge is "1", so a paid order shows up as
 * codes dropping out of that list. The tests reuse VIPzfActivityTest's submit, marked,
 * assertSigned and Wx recorder, and clear Wx.sent before each test.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZJzfActivityTest {
	private String user;

	@Before
	public void logIn() {
		user = Jm.login(RuntimeEnvironment.getApplication());
		VIPzfActivityTest.Wx.sent = null;
	}

	/** Started as ImagePagerActivity starts it from the purchase popup. */
	private ZJzfActivity open(String type, String bookcode, String chaptercode, String chapterprice) {
		// All four values go in as strings under a bundle that is itself stored in the "bundle"
		// extra.
		Bundle dzbundle = new Bundle();
		dzbundle.putString("type", type);
		dzbundle.putString("chaptercode", chaptercode);
		dzbundle.putString("chapterprice", chapterprice);
		dzbundle.putString("bookcode", bookcode);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZJzfActivity.class);
		intent.putExtra("bundle", dzbundle);
		return Robolectric.buildActivity(ZJzfActivity.class, intent).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The chapters still locked for the user, as the reader gets them. */
	private List<String> locked(String bookcode) throws Exception {
		JSONArray cpr = TwmoaClient.Getchapterurl(bookcode, user).getJSONArray("cpr");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < cpr.length(); i++) {
			// Keeps the chapter codes in the order the server lists them, so the string
			// comparisons below depend on that order.
			if ("1".equals(cpr.getJSONObject(i).getString("ischarge"))) {
				codes.add(cpr.getJSONObject(i).getString("chaptercode"));
			}
		}
		return codes;
	}

	private void payAndReturn(ZJzfActivity activity) {
		VIPzfActivityTest.submit(activity);
		Jm.until(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void anUnpaidChapterOrderUnlocksNothing() throws Exception {
		ZJzfActivity activity = open("dz", "B001", "B001C03", "1.00");
		assertEquals("单章购买", text(activity, R.id.t_name));
		assertEquals("1.00", text(activity, R.id.t_jage));
		VIPzfActivityTest.submit(activity);
		Jm.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The unpaid order leaves all three of B001's charged chapters locked.
		assertEquals("[B001C03, B001C04, B001C05]", locked("B001").toString());
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
	public void paidChaptersAreUnlockedOneAndThenTheRemaining() throws Exception {
		// Paying for B001C04 alone leaves B001C03 and B001C05 locked.
		payAndReturn(open("dz", "B001", "B001C04", "1.00"));
		assertEquals("[B001C03, B001C05]", locked("B001").toString());

		// The msg object supplies the remaining chapter codes and their total price, and both are
		// passed unchanged to the "sy" order. Here the total is expected to be "2.50".
		JSONObject msg = TwmoaClient.GetBookAndUserVipMsg(user, "B001").getJSONObject("msg");
		ZJzfActivity rest = open("sy", "B001", msg.getString("chaptercodes"), msg.getString("allprices"));
		assertEquals("购买剩余章节", text(rest, R.id.t_name));
		assertEquals("2.50", text(rest, R.id.t_jage));
		payAndReturn(rest);
		assertTrue(locked("B001").isEmpty());

		// A chapter already paid for is refused when the order is made, with the order-failure
		// toast, and the page stays open.
		ZJzfActivity again = open("dz", "B001", "B001C04", "1.00");
		VIPzfActivityTest.submit(again);
		Jm.until(() -> "订单生产失败,请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	@Config(shadows = VIPzfActivityTest.Wx.class, instrumentedPackages = "com.tencent.mm")
	public void theWeChatChannelSendsASignedPayReqThatPaysNothing() throws Exception {
		ZJzfActivity activity = open("dz", "B003", "B003C04", "2.00");
		activity.findViewById(R.id.l_zfwx).performClick();
		assertTrue(VIPzfActivityTest.marked(activity.findViewById(R.id.l_zfwx)));
		VIPzfActivityTest.submit(activity);
		Jm.until(() -> VIPzfActivityTest.Wx.sent != null);
		VIPzfActivityTest.assertSigned(VIPzfActivityTest.Wx.sent);
		// After the pending tasks run, the page is still open and B003's three charged chapters
		// remain locked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals("[B003C04, B003C05, B003C06]", locked("B003").toString());
	}

	@Test
	public void methodBReportsThePayResult() {
		ZJzfActivity activity = open("dz", "B005", "B005C03", "1.00");
		// The same codes as VIPzfActivity's methodB; only the cancel toast differs.
		ZJzfActivity.methodB("-1");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		ZJzfActivity.methodB("-2");
		assertEquals("用户取消zj", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		ZJzfActivity.methodB("0");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
