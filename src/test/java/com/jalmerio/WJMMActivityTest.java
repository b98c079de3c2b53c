/*
 * Tests WJMMActivity, the password reset screen. One test does a reset with the code from
 * server.sentCode and then logs in on LoginActivity with the new password. Another covers refusals
 * for an unknown user, a wrong code and a failed request, and a third checks the order in which
 * empty fields are asked for. @Before keeps the JmServer for sentCode and builds the activity.
 * resetAndExpect clears toasts, clicks the reset button and waits for one toast.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;


import jm.JmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WJMMActivityTest {
	private JmServer server;
	private WJMMActivity activity;

	@Before
	public void openTheScreen() {
		server = Jm.server();
		activity = Robolectric.buildActivity(WJMMActivity.class).setup().get();
	}

	private void fill(String phone, String pwd, String code) {
		((EditText) activity.findViewById(R.id.t_usercode)).setText(phone);
		((EditText) activity.findViewById(R.id.t_pwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.t_yzm)).setText(code);
	}

	private void resetAndExpect(String toast) {
		ShadowToast.reset();
		Jm.click(activity, "修改密码");
		Jm.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void resetsThePasswordThenLogsInWithTheNewOne() {
		String user = Jm.login(RuntimeEnvironment.getApplication());
		fill(user, "new1", "");
		Jm.click(activity, "获取验证码");
		Jm.until(() -> "请查收短信！！".equals(ShadowToast.getTextOfLatestToast()));
		// The code is whatever server.sentCode returns for the user after the send-code toast.
		fill(user, "new1", server.sentCode(user));
		resetAndExpect("密码修改该成功！");
		assertTrue(activity.isFinishing());

		// A separate LoginActivity shows that the new password is the one now accepted. Its check
		// is that the login screen finishes.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usercode)).setText(user);
		((EditText) login.findViewById(R.id.pwd)).setText("new1");
		Jm.click(login, "登录");
		Jm.until(() -> login.isFinishing());
	}

	@Test
	public void anUnknownUserAWrongCodeOrAFailedRequestIsRefused() {
		// "13600000001" is expected to be unknown, while "test" exists but "123456" is not its
		// code.
		fill("13600000001", "new1", "123456");
		resetAndExpect("用户名不存在！");
		fill("test", "new1", "123456");
		resetAndExpect("验证码错误！");
		// The failed request gives the general failure toast, and the screen stays open through
		// all three refusals.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		resetAndExpect("密码修改失败！");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyFieldsAreAskedForFirst() {
		Jm.click(activity, "获取验证码");
		assertEquals("请先填写手机号码！！", ShadowToast.getTextOfLatestToast());
		Jm.click(activity, "修改密码");
		assertEquals("请先填写手机号码！！", ShadowToast.getTextOfLatestToast());
		fill("13600000002", "", "");
		Jm.click(activity, "修改密码");
		// This screen's password prompt is worded differently from the one on UserZCActivity.
		assertEquals("请先填密码！！", ShadowToast.getTextOfLatestToast());
		fill("13600000002", "new1", "");
		Jm.click(activity, "修改密码");
		assertEquals("请先填写验证码！！", ShadowToast.getTextOfLatestToast());
	}
}
