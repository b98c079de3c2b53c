/*
 * Opens NewMsgActivity with "N01" in its "newid" extra and checks the title, source, date and body
 * the page fills in. It then checks that the back button finishes the page. The body is expected
 * as three sentences joined by newline characters.
 */
package com.jalmerio;

import static com.jalmerio.Jm.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belnotra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMsgActivityTest {

	@Before
	public void pointAtTheStandIn() {
		Jm.server();
	}

	@Test
	public void theNewsShowsItsTextLineByLine() {
		NewMsgActivity activity = Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("newid", "N01"))
				.setup().get();
		TextView count = activity.findViewById(R.id.newcount);
		// The check given to Jm.until is that the body view is no longer empty. The other three
		// fields are compared only after that point.
		Jm.until(() -> count.length() > 0);
		assertEquals("《深空信标》第二季正式确认制作。\n新一季将讲述小队抵达信标核心之后的故事。\n敬请期待。", count.getText().toString());
		assertEquals("《深空信标》第二季制作决定", ((TextView) activity.findViewById(R.id.newtitle)).getText().toString());
		assertEquals("极光漫画编辑部", ((TextView) activity.findViewById(R.id.newsource)).getText().toString());
		assertEquals("2024-05-20", ((TextView) activity.findViewById(R.id.newdate)).getText().toString());
		click(activity, "返回");
		assertTrue(activity.isFinishing());
	}
}
