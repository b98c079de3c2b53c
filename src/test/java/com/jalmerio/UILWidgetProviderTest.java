package com.jalmerio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.jalmerio.widget.UILWidgetProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UILWidgetProviderTest {

	@Test
	public void anUpdateLeavesTheImageLoaderReady() {
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader.getInstance().destroy();
		assertFalse(ImageLoader.getInstance().isInited());
		// What the system sends the provider: the update broadcast with the widget ids.
		new UILWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
