/*
 * Binds rows of a purchase-list cursor into list items that show a poster, title, buyer name,
 * running time, a purchased or rented badge with its date or expiry text, and a watchlist
 * bookmark. newView inflates the row layout once and keeps the row's child views in a ViewHolder
 * stored as the view's tag. bindView, called for each shown or recycled row, reads the cursor's
 * current row and fills that holder. Cursor values are read by position: each column name's index
 * in the purchase-list table column list, loaded in the constructor, is used as the cursor index,
 * so the cursor's columns must come in that order. Tapping a row starts a view intent for the TV
 * episode or movie details screen.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabase;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.VodPosterDownloadBuffer;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.FutureTask;

/**
 * This class can adapt the data to be presented in List from Database
 * effectively.
 */

public class PurchaseListCursorAdapter extends CursorAdapter {

    private static final String CLASSTAG = PurchaseListCursorAdapter.class
            .getSimpleName();

    /**
     * Child views of one row, found once in newView and kept as the row's tag so bindView can fill
     * a recycled row without calling findViewById again.
     */
    static class ViewHolder {
        TextView videoName = null;
        TextView userId = null;
        TextView videoLength = null;
        TextView videoPurchaseDate = null;
        ImageView imgWatchlistBM = null;
        ImageView purchaseTypeIcon = null;
        ImageView moviePoster = null;
    }

    private Context mContext = null;
    private WebUtils mWebUtils = null;
    private final LayoutInflater mInflater;
    private int noOfElements;

    private BitmapManager bitmapManager;
    private VodPosterDownloadBuffer downloadBuffer = null;
    public FutureTask<Object> mTask = null;
    private Hashtable<Integer, String> mapImageTocontentId = null;
    /**
     * Column names of the purchase-list table in table order; indexOf on a name gives the cursor
     * index that bindView reads, which holds only while the cursor's columns are in the same
     * order.
     */
    private ArrayList<String> columns;

    /**
     * BitmapManager calls this for each URL passed to setBitmap and receives the HTTP GET response
     * stream from it.
     */
    private BitmapLoader loader = new BitmapLoader() {
        @Override
        public InputStream load(String path) throws Exception {
            return HttpHelper.doGetReq(path);
        }
    };

