/*
 * Opens the news list with the type and title that the home's news more button passes, and waits
 * for its rows. It then checks the title bar, the row count, one row's texts, and that tapping the
 * third row opens that news item by its id. The back button must finish the screen without
 * starting another, and the VIP button must start the VIP screen.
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
public class MainActivity_dsjTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	@Test
	public void theNewsListShowsEveryNewsAndOpensTheTappedOne() {
		Intent intent = new Intent().putExtra("type", "6").putExtra("typename", "大事件");
		MainActivity_dsj activity = Robolectric.buildActivity(MainActivity_dsj.class, intent).setup().get();
		ListView list = rows(activity);
		assertEquals("大事件", ((TextView) activity.findViewById(R.id.t_name)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		// getChildAt counts visible rows, which match adapter positions here because the list has
		// not been scrolled.
		View row = list.getChildAt(1);
		assertEquals("暑期漫画创作大赛开始报名", ((TextView) row.findViewById(R.id.t_rqph_name_1)).getText().toString());
		assertEquals("极光漫画活动组", ((TextView) row.findViewById(R.id.t_rqph_zz_1)).getText().toString());
		shadowOf(list).performItemClick(2);
		assertEquals("N03", next(activity, NewMsgActivity.class).getStringExtra("newid"));

		click(activity, "返回");
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, "VIP");
		next(activity, MainActivity_vip.class);
	}
}
