/*
 * Binds each row of a movie cursor to a list item view and opens the movie's details page when a
 * row is clicked. The constructor resolves every column index once. newView inflates the item
 * layout and stores a ViewHolder in the view's tag. bindView reads that holder back and fills the
 * title, year and genre, stars, running time, bookmark, MPAA icon, poster and premium badge.
 * Posters load through the shared BitmapManager with an HTTP GET loader, and a click sends a view
 * intent for the movie details URI built from the row's _id.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;

/**
 * 
 * Movie product list adapter extends from
 * ProductlistCursorAdapter
 * 
 */

public class MovieListCursorAdapter extends ProductlistCursorAdapter {

	/**
	 * Built from the constructor's context argument and reused by every newView call.
	 */
	private final LayoutInflater mInflater;
	protected BitmapManager bmMgr;
	/**
	 * Column indexes are looked up once from the cursor given to the constructor, so any cursor
	 * bound later must keep the same column layout or bindView reads the wrong columns.
	 */
	private int contentIdIndex;
	private int titleIndex;
	private int yearIndex;
	private int genreIndex;
	private int lengthIndex;
	private int watchListIndex;
	private int nRatingIndex;
	private int myRatingIndex;
	private int mPaaTypeIndex;
	private int smallImgUrlIndex;
	private int thumbnailUrlIndex;
	private int channelNameIndex;
	/**
	 * BitmapManager calls load with a poster URL and decodes the returned HTTP response stream.
	 */
	private BitmapLoader loader = new BitmapLoader() {
		public InputStream load(String productImgUrl) throws Exception {
			return HttpHelper.doGetReq(productImgUrl);
		}
	};

