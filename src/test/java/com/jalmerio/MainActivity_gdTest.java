/*
 * Opens the general list screen with type 8 and the title passed by the home's popular-works more
 * button. It then checks the title, the five rows and the third row's name, and that tapping that
 * row opens its book. The back button finishes the screen without starting anything, and the VIP
 * button starts the VIP screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_gdTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	@Test
	public void aChannelListsItsBooksUnderItsTitle() {
		Intent intent = new Intent().putExtra("type", "8").putExtra("typename", "人气作品");
		MainActivity_gd activity = Robolectric.buildActivity(MainActivity_gd.class, intent).setup().get();
		ListView list = rows(activity);
		assertEquals("人气作品", ((TextView) activity.findViewById(R.id.t_name)).getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		// getChildAt(2) and performItemClick(2) refer to the same row, so the name checked and the
		// bookcode opened belong to one book.
		TextView name = list.getChildAt(2).findViewById(R.id.t_rqph_name_1);
		assertEquals("烽烟长城", name.getText().toString());
		shadowOf(list).performItemClick(2);
		assertEquals("B004", next(activity, BookActivity.class).getStringExtra("bookcode"));

		click(activity, "返回");
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, "VIP");
		next(activity, MainActivity_vip.class);
	}
}
