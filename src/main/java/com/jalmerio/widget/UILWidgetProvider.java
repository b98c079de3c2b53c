/*
 * Widget provider whose only work on each update broadcast is initializing the image loader
 * through UILApplication.initImageLoader with the given context; the widget manager and widget ids
 * are not used.
 */
package com.jalmerio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UILWidgetProvider extends AppWidgetProvider {

	private static DisplayImageOptions displayOptions = DisplayImageOptions.createSimple();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		UILApplication.initImageLoader(context);
	}

}
