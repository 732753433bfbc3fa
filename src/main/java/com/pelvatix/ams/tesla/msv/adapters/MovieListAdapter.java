/*
 * Binds a list of Product objects to movie rows with title, year and genres, rating bar, running
 * time, watchlist mark, rating image, poster and a premium badge. getView infers the scroll
 * direction from the order of requested positions. It clears the poster held by a TVEpisodeProduct
 * a fixed number of rows behind the user. Posters load through a shared BitmapManager with the
 * HTTP loader, and the URL depends on device type and proxy setting. The product list, context,
 * channelType and setupRatingBar come from ProductListAdapter.
 */
package com.pelvatix.ams.tesla.msv.adapters;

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
import com.pelvatix.ams.tesla.msv.data.Product.SubscriptionChannels;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;
import java.util.List;

public class MovieListAdapter extends ProductListAdapter {

    private static final String CLASSTAG = " MovieListAdapter ";

    protected static final int LIST_SCREEN_SIZE = 7;

    /**
     * 7 rows per screen times 2 gives an update window of 14.
     */
    private static final int IMG_UPDATE_WINDOW = LIST_SCREEN_SIZE * 2;

    /**
     * 14 + 14 / 2 = 21, so a poster is released once the user is 21 rows past it in the current
     * direction.
     */
    protected static final int IMG_BUFFER_WINDOW = IMG_UPDATE_WINDOW
            + IMG_UPDATE_WINDOW / 2;

    protected static final int LIST_MOVE_FORWARD = 1;

    protected static final int LIST_MOVE_BACKWARD = -1;

    /**
     * Scroll direction carried between getView calls and updated from each requested position.
     */
    protected int direction = LIST_MOVE_FORWARD;

    /**
     * Last position bound. It starts at -1, so a first call at position 0 counts as moving
     * forward.
     */
    protected int currentPos = -1;

    /**
     * Protected so subclasses can hand the same HTTP loader to the BitmapManager.
     */
    protected BitmapLoader loader = new BitmapLoader() {

        @Override
        public InputStream load(String url) throws Exception {

            return HttpHelper.doGetReq(url);
        }

    };

    protected BitmapManager bmMgr;

    public MovieListAdapter(MSVAppData msvAppData, List<Product> productList) {
        super(msvAppData, productList);
        // Shared BitmapManager obtained from the app data's context, used for every row's poster.
        bmMgr = BitmapManager.getInstance(msvAppData.getContext(), 1);
    }

    public MovieListAdapter(MSVAppData msvAppData, List<Product> productList,
            boolean releaseBitmap) {
        super(msvAppData, productList);
        bmMgr = BitmapManager.getInstance(msvAppData.getContext(), 1);

    }

    @Override
    public int getCount() {
        // The product list must be non-null, since its size is read directly.
        return mProductList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product currentProduct;

        // The direction flips whenever the position is not the next one in the current direction.
        // Moving forward from currentPos 5, position 6 keeps it, while 4 switches to backward.
        // Moving backward from currentPos 4, position 3 keeps it, while 8 switches to forward.
        if (direction == LIST_MOVE_FORWARD && position != currentPos + 1) {
            direction = LIST_MOVE_BACKWARD;
        }
        else if (direction == LIST_MOVE_BACKWARD && position != currentPos - 1) {
            direction = LIST_MOVE_FORWARD;
        }

        // Stored before binding so the next call compares against this position.
        currentPos = position;

        // Nothing to bind at the position past the last product.
        if (position != mProductList.size()) {
            currentProduct = mProductList.get(position);

            // release poster obj automatically
            int releaseIdx = -1;
            // Moving forward at position 30 gives releaseIdx 30 - 21 = 9. Below position 21 the
            // index is negative and nothing is released.
            if (direction == LIST_MOVE_FORWARD) {
                if ((releaseIdx = currentPos - IMG_BUFFER_WINDOW) >= 0) {
                    MsvLog.v("MOVIELIST", "RELEASE @ pos" + currentPos);
                    // only TV episode products hold a poster to release
                    if (mProductList.get(releaseIdx) instanceof TVEpisodeProduct) {
                        mProductList.get(releaseIdx)
                                .setPoster(null);
                    }

                }
            }
            else if (direction == LIST_MOVE_BACKWARD) {
                // Moving backward at position 5 gives releaseIdx 26, which is released only if it
                // lies inside the list.
                if ((releaseIdx = currentPos + IMG_BUFFER_WINDOW) < mProductList
                        .size()) {
                    MsvLog.v("MOVIELIST", "RELEASE @ pos" + currentPos);
                    if (mProductList.get(releaseIdx) instanceof TVEpisodeProduct) {
                        mProductList.get(releaseIdx)
                                .setPoster(null);
                    }
                }
            }

            ViewHolder holder;

            // A view without a ViewHolder tag is not reused. A new row is inflated and its child
            // views are cached in a new holder.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.msv_movie_list_item, null);

                holder = new ViewHolder();
                holder.labelName = (TextView) convertView
                        .findViewById(R.id.movie_name);
                holder.labelLongname = (TextView) convertView
                        .findViewById(R.id.movie_desc);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.movie_poster);
                holder.mpaaRating = (ImageView) convertView
                        .findViewById(R.id.mpaa_rating_icon);
                holder.watchlistBookmark = (ImageView) convertView
                        .findViewById(R.id.watchlist_bookmark_icon);
                holder.labelRunningTime = (TextView) convertView
                        .findViewById(R.id.prog_runningTime);
                holder.ratingBar = (ViewGroup) convertView
                        .findViewById(R.id.movie_ratingbar);
                holder.purchaseTypeIcon = (ImageView) convertView
                        .findViewById(R.id.purchase_type_icon);
                holder.premiumIcon = (ImageView) convertView
                        .findViewById(R.id.premium_icon);

                convertView.setTag(holder);
            }

