/*
 * Drives the MainActivity_wd page under Robolectric through three scenarios: the login popup,
 * logout, and the links and tabs that start other screens. Each test calls Jm.server() in @Before.
 * The failure cases then move GlobalDefine.weburl to port 1 on the loopback host, where requests
 * are expected to fail. open() builds the page and hands Jm.until the check that the header
 * background has become a BitmapDrawable. openLoginPopup clicks the login button and returns the
 * popup Robolectric last saw. Outcomes are read back from view text and from the preferences file
 * named by GlobalDefine.PREFS_NAME.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_wdTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	/**
	 * Opens the same preferences file, in private mode (0), so the test can check what the page
	 * stored or cleared.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalDefine.PREFS_NAME, 0);
	}

	/**
	 * Casts to TextView, so an id naming any other kind of view throws ClassCastException here
	 * rather than failing an assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The page once its blurred header is shown. Glide's answer reaches the main looper only while
	 * the test that asked for it runs, so each test waits for it.
	 */
	private static MainActivity_wd open() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist and respond to performClick.
		MainActivity_wd page = Robolectric.buildActivity(MainActivity_wd.class).setup().get();
		Jm.until(() -> page.findViewById(R.id.l_hed).getBackground() instanceof BitmapDrawable);
		return page;
	}

	private static PopupWindow openLoginPopup(Activity page) {
		page.findViewById(R.id.btn_login).performClick();
		// getLatestPopupWindow returns the last popup shown anywhere in the application. If the
		// click opened none, the call below throws; if the popup was opened and already dismissed,
		// the assertion fails.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void theLoginPopupRefusesAFailedRequestAndAWrongPasswordThenLogsInAndShowsTheVipInfo() {
		MainActivity_wd page = open();
		assertEquals(View.GONE, page.findViewById(R.id.btn_logout).getVisibility());
		PopupWindow popup = openLoginPopup(page);
		View form = popup.getContentView();
		((EditText) form.findViewById(R.id.usercode)).setText("test");
		((EditText) form.findViewById(R.id.pwd)).setText("123456");
		// The test expects the login request to fail at this address, with the failure toast shown
		// and the popup left open.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		form.findViewById(R.id.btn_login).performClick();
		Jm.until(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.isShowing());
		// The next two attempts expect answers a server gives: a refused password, then a
		// successful login. Jm.server() is called again before them.
		Jm.server();
		// Both failed attempts show the same toast text. Without the reset, the wait below would
		// be satisfied at once by the earlier toast.
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.pwd)).setText("wrong");
		form.findViewById(R.id.btn_login).performClick();
		Jm.until(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.isShowing());
		// Nothing is stored after a refused password. The empty default is returned because the
		// key is absent.
		assertEquals("", prefs().getString("usercode", ""));

		((EditText) form.findViewById(R.id.pwd)).setText("123456");
		form.findViewById(R.id.btn_login).performClick();
		Jm.until(() -> text(page, R.id.username).length() > 0);
		assertFalse(popup.isShowing());
		assertEquals("test", prefs().getString("usercode", ""));
		assertEquals("13800000001", prefs().getString("userphone", ""));
		// The password is not kept after a popup login: getString falls back to the null default.
		assertNull(prefs().getString("pwd", null));
		assertEquals("测试用户", text(page, R.id.username));
		assertEquals("未开通", text(page, R.id.kaitong));
		assertEquals("0", text(page, R.id.zhangjie));
		// After login the two header buttons swap: login is hidden and logout is shown.
		assertEquals(View.GONE, page.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_logout).getVisibility());
	}

	@Test
	public void aLoggedInUserSeesTheBlurredHeaderAndLogsOut() {
		// The name Jm.login returns is the one the page is expected to show in its username view
		// once the page loads.
		String user = Jm.login(RuntimeEnvironment.getApplication());
		MainActivity_wd page = open();
		Jm.until(() -> user.equals(text(page, R.id.username)));
		page.findViewById(R.id.btn_logout).performClick();
		// Logout finishes the page. It stores empty strings for usercode and pwd rather than
		// removing them, which is why the null defaults are not returned below.
		assertTrue(page.isFinishing());
		assertEquals("", prefs().getString("usercode", null));
		assertEquals("", prefs().getString("pwd", null));
	}

	@Test
	public void theLinksOpenRegisterResetAboutAndTheOtherTabs() {
		MainActivity_wd page = open();
		View form = openLoginPopup(page).getContentView();
		form.findViewById(R.id.l_zhuc).performClick();
		// getNextStartedActivity removes the oldest started intent from Robolectric's queue. Each
		// assertion therefore sees only the intent its own click started.
		assertEquals(UserZCActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		form.findViewById(R.id.l_wjmm).performClick();
		assertEquals(WJMMActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Jm.click(page, "关于我们");
		assertEquals(GywmActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Opening the about screen leaves this page running. The home tab below instead finishes
		// the page without starting anything.
		assertFalse(page.isFinishing());
		Jm.click(page, "书架");
		assertEquals(MainActivity_shuji.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Jm.click(page, "发现");
		assertEquals(MainActivity_find.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Jm.click(page, "首页");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}
}
