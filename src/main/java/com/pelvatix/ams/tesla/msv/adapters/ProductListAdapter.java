/*
 * Adapts an in-memory product list to movie list rows and loads posters on demand. getView tracks
 * the scroll direction by comparing each position with the previous one. It clears the poster
 * bytes of episode products about a window behind, fills the row, and either decodes cached poster
 * bytes or starts a download tagged with the row position. The handler receives each download
 * result with that position in arg2 and removes the matching task from the download buffer. It
 * shows the image only if the row is still within a screen's width of currentPos, and caches the
 * bytes on the product within a wider window. direction, currentPos and mProductList are shared
 * between getView and the handler.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.VodPosterDownloadBuffer;
import com.pelvatix.ams.tesla.utils.WebUtils;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * 
 * movie and TV show (tv series or tv session) product list status adapter
 * extends from BaseAdapter
 * 
 */

public class ProductListAdapter extends BaseAdapter {

	// window control for image download
	protected static final int IMG_BUFFER_WINDOW = 21; 
	/**
	 * Downloaded poster bytes are kept on a product only if its position lies strictly within this
	 * distance of currentPos.
	 */
	protected static final int IMG_UPDATE_WINDOW = 14; 
	protected static final int LIST_MOVE_FORWARD = 1; 
	protected static final int LIST_MOVE_BACKWARD = -1; 
	/**
	 * Number of rows behind currentPos, in the scroll direction, that the handler treats as on
	 * screen when placing a downloaded image.
	 */
	protected static final int LIST_SCREEN_SIZE = 7; 
	
	private static final String CLASSTAG = ProductListAdapter.class.getSimpleName();

	protected Context mContext = null;
	protected final WebUtils mWebUtils;
	public FutureTask<Object> mTask = null;
	protected List<TVEpisodeProduct> mProductList = null;
	protected View mRowView = null;

	protected Product.SubscriptionChannels channelType = Product.SubscriptionChannels.NONE;
	protected final VodPosterDownloadBuffer downloadBuffer;
	/**
	 * direction and currentPos are written by getView and read by the handler to judge whether a
	 * finished download is still visible.
	 */
	protected int direction;
	protected int currentPos;

	/**
	 * currentPos starts at -1, so the first getView for position 0 counts as a forward move (0 ==
	 * -1 + 1).
	 */
	public ProductListAdapter(MSVAppData msvAppData, List productList) {
		mContext = msvAppData.getContext();
		mWebUtils = msvAppData.getWebUtils();
		mProductList = productList;
		direction = LIST_MOVE_FORWARD;
		currentPos = -1;
		downloadBuffer = VodPosterDownloadBuffer.getInstance();
	}

	public List getProductList() {
		return mProductList;
	}

	public void setProductList(List porductList) {
		// Pending poster downloads are keyed by position, which now names other products.
		downloadBuffer.removeAllDownloadTask();
		mProductList = porductList;
	}

	public void setSubscriptionChannelsType(Product.SubscriptionChannels cType) {
		channelType = cType;
	}

