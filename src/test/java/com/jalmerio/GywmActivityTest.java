/*
 * Opens the about screen and checks its title, which is the second child of the layout's root
 * view.
 */
package com.jalmerio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GywmActivityTest {

	@Test
	public void showsTheAboutScreen() {
		GywmActivity activity = Robolectric.buildActivity(GywmActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of the content frame is the root of the activity's own layout.
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		assertEquals("关于我们", ((TextView) root.getChildAt(1)).getText().toString());
	}
}