    public PurchaseListCursorAdapter(Context context, Cursor c, MSVAppData app) {
        super(context, c);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        bitmapManager = BitmapManager.getInstance(app.getContext(), 1);
        noOfElements = c.getCount();
        mWebUtils = app.getWebUtils();
        downloadBuffer = VodPosterDownloadBuffer.getInstance();
        mapImageTocontentId = new Hashtable<Integer, String>();
        // Loaded once here, so every bindView call uses the same name-to-index mapping.
        columns = MSVDatabaseAccessLayer.getInstance()
                .getArrayListofColumns(
                        MSVDatabase.TABLE_PURCHASE_LIST_COLUMNS);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // Read into final locals now because the click listener created at the end of this method
        // runs later, after the cursor has moved on to other rows.
        final String contentId = cursor.getString(columns.indexOf("_id"));
        final String content = cursor.getString(columns.indexOf("contentType"));
        ViewHolder holder = (ViewHolder) view.getTag();
        // Reset to the default poster first, because a recycled view still shows the previous
        // row's image; the default stays when no URL is found.
        holder.moviePoster.setImageResource(R.drawable.vod_default);
        String url = null;
        // The URL is null when the thumbnail is missing, with or without the proxy.
        if (Environments.IsProxyOn()) {
            if (FVApplication.isTablet()) {
                // Tablets use the small thumbnail column and phones the regular one; through the
                // proxy, the thumbnail URL is percent-encoded with Uri.encode before it becomes
                // the proxy's URL parameter, so its own '?', '&' and '/' do not break the proxy's
                // query string.
                url = cursor.getString(columns.indexOf("smallThumbnailURL")) == null ? null
                        : "https://proxy.example/lab/proxy.aspx?URL="
                        + Uri.encode(cursor.getString(columns.indexOf("smallThumbnailURL")));
            } else {
                url = cursor.getString(columns.indexOf("thumbnailURL")) == null ? null
                        : "https://proxy.example/lab/proxy.aspx?URL="
                        + Uri.encode(cursor.getString(columns.indexOf("thumbnailURL")));
            }
        } else {
            if (FVApplication.isTablet()) {
                url = cursor.getString(columns.indexOf("smallThumbnailURL"));
            } else {
                url = cursor.getString(columns.indexOf("thumbnailURL"));
            }
        }

        if (bitmapManager != null) {
            if (url != null)
                bitmapManager.setBitmap(holder.moviePoster, loader, url);
            else
                MsvLog.d(CLASSTAG, "Skipping image load as thumburl is null for id:"
                        + contentId);
        }
        // A null or empty title sets empty text so a recycled row does not keep the previous
        // title; the buyer line below follows the same rule and adds a 'by: ' prefix.
        if (cursor.getString(columns.indexOf("title")) != null && cursor.getString(columns.indexOf("title")).length() > 0) {
            holder.videoName.setText(cursor.getString(columns.indexOf("title")));
        } else {
            holder.videoName.setText("");
        }
        if (cursor.getString(columns.indexOf("firstName")) != null && cursor.getString(columns.indexOf("firstName")).length() > 0)
            holder.userId.setText("by: "
                    + cursor.getString(columns.indexOf("firstName")));
        else
            holder.userId.setText("");

        // A non-empty duration is shown with ' mins' appended, so '95' becomes '95 mins'; an empty
        // one hides the view.
        if (cursor.getString(columns.indexOf("duration")) != null) {
            int length = cursor.getString(columns.indexOf("duration")).length();
            if (length != 0) {
                holder.videoLength.setVisibility(View.VISIBLE);
                holder.videoLength.setText(cursor
                        .getString(columns.indexOf("duration")) + " mins");
            } else
                holder.videoLength.setVisibility(View.GONE);
        }
        // Judged by the icons chosen below, offerType 2 marks a purchase and 1 a rental.
        int purchaseType = cursor.getInt(columns.indexOf("offerType"));
        if (purchaseType == 2) {
            holder.purchaseTypeIcon.setVisibility(View.VISIBLE);
            Drawable d = FVApplication.getInstance().getResources()
                    .getDrawable(R.drawable.icon_purchased);
            holder.purchaseTypeIcon.setImageDrawable(d);
            // The purchase date is shown only when the stored string has at least 10 characters,
            // and getDateStr keeps just those first 10.
            if (cursor.getString(columns.indexOf("purchasedate")) != null && 10 <= cursor.getString(columns.indexOf("purchasedate")).length())
                holder.videoPurchaseDate.setText(getDateStr(cursor
                        .getString(columns.indexOf("purchasedate"))));
        } else if (purchaseType == 1) {
            holder.purchaseTypeIcon.setVisibility(View.VISIBLE);
            Drawable d = FVApplication.getInstance().getResources()
                    .getDrawable(R.drawable.icon_rented);
            holder.purchaseTypeIcon.setImageDrawable(d);
            // For a rental the text is 'Expired On: ' plus the first 10 characters of expiryDate
            // once hasProductExpired reports it past, otherwise 'Expires in: ' plus a day count;
            // the branches below differ only in where that count comes from.
            String expiryDate = cursor.getString(columns.indexOf("expiryDate"));
            String contentFileName = null;
            if (contentFileName == null || "".equals(contentFileName))
                contentFileName = CommonUtils.getAssetFileNameForMediaIDFromStorage(cursor.getString(columns.indexOf("mediaId")));

            if (contentFileName != null && !"".equals(contentFileName)) {
                // does file exist on the device?
                int type = DRMManager.getDRMType(CommonUtils.getExternalStoragePath()
                        + contentFileName);
                // Only a DRM type of 1 lets the expiry come from the local file; any other type is
                // handled like a missing file, using the server dates.
                if (1 == type) {
                    // DRM asset exists and is registered
                    if (CommonUtils.hasProductExpired(expiryDate)) {
                        holder.videoPurchaseDate.setText("Expired On: "
                                + getDateStr(expiryDate));
                    } else {
                        // prefer the expiration date stored on the DRM file,
                        // falling back to the server-based date
                        long localExpiryDate = CommonUtils
                                .getExpiryDateForFile(
                                        CommonUtils.getExternalStoragePath()
                                                + contentFileName);
                        // When the file's own expiry gives a null or empty day count, the count is
                        // computed from the server expiryDate and the row's serverTime instead.
                        String days = CommonUtils.getExpiryDateInDays(localExpiryDate);
                        if (days == null || "".equals(days)) {
                            days = CommonUtils.getExpiryDateInDays(
                                    expiryDate,
                                    cursor.getString(columns.indexOf("serverTime")));
                            holder.videoPurchaseDate.setText("Expires in: "
                                    + days);
                        } else {
                            holder.videoPurchaseDate
                                    .setText("Expires in: " + days);
                        }
                    }
                } else {
                    // does not exist or its not registered
                    if (CommonUtils.hasProductExpired(expiryDate)) {
                        holder.videoPurchaseDate.setText("Expired On: "
                                + getDateStr(expiryDate));
                    } else {
                        String days = CommonUtils
                                .getExpiryDateInDays(
                                        expiryDate,
                                        cursor.getString(columns.indexOf("serverTime")));
                        holder.videoPurchaseDate.setText("Expires in: " + days);
                    }
                }
            } else {
                // does not exist
                if (CommonUtils.hasProductExpired(expiryDate)) {
                    holder.videoPurchaseDate
                            .setText("Expired On: " + getDateStr(expiryDate));
                } else {
                    String days = CommonUtils
                            .getExpiryDateInDays(
                                    expiryDate,
                                    cursor.getString(columns.indexOf("serverTime")));
                    holder.videoPurchaseDate.setText("Expires in: " + days);
                }
            }
        }
        // A watchList value of 1 shows the bookmark and any other value hides it.
        if (cursor.getInt(columns.indexOf("watchList")) == 1) {
            holder.imgWatchlistBM.setVisibility(View.VISIBLE);
        } else {
            holder.imgWatchlistBM.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and replaces the one from the row this view showed
        // before. Content type 'TVS', in any case, opens the TV episode details URI, and anything
        // else opens the movie details URI; both end in the content id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Intent newIntent;
                if (content.equalsIgnoreCase("TVS")) {
                    newIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/"
                                    + contentId));
                } else {
                    newIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/"
                                    + contentId));
                }
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task instead of stacking another copy on top.
                newIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(newIntent);
            }
        });

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the list does not supply layout params for the root; the
        // holder set as the tag below is what bindView reads.
        final View view = mInflater.inflate(R.layout.msv_purchase_list_item,
                null);
        ViewHolder holder = new ViewHolder();
        holder.videoName = (TextView) view.findViewById(R.id.movie_name);
        holder.userId = (TextView) view.findViewById(R.id.movie_userid);
        holder.videoLength = (TextView) view.findViewById(R.id.movie_desc1);
        holder.videoPurchaseDate = (TextView) view.findViewById(R.id.movie_desc2);
        holder.purchaseTypeIcon = (ImageView) view
                .findViewById(R.id.purchase_type_icon);
        holder.imgWatchlistBM = (ImageView) view
                .findViewById(R.id.watchlist_bookmark_icon);
        holder.moviePoster = (ImageView) view.findViewById(R.id.movie_poster);
        view.setTag(holder);
        return view;
    }

    /**
     * Returns the first 10 characters of a date string, so a 19-character timestamp keeps only its
     * leading 10; a null string or one shorter than 10 throws inside the try, and the method
     * returns an empty string.
     */
    private static String getDateStr(String dateStr) {

        String resDate = "";
        try {
            resDate = dateStr.substring(0, 10);

        } catch (Exception ex) {
            System.out.println("Exception parsing date : " + ex);
        }
        return resDate;
    }
}
