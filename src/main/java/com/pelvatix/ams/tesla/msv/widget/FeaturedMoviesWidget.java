/*
 * Widget provider that, on each update broadcast, hands the widget ids to
 * FeaturedMoviesWidgetService, which does the fetching and drawing.
 */
package com.pelvatix.ams.tesla.msv.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class FeaturedMoviesWidget extends AppWidgetProvider {
	/**
	 * Extra key shared with the service, which reads the id array under it.
	 */
	static final String APP_WIDGET_IDS = "appwidgetIds";

	public FeaturedMoviesWidget() {
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent intent = new Intent(context, FeaturedMoviesWidgetService.class);
		intent.putExtra(APP_WIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}
}
