/*
 * Tests SplashScreenActivity's version check. When the versions match, the app goes on to
 * MainActivity. When a second JmServer reports another version, an update dialog appears and leads
 * to an install intent for the downloaded file. Pressing back during the delay starts nothing, and
 * an unreachable server gives a toast and then the home screen. A response of unknown length is
 * also fed straight to VersionUpdate.DownloadFoProgressDialog. startAndWaitForTheVersion moves the
 * main looper's clock forward 4000 ms, so tasks posted with delays up to that long run.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.utils.VersionUpdate;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import jm.JmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	private SplashScreenActivity startAndWaitForTheVersion() {
		SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// idleFor advances Robolectric's clock and runs every main-looper task that falls due
		// within the 4000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		return activity;
	}

	@Test
	public void theSameVersionGoesToTheHomeScreen() {
		SplashScreenActivity activity = startAndWaitForTheVersion();
		Jm.until(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherVersionOffersTheUpdateAndOpensTheDownloadedFile() {
		// Port 0 lets the system choose a free port. The second argument is the text the update
		// dialog's message is later required to contain.
		JmServer newer = JmServer.start(0, "1.0.2");
		GlobalDefine.weburl = newer.weburl();
		// From here on, Environment.getExternalStorageState() returns MEDIA_MOUNTED, before the
		// activity is even built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashScreenActivity activity = startAndWaitForTheVersion();
		Jm.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.2"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
		// below still receives it.
		Jm.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		File file = new File(view.getData().getPath());
		// The downloaded file must be jydm.apk under getSavePath() and must not be empty.
		assertEquals(new File(SplashScreenActivity.getSavePath(), "jydm.apk"), file);
		assertTrue(file.length() > 0);
		newer.stop();
	}

	@Test
	public void backDuringTheDelayStartsNothing() {
		SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The back key is pressed before idleFor runs the delayed work, so any start that work
		// would make falls after the press.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		MainActivityTest.settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anUpdateOfUnknownSizeFailsAndClosesItsDialog() throws IOException {
		// Port 0 picks a free port, and a backlog of 0 uses the system default.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// A length of 0 makes the JDK server send a chunked body with no Content-Length. One
			// byte is written before the exchange closes.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(1);
			ex.close();
		});
		chunked.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The download is started directly with this server's URL and the app's save path, without
		// going through a version check.
		new VersionUpdate(activity).DownloadFoProgressDialog("http://127.0.0.1:" + chunked.getAddress().getPort() + "/jydm.apk",
				SplashScreenActivity.getSavePath());
		Jm.until(() -> "文件读取错误,下载失败。".equals(ShadowToast.getTextOfLatestToast()));
		// Besides the error toast, the dialog last shown must be dismissed.
		Jm.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		chunked.stop(0);
	}

	@Test
	public void noServerShowsTheToastThenTheHomeScreen() {
		// With nothing listening here, the version request is expected to fail. The test then
		// expects both the toast and the start of MainActivity.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		SplashScreenActivity activity = startAndWaitForTheVersion();
		Jm.until(() -> activity.isFinishing());
		assertEquals("无法获得版本信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
