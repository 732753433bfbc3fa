package com.pelvatix.ams.tesla.tvepisodes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.adapters.MovieListCursorAdapter;

/**
 * Rows of a TV category: laid out like the movie rows, but a tap opens the episode's details.
 * The title names the category the rows belong to.
 */
public class EpisodeListCursorAdapter extends MovieListCursorAdapter {

	public EpisodeListCursorAdapter(MSVAppData app, Context context, Cursor c, boolean autoRequery, String title) {
		super(app, context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		final String contentId = cursor.getString(cursor.getColumnIndex("_id"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/" + contentId));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
	}
}
