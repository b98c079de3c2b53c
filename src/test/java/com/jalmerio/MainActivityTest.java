/*
 * Exercises the home screen and, in the last case, several screens with no server to reach. home()
 * waits until the last VIP slot has text. The tests then check the sections' slots, the banner's
 * timer, drags and taps, the bottom bar and the back key, judging each tap by the class and extras
 * of the next started activity. settle() and rows() are also used by the other screen tests:
 * settle() waits out the AsyncTask serial queue, and rows() waits for a list's adapter.
 */
package com.jalmerio;

import static com.jalmerio.Jm.byText;
import static com.jalmerio.Jm.click;
import static com.jalmerio.Jm.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.bannerview.CircleFlowIndicator;
import com.jalmerio.bannerview.ViewFlow;
import com.jalmerio.utils.GlobalDefine;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	/** Waits until the tasks started so far have run, including their onPostExecute. */
	static void settle() {
		// AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in the order they were submitted,
		// so this marker only runs after the tasks queued on it before it.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Jm.until(done::get);
		// The tasks' onPostExecute calls are posted to the main looper, so one more idle delivers
		// them before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A list screen once its rows are shown. */
	static ListView rows(Activity activity) {
		ListView list = activity.findViewById(R.id.scroll_list);
		// The screens set their adapter only once their data arrives, so a null adapter means the
		// load is still pending or has failed.
		Jm.until(() -> list.getAdapter() != null);
		return list;
	}

	private static MainActivity home() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test waits on code_vipdy_3 as the signal that the sections have been filled.
		Jm.until(() -> ((TextView) activity.getViewByIdStr("code_vipdy_3")).length() > 0);
		return activity;
	}

	private static String text(MainActivity activity, String id) {
		return ((TextView) activity.getViewByIdStr(id)).getText().toString();
	}

	@Test
	public void theHomeFillsItsSectionsAndOpensWhatIsTapped() {
		MainActivity activity = home();
		// Each row gives a section's id stem, the number of its last slot and that slot's name id
		// prefix. The last slot must have text, so a section filled short of its slots fails here.
		// The new-works section (xzsj) is checked at slot 2.
		String[][] last = { { "bktj", "3", "t_bktj_n_" }, { "dsj", "3", "t_dsj_name_" }, { "xzsj", "2", "t_xzsj_name_" },
				{ "rqzp", "3", "t_rqzp_name_" }, { "rqph", "3", "t_rqph_name_" }, { "jrgx", "3", "t_jrgx_name_" } };
		for (String[] s : last) {
			assertFalse(s[0], text(activity, s[2] + s[1]).isEmpty());
		}
		// Three news only: the last two news slots stay empty.
		assertEquals("", text(activity, "code_dsj_4"));
		assertEquals("笑口常开便利店", text(activity, "t_bktj_n_2"));
		assertEquals("陈小满", text(activity, "t_bktj_zz_2"));
		assertEquals("更新：第5话 燎原", text(activity, "t_jrgx_gxz_1"));
		assertEquals("暑期漫画创作大赛开始报名", text(activity, "t_dsj_name_2"));
		assertEquals("极光漫画活动组", text(activity, "t_dsj_zz_2"));
		assertEquals("第三届暑期漫画创作大赛今日起开始报名。", text(activity, "t_dsj_js_2"));
		assertEquals("深空信标", text(activity, "t_xzsj_name_2"));

		// Each slot's tap passes the code of the item shown in that slot, which is checked against
		// the server's data.
		activity.findViewById(R.id.bktj_2).performClick();
		assertEquals("B002", next(activity, BookActivity.class).getStringExtra("bookcode"));
		activity.findViewById(R.id.vipdy_3).performClick();
		assertEquals("B005", next(activity, BookActivity.class).getStringExtra("bookcode"));
		activity.findViewById(R.id.dsj_2).performClick();
		assertEquals("N02", next(activity, NewMsgActivity.class).getStringExtra("newid"));

		// Each pair is a section title and the type its more button passes. Type 6 opens the news
		// list screen, and the other types open MainActivity_gd.
		String[][] more = { { "爆款推荐", "5" }, { "大事件", "6" }, { "新作上架", "7" }, { "人气作品", "8" },
				{ "人气排行", "9" }, { "今日更新", "10" }, { "VIP订阅", "11" } };
		// The more button is taken as the second child of the title's parent row.
		for (String[] m : more) {
			((ViewGroup) byText(activity.getWindow().getDecorView(), m[0]).getParent()).getChildAt(1).performClick();
			Intent list = next(activity, m[1].equals("6") ? MainActivity_dsj.class : MainActivity_gd.class);
			assertEquals(m[1], list.getStringExtra("type"));
			assertEquals(m[0], list.getStringExtra("typename"));
		}
	}

	@Test
	public void theBannerLoopsOnItsTimerFollowsADragAndATapOpensThatBook() {
		MainActivity activity = home();
		ViewFlow flow = activity.findViewById(R.id.viewflow);
		CircleFlowIndicator dots = activity.findViewById(R.id.viewflowindic);
		// The indicator's private count and current fields are read by reflection, and three
		// banner books are expected.
		assertEquals(3, (int) ReflectionHelpers.getField(dots, "count"));
		// There are four checks over three banners: the timer wraps after the third banner, so the
		// fourth check expects the first book again and current is i % 3, e.g. 3 % 3 = 0.
		String[] books = { "B003", "B001", "B008", "B003" };
		for (int i = 0; i < books.length; i++) {
			if (i > 0) {
				// Moving the looper clock forward 4500 ms advances the banner by exactly one step,
				// as the asserts after it require.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
			}
			assertEquals(i % 3, (int) ReflectionHelpers.getField(dots, "current"));
			// The flow holds only the page on show as a child, so getSelectedView() is the banner
			// being tapped.
			assertEquals(1, flow.getChildCount());
			flow.getSelectedView().performClick();
			assertEquals(books[i], next(activity, BookActivity.class).getStringExtra("bookcode"));
		}
		// Dragging from x 200 to x 50 moves to the next banner, and dragging from 50 to 200 moves
		// back. Neither drag counts as a tap, so nothing is started.
		drag(flow, 200, 50);
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "current"));
		drag(flow, 50, 200);
		assertEquals(0, (int) ReflectionHelpers.getField(dots, "current"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A drag that ends at the same x counts as a tap and opens the current banner's book, B003
		// at index 0.
		drag(flow, 100, 100);
		assertEquals("B003", next(activity, BookActivity.class).getStringExtra("bookcode"));
		// The timer keeps running after the drags and the tap, stepping current from 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "current"));
	}

	/** A finger put down at x on the banner, moved to toX and lifted; the same x is a tap. */
	private static void drag(ViewFlow flow, float x, float toX) {
		// The down time is 0 and the event times are 0, 10 and 20 ms, so the three events form one
		// gesture in order. y stays at 50.
		flow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 50, 0));
		// Idles so any click or page change the gesture posts runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theBottomBarOpensTheOtherScreensAndBackAsksBeforeExiting() {
		MainActivity activity = home();
		// The first back press only shows a toast and keeps the home open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		Jm.shelfFindAndMine(activity);
		click(activity, "VIP");
		next(activity, MainActivity_vip.class);
		// Unlike the shelf, find and mine buttons, the VIP button finishes the home. The
		// subscription button tapped after it still starts its screen.
		assertTrue(activity.isFinishing());
		click(activity, "订阅");
		next(activity, MainActivity_dy.class);
	}

	@Test
	public void withoutTheServerEveryScreenStaysEmpty() {
		// Every request of the screens built below fails. The next test's @Before call to
		// Jm.server() restores the address.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity_vip vip = Robolectric.buildActivity(MainActivity_vip.class).setup().get();
		ListView[] lists = {
				Robolectric.buildActivity(MainActivity_dy.class).setup().get().findViewById(R.id.scroll_list),
				Robolectric.buildActivity(MainActivity_gd.class, new Intent().putExtra("type", "5")).setup().get()
						.findViewById(R.id.scroll_list),
				Robolectric.buildActivity(MainActivity_dsj.class).setup().get().findViewById(R.id.scroll_list),
				Robolectric.buildActivity(MainActivity_find_list.class, new Intent().putExtra("type", "djqy")).setup()
						.get().findViewById(R.id.scroll_list) };
		NewMsgActivity news = Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("newid", "N01"))
				.setup().get();
		// Waits for their loading tasks and the callbacks on the serial executor, so the empty
		// fields checked below mean failed loads rather than pending ones.
		settle();
		assertEquals("", text(home, "t_bktj_n_1"));
		// The banner has no pages, since it only gets them from a successful load.
		assertEquals(0, ((ViewFlow) home.findViewById(R.id.viewflow)).getChildCount());
		assertEquals("", ((TextView) vip.getViewByIdStr("t_bktj_n_1")).getText().toString());
		for (ListView list : lists) {
			assertNull(list.getAdapter());
		}
		assertEquals("", ((TextView) news.findViewById(R.id.newtitle)).getText().toString());
		// A failed load leaves the home open instead of finishing it.
		assertFalse(home.isFinishing());
	}
}
