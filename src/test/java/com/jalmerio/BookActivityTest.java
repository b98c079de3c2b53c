/*
 * Robolectric tests of the book screen. Each test opens a book by its code and waits until its
 * chapter grid and blurred header are shown, then taps favourite, subscribe, start reading or a
 * chapter cell. When logged out, every one of those actions must bring up the login popup. When
 * logged in, the results are checked through the screen, the started intents, the toasts, and the
 * history and feed read back with TwmoaClient. The static helpers place and newPopup are shared
 * with the reader's tests.
 */
package com.jalmerio;

import static com.jalmerio.Jm.byText;
import static com.jalmerio.Jm.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;

import jm.JmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
	/**
	 * The application context, used to store the usercode in shared preferences and to log in.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	/** The user's reading place in that book as the bookshelf's history gets it, or null. */
	static JSONObject place(String user, String book) {
		// Fetches the user's history rows of kind "ls" from the "dy" array and returns the first
		// whose bookcode matches, so later rows for the same book are never seen.
		JSONArray rows = TwmoaClient.GetLSMsg(user, "ls").optJSONArray("dy");
		for (int i = 0; i < rows.length(); i++) {
			if (book.equals(rows.optJSONObject(i).optString("bookcode"))) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	/** A popup shown after the one before: the latest, asserted new and showing. */
	static PopupWindow newPopup(PopupWindow before) {
		// Robolectric records the latest popup the application showed. assertNotSame also fails
		// when before is null and no popup has appeared yet, since both are then null.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotSame(before, popup);
		assertTrue(popup.isShowing());
		return popup;
	}

	static int drawn(ImageView image) {
		// The resource id the ImageView's drawable was created from, as Robolectric's shadow
		// records it; this is what tells shoucang apart from shoucang_anction.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The book once its chapters and blurred header are shown. Glide's answer reaches the main
	 * looper only while the test that asked for it runs, so each test waits for it.
	 */
	private BookActivity open(String book) {
		// setup takes the activity through create, start, resume and becoming visible, with the
		// book code passed as the "bookcode" extra.
		BookActivity activity = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("bookcode", book)).setup().get();
		ListView list = activity.findViewById(R.id.scroll_list);
		View header = activity.findViewById(R.id.l_hed);
		// The grid fills only once the chapters arrive, and the header gets a BitmapDrawable only
		// once the blurred cover arrives, so the wait covers both.
		Jm.until(() -> list.getChildCount() > 0 && header.getBackground() instanceof BitmapDrawable);
		return activity;
	}

	/** The grid as shown: each visible cell as label=code, rows ending in "|". */
	private static String grid(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < list.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) list.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				View cell = row.getChildAt(i);
				// Hidden cells are skipped, so a last row padded out to four cells lists only its
				// real chapters: five chapters give "001 ... 004 |005 |".
				if (cell.getVisibility() == View.VISIBLE) {
					s.append(((TextView) cell.findViewById(R.id.bookcp_name)).getText()).append('=')
							.append(((TextView) cell.findViewById(R.id.bookcp_code)).getText()).append(' ');
				}
			}
			s.append('|');
		}
		return s.toString();
	}

	@Test
	public void showsTheBookAndItsChaptersFourToARowInEitherOrder() {
		BookActivity activity = open("B001");
		assertEquals("林北辰", ((TextView) activity.findViewById(R.id.t_zz)).getText().toString());
		assertEquals("热血", ((TextView) activity.findViewById(R.id.t_leixing)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.t_js)).getText().toString().startsWith("小镇少年阿烈"));
		assertTrue(Integer.parseInt(((TextView) activity.findViewById(R.id.t_rq)).getText().toString()) > 1260);
		assertEquals(R.drawable.shoucang, drawn(activity.findViewById(R.id.i_shoucang)));

		ListView list = activity.findViewById(R.id.scroll_list);
		String ascending = "001=B001C01 002=B001C02 003=B001C03 004=B001C04 |005=B001C05 |";
		String descending = "005=B001C05 004=B001C04 003=B001C03 002=B001C02 |001=B001C01 |";
		assertEquals(ascending, grid(list));
		// Tapping the order already in force must leave the grid unchanged, which is checked at
		// once. A real switch is waited for, because the new order appears only later.
		click(activity, "正序");
		assertEquals(ascending, grid(list));
		click(activity, "倒序");
		Jm.until(() -> grid(list).equals(descending));
		click(activity, "倒序");
		assertEquals(descending, grid(list));
		click(activity, "正序");
		Jm.until(() -> grid(list).equals(ascending));
	}

	@Test
	public void aLoggedOutUserGetsTheLoginPopupInsteadOfEachAction() {
		BookActivity activity = open("B001");
		View screen = activity.getWindow().getDecorView();
		PopupWindow popup = null;
		for (View action : new View[] { activity.findViewById(R.id.i_shoucang), byText(screen, "订阅"),
				byText(screen, "开始阅读"), (View) byText(screen, "003").getParent() }) {
			action.performClick();
			// Each action must open a fresh popup, different from the one dismissed on the
			// previous pass.
			popup = newPopup(popup);
			popup.dismiss();
		}
		// While logged out nothing may change: the star is still the empty one, no toast has
		// appeared and no activity has started.
		assertEquals(R.drawable.shoucang, drawn(activity.findViewById(R.id.i_shoucang)));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Only the last popup's login button starts LoginActivity, and it dismisses that popup
		// first.
		popup.getContentView().findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteAndSubscribeAreKeptForTheUser() throws Exception {
		// A server of its own: subscribing reorders the feed for every user.
		JmServer own = JmServer.start(0, null);
		// From here on, client calls go to this server, and the usercode "test" in the app's
		// preferences stands for a logged-in user.
		GlobalDefine.weburl = own.weburl();
		app.getSharedPreferences(GlobalDefine.PREFS_NAME, 0).edit().putString("usercode", "test").commit();
		BookActivity activity = open("B007");
		assertEquals("0", ((TextView) activity.findViewById(R.id.t_dy)).getText().toString());
		ImageView star = activity.findViewById(R.id.i_shoucang);
		star.performClick();
		Jm.until(() -> drawn(star) == R.drawable.shoucang_anction);
		click(activity, "订阅");
		Jm.until(() -> "成功订阅！".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening the book must read both states back: the filled star, a subscriber count of 1,
		// and B007 at the head of the subscription feed.
		BookActivity again = open("B007");
		assertEquals(R.drawable.shoucang_anction, drawn(again.findViewById(R.id.i_shoucang)));
		assertEquals("1", ((TextView) again.findViewById(R.id.t_dy)).getText().toString());
		assertEquals("B007", TwmoaClient.GetDYMsg().getJSONArray("dy").getJSONObject(0).getString("bookcode"));
		own.stop();
	}

	@Test
	public void startReadingAndOpeningAChapterSaveThePlaceAndOpenTheReaderThere() throws Exception {
		String user = Jm.login(app);
		BookActivity activity = open("B001");
		View screen = activity.getWindow().getDecorView();
		click(activity, "开始阅读");
		// Start reading opens the reader at page 0 and records the first chapter with innum 0 in
		// the history.
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("B001", reader.getStringExtra("bookcode"));
		assertEquals("0", reader.getStringExtra("pagerPosition"));
		Jm.until(() -> place(user, "B001") != null);
		assertEquals("第一章", place(user, "B001").getString("chaptercodename"));
		assertEquals("0", place(user, "B001").getString("innum"));

		// Chapter 3 starts after the four pages of chapters 1 and 2; locked, it shows one page.
		((View) byText(screen, "003").getParent()).performClick();
		reader = shadowOf(activity).getNextStartedActivity();
		// The history saves the same page number as the intent's pagerPosition, together with the
		// chapter's label.
		assertEquals("8", reader.getStringExtra("pagerPosition"));
		Jm.until(() -> "003".equals(place(user, "B001").optString("chaptercodename")));
		assertEquals("8", place(user, "B001").getString("innum"));

		// Opening the reader with the exact intent the chapter cell sent must show chapter 3's
		// single page.
		ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class, reader).setup().get();
		TextView where = pages.findViewById(R.id.t_weizhi);
		Jm.until(() -> where.getText().length() > 0);
		assertEquals("第3话 黑潮来袭 1/1", where.getText().toString());
	}
}
