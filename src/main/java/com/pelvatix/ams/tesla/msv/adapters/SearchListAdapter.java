/*
 * Builds search-result rows from a list of products, using the movie-list row layout and the
 * parent adapter's product list, bitmap manager, loader and scroll-tracking fields. getView first
 * updates the scroll direction from the requested position and clears the cached poster bytes of
 * the item 21 places behind. It then binds the name, year and genres, rating bar, running time,
 * watchlist bookmark, rating icon, poster and premium badge. A poster comes from the product's
 * cached bytes when they are present, otherwise from a download through the bitmap manager.
 * Watchlist ids are read from the database once, in the three-argument constructor, and only for a
 * logged-in user.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.util.List;

public class SearchListAdapter extends MovieListAdapter {

    private static final String CLASSTAG = " " + SearchListAdapter.class.getSimpleName();
    /**
     * Stays null with the two-argument constructor or when the user is logged out, and every
     * bookmark is then hidden.
     */
    private List<String> watchListIds = null;

    public SearchListAdapter(MSVAppData app, List<Product> lv) {
        super(app, lv);
    }

    public SearchListAdapter(MSVAppData app, List<Product> lv, boolean status) {
        super(app, lv, status);
        if (FVApplication.isLoggedIn(FVApplication.getAppContext())) {
            watchListIds = MSVDatabaseAccessLayer.getInstance().getWatchListIDs();
        }
    }

    /**
     * A ListAdapter implementation, which builds a View for the given position
     * in the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Direction flips whenever the requested position is not the next one in the current
        // direction: with direction 1 and currentPos 10, a request for 9 sets direction to -1,
        // while a request for 11 keeps it at 1.
        if (direction == 1 && (position != currentPos + 1)) {
            direction = -1; // user has changed direction of traversal
        } else if (direction == -1 && (position != currentPos - 1)) {
            direction = 1; // user has changed direction of traversal
        }
        currentPos = position;

        //
        // Regular Product View
        //
        if (position != mProductList.size()) {
            TVEpisodeProduct product = mProductList.get(position);

            // free up posterbitmaps at a distance of 21
            if (direction == 1) {
                // Moving forward to position 30 clears the poster of item 9; moving back to 5 in a
                // list of 40 clears item 26. A released item takes the download path below when it
                // is shown again.
                int testPosition = currentPos - 21;
                if (testPosition >= 0) {
                    MsvLog.v("MOVIELIST", "RELEASE @ pos" + currentPos);
                    mProductList.get(testPosition).setPoster(null);
                }
            } else if (direction == -1) {
                int testPosition = currentPos + 21;
                if (testPosition < mProductList.size()) {
                    MsvLog.v("MOVIELIST", "RELEASE @ pos" + currentPos);
                    mProductList.get(testPosition).setPoster(null);
                }
            }

            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to re-inflate it. We only inflate a new View when the
            // convertView
            // supplied by
            // ListView is null.
            if (convertView == null || convertView.getTag() == null) {
                // A view without a tag is inflated anew like a missing one, since the holder is
                // taken from the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.msv_movie_list_item, null);

                // Creates a ViewHolder and store references to the
                // children views
                // we want to bind data to.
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
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder
            String pdType = product.getProductType();
            String contentName = "";
            // The name depends on the product type, compared ignoring case: a season of series
            // 'Show' numbered '2' reads 'Show - S2', an episode reads 'series - episode name', and
            // any other type uses the title.
            if (pdType.equalsIgnoreCase("Series")) {
                contentName = product.getSeriesName();
            } else if (pdType.equalsIgnoreCase("Season")) {
                contentName = String.format("%s - S%s", product.getSeriesName(),
                        product.getSeason());
            } else if (pdType.equalsIgnoreCase("Episode")) {
                contentName = String.format("%s - %s", product.getSeriesName(),
                        product.getEpisodeName());
            } else {
                contentName = product.getTitle();
            }
            holder.labelName.setText(contentName);
            String year = product.getYear();
            // A non-empty year is put before the genres with ', ' between them.
            if (year != null && year.length() > 0) {
                holder.labelLongname.setText(year + ", " + product.getGenres());
            } else {
                holder.labelLongname.setText(product.getGenres());
            }
            setupRatingBar(holder.ratingBar, product);

            // The running time gets ' mins' appended; a null or empty length sets empty text so a
            // recycled row keeps no old value.
            String length = product.getLength();
            if (length != null && length.length() > 0) {
                holder.labelRunningTime.setText(length + " mins");
            } else {
                holder.labelRunningTime.setText("");
            }

            //
            // Watchlist Bookmark Image Display
            //
            if (watchListIds != null && watchListIds.contains(new String(product.getContentItemId()))) {
                // The product id is looked up as a String in the ids read when the adapter was
                // built.
                holder.watchlistBookmark.setVisibility(View.VISIBLE);
            } else {
                holder.watchlistBookmark.setVisibility(View.INVISIBLE);
            }

            //
            // Display icon based on content type Movie/TV/etc
            //
            int imageId;
            // TV series products pass their TV rating with 2 and all others their MPAA type with 1
            // to the same lookup, which returns the rating drawable.
            if (product.getContentType().equalsIgnoreCase("TVS")) {
                imageId = CommonUtils.GetRatingImageId(product.getRatingTV(), 2);
            } else {/*
                    * movies or other
                    */

                imageId = CommonUtils.GetRatingImageId(product.getMpaaType(),
                        1);
            }
            holder.mpaaRating.setImageResource(imageId);
            //
            // Poster Download
            //

            holder.icon.setImageResource(R.drawable.vod_default);
            // Cached poster bytes are decoded on each bind; a failed decode logs an error and
            // leaves the default image.
            byte[] posterData = product.getPoster();
            if (posterData != null) {
                Bitmap bmImg = BitmapFactory.decodeByteArray(posterData, 0,
                        posterData.length);
                if (bmImg != null) {
                    holder.icon.setImageBitmap(bmImg);
                } else {
                    // error in decoding poster bitmap
                    MsvLog.e(CLASSTAG, "Error decoding poster");
                    holder.icon.setImageResource(R.drawable.vod_default);
                }
            } else {
                // poster not cached or cleared from distance
                holder.icon.setImageResource(R.drawable.vod_default);
                // Reached when the bytes were never stored or were cleared by the distance rule
                // above; the URL is chosen as in bindView of the purchase list, and no download
                // starts when it is null.
                String url = null;
                // The URL is chosen as in the purchase list: the small image on tablets, the
                // thumbnail otherwise; through the proxy it is encoded, and null when missing.
                if (Environments.IsProxyOn()) {
                    if (FVApplication.isTablet()) {
                        url = product.getProductSmallImgUrl() == null ? null : "https://proxy.example/lab/proxy.aspx?URL=" + Uri.encode(product.getProductSmallImgUrl());
                    } else {
                        url = product.getProductThumbnailUrl() == null ? null : "https://proxy.example/lab/proxy.aspx?URL=" + Uri.encode(product.getProductThumbnailUrl());
                    }
                } else {
                    if (FVApplication.isTablet()) {
                        url = product.getProductSmallImgUrl();
                    } else {
                        url = product.getProductThumbnailUrl();
                    }
                }
                if (url != null)
                    bmMgr.setBitmap(holder.icon, loader, url);
            }

            // NONE and OTHER hide the badge, two channels show their own badge drawable, and any
            // other value also hides it, so every branch sets the badge and a recycled row keeps
            // none from before.
            Product.SubscriptionChannels subCh = product.getSubscriptionChannelEmu();
            if (subCh == Product.SubscriptionChannels.NONE || subCh == Product.SubscriptionChannels.OTHER) {
                holder.premiumIcon.setVisibility(View.GONE);
            } else {
                if (subCh == Product.SubscriptionChannels.STARZ) {
                    holder.premiumIcon.setImageResource(R.drawable.icon_listitem_badge_starz);
                    holder.premiumIcon.setVisibility(View.VISIBLE);
                } else if (subCh == Product.SubscriptionChannels.ENCORE) {
                    holder.premiumIcon.setImageResource(R.drawable.icon_listitem_badge_encore);
                    holder.premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.premiumIcon.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

}
