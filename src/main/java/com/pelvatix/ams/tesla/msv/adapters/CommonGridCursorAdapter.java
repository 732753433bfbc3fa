/*
 * Binds rows of a database Cursor to grid cells with a title, a poster and a premium-channel
 * badge, and makes each cell open a details screen when tapped. Column indices are looked up once
 * in the constructor and reused for every row, so any cursor bound later must keep the same
 * columns. CursorAdapter calls newView to inflate a cell and bindView to fill it from the cursor's
 * current row. Posters load through a shared BitmapManager with an HTTP loader.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.Product.SubscriptionChannels;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;

public class CommonGridCursorAdapter extends CursorAdapter {

    /**
     * Kept to load drawables and to start activities from click listeners.
     */
    private Context mContext = null;
    private BitmapManager bitmapManager;
    private int titleIndex;
    private int contentIdIndex;
    private int smallImgUrlIndex;
    private int thumbnailUrlIndex;
    private int contentTypeIndex;
    private int isSubscriptionItemIndex;
    private int channelNameIndex;

    private BitmapLoader loader = new BitmapLoader() {

        @Override
        public InputStream load(String url) throws Exception {

            return HttpHelper.doGetReq(url);
        }

    };

    private final LayoutInflater mInflater;

    /**
     * The cursor must be non-null here because its column indices are read at once. Android
     * returns -1 for a column it lacks.
     */
    public CommonGridCursorAdapter(Context context, Cursor cursor,
            MSVAppData msvData) {
        super(context, cursor);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;

        bitmapManager = BitmapManager.getInstance(msvData.getContext(), 1);
        titleIndex = cursor.getColumnIndex("title");
        contentIdIndex = cursor.getColumnIndex("_id");
        smallImgUrlIndex = cursor
                .getColumnIndex("smallThumbnailURL");
        thumbnailUrlIndex = cursor
                .getColumnIndex("thumbnailURL");
        contentTypeIndex = cursor
                .getColumnIndex("contentType");
        isSubscriptionItemIndex = cursor
                .getColumnIndex("isSubscription");
        channelNameIndex = cursor
                .getColumnIndex("subscriptionChannel");
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {

        ViewHolder holder;
        // A cell from newView has no tag on its first bind, so the holder is built and stored
        // then. Later binds of the same view reuse it.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        else {
            holder = new ViewHolder();
            holder.labelName = (TextView) convertView
                    .findViewById(R.id.icon_text);
            holder.premiumChannelIcon = (ImageView) convertView
                    .findViewById(R.id.premiumIcon_grid_image);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
            convertView.setTag(holder);
        }

        holder.labelName.setText(cursor.getString(titleIndex));

        // The placeholder goes in first, so a recycled cell does not show the previous row's
        // poster while this one loads.
        holder.icon.setImageResource(R.drawable.vod_default);

        // Tablets use the small-image column and phones the thumbnail column. Through the proxy, a
        // non-null source URL is encoded and appended; a null one leaves imageUrl null, so the
        // default poster stays.
        String imageUrl = null;
        if (Environments.IsProxyOn()) {

            if (FVApplication.isTablet()) {
                imageUrl = cursor.getString(smallImgUrlIndex) == null ? null
                        : "https://imageproxy.example/lab.aspx?URL="
                        + Uri.encode(cursor.getString(smallImgUrlIndex));
            }
            else {
                imageUrl = cursor.getString(thumbnailUrlIndex) == null ? null
                        : "https://imageproxy.example/lab.aspx?URL="
                        + Uri.encode(cursor.getString(thumbnailUrlIndex));
            }

        }
        else {
            if (FVApplication.isTablet()) {
                imageUrl = cursor.getString(smallImgUrlIndex);
            }
            else {
                imageUrl = cursor.getString(thumbnailUrlIndex);
            }

        }

        if (imageUrl != null) {

            bitmapManager.setBitmap(holder.icon, loader, imageUrl);
        }

        // Read now into final locals so the click listener keeps this row's values after the
        // cursor moves to other rows.
        final String contentType = cursor.getString(contentTypeIndex);
        final String contentId = cursor.getString(contentIdIndex);

        // Each bind first resets the badge to hidden, and INVISIBLE keeps its space. A recycled
        // cell therefore shows no badge unless this row qualifies.
        holder.premiumChannelIcon.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.icon_listitem_badge_starz));
        holder.premiumChannelIcon.setVisibility(View.INVISIBLE);

        // The badge logic runs only when the cursor has an isSubscription column. Any value above
        // 0 marks a subscription item, whose channel name is then mapped to an enum by
        // Product.getSubscriptionChannel.
        if (isSubscriptionItemIndex >= 0) {

            boolean isSubscrItem = cursor.getInt(isSubscriptionItemIndex) > 0 ? true
                    : false;

            if (isSubscrItem && channelNameIndex >= 0) {
                Product.SubscriptionChannels mSubscrChannel = Product
                        .getSubscriptionChannel(cursor
                                .getString(channelNameIndex));

                // Only the two premium channel values show a badge. The background is cleared
                // first so the badge image is drawn alone.
                if (mSubscrChannel != null
                        && mSubscrChannel == SubscriptionChannels.STARZ) {
                    holder.premiumChannelIcon.setBackgroundDrawable(null);

                    holder.premiumChannelIcon
                            .setImageResource(R.drawable.icon_listitem_badge_starz);
                    holder.premiumChannelIcon.setVisibility(View.VISIBLE);
                }
                else if (mSubscrChannel != null
                        && mSubscrChannel == SubscriptionChannels.ENCORE) {
                    holder.premiumChannelIcon.setBackgroundDrawable(null);

                    holder.premiumChannelIcon
                            .setImageResource(R.drawable.icon_listitem_badge_encore);
                    holder.premiumChannelIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // A new listener is created on every bind and replaces the one the recycled view held.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A content type equal to TVS in any letter case opens the episode details URI;
                // any other type opens the movie details URI. Both URIs end in the row's _id
                // value, so id 42 ends the path with /42.
                if (contentType.equalsIgnoreCase("TVS")) {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/"
                                    + contentId));
                }
                else {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/"
                                    + contentId));
                }
                // If the target activity already exists in the task, CLEAR_TOP brings it forward
                // and closes the activities above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        };

        convertView.setOnClickListener(onClickListener);

    }

    /**
     * Only inflates the cell; all data binding happens in bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.imagetextgriditem, null);

        return view;
    }

    /**
     * Caches the cell's title, badge and poster views.
     */
    static class ViewHolder {
        TextView labelName = null;
        ImageView premiumChannelIcon = null;
        ImageView icon = null;
    }

}
