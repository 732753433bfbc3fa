/*
 * Shows episode rows from a cursor in a list, one inflated item view per row. The constructor
 * looks up every column index once, so any cursor later passed to bindView must have the same
 * column layout. newView inflates the row and stores its child views in a ViewHolder tag. bindView
 * reads that tag and fills in the episode number, name, aired date, rating bar and watchlist
 * bookmark. It also attaches a click handler that opens the episode's detail URI built from the
 * row's _id.
 */
package com.pelvatix.ams.tesla.tvepisodes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.adapters.ProductlistCursorAdapter;
import com.pelvatix.ams.tesla.utils.CommonUtils;

public class TVEpisodeListCursorAdapter extends
		ProductlistCursorAdapter {

	/**
	 * Keeps the child views found once in newView, so bindView can reach them through the view tag
	 * and needs no repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView episodeNo = null;
		TextView episodeName = null;
		TextView airedDate = null;
		ImageView watchlistBookmark = null;
		ViewGroup ratingBar = null;
	}

	private final LayoutInflater mInflater;
	private int contentIdIndex;
	private int episodeIdIndex;
	private int titleIndex;
	private int episodeNameIndex;
	private int airedDateIndex;
	private int nRatingIndex;
	private int myRatingIndex;
	private int watchListIndex;

	public TVEpisodeListCursorAdapter(MSVAppData app, Context context, Cursor c) {
		super(app, context, c, false);
		mInflater = LayoutInflater.from(context);
		// Cursor.getColumnIndex returns -1 for a column the cursor lacks, so each index here
		// depends on the query naming these exact columns.
		this.contentIdIndex = c.getColumnIndex("_id");
		this.episodeIdIndex = c.getColumnIndex("episodeId");
		this.titleIndex = c.getColumnIndex("title");
		this.episodeNameIndex = c.getColumnIndex("episodeName");
		this.airedDateIndex = c.getColumnIndex("originalAirDate");
		this.nRatingIndex = c.getColumnIndex("userRating");
		this.myRatingIndex = c.getColumnIndex("myRating");
		this.watchListIndex = c.getColumnIndex("watchList");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is set only in newView, so every view passed here must have been created by this
		// adapter.
		final ViewHolder holder = (ViewHolder) view.getTag();
		final String contentId = cursor.getString(contentIdIndex);
		String temp = cursor.getString(episodeIdIndex);
		// Fall back to the episode number after the last "E" in the title
		if(temp == null || temp.equals("")) {
			temp = cursor.getString(titleIndex);
			// With title "S02E7", lastIndexOf("E") is 3 and the result is "7". A title with no "E"
			// gives index -1, so the whole title is kept.
			temp = temp.substring(temp.lastIndexOf("E") + 1);
		}
		// Pads single-digit numbers, so "7" becomes "07" while "12" stays as it is. Text that is
		// not an integer skips the check and is shown unchanged.
		if (CommonUtils.isInteger(temp) && (new Integer(temp)).intValue() <= 9)
			temp = "0" + temp;
		holder.episodeNo.setText(temp + " ");
		holder.episodeName.setText(cursor.getString(this.episodeNameIndex));
		String airedDate = CommonUtils.ConvertDateToMDY(cursor.getString(this.airedDateIndex));
		holder.airedDate.setText(String.format("Aired Date: %s", airedDate));
		// Passes both the overall and the personal rating with loginStatus, so the rating bar can
		// show different content depending on whether the user is logged in.
		setupRatingBar(holder.ratingBar,cursor.getDouble(this.nRatingIndex), cursor.getDouble(this.myRatingIndex), this.loginStatus);
		final int bookmark = cursor.getInt(this.watchListIndex);
		// The bookmark shows only for a logged-in user when the watchList value is positive.
		// INVISIBLE still keeps its space in the layout, so rows stay aligned.
		if(loginStatus && bookmark > 0)
			holder.watchlistBookmark.setVisibility(View.VISIBLE);
		else
			holder.watchlistBookmark.setVisibility(View.INVISIBLE);
		// Recycled views get a new listener on each bind, so a click always uses the contentId
		// captured from the row now bound.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent newIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/" + contentId)); 
				// NEW_TASK lets the start succeed even when mContext is not an Activity. CLEAR_TOP
				// closes activities above an existing instance of the target.
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(newIntent);
			}
		});

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		// Passing a null parent means the item layout's root layout params are not resolved
		// against the list.
		final View view = mInflater.inflate(R.layout.tvlistings_listitem, null);
		@SuppressWarnings("unused")
		ViewHolder holder = new ViewHolder();
		holder = new ViewHolder();
		holder.episodeName = (TextView) view.findViewById(R.id.tv_episode_name);
		holder.airedDate = (TextView) view.findViewById(R.id.tv_episode_AiredDate);
		holder.watchlistBookmark = (ImageView) view
				.findViewById(R.id.tv_episode_watchlist_bookmark_icon);
		holder.ratingBar = (ViewGroup) view.findViewById(R.id.tv_episode_ratingbar);
		holder.episodeNo = (TextView) view.findViewById(R.id.tv_episode_no);

		view.setTag(holder);
		return view;
	}

}