            holder.labelName.setText(currentProduct.getTitle());

            final String year = currentProduct.getYear();

            // With a year the line reads "year, genres", as in "1999, Drama". With a null or empty
            // year only the genres show.
            if (year != null && year.length() > 0) {
                holder.labelLongname.setText(year + ", "
                        + currentProduct.getGenres());
            }
            else {
                holder.labelLongname.setText(currentProduct.getGenres());
            }

            // setupRatingBar, inherited from ProductListAdapter, fills the row's rating bar from
            // this product.
            setupRatingBar(holder.ratingBar, currentProduct);

            final String movieLength = currentProduct.getLength();

            // The length is taken as minutes, so "95" shows as "95 mins". A null or empty length
            // clears the label.
            if (movieLength != null && movieLength.length() > 0) {
                holder.labelRunningTime.setText(movieLength + " mins");
            }
            else {
                holder.labelRunningTime.setText("");
            }

            // INVISIBLE rather than GONE keeps the bookmark's space, so row layout does not shift
            // between products.
            if (currentProduct.isInWatchList()) {
                holder.watchlistBookmark
                        .setVisibility(ImageView.VISIBLE);
            }
            else {
                holder.watchlistBookmark
                        .setVisibility(ImageView.INVISIBLE);
            }

            // CommonUtils.GetRatingImageId turns the product's MPAA type into the drawable that is
            // shown.
            holder.mpaaRating.setImageResource(CommonUtils
                    .GetRatingImageId(currentProduct.getMpaaType(), 1));

            // The default poster goes in first, so a recycled row does not keep the previous
            // product's image while the new one loads.
            holder.icon.setImageResource(R.drawable.vod_default);

            String imageUrl = null;

            // Tablets use the small image and phones the thumbnail. Through the proxy the source
            // URL is encoded and appended, and imageUrl stays null when there is no source URL.
            if (Environments.IsProxyOn()) {
                if (FVApplication.isTablet()) {
                    imageUrl = currentProduct.getProductSmallImgUrl() == null ? null
                            : "https://imageproxy.example/lab.aspx?URL="
                            + Uri.encode(currentProduct.getProductSmallImgUrl());
                }
                else {
                    imageUrl = currentProduct.getProductThumbnailUrl() == null ? null
                            : "https://imageproxy.example/lab.aspx?URL="
                            + Uri.encode(currentProduct.getProductThumbnailUrl());
                }

            }
            else {
                if (FVApplication.isTablet()) {
                    imageUrl = currentProduct.getProductSmallImgUrl();
                }
                else {
                    imageUrl = currentProduct.getProductThumbnailUrl();
                }
            }

            // With no URL the row keeps the default poster.
            if (imageUrl != null) {
                bmMgr.setBitmap(holder.icon, loader, imageUrl);
            }
            // Only the adapter-wide channelType picks the badge here, so every row shows the same
            // badge or none, and the title stays visible either way.
            if (channelType == SubscriptionChannels.STARZ) {
                holder.premiumIcon
                        .setImageResource(R.drawable.icon_listitem_badge_starz);
                holder.premiumIcon.setVisibility(View.VISIBLE);
            }
            else if (channelType == SubscriptionChannels.ENCORE) {
                holder.premiumIcon
                        .setImageResource(R.drawable.icon_listitem_badge_encore);
                holder.premiumIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.premiumIcon.setVisibility(View.GONE);
            }
        }

        // At the position equal to the list size, the convertView passed in is returned unbound,
        // and it may be null.
        return convertView;
    }

    /**
     * Caches the row's child views so rebinding a recycled row skips findViewById.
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
