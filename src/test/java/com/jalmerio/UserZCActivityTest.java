/*
 * Tests the registration screen UserZCActivity: a full registration using the code read from the
 * JmServer, refusals for a taken user code and for a wrong code, and the order in which empty
 * fields are asked for. @Before keeps the JmServer that Jm.server() returns, for sentCode, and
 * builds the activity. fill always sets all three fields together. registerAndExpect clicks the
 * register button, waits for one toast, and requires the screen to stay open.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;


import jm.JmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserZCActivityTest {
	private JmServer server;
	private UserZCActivity activity;

	@Before
	public void openTheScreen() {
		server = Jm.server();
		activity = Robolectric.buildActivity(UserZCActivity.class).setup().get();
	}

	private void fill(String phone, String pwd, String code) {
		((EditText) activity.findViewById(R.id.t_usercode)).setText(phone);
		((EditText) activity.findViewById(R.id.t_pwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.t_yzm)).setText(code);
	}

	private void registerAndExpect(String toast) {
		// Both refusals are checked one after the other. Clearing first keeps the wait from
		// matching a toast left by the previous attempt.
		ShadowToast.reset();
		Jm.click(activity, "注册");
		Jm.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void registersWithTheSmsCodeTheServerSent() {
		fill("13700000001", "pw1", "");
		Jm.click(activity, "获取验证码");
		Jm.until(() -> "请查收短信！！".equals(ShadowToast.getTextOfLatestToast()));
		// The code field is filled only after the send-code toast appears, with whatever
		// server.sentCode returns for the same phone number.
		fill("13700000001", "pw1", server.sentCode("13700000001"));
		Jm.click(activity, "注册");
		Jm.until(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		SharedPreferences sp = activity.getSharedPreferences(GlobalDefine.PREFS_NAME, 0);
		// After registering, both usercode and username hold the phone number, while the password
		// is not stored and getString returns the null default.
		assertEquals("13700000001", sp.getString("usercode", ""));
		assertEquals("13700000001", sp.getString("username", ""));
		assertNull(sp.getString("pwd", null));
	}

	@Test
	public void aTakenUsercodeOrAWrongCodeIsRefused() {
		// The user code "test" is expected to exist already. Then, with a new phone number,
		// "123456" is expected to be rejected as the wrong code.
		fill("test", "pw", "123456");
		registerAndExpect("用户名已存在！");
		fill("13700000002", "pw", "123456");
		registerAndExpect("验证码错误！");
		assertEquals("", activity.getSharedPreferences(GlobalDefine.PREFS_NAME, 0).getString("usercode", ""));
	}

	@Test
	public void emptyFieldsAreAskedForFirst() {
		// Empty-field checks answer without any wait, so each toast is asserted right after its
		// click. The phone number is asked for first, then the password, then the code.
		Jm.click(activity, "获取验证码");
		assertEquals("请先填写手机号码！！", ShadowToast.getTextOfLatestToast());
		Jm.click(activity, "注册");
		assertEquals("请先填写手机号码！！", ShadowToast.getTextOfLatestToast());
		fill("13700000003", "", "");
		Jm.click(activity, "注册");
		assertEquals("请先填写密码！！", ShadowToast.getTextOfLatestToast());
		fill("13700000003", "pw", "");
		Jm.click(activity, "注册");
		assertEquals("请先填写验证码！！", ShadowToast.getTextOfLatestToast());
	}
}
