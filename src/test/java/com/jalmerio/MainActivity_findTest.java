/*
 * Covers the find screen's category buttons, its two special lists and its name search, checking
 * each by the type and extras of the MainActivity_find_list it starts. Those same intents are then
 * used to build MainActivity_find_list instances, and the lists the server returns for them are
 * checked. The bottom bar is checked last: the shelf and home buttons finish the find screen, and
 * the home button starts nothing.
 */
package com.jalmerio;

import static com.jalmerio.Jm.click;
import static com.jalmerio.Jm.next;
import static com.jalmerio.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_findTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	/** The find screen with that name typed, after its search button. */
	private static Intent search(MainActivity_find find, String name) {
		((EditText) find.findViewById(R.id.bookname)).setText(name);
		click(find, "搜索");
		Intent intent = next(find, MainActivity_find_list.class);
		// The name search uses type fonam and passes the typed name unchanged, even when it is
		// empty.
		assertEquals("fonam", intent.getStringExtra("type"));
		assertEquals(name, intent.getStringExtra("bookname"));
		return intent;
	}

	private static String code(ListView list, int position) {
		// position is a visible child index, which equals the adapter position while the list has
		// not been scrolled.
		return ((TextView) list.getChildAt(position).findViewById(R.id.t_bookcode)).getText().toString();
	}

	@Test
	public void categoriesAndTheNameSearchListTheirBooks() {
		MainActivity_find find = Robolectric.buildActivity(MainActivity_find.class).setup().get();
		// The categories are numbered from 1 in button order, so the i-th button passes typecode i
		// + 1; the third, for example, passes "3".
		String[] kinds = { "热血", "搞笑", "科幻", "战争", "武侠", "爱情", "治愈", "生活", "侦探" };
		for (int i = 0; i < kinds.length; i++) {
			click(find, kinds[i]);
			Intent intent = next(find, MainActivity_find_list.class);
			assertEquals("lbcx", intent.getStringExtra("type"));
			assertEquals("" + (i + 1), intent.getStringExtra("typecode"));
			assertEquals(kinds[i], intent.getStringExtra("typename"));
		}
		click(find, "完结作品");
		assertEquals("wjzp", next(find, MainActivity_find_list.class).getStringExtra("type"));
		click(find, "独家签约");
		Intent exclusive = next(find, MainActivity_find_list.class);
		assertEquals("djqy", exclusive.getStringExtra("type"));

		// The intent the button built is reused as it is, so the list sees exactly the extras the
		// find screen sent.
		MainActivity_find_list found = Robolectric.buildActivity(MainActivity_find_list.class, exclusive).setup().get();
		ListView list = rows(found);
		assertEquals("独家签约", ((TextView) found.findViewById(R.id.t_name)).getText().toString());
		// The exclusive list holds four books. The second row shows B003, and the fourth row opens
		// B008.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("B003", code(list, 1));
		shadowOf(list).performItemClick(3);
		assertEquals("B008", next(found, BookActivity.class).getStringExtra("bookcode"));
		click(found, "返回");
		assertTrue(found.isFinishing());

		found = Robolectric.buildActivity(MainActivity_find_list.class, search(find, "剑影")).setup().get();
		list = rows(found);
		// Exactly one book matches this name.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("B005", code(list, 0));
	}

	@Test
	public void anEmptyNameFindsNothing() {
		MainActivity_find find = Robolectric.buildActivity(MainActivity_find.class).setup().get();
		Intent empty = search(find, "");
		ListView list = rows(Robolectric.buildActivity(MainActivity_find_list.class, empty).setup().get());
		// An empty name still loads, but it gives an adapter with zero rows rather than no
		// adapter.
		assertEquals(0, list.getAdapter().getCount());

		click(find, "书架");
		next(find, MainActivity_shuji.class);
		assertTrue(find.isFinishing());
		click(find, "我的");
		next(find, MainActivity_wd.class);
		// A new find screen is built because the earlier one has already finished.
		find = Robolectric.buildActivity(MainActivity_find.class).setup().get();
		click(find, "首页");
		assertTrue(find.isFinishing());
		assertNull(shadowOf(find).getNextStartedActivity());
	}
}
