package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;

import java.util.function.BooleanSupplier;

import jm.JmServer;

/** Test support: the jm stand-in on a free loopback port, and waiting on the app's tasks. */
final class Jm {
	private static JmServer server;
	private static int users;

	/** Starts the stand-in once per sandbox and points the app's settings at it. */
	static JmServer server() {
		if (server == null) {
			server = JmServer.start(0, null);
		}
		GlobalDefine.weburl = server.weburl();
		System.setProperty("wx.unifiedorder", server.unifiedOrderUrl());
		return server;
	}

	/** Runs the main looper until done holds, giving background tasks up to 20 s. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Registers a new user through the app's client with the code the stand-in sent, and saves
	 * them as the logged-in user, as the login screens do. Returns the usercode.
	 */
	static String login(Context context) {
		JmServer server = server();
		String phone = "139" + (10000000 + ++users);
		TwmoaClient.getyzm(phone);
		TwmoaClient.userZC(phone, phone, "pw" + phone, phone, "", server.sentCode(phone));
		context.getSharedPreferences(GlobalDefine.PREFS_NAME, 0).edit().putString("usercode", phone).commit();
		return phone;
	}

	/** The view showing exactly this text, searched from root. */
	static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = byText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		assertTrue(byText(activity.getWindow().getDecorView(), text).performClick());
	}

	/** The bottom bar's 书架, 发现 and 我的 open their screens and keep this one open. */
	static void shelfFindAndMine(Activity activity) {
		click(activity, "书架");
		next(activity, MainActivity_shuji.class);
		click(activity, "发现");
		next(activity, MainActivity_find.class);
		click(activity, "我的");
		next(activity, MainActivity_wd.class);
		assertFalse(activity.isFinishing());
	}

	/** The next screen started, checked to be of that class. */
	static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