	@Override
	public int getCount() {
		// Reports 0 when no list has been set.
		return mProductList != null ? mProductList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mProductList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position itself, so ids are not stable across list changes.
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Forward at currentPos 5: position 6 stays forward, while 4 or a jump to 20 flips to
		// backward. Backward at 4: position 3 stays backward, and anything else flips to forward.
		if (direction == LIST_MOVE_FORWARD && position != currentPos + 1) {
			direction = LIST_MOVE_BACKWARD;
		} else if (direction == LIST_MOVE_BACKWARD && position != currentPos - 1) {
			direction = LIST_MOVE_FORWARD;
		}

		currentPos = position;

		if (position == mProductList.size())
			return convertView; // we will not occupy data of the footer

		final Product product = mProductList.get(position);
		int testPosition = -1;
		
		// The assignment inside the condition picks the row to release. Moving forward at position
		// 30 gives 30 - 21 = 9, and moving backward at 10 in a 40-item list gives 31. Forward
		// below position 21 assigns nothing and releases nothing.
		if (direction == LIST_MOVE_FORWARD
				&& (testPosition = currentPos - IMG_BUFFER_WINDOW) >= 0
				|| direction == LIST_MOVE_BACKWARD
				&& (testPosition = currentPos + IMG_BUFFER_WINDOW) < mProductList
						.size()) {
			MsvLog.v("MOVIELIST", "RELEASE @ pos" + currentPos);
			
			// Only TVEpisodeProduct entries drop their poster bytes; other products keep theirs.
			if (mProductList.get(testPosition) instanceof TVEpisodeProduct) {
				(mProductList.get(testPosition)).setPoster(null);
			}
		}

		ViewHolder holder;
		// A new row is inflated when there is no view to reuse or the view has no holder tag;
		// otherwise the cached holder is reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msv_movie_list_item, null);
			holder = new ViewHolder();
			holder.labelName = (TextView) convertView.findViewById(R.id.movie_name);
			holder.labelLongname = (TextView) convertView.findViewById(R.id.movie_desc);
			holder.icon = (ImageView) convertView.findViewById(R.id.movie_poster);
			holder.mpaaRating = (ImageView) convertView.findViewById(R.id.mpaa_rating_icon);
			holder.watchlistBookmark = (ImageView) convertView.findViewById(R.id.watchlist_bookmark_icon);
			holder.labelRunningTime = (TextView) convertView.findViewById(R.id.prog_runningTime);
			holder.ratingBar = (ViewGroup) convertView.findViewById(R.id.movie_ratingbar);
			holder.purchaseTypeIcon = (ImageView) convertView.findViewById(R.id.purchase_type_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.labelName.setText(product.getTitle());

		String year = product.getYear();
		if (year != null && year.length() > 0) {
			holder.labelLongname.setText(year + ", " + product.getGenres());
		} else {
			holder.labelLongname.setText(product.getGenres());
		}

		setupRatingBar(holder.ratingBar, product);

		String length = product.getLength();
		if (length != null && length.length() > 0) {
			holder.labelRunningTime.setText(length + " mins");
		} else {
			holder.labelRunningTime.setText("");
		}

		if (product.isInWatchList()) {
			holder.watchlistBookmark.setVisibility(View.VISIBLE);
		} else {
			// GONE here frees the bookmark's space, unlike the cursor adapter, which keeps it with
			// INVISIBLE.
			holder.watchlistBookmark.setVisibility(View.GONE);
		}

		
		holder.mpaaRating.setImageResource(CommonUtils.GetRatingImageId(product.getMpaaType(), 1));
		

		Bitmap bmImg;

		// Bytes cached by an earlier download are decoded on the spot; bytes that fail to decode
		// are logged and replaced by the default poster.
		byte poster[] = product.getPoster();

		if (poster != null) {

			bmImg = BitmapFactory
					.decodeByteArray(poster, 0, poster.length);
			if (bmImg != null) {
				holder.icon.setImageBitmap(bmImg);
			} else {
				MsvLog.e(CLASSTAG,"Error decoding poster");
				holder.icon.setImageResource(R.drawable.vod_default);
			}
		} else {
			// The default poster stays until the handler sets the downloaded one; the URL choice
			// matches the cursor adapter's proxy and tablet rules.
			holder.icon.setImageResource(R.drawable.vod_default);

			String url;
			if (Environments.IsProxyOn()) {
				url = "https://proxy.example/vvmapp2/VVM_LAB.aspx?URL=";
				if (FVApplication.isTablet()) {
					url = product.getProductSmallImgUrl() != null ? url + Uri.encode(product.getProductSmallImgUrl()) : null;
				} else {
					url = product.getProductThumbnailUrl() != null ? url + Uri.encode(product.getProductThumbnailUrl()) : null;
				}
			}else{
				if (FVApplication.isTablet()) {
					url = product.getProductSmallImgUrl();
				} else {
					url = product.getProductThumbnailUrl();
				}
			}
			if (url != null) {
				// The position goes with the request and comes back to the handler as msg.arg2.
				// The buffer keys the task and its ImageView by that same position.
				FutureTask<Object> task = mWebUtils.downloadImgWithHttpGetRequest(	url, handler, position);
				
				downloadBuffer.addDownloadTask(position, holder.icon, task);
			}
		}
		return convertView;
	}

	/**
	 * The handler reads arg1 == 0 as success, obj as a WebInputStream, and arg2 as the row
	 * position.
	 */
	private final Handler handler = new Handler() {
		// Create handleMessage function
		public void handleMessage(Message msg) {

			WebInputStream wis = (WebInputStream) msg.obj;

			Bitmap bmImg = null;
			byte[] posterData = null;

			// The task is removed before the status check, so failed messages also clear their
			// buffer entry.
			final VodPosterDownloadBuffer.DownloadTask getTask = downloadBuffer
					.removeDownloadTask(msg.arg2);

			// The bounds check rejects positions beyond the current list, for example after a
			// shorter list was set.
			if (msg.arg1 == 0 && wis != null
					&& msg.arg2 >= 0 && msg.arg2 < mProductList.size()) {

				try {
					posterData = CommonUtils
							.ConvertInputStreamToByteArray(wis.getInputStream());
					bmImg = BitmapFactory.decodeByteArray(posterData, 0,
							posterData.length);
					if (bmImg != null) {
					} else {
						// we got some bad data response
						bmImg = BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.vod_default);
					}
				} catch (Exception ex) {
					// After an exception, possibly posterData stays null. The row then
					// gets the default poster and the product stores null.
					MsvLog.e(CLASSTAG,  ex.toString());
					bmImg = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.vod_default);
				}

				// only show the image if its row is still on screen
				if (getTask != null
						&& getTask.imageView != null
						&& (direction == LIST_MOVE_FORWARD
								&& msg.arg2 <= currentPos
								&& msg.arg2 > currentPos - LIST_SCREEN_SIZE || direction == LIST_MOVE_BACKWARD
								&& msg.arg2 >= currentPos
								&& msg.arg2 < currentPos + LIST_SCREEN_SIZE)) {
					getTask.imageView.setImageBitmap(bmImg);
				}

				// At currentPos 20 this stores bytes for positions 7 to 33. Bytes that failed to
				// decode are still stored, so a later getView logs the decode error and shows the
				// default poster.
				if (getTask != null
						&& msg.arg2 > currentPos - IMG_UPDATE_WINDOW
						&& msg.arg2 < currentPos + IMG_UPDATE_WINDOW) { // save
																		// posterData
																		// to
																		// productList
					((mProductList.get(msg.arg2))).setPoster(posterData);
				}
				posterData = null;
			} else {
				MsvLog.v(CLASSTAG,"Productlist handler error");
			}
		}
	};

	/**
	 * A positive rating saved in the database replaces the product's own myRating before drawing.
	 * The network rating is drawn in blue, or, when logged in with a positive own rating, that
	 * rating is drawn in red. Child i is coloured while rating > i, so 3.5 on five stars colours
	 * children 0 to 3 and greys child 4.
	 */
	protected void setupRatingBar(ViewGroup ratingBar, Product product) {
		if (ratingBar != null) {
			// read my rating from db
			float myRating = MSVDatabaseAccessLayer.getInstance().getMyRating(
					product.getContentItemId());
			if (myRating > 0) {
				product.setMyRating(myRating);
			}

			float rating = CommonUtils
					.calculateRating(product.getRating());
			int starImgId = R.drawable.star_small_blue;
			if (FVApplication.GetMsvAppData().getLoginStatus()
					&& product.getMyRating() > 0.0) {
				rating = CommonUtils.calculateRating(product.getMyRating());

				starImgId = R.drawable.star_small_red;
			}

			for (int i = 0; i < ratingBar.getChildCount(); i++) {
				ImageView imgv = (ImageView) (ratingBar.getChildAt(i));
				if (imgv != null && (rating > i)) {
					imgv.setImageResource(starImgId);
				} else {
					imgv.setImageResource(R.drawable.star_small_grey);
				}
			}
		}
	}

	/**
	 * Same fields as the cursor adapter's holder but without premiumIcon, since this adapter shows
	 * no premium badge.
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
	}
}
