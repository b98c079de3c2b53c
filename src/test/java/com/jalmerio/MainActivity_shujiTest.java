/*
 * Tests the shelf screen's favourites tab (l_sc) and reading-history tab (l_ls). Each test
 * registers a fresh user through Jm.login and adds one favourite and one history entry with the
 * app's client. It then builds the screen, which opens on the favourites tab. Tab switches reload
 * in the background, so rows are tapped once they show the expected book. A favourite row starts
 * BookActivity, and a history row starts ImagePagerActivity at the saved page. Tab highlighting is
 * checked through text colours and background drawable ids.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.Adapter.ShuJiViewAdapter;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_shujiTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the first row once the list shows the book, and returns what it started. */
	private static Intent tapRow(MainActivity_shuji shelf, String bookname) {
		ListView list = shelf.findViewById(R.id.scroll_list);
		// Waits for both a row and its name, since after a tab switch the previous tab's rows can
		// still be shown until the reload completes.
		Jm.until(() -> list.getChildCount() > 0 && bookname.equals(text(list.getChildAt(0), R.id.t_rqph_name_1)));
		// Passing the child view makes performItemClick call the list's item click listener as a
		// real tap would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return shadowOf(shelf).getNextStartedActivity();
	}

	private static int background(MainActivity_shuji shelf, int id) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, which
		// tells which highlight a tab has.
		return shadowOf(shelf.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** A new user's shelf, holding B003 as a favourite and B002 read to its page 5. */
	private static MainActivity_shuji shelfWithAFavouriteAndAHistory() {
		// Each call registers a new phone number, so the shelf holds only the two entries added
		// below.
		String user = Jm.login(RuntimeEnvironment.getApplication());
		TwmoaClient.usercollection(user, "B003");
		// The last argument is the page stored with the entry, which the history row later passes
		// as pagerPosition.
		TwmoaClient.userreadhistory(user, "B002", "1", "第2话 午夜的客人 3/3", "5");
		MainActivity_shuji shelf = Robolectric.buildActivity(MainActivity_shuji.class).setup().get();
		return shelf;
	}

	@Test
	public void aRowOpensWhatItShowsWhileATabLoadsOrAfterAFailedReload() {
		MainActivity_shuji shelf = shelfWithAFavouriteAndAHistory();
		ListView list = shelf.findViewById(R.id.scroll_list);
		Jm.until(() -> list.getChildCount() > 0);
		shelf.findViewById(R.id.l_ls).performClick();
		// The tap comes right after the switch, while the row still shows the favourite, so it
		// opens what is shown (B003) rather than what is loading. Only then does the test wait for
		// the history row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("B003", Jm.next(shelf, BookActivity.class).getStringExtra("bookcode"));
		tapRow(shelf, "笑口常开便利店");

		// With the server unreachable, switching back to favourites cannot reload. After settle,
		// the list still holds the history row, and tapping it opens the reader for B002.
		GlobalDefine.weburl = "http://127.0.0.1:1/jm/";
		shelf.findViewById(R.id.l_sc).performClick();
		MainActivityTest.settle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("B002", Jm.next(shelf, ImagePagerActivity.class).getStringExtra("bookcode"));

		// The adapter switched to the favourites' layout lays its rows out afresh.
		HashMap<String, Object> favourite = new HashMap<String, Object>();
		favourite.put("bookintroduction", "简介");
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(favourite);
		((ShuJiViewAdapter) list.getAdapter()).refreshData(rows, "sc");
		// Moves the looper clock 20 ms on each pass, since the new row only shows its intro after
		// looper time has passed.
		Jm.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return "简介".equals(text(list.getChildAt(0), R.id.t_rqph_js_1));
		});
	}

	@Test
	public void favouritesOpenTheBookAndHistoryOpensTheReaderAtItsPlace() {
		MainActivity_shuji shelf = shelfWithAFavouriteAndAHistory();
		Intent book = tapRow(shelf, "深空信标");
		// The favourite row shows the book's intro as the server returned it.
		assertTrue(text(shelf.findViewById(R.id.scroll_list), R.id.t_rqph_js_1).startsWith("人类在冥王星外"));
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("B003", book.getStringExtra("bookcode"));

		shelf.findViewById(R.id.l_ls).performClick();
		// After the switch to history, its tab shows white text on top_gl, and the favourites tab
		// shows dark text on top_gl_active.
		assertEquals(Color.WHITE, ((TextView) shelf.findViewById(R.id.t_ls)).getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), ((TextView) shelf.findViewById(R.id.t_sc)).getCurrentTextColor());
		assertEquals(R.drawable.top_gl, background(shelf, R.id.l_ls));
		assertEquals(R.drawable.top_gl_active, background(shelf, R.id.l_sc));
		Intent reader = tapRow(shelf, "笑口常开便利店");
		View row = ((ListView) shelf.findViewById(R.id.scroll_list)).getChildAt(0);
		// A history row shows the stored reading place and the book's latest chapter as returned
		// by the server.
		assertEquals("第2话 午夜的客人 3/3", text(row, R.id.t_ydd_name));
		assertEquals("第4话 最后一位顾客", text(row, R.id.t_gxd_name));
		assertEquals(ImagePagerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("B002", reader.getStringExtra("bookcode"));
		assertEquals("5", reader.getStringExtra("pagerPosition"));

		shelf.findViewById(R.id.l_sc).performClick();
		assertEquals(R.drawable.top_gl, background(shelf, R.id.l_sc));
		assertEquals(BookActivity.class.getName(), tapRow(shelf, "深空信标").getComponent().getClassName());
		Jm.click(shelf, "我的");
		assertEquals(MainActivity_wd.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		// The mine button finishes the shelf as it starts the mine screen.
		assertTrue(shelf.isFinishing());
	}
}
