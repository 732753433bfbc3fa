/*
 * Binds a list of Product objects to grid cells that show a title, a poster and an optional
 * premium-channel badge. getView works out the scroll direction from the order of requested
 * positions. As the user moves, it clears the poster of the product a fixed distance behind, when
 * that product is a TVEpisodeProduct. Posters load through a shared BitmapManager using the HTTP
 * loader below, and the URL depends on device type and proxy setting. The product list, context,
 * channelType and mContext come from ProductListAdapter.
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
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;
import java.util.List;

public class CommonGridAdapter extends ProductListAdapter {

    private static final String CLASSTAG = " MovieGridAdapter ";

    protected static final int GRID_SCREEN_SIZE = 16;

    private static final int IMG_UPDATE_WINDOW = 32;

    /**
     * 32 + 32 / 2 = 48, so a poster is released once the user is 48 cells past it in the current
     * direction.
     */
    protected static final int IMG_BUFFER_WINDOW = IMG_UPDATE_WINDOW
            + IMG_UPDATE_WINDOW / 2;

    protected static final int GRID_MOVE_FORWARD = 1;

    protected static final int GRID_MOVE_BACKWARD = -1;

    /**
     * Scroll direction carried between getView calls and updated from each requested position.
     */
    protected int direction = GRID_MOVE_FORWARD;

    /**
     * Last position bound. It starts at -1, so a first call at position 0 counts as moving
     * forward.
     */
    protected int currentPos = -1;

    /**
     * The BitmapManager calls this to open a stream for an image URL, fetched with a GET through
     * HttpHelper.
     */
    private BitmapLoader loader = new BitmapLoader() {

        @Override
        public InputStream load(String url) throws Exception {

            return HttpHelper.doGetReq(url);
        }

    };

    protected BitmapManager bmMgr;

    public CommonGridAdapter(MSVAppData msvAppData, List<Product> productList) {
        super(msvAppData, productList);
        // Shared BitmapManager obtained from the app data's context, used for every cell's poster.
        bmMgr = BitmapManager.getInstance(msvAppData.getContext(), 1);
    }

    public CommonGridAdapter(MSVAppData msvAppData, List<Product> productList,
            boolean progressiveLoading) {
        super(msvAppData, productList);
        bmMgr = BitmapManager.getInstance(msvAppData.getContext(), 1);
    }

    @Override
    public int getCount() {
        // A null product list counts as empty, so the grid shows no cells.
        return mProductList != null ? mProductList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product currentProduct;

        // The direction flips whenever the position is not the next one in the current direction.
        // Moving forward from currentPos 5, position 6 keeps it forward, while 4 or 9 switches it
        // to backward. Moving backward from currentPos 4, position 3 keeps it, and 9 switches it
        // to forward.
        if (direction == GRID_MOVE_FORWARD && position != currentPos + 1) {
            direction = GRID_MOVE_BACKWARD;
        }
        else if (direction == GRID_MOVE_BACKWARD && position != currentPos - 1) {
            direction = GRID_MOVE_FORWARD;
        }
        // Stored before binding so the next call compares against this position.
        currentPos = position;

        // Nothing to bind at the position past the last product.
        if (position != mProductList.size()) {
            currentProduct = mProductList.get(position);

            // release poster obj automatically
            int releaseIdx = -1;
            // Moving forward at position 60 gives releaseIdx 60 - 48 = 12. At position 20 the
            // index would be negative, so nothing is released.
            if (direction == GRID_MOVE_FORWARD) {
                if ((releaseIdx = currentPos - IMG_BUFFER_WINDOW) >= 0) {
                    MsvLog.v("MOVIELIST", "RELEASE @ pos" + currentPos);
                    // only TV episode products hold a poster to release
                    if (mProductList.get(releaseIdx) instanceof TVEpisodeProduct) {
                        mProductList.get(releaseIdx)
                                .setPoster(null);
                    }

                }
            }
            else if (direction == GRID_MOVE_BACKWARD) {
                // Moving backward at position 10 gives releaseIdx 10 + 48 = 58, which is released
                // only if it lies inside the list.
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

            // A view without a ViewHolder tag is not reused. A new cell is inflated and its three
            // child views are cached in a new holder.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.imagetextgriditem, null);

                holder = new ViewHolder();
                holder.labelName = (TextView) convertView
                        .findViewById(R.id.icon_text);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.icon_image);
                holder.premiumIcon = (ImageView) convertView
                        .findViewById(R.id.premiumIcon_grid_image);

                convertView.setTag(holder);
            }

            holder.labelName.setText(currentProduct.getTitle());

            // The default poster goes in first, so a recycled cell does not keep the previous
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

            // With no URL the cell keeps the default poster.
            if (imageUrl != null) {
                bmMgr.setBitmap(holder.icon, loader, imageUrl);
            }

            // A badge shows when either the adapter's channelType or the product's own channel
            // matches a premium value, with the first value checked before the second. Showing a
            // badge hides the title. The else branch restores the title and hides the badge, so a
            // recycled cell never keeps the last product's state.
            if (channelType == SubscriptionChannels.STARZ
                    || (currentProduct.getSubscriptionChannelEmu() == SubscriptionChannels.STARZ)) {
                holder.premiumIcon
                        .setImageResource(R.drawable.icon_listitem_badge_starz);
                holder.premiumIcon.setVisibility(View.VISIBLE);
                holder.labelName.setVisibility(View.GONE);
            }
            else if (channelType == SubscriptionChannels.ENCORE
                    || (currentProduct.getSubscriptionChannelEmu() == SubscriptionChannels.ENCORE)) {
                holder.premiumIcon
                        .setImageResource(R.drawable.icon_listitem_badge_encore);
                holder.premiumIcon.setVisibility(View.VISIBLE);
                holder.labelName.setVisibility(View.GONE);
            }
            else {
                holder.premiumIcon.setVisibility(View.GONE);
                holder.labelName.setVisibility(View.VISIBLE);
            }

        }

        // At the position equal to the list size, the convertView passed in is returned unbound,
        // and it may be null.
        return convertView;
    }

    /**
     * Caches the cell's title, poster and badge views.
     */
    static class ViewHolder {
        TextView labelName = null;
        ImageView icon = null;
        ImageView premiumIcon = null;
    }
}
