/*
 * Checks the subscription feed: it lists eight books, and tapping the second row passes the
 * bookcode that the row itself shows. The bottom bar's shelf, find and mine buttons keep the feed
 * open, while the recommend button finishes it and the VIP button still starts its screen.
 */
package com.jalmerio;

import static com.jalmerio.Jm.click;
import static com.jalmerio.Jm.next;
import static com.jalmerio.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_dyTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	@Test
	public void theFeedListsEveryBookAndOpensTheTappedOne() {
		MainActivity_dy activity = Robolectric.buildActivity(MainActivity_dy.class).setup().get();
		ListView list = rows(activity);
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		// The row's own code text is the expected extra, so the test does not depend on the order
		// of the feed.
		String code = ((TextView) row.findViewById(R.id.t_bookcode)).getText().toString();
		assertFalse(((TextView) row.findViewById(R.id.t_rqph_name_1)).getText().toString().isEmpty());
		shadowOf(list).performItemClick(1);
		assertEquals(code, next(activity, BookActivity.class).getStringExtra("bookcode"));

		Jm.shelfFindAndMine(activity);
		click(activity, "推荐");
		next(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
		click(activity, "VIP");
		next(activity, MainActivity_vip.class);
	}
}
