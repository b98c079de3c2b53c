/*
 * Drives the login screen under Robolectric against the local JmServer that Jm.server() points
 * GlobalDefine.weburl at. Each case types a usercode and password into the screen's two fields and
 * taps its button. A correct pair should finish the screen with RESULT_OK and save the user to
 * shared preferences. A wrong password, and then an unreachable server, should each end in a
 * toast, with the screen left open and nothing saved.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Runs before every test so GlobalDefine.weburl points at the server again, overwriting any
	 * address a previous test changed it to.
	 */
	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	private static LoginActivity logIn(String usercode, String pwd) {
		// setup() takes the activity through create, start and resume, so the fields and the
		// button exist before they are filled in.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.usercode)).setText(usercode);
		((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
		java.util.ArrayList<View> button = new java.util.ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
		// the first match is taken as the button.
		activity.getWindow().getDecorView().findViewsWithText(button, "登录", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		return activity;
	}

	@Test
	public void logsInAndSavesTheUser() {
		LoginActivity activity = logIn("reader", "abc123");
		// The login request finishes off the main thread, so the looper is spun until the activity
		// finishes itself.
		Jm.until(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		SharedPreferences sp = activity.getSharedPreferences(GlobalDefine.PREFS_NAME, 0);
		assertEquals("reader", sp.getString("usercode", ""));
		// The password is not stored, and the saved phone is one the form never held, so it comes
		// back from the server.
		assertNull(sp.getString("pwd", null));
		assertEquals("13800000002", sp.getString("userphone", ""));
	}

	@Test
	public void aWrongPasswordOrAFailedRequestIsRefused() {
		// The password is one character longer than the correct one.
		LoginActivity activity = logIn("reader", "abc1234");
		Jm.until(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// Nothing listens on port 1, so the second tap's request fails to connect rather than
		// being refused by the server.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		Jm.click(activity, "登录");
		Jm.until(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// Neither failure saves a usercode, so the default empty string comes back.
		assertEquals("", activity.getSharedPreferences(GlobalDefine.PREFS_NAME, 0).getString("usercode", ""));
	}
}
