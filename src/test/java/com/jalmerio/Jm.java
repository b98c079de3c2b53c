package com.jalmerio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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
}
