/*
 * Checks that an app-widget update broadcast, handed to the receiver this package registers for
 * it, leaves the Universal Image Loader singleton initialised. The loader is destroyed first, so
 * isInited() starts false. The receiver is found through PackageManager, built by reflection with
 * its no-argument constructor, and its onReceive is called directly with the update intent.
 */
package com.jalmerio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UILWidgetProviderTest {

	@Test
	public void anUpdateLeavesTheImageLoaderReady() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader.getInstance().destroy();
		assertFalse(ImageLoader.getInstance().isInited());
		// What the system does: finds the provider the manifest registers and hands it the update.
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 });
		// get(0) takes the first receiver in this package that matches the update action. The call
		// throws IndexOutOfBoundsException if none is registered. The receiver's class name is
		// what gets instantiated below.
		String provider = context.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(provider).getDeclaredConstructor().newInstance()).onReceive(context, update);
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
