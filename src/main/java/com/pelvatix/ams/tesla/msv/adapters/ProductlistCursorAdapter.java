/*
 * Serves as the abstract base of the product cursor adapters and holds state they share. That
 * state is the context, the database access layer, the login status sampled once at construction,
 * and star bitmaps decoded once per adapter. Subclasses such as MovieListCursorAdapter call
 * setupRatingBar from bindView to paint star ImageViews. Each star is tagged with a bitmap key, so
 * an unchanged star is not reset.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.util.concurrent.FutureTask;

/**
 * 
 * Movie and TV Shows product list abstract class base of all products Cursor
 * adapters
 * 
 */
public abstract class ProductlistCursorAdapter extends CursorAdapter {

	/**
	 * These keys are stored as ImageView tags and compared with equals in setRatingBitmap to tell
	 * which bitmap a star already shows.
	 */
	private static Integer BLUE_STAR_BITMAP = 0;
	private static Integer GREY_STAR_BITMAP = 1;
	private static Integer RED_STAR_BITMAP = 2;

	public Context mContext = null;
	public FutureTask<Object> mTask = null;
	protected Product.SubscriptionChannels channelType = Product.SubscriptionChannels.NONE;
	/**
	 * Read once in the constructor, so a later login or logout is not reflected until a new
	 * adapter is built.
	 */
	protected boolean loginStatus = false;
	protected MSVDatabaseAccessLayer dbAccess = null;

	protected BitmapHolder bHolder = null;

	public ProductlistCursorAdapter(MSVAppData msvAppData, Context context,
			Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = msvAppData.getContext();
		dbAccess = MSVDatabaseAccessLayer.getInstance();
		loginStatus = FVApplication.GetMsvAppData().getLoginStatus();
		// BitmapHolder's initializers read mContext, so it must be created after mContext is
		// assigned.
		bHolder = new BitmapHolder();
	}

	/*
	 * User star rating if available, else use vod star rating
	 */
	protected void setupRatingBar(ViewGroup ratingBar, double nRating,
			double myRating, boolean loginStatus) {
		// isUserRating stays true when the network rating is drawn and becomes false when a
		// logged-in user's positive own rating is drawn. Own ratings show red stars, network
		// ratings blue, and the rest grey. For example, rating 2 on five stars colours children 0
		// and 1.
		if (ratingBar != null) {
			boolean isUserRating = true;
			float rating = CommonUtils
					.calculateRating(new Float(nRating));

			if (loginStatus && myRating > 0.0) {
				rating = CommonUtils.calculateRating(new Float(myRating));

				isUserRating = false;
			}
			
			int childCount = ratingBar.getChildCount();

			for (int i = 0; i < childCount; i++) {
				ImageView imgv = (ImageView) (ratingBar.getChildAt(i));
				if (imgv != null && (rating > i && !isUserRating)) {
					if (loginStatus)
						setRatingBitmap(imgv, bHolder.star_small_red,
								RED_STAR_BITMAP);
					else
						setRatingBitmap(imgv, bHolder.star_small_blue,
								BLUE_STAR_BITMAP);
				} else if (imgv != null && (rating > i && isUserRating)) {

					setRatingBitmap(imgv, bHolder.star_small_blue,
							BLUE_STAR_BITMAP);
				} else {
					setRatingBitmap(imgv, bHolder.star_small_grey,
							GREY_STAR_BITMAP);
				}
			}
		}
	}

	/**
	 * Skips setImageBitmap when the star's tag already holds the same key, which saves work when
	 * recycled rows are rebound with the same rating.
	 */
	private static void setRatingBitmap(ImageView imgv, Bitmap bm,
			Integer ratingValue) {
		if (imgv.getTag() == null || !imgv.getTag().equals(ratingValue)) {
			imgv.setImageBitmap(bm);
			imgv.setTag(ratingValue);
		}
	}

	/**
	 * MovieListCursorAdapter overwrites this field for each row in bindView.
	 */
	public void setSubscriptionChannelsType(Product.SubscriptionChannels cType) {
		channelType = cType;
	}

	/**
	 * Inner, not static, so its initializers can read the outer mContext; each adapter decodes its
	 * own three bitmaps.
	 */
	class BitmapHolder {
		Bitmap star_small_blue = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.star_small_blue);

		Bitmap star_small_red = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.star_small_red);

		Bitmap star_small_grey = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.star_small_grey);
	}
}
