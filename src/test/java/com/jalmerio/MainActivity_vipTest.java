/*
 * Checks the VIP home: it waits for the code_jrgx_3 slot to have text, then compares several slots
 * with the server's books. It also checks that slot taps open the right book, and that each
 * section's more button starts MainActivity_gd with that section's type and title. The bottom bar
 * comes last: the shelf, find and mine buttons keep the screen open, the subscription button
 * finishes it, and the recommend button still starts the home.
 */
package com.jalmerio;

import static com.jalmerio.Jm.byText;
import static com.jalmerio.Jm.click;
import static com.jalmerio.Jm.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnotra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_vipTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	private static String text(MainActivity_vip activity, String id) {
		return ((TextView) activity.getViewByIdStr(id)).getText().toString();
	}

	@Test
	public void theVipHomeFillsItsSlotsAndOpensBooksListsAndScreens() {
		MainActivity_vip activity = Robolectric.buildActivity(MainActivity_vip.class).setup().get();
		// The test waits on code_jrgx_3 as the signal that the slots are filled and can be read.
		Jm.until(() -> text(activity, "code_jrgx_3").length() > 0);
		assertEquals("星火少年", text(activity, "t_bktj_n_1"));
		assertEquals("更新：第5话 燎原", text(activity, "t_bktj_gxz_1"));
		assertEquals("烽烟长城", text(activity, "t_rqzp_name_3"));
		assertEquals("赵铁衣", text(activity, "t_rqzp_zz_3"));
		assertEquals("更新：第3话 长城在", text(activity, "t_rqzp_gxz_3"));
		assertEquals("更新：第4话 最后一位顾客", text(activity, "t_jrgx_gxz_2"));

		// As on the home, a slot's tap passes the code of the book shown there: slot 3 of rqzp is
		// B004 and slot 2 of jrgx is B002.
		activity.findViewById(R.id.rqzp_3).performClick();
		assertEquals("B004", next(activity, BookActivity.class).getStringExtra("bookcode"));
		activity.findViewById(R.id.jrgx_2).performClick();
		assertEquals("B002", next(activity, BookActivity.class).getStringExtra("bookcode"));

		// Unlike the home's news section, all three VIP sections open MainActivity_gd.
		String[][] more = { { "王牌推荐", "5" }, { "VIP新作", "8" }, { "VIP订阅", "10" } };
		for (String[] m : more) {
			((ViewGroup) byText(activity.getWindow().getDecorView(), m[0]).getParent()).getChildAt(1).performClick();
			// The more button is taken as the second child of the title's parent row, as on the
			// home.
			Intent list = next(activity, MainActivity_gd.class);
			assertEquals(m[1], list.getStringExtra("type"));
			assertEquals(m[0], list.getStringExtra("typename"));
		}

		Jm.shelfFindAndMine(activity);
		click(activity, "订阅");
		next(activity, MainActivity_dy.class);
		assertTrue(activity.isFinishing());
		click(activity, "推荐");
		next(activity, MainActivity.class);
	}
}
