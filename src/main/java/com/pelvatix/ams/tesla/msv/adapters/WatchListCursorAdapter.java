/*
 * Binds watch-list rows from a cursor into list item views. The constructor looks up each column
 * index once. newView inflates the row layout and caches its child views in a ViewHolder tag.
 * bindView then reads the current cursor row to fill in the text, the rating icons, the poster and
 * the premium badge. Posters are fetched through the shared BitmapManager with the HTTP loader
 * below, and each bound row gets a click listener that opens a details screen for its id.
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
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;

public class WatchListCursorAdapter extends ProductlistCursorAdapter {
	private static final String CLASSTAG = WatchListCursorAdapter.class
			.getSimpleName();

	private final LayoutInflater mInflater;
	private Context mContext = null;
	private BitmapManager bitmapManager = null;

	/**
	 * Column positions are resolved once in the constructor rather than per row.
	 * Cursor.getColumnIndex returns -1 for a column the cursor lacks, so the cursor must carry
	 * every name looked up there.
	 */
	private int contentIdIndex; 
	private int contentType ;
	private int titleIndex;
	private int genreIndex;
	private  int releaseYearIndex ;
	private int userRatingIndex  ; 
	private int myRatingIndex ;
	private int playDurationIndex;
	private int mPaaRatingIndex;
	private  int smallImgUrlIndex ;
	private int thumbnailUrlIndex  ;
	private int subItemIndex  ;
	private  int channelNameIndex  ;

	/**
	 * Fetches each poster URL with an HTTP GET and hands the response stream to the BitmapManager.
	 */
	private BitmapLoader loader = new BitmapLoader() {
		@Override
		public InputStream load(String resstr) throws Exception {
			return HttpHelper.doGetReq(resstr);
		}
	};

	public WatchListCursorAdapter(Context context,  Cursor c  , MSVAppData m ) {
		super(m,context , c, false);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		bitmapManager=	BitmapManager.getInstance(m.getContext(), 1) ;

		// Because the indices are cached here, bindView only works with cursors that share this
		// column layout.
		contentIdIndex =  c.getColumnIndex("_id");
		contentType = c.getColumnIndex("contentType");
		titleIndex = c.getColumnIndex("title");
		genreIndex = c.getColumnIndex("genres");
		releaseYearIndex = c.getColumnIndex("year");
		userRatingIndex = c.getColumnIndex("userRating");
		myRatingIndex = c.getColumnIndex("myRating");
		playDurationIndex = c.getColumnIndex("duration");
		mPaaRatingIndex =c.getColumnIndex("ratingMpaa");
		smallImgUrlIndex = c.getColumnIndex("smallThumbnailURL");
		thumbnailUrlIndex = c.getColumnIndex("thumbnailURL");
		subItemIndex  =   c.getColumnIndex("isSubscription");
		channelNameIndex  =   c.getColumnIndex("subscriptionChannel");

	}
	/**
	 * Caches the row's child views on the row view's tag, so that binding a recycled row needs no
	 * repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView title = null;
		TextView genre = null ;
		ImageView moviePoster = null;
		ImageView mpaaRating = null;
		TextView duration = null;
		ViewGroup ratingBar = null;
		ImageView bm_icon =null;

		ImageView imgWatchlistBM = null;
		ImageView premium_icon_watchlist = null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final String contentId  = cursor.getString(contentIdIndex); 
		final String content = cursor.getString(contentType);

		// The tag is set in newView; a view not created there has no holder and would fail at this
		// cast.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.imgWatchlistBM.setVisibility(View.GONE);

		holder.title.setText(cursor.getString(titleIndex));

		holder.bm_icon.setVisibility(View.GONE);

		String year = cursor.getString(releaseYearIndex);
		// With year "2010" and genres "Drama" the line reads "2010, Drama"; a null or empty year
		// shows the genres alone.
		if ( year != null && year.length() > 0 ) {
			holder.genre.setText(year + ", " + cursor.getString(genreIndex ));
		} else {
			holder.genre.setText(cursor.getString(genreIndex ));
		}

		float user_rating =cursor.getFloat( userRatingIndex  );
		float my_rating =  cursor.getFloat(myRatingIndex );
		setupRatingBar(holder.ratingBar, user_rating, my_rating, loginStatus );

		String  playDuration = cursor.getString(playDurationIndex);
		// A value of "95" is shown as "95 mins". A null or empty duration hides the field, so a
		// recycled row keeps no stale text.
		if (playDuration != null && playDuration.length() > 0 ) {
			holder.duration.setVisibility(View.VISIBLE);
			holder.duration.setText(playDuration + " mins");
		} else {
			holder.duration.setVisibility(View.GONE);
		}

		
		// Stays 0 when the content type is null, and setImageResource(0) leaves the icon empty. A
		// "TVS" type, matched case-insensitively, passes 2 to GetRatingImageId and every other
		// type passes 1.
		int mpaaImageId = 0;
		if(content != null) {
			if (content.equalsIgnoreCase("TVS")) {
				mpaaImageId = CommonUtils.GetRatingImageId(
						cursor.getString(mPaaRatingIndex), 2);
			} else{
				mpaaImageId = CommonUtils.GetRatingImageId(
						cursor.getString(mPaaRatingIndex), 1);
			}			
		}
		
		holder.mpaaRating.setImageResource(mpaaImageId);


		String imgURL = null;

		// The default poster is set before any load so a recycled row never keeps the previous
		// item's image. It also stays in place when no URL is available.
		holder.moviePoster.setImageResource(R.drawable.vod_default);
		// Tablets use the small image column and phones use the thumbnail column. Through the
		// proxy the image URL is encoded, and imgURL is null when the column is.
		if(Environments.IsProxyOn()) {
			if(FVApplication.isTablet()){
				imgURL = cursor.getString(smallImgUrlIndex) == null ? null
						: "https://imageproxy.example/proxy.aspx?URL="
						+ Uri.encode(cursor.getString(smallImgUrlIndex));
			}
			else {
				imgURL = cursor.getString(thumbnailUrlIndex) == null ? null
						: "https://imageproxy.example/proxy.aspx?URL="
						+ Uri.encode(cursor.getString(thumbnailUrlIndex));
			}
		} else {	 
			if(FVApplication.isTablet()){
				imgURL = cursor.getString(smallImgUrlIndex);
			}
			else {
				imgURL = cursor.getString(thumbnailUrlIndex);
			}
		}

		// When there is no URL the default poster remains, and the skip is only logged.
		if (bitmapManager != null) {
			if (imgURL != null) {
				bitmapManager.setBitmap(holder.moviePoster,
						loader, imgURL);
			} else {
				MsvLog.d(CLASSTAG,
						"Skipping image load as thumburl is null for id:"
								+ contentId);
			}
		}

		// A positive isSubscription value marks the item as premium. The badge appears only for
		// the two recognised subscription channels and is hidden for any other channel name.
		boolean isPremium = cursor.getInt(subItemIndex) > 0 ? true : false;
		if (isPremium) {
			holder.premium_icon_watchlist.setVisibility(View.VISIBLE);

			Product.SubscriptionChannels channelType = Product
					.getSubscriptionChannel(cursor.getString(channelNameIndex));
			if (channelType == Product.SubscriptionChannels.STARZ) {
				holder.premium_icon_watchlist
						.setImageResource(R.drawable.icon_listitem_badge_starz);
			} else if (channelType == Product.SubscriptionChannels.ENCORE) {
				holder.premium_icon_watchlist
						.setImageResource(R.drawable.icon_listitem_badge_encore);
			} else {
				holder.premium_icon_watchlist.setVisibility(View.GONE);
			}
		} else {
			holder.premium_icon_watchlist.setVisibility(View.GONE);
		}

		//end premium content code

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new listener is attached on every bind so it captures this row's final id and
				// type. "TVS", compared case-insensitively, opens the episode-details path;
				// anything else, including a null type, opens the movie-details path.
				Intent intent;
				if ("TVS".equalsIgnoreCase(content)) {
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/"
									+ contentId));
				} else {
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/"
									+ contentId));
				}
				// CLEAR_TOP finishes any activities above an existing instance of the target in
				// the task, instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}

		});


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with attachToRoot false lets the list attach the row itself while still
		// applying the parent's layout params.
		View view = mInflater.inflate(R.layout.msv_watch_list_item, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById( R.id.movie_name);
		holder.genre = (TextView) view.findViewById(R.id.movie_desc1);
		holder.moviePoster =  (ImageView) view.findViewById(R.id.movie_poster);
		holder.mpaaRating =(ImageView) view.findViewById(R.id.mpaa_rating_icon);
		holder.duration =(TextView) view.findViewById(R.id.movie_desc2) ;
		holder.ratingBar =(ViewGroup) view.findViewById(R.id.movie_ratingbar);
		holder.bm_icon =(ImageView) view.findViewById(R.id.watchlist_bookmark_icon);
		holder.imgWatchlistBM =(ImageView) view.findViewById(R.id.watchlist_bookmark_icon);
		holder.premium_icon_watchlist = (ImageView) view.findViewById(R.id.premium_icon_watchlist);

		view.setTag(holder);

		return view;
	}


}