	public MovieListCursorAdapter(MSVAppData msvAppData, Context context,
			Cursor c) {
		// autoRequery is passed as false, so the base adapter does not requery the cursor on
		// content changes.
		super(msvAppData, context, c, false);
		mInflater = LayoutInflater.from(context);
		bmMgr = BitmapManager.getInstance(msvAppData.getContext(), 1);

		contentIdIndex = c.getColumnIndex("_id");
		titleIndex = c.getColumnIndex("title");
		yearIndex = c.getColumnIndex("year");
		genreIndex = c.getColumnIndex("genres");
		lengthIndex = c.getColumnIndex("duration");
		watchListIndex = c.getColumnIndex("watchList");
		nRatingIndex = c.getColumnIndex("userRating");
		myRatingIndex = c.getColumnIndex("myRating");
		mPaaTypeIndex = c.getColumnIndex("ratingMpaa");
		smallImgUrlIndex = c.getColumnIndex("smallThumbnailURL");
		thumbnailUrlIndex = c.getColumnIndex("thumbnailURL");
		channelNameIndex = c.getColumnIndex("subscriptionChannel");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// set view content here
		final ViewHolder holder = (ViewHolder) view.getTag();

		// With year "1999" and genres "Drama" the second line reads "1999, Drama"; a null or empty
		// year shows only the genres.
		holder.labelName.setText(cursor.getString(titleIndex));
		String year = cursor.getString(yearIndex);
		if (year != null && year.length() > 0) {
			holder.labelLongname.setText(year + ", "
					+ cursor.getString(genreIndex));
		} else {
			holder.labelLongname.setText(cursor.getString(genreIndex));
		}

		// The stars come from the userRating and myRating columns; loginStatus is the value the
		// base class captured at construction.
		setupRatingBar(holder.ratingBar, cursor.getDouble(nRatingIndex),
				cursor.getDouble(myRatingIndex), loginStatus);

		// "120" becomes "120 mins"; a missing value clears the text so a recycled view keeps no
		// old duration.
		String length = cursor.getString(lengthIndex);
		if (length != null && length.length() > 0) {
			holder.labelRunningTime.setText(length + " mins");
		} else {
			holder.labelRunningTime.setText("");
		}
		// Declared final so the click listener below can capture this row's id.
		final String contentId = cursor.getString(contentIdIndex);

		// The bookmark shows only when logged in and watchList is above 0; INVISIBLE keeps its
		// layout space, so the row does not shift.
		int bookmark = cursor.getInt(watchListIndex);
		if (loginStatus && bookmark > 0) {
			holder.watchlistBookmark.setVisibility(View.VISIBLE);
		} else {
			holder.watchlistBookmark.setVisibility(View.INVISIBLE);
		}

		holder.mpaaRating.setImageResource(CommonUtils.GetRatingImageId(
				cursor.getString(mPaaTypeIndex), 1));

		// The default poster is set first so a recycled view does not show the previous row's
		// poster while the new one loads.
		holder.icon.setImageResource(R.drawable.vod_default);
		String url;
		// With the proxy on, the image URL is encoded and appended to the proxy prefix, and a null
		// column value stays null. Tablets use the small image column and other devices use the
		// thumbnail column.
		if (Environments.IsProxyOn()) {
			url = "https://proxy.example/vvmapp2/VVM_LAB.aspx?URL=";
			if (FVApplication.isTablet()) {
				url = cursor.getString(smallImgUrlIndex) == null ? null
						: url + Uri.encode(cursor.getString(smallImgUrlIndex));
			} else {
				url = cursor.getString(thumbnailUrlIndex) == null ? null
						: url + Uri.encode(cursor.getString(thumbnailUrlIndex));
			}
		} else {
			if (FVApplication.isTablet()) {
				url = cursor.getString(smallImgUrlIndex);
			} else {
				url = cursor.getString(thumbnailUrlIndex);
			}
		}

		// This check filters a missing column value, with or without the proxy.
		if(url != null){
			bmMgr.setBitmap(holder.icon, loader, url);
		}

		// show premium icon, Starz and Encore only in channel brand
		channelType = Product.getSubscriptionChannel(cursor.getString(channelNameIndex));
		
		if(channelType == Product.SubscriptionChannels.STARZ){
			holder.premiumIcon.
			setImageResource(R.drawable.icon_listitem_badge_starz);
			holder.premiumIcon.setVisibility(View.VISIBLE);
		} else if (channelType == Product.SubscriptionChannels.ENCORE){
			holder.premiumIcon.
			setImageResource(R.drawable.icon_listitem_badge_encore);
			holder.premiumIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE, unlike INVISIBLE above, frees the badge's space for rows without a premium
			// channel.
			holder.premiumIcon.setVisibility(View.GONE);
		}
		
		// A new listener replaces the old one on each bind, so a recycled view opens the movie of
		// the row it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/"
								+ contentId));
				// NEW_TASK lets the start succeed from a non-Activity context, and CLEAR_TOP
				// reuses a details activity already in the back stack.
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(newIntent);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final View view = mInflater.inflate(R.layout.msv_movie_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder = new ViewHolder();
		holder.labelName = (TextView) view.findViewById(R.id.movie_name);
		holder.labelLongname = (TextView) view.findViewById(R.id.movie_desc);
		holder.icon = (ImageView) view.findViewById(R.id.movie_poster);
		holder.mpaaRating = (ImageView) view.findViewById(R.id.mpaa_rating_icon);
		holder.watchlistBookmark = (ImageView) view.findViewById(R.id.watchlist_bookmark_icon);
		holder.labelRunningTime = (TextView) view.findViewById(R.id.prog_runningTime);
		holder.ratingBar = (ViewGroup) view.findViewById(R.id.movie_ratingbar);
		holder.purchaseTypeIcon = (ImageView) view
				.findViewById(R.id.purchase_type_icon);
		holder.premiumIcon = (ImageView) view.findViewById(R.id.premium_icon);
		// bindView depends on this tag; a view not made here would fail the cast or the field
		// access there.
		view.setTag(holder);
		return view;
	}

	/**
	 * Caches child views so bindView avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView labelName = null;
		TextView labelLongname = null;
		ImageView icon = null;
		ImageView mpaaRating = null;
		ImageView watchlistBookmark = null;
		TextView labelRunningTime = null;
		ViewGroup ratingBar = null;
		ImageView purchaseTypeIcon = null;
		ImageView premiumIcon = null;
	}
}
