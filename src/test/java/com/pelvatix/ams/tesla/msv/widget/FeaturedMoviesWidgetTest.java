/*
 * Creates the featured movies widget through Robolectric's widget manager and waits until the
 * poster slots hold loaded bitmaps. It then taps the first poster and expects a movie details URI
 * for one of the featured ids M1001 to M1004.
 */
package com.pelvatix.ams.tesla.msv.widget;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class FeaturedMoviesWidgetTest extends AppTest {

	@Test
	public void theWidgetShowsThreeFeaturedPostersAndATapOpensTheTitle() {
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		final int id = widgets.createWidget(FeaturedMoviesWidget.class, R.layout.posters);
		// The widget view is looked up again on every poll. The third slot is the one waited on,
		// and only after that is the first slot checked.
		await(() -> widgets.getViewFor(id).findViewById(R.id.img3) != null
				&& ((ImageView) widgets.getViewFor(id).findViewById(R.id.img3)).getDrawable() instanceof BitmapDrawable);
		View poster = widgets.getViewFor(id).findViewById(R.id.img1);
		assertTrue(((ImageView) poster).getDrawable() instanceof BitmapDrawable);
		poster.performClick();
		assertTrue(nextActivity().getData().toString().matches("app://com\\.pelvatix\\.ams\\.tesla/moviedetails/M100[1-4]"));
	}
}
