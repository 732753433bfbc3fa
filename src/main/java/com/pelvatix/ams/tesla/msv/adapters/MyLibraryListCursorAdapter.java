/*
 * Binds rows of a library cursor to list item views and keeps each visible row in step with its
 * download. newView inflates a row once and caches its child views in a ViewHolder stored as the
 * view's tag. bindView copies the current row's columns into adapter fields and fills the title,
 * description, badge, status text and action button, then starts the poster load. In library mode
 * (mylib true) it attaches a DownloadItemListener to the download manager's item for that content
 * id; each notification posts a message to a per-row DownloadItemHandler, which redraws progress,
 * status, icon and estimate. The row fields are overwritten on every bind, so click listeners copy
 * the ids they need at bind time.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.service.download.DownloadItem;
import com.pelvatix.ams.tesla.service.download.DownloadListener;
import com.pelvatix.ams.tesla.service.download.DownloadManager;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MediaLib;
import com.pelvatix.ams.tesla.utils.VodPosterDownloadBuffer;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;
import java.util.concurrent.FutureTask;

public class MyLibraryListCursorAdapter extends CursorAdapter {

	/**
	 * Resolved once in the constructor from the first cursor, so any cursor read later must have
	 * the same column layout.
	 */
	private int contentItemIdIndex;
	private int mediaIdIndex;
	private int smallImgUrlIndex;
	private int thumbnailImgUrlIndex;
	private int titleIndex;
	private int seriesNameIndex;
	private int episodeNameIndex;
	private int fileNameIndex;
	private int durationIndex;
	private int fileSizeIndex;
	private int userNameIndex;
	private int purchaseTypeIndex;
	private int expiryDateIndex;
	private int purchaseDateIndex;
	private int serverTimeIndex;
	private int subItemIndex;
	private int channelNameIndex;
	private int contentTypeIndex;
	private int productStatusIndex;
	private int downloadStateIndex;
	private int contentFileNameIndex;

	private Context mContext = null;
	private final LayoutInflater mInflater;
	/**
	 * Values of the row currently being bound; getProductDataFromCursor overwrites them on each
	 * bindView, so they describe only the row whose bind is in progress.
	 */
	private String contentItemId; 
	private String mediaId;
	private String smallImgUrl;
	private String thumbnailImgUrl;
	private String title; 
	private String seriesName;
	private String episodeName;
	private String fileName;
	private String duration;
	private long fileSize;
	private String userName;
	private int purchaseType;
	private String expiryDate;
	private String purchaseDate;
	private String serverTime;
	private boolean subItem;
	private String contentType;
	private int productStatus;
	private int downloadState;
	private String contentFileName;
	
	private BitmapManager bitmapManager;
	/**
	 * True selects library mode: license expiry text, the action button and live download updates.
	 * False shows purchase or rental details with the user name and hides the button.
	 */
	private boolean mylib = false;
	
	public FutureTask<Object> mTask = null;
	private MediaLib mediaLib = null;
	private DownloadManager m_downloadManager = null;
	protected boolean loginStatus = false;
	
	//Used to download poster images
	private BitmapLoader loader = new BitmapLoader()
	{
		@Override
		public InputStream load(String url) throws Exception
		{
			return HttpHelper.doGetReq(url);
		}
	};
	
	/**
	 * The cursor must be non-null, because its column indexes are read here and the fields above
	 * depend on them.
	 */
	public MyLibraryListCursorAdapter(Context context, Cursor c, MSVAppData app, MediaLib _mediaLib, boolean mylib) {
		super(context, c);
		this.mylib = mylib;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		bitmapManager = BitmapManager.getInstance(app.getContext(), 1);
		loginStatus = FVApplication.GetMsvAppData().getLoginStatus();
		c.getCount();
		app.getWebUtils();
		VodPosterDownloadBuffer.getInstance();
		mediaLib = _mediaLib;
		m_downloadManager = DownloadManager.getInstance();
		initProductDataColumns(c);
	}
	
	/**
	 * Caches one row's child views, the content id now shown in it, and the download item and
	 * listener pair attached to it. The id lets a handler notice when the row has been recycled
	 * for other content.
	 */
	static class ViewHolder{
		String id = null;
		RelativeLayout libraryItem = null;
		ImageView libraryItemButton = null;
		TextView videoName = null;
		TextView episodeName = null;
		TextView userId = null;
		TextView desc1View = null;
		TextView desc2View = null;
		ImageView purchaseTypeIcon = null;
		ImageView moviePoster = null;
		ProgressBar progressBar = null;
		TextView status1View = null;
		TextView status2View = null;
		TextView moreInfo = null;
		View view = null;
		DownloadItemListener listener = null;
		DownloadItem item = null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Must run first, because every step below reads the fields this call fills from the
		// current row.
		getProductDataFromCursor(cursor);
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Storing the id lets DownloadItemHandler ignore updates that arrive after this view has
		// been rebound to a different row.
		holder.id = contentItemId;
		// Resetting to the default image stops a recycled row from showing the previous row's
		// poster while loading or when no URL exists.
		holder.moviePoster.setImageResource(R.drawable.vod_default);
		loadPoster(holder);

		// Null when the download manager has no item for this content; that null picks the
		// branches in displayExpiryInfo and in the library button setup below.
		final DownloadItem d_item = m_downloadManager.getItemForContentId(contentItemId);
		
		// Falls back to the file name when there is no title; for TVS content a non-empty series
		// name then replaces either one.
		if(title!=null){
			holder.videoName.setText(title );
		}
		else {
			holder.videoName.setText(fileName);  
		}
		
		if(contentType != null && contentType.equalsIgnoreCase("TVS")){
			
			if(seriesName != null && !seriesName.equals(""))
				holder.videoName.setText(seriesName);
			
			if(episodeName != null && !episodeName.equals("")){
				holder.episodeName.setVisibility(View.VISIBLE);
				holder.episodeName.setText(episodeName);
				}
			else{
				holder.episodeName.setVisibility(View.GONE);
				}
			}
		else
			holder.episodeName.setVisibility(View.GONE);

		// Reset here because getRightStatusStr may have made desc1View bold and coloured on a
		// recycled view.
		holder.desc1View.setTextColor(Color.BLACK);
		holder.desc1View.setTypeface(Typeface.DEFAULT);
		if (duration != null){
			holder.desc1View.setText("Duration: "+duration+" mins");
		} else {
			holder.desc1View.setText("");
		}
		
		// Shown by default; the three-argument displayExpiryInfo and non-library mode can hide it
		// again.
		holder.libraryItemButton.setVisibility(View.VISIBLE);
		// Purchase type 2 shows the purchased badge and date, 1 shows the rental badge and expiry
		// text, and any other value is split by the subscription flag.
		if(purchaseType == 2){
			holder.purchaseTypeIcon.setVisibility(View.VISIBLE);
			holder.purchaseTypeIcon.setImageResource(R.drawable.icon_listitem_badge_purchased);
			displayPurchaseDate(holder, purchaseDate);
		}
		else if(purchaseType == 1){
			holder.purchaseTypeIcon.setVisibility(View.VISIBLE);
			holder.purchaseTypeIcon.setImageResource(R.drawable.icon_listitem_badge_rental);
			displayExpiryInfo(holder, false, contentFileName, d_item, duration);
		}
		else{
			if(subItem){
				holder.purchaseTypeIcon.setVisibility(View.VISIBLE);
				// The channel column is read straight from the cursor, since no field holds it; a
				// channel matching neither known type hides the badge.
				Product.SubscriptionChannels channelType = Product.getSubscriptionChannel(cursor.getString(channelNameIndex));
				if(channelType == Product.SubscriptionChannels.STARZ)
					holder.purchaseTypeIcon.setImageResource(R.drawable.icon_listitem_badge_starz);
				else if(channelType == Product.SubscriptionChannels.ENCORE)
					holder.purchaseTypeIcon.setImageResource(R.drawable.icon_listitem_badge_encore);
				else //Channel type is UNKNOWN. Hide channel logo.
					holder.purchaseTypeIcon.setVisibility(View.GONE);
				displayExpiryInfo(holder, true, contentFileName, d_item, duration);
			}
			else{
				holder.purchaseTypeIcon.setVisibility(View.GONE);
				displayExpiryInfo(holder, contentFileName, d_item);
			}
		}
		
		// The ids are copied into the listener when it is created, because the adapter fields will
		// hold another row's values by the time of the click.
		holder.libraryItem.setOnClickListener(new View.OnClickListener() {
			String cId = contentItemId;
			String mId = mediaId;
			String cType = contentType;
			@Override
			public void onClick(View v) {
				launchDetailView( cId, cType);
			}
		});
		
		// Reset to black bold because the handler's initStatus may have painted this view in the
		// error colour on a recycled row.
		setViewText(holder.status1View, Color.BLACK, Typeface.DEFAULT_BOLD);
		holder.status1View.setVisibility(View.VISIBLE);
		
		holder.moreInfo.setVisibility(View.GONE);
		// Derived from stored values. For example, downloadState 2 with fileSize gives "Downloaded
		// - " plus the formatted size, whatever the product status.
		holder.status1View.setText(getProductStatusMsg(productStatus,downloadState,fileSize));
		if(!mylib){
			holder.libraryItemButton.setVisibility(View.GONE);
		} else {			
			// Detaches the listener from the item this view showed before, so a recycled view
			// stops taking updates for old content and the old item stops referring to this
			// holder.
			if ( null != holder.item ){
				holder.item.removeListener(holder.listener);
				holder.item = null;
				holder.listener = null;
			}
			if ( null != d_item ){
				// A fresh handler for each bind, tied to this item and holder. It is created on
				// the thread running bindView, so its messages are handled on that thread's
				// looper.
				holder.listener = new DownloadItemListener(new DownloadItemHandler( d_item,holder));							
				holder.item = d_item;
				d_item.addListener(holder.listener);
				// Only the starting icon; later notifications replace it through the handler's
				// getIcon.
				holder.libraryItemButton.setImageResource(getProductStatusIcon(productStatus,d_item.getStateID()));
			}else {
				// -1 stands for no download item. With product status 1 or 2 it gives the watch
				// icon, because only download state 5 selects the download icon.
				holder.libraryItemButton.setImageResource(getProductStatusIcon(productStatus,-1));
			}

			holder.libraryItemButton.setOnClickListener(new View.OnClickListener() {
				String cId = contentItemId;
				String mId = mediaId;
				DownloadItem dItem = d_item;
				@Override
				public void onClick(View arg0) {
					processOnClickEvent(cId, mId, holder, dItem);
				}
			});
			
			// Hidden until the first notification arrives; initProgressBar shows them again while
			// a download is in progress.
			holder.progressBar.setVisibility( View.GONE );
			holder.status2View.setVisibility( View.GONE );
		}
	}

	/**
	 * Column names from the library query. fileNameIndex and contentFileNameIndex both point at
	 * contentfilename, so fileName and contentFileName always hold the same value.
	 */
	private void initProductDataColumns(Cursor c){
		contentItemIdIndex = c.getColumnIndex("_id");
		mediaIdIndex = c.getColumnIndex("mediaId");
		smallImgUrlIndex = c.getColumnIndex("smallThumbnailURL");
		thumbnailImgUrlIndex = c.getColumnIndex("thumbnailURL");
		userNameIndex = c.getColumnIndex("firstName");
		titleIndex = c.getColumnIndex("title");
		seriesNameIndex = c.getColumnIndex("seriesName");
		episodeNameIndex = c.getColumnIndex("episodeName");
		fileNameIndex = c.getColumnIndex("contentfilename");
		durationIndex = c.getColumnIndex("duration");
		fileSizeIndex = c.getColumnIndex("fileSize");
		purchaseTypeIndex = c.getColumnIndex("purchaseType");
		purchaseDateIndex = c.getColumnIndex("purchasedate");
		expiryDateIndex = c.getColumnIndex("expiryDate");
		serverTimeIndex = c.getColumnIndex("serverTime");
		subItemIndex = c.getColumnIndex("isSubscription");
		channelNameIndex = c.getColumnIndex("subscriptionChannel");
		contentTypeIndex = c.getColumnIndex("contentType");
		productStatusIndex = c.getColumnIndex("productstatus");
		downloadStateIndex = c.getColumnIndex("downloadState");
		contentFileNameIndex = c.getColumnIndex("contentfilename");
	}
	
	/**
	 * Reads every column of the current row into the fields. subItem becomes true only when
	 * isSubscription is greater than zero.
	 */
	private void getProductDataFromCursor(Cursor c){
		contentItemId = c.getString(contentItemIdIndex);
		mediaId = c.getString(mediaIdIndex);
		smallImgUrl = c.getString(smallImgUrlIndex);
		thumbnailImgUrl = c.getString(thumbnailImgUrlIndex);
		userName = c.getString(userNameIndex);
		title = c.getString(titleIndex);
		seriesName = c.getString(seriesNameIndex);
		episodeName = c.getString(episodeNameIndex);
		fileName = c.getString(fileNameIndex);
		duration = c.getString(durationIndex);
		fileSize = c.getLong(fileSizeIndex);
		purchaseType = c.getInt(purchaseTypeIndex);
		purchaseDate = c.getString(purchaseDateIndex);
		expiryDate = c.getString(expiryDateIndex);
		serverTime = c.getString(serverTimeIndex);
		subItem = (c.getInt(subItemIndex)>0);
		contentType = c.getString(contentTypeIndex);
		productStatus = c.getInt(productStatusIndex);
		downloadState = c.getInt(downloadStateIndex);
		contentFileName = c.getString(contentFileNameIndex);
	}
	
	/**
	 * Starts nothing when the id or type is null or empty. TVS content opens the episode details
	 * URI and anything else opens the movie details URI, each with the id appended. CLEAR_TOP
	 * removes any activities above an existing instance of the target in the task.
	 */
	private void launchDetailView(String cid, String ctype) {

		if(cid == null || cid.equals("") || ctype == null || ctype.equals(""))
			return;

		Intent newIntent;

		if (ctype.equalsIgnoreCase("TVS")) {
			Uri data = Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/" + cid);
			newIntent = new Intent(Intent.ACTION_VIEW, data);
		} else {
			Uri data = Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/" + cid);
			newIntent = new Intent(Intent.ACTION_VIEW, data);
		}

		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(newIntent);
	}
	
	private void loadPoster(ViewHolder holder){
		String url;
		if(Environments.IsProxyOn()){
			if(FVApplication.isTablet()){
				url = smallImgUrl == null ? null : "https://proxy.example/imageproxy.aspx?URL=" + Uri.encode(smallImgUrl);
			}
			else{
				url = thumbnailImgUrl == null ? null : "https://proxy.example/imageproxy.aspx?URL=" + Uri.encode(thumbnailImgUrl);
			}
		}
		else{
			if(FVApplication.isTablet()){
				url = smallImgUrl;
			}
			else{
				url = thumbnailImgUrl;
			}
		}
		
		// The URL is null when the image URL is missing, with or without the proxy.
		if(url != null){
			// The loader above fetches the stream, and BitmapManager sets the decoded image on the
			// poster view.
			bitmapManager.setBitmap(holder.moviePoster, loader, url);
		}else {
			Logger.d( "Skipping image load as thumburl is null for id:"+ contentItemId );
		}
	}
	
    /**
     * Converts the date with ConvertDateToMDY. Outside library mode it appends the buyer's first
     * name. When pDate is null the text is left as it was.
     */
    private void displayPurchaseDate(ViewHolder holder, String pDate){
    	holder.desc2View.setVisibility(View.VISIBLE);
    	holder.desc2View.setTextColor(Color.BLACK);
    	if(pDate != null){
	    	String newPDate = CommonUtils.ConvertDateToMDY(pDate);
	    	if(mylib)
	    		holder.desc2View.setText("Purchased: "+newPDate);
	    	else
	    		holder.desc2View.setText("Purchased: "+newPDate+" by "+userName);
    	}
	}
	
	/**
	 * In library mode it shows red license status text, built from the subscription flag, file
	 * name, expiry date and server time. Otherwise it shows the rental date and the user's name in
	 * black.
	 */
	private void displayExpiryInfo(ViewHolder holder, boolean sub, String cFileName, DownloadItem d_item, String duration_lf){
			
		if(mylib){
			String libraryLicenseInfo = CommonUtils.getLicenseExpirationStatus(sub, false, cFileName, expiryDate, serverTime );
			holder.desc2View.setVisibility(View.VISIBLE);
			holder.desc2View.setTextColor(Color.RED);
			holder.desc2View.setText(libraryLicenseInfo);
		}
		else{
			holder.desc2View.setVisibility(View.VISIBLE);
			holder.desc2View.setTextColor(Color.BLACK);
			String newPDate = CommonUtils.ConvertDateToMDY(purchaseDate);
			holder.desc2View.setText("Rented: "+newPDate+" by "+userName);
		}
	}

	/**
	 * Used for rows that are neither rentals nor subscriptions. A download item hides both the
	 * button and the license text. A null or empty license shows red "No Rights". NON_EXPIRING
	 * shows the button with no text, and any other license text is shown in red.
	 */
	private void displayExpiryInfo(ViewHolder holder, String cFileName, DownloadItem dItem) {

		String libraryLicenseInfo = CommonUtils.getLicenseExpirationInfo(cFileName);

		if (dItem != null) {
			holder.libraryItemButton.setVisibility(View.GONE);
			holder.desc2View.setVisibility(View.GONE);
		} else if (libraryLicenseInfo == null || libraryLicenseInfo.equals("")) {
			holder.libraryItemButton.setVisibility(View.VISIBLE);
			libraryLicenseInfo = "No Rights";
			holder.desc2View.setVisibility(View.VISIBLE);
			holder.desc2View.setTextColor(Color.RED);
			holder.desc2View.setText(libraryLicenseInfo);
		} else {
			if (libraryLicenseInfo != null
					&& libraryLicenseInfo.equals("NON_EXPIRING")) {
				holder.libraryItemButton.setVisibility(View.VISIBLE);
				holder.desc2View.setVisibility(View.GONE);
			} // non-expiring license, hence no need to show the status message
			else {
				holder.libraryItemButton.setVisibility(View.VISIBLE);
				holder.desc2View.setVisibility(View.VISIBLE);
				holder.desc2View.setTextColor(Color.RED);
				holder.desc2View.setText(libraryLicenseInfo);
			}
		}
	}

	/**
	 * Redraws one row from its DownloadItem whenever the row's listener posts a message; it keeps
	 * references to both the item and the holder.
	 */
	class DownloadItemHandler extends Handler {
		private DownloadItem m_item;
		private ViewHolder viewHolder;
		/**
		 * Opaque ARGB colours: red for error text, and a separate info colour for paused or start
		 * messages.
		 */
		private final int STATUS_TEXT_ERROR_COLOR = 0xFFFF0000;
		private final int STATUS_TEXT_INFO_COLOR = 0xFF52914A;
		
		public DownloadItemHandler(DownloadItem dItem, ViewHolder viewHolder) {
			m_item = dItem;
			this.viewHolder = viewHolder;
		}

		public void handleMessage( Message msg ) {
			// Drops any queued duplicates, so a burst of progress callbacks leads to a single
			// redraw.
			removeMessages( 0 );
			// Skips the redraw once the holder has been rebound to another content id.
			if( null != viewHolder.id && viewHolder.id.equals( m_item.getContentId() )) {
				update();
			}
		}

		/**
		 * Order matters: initProgressBar decides whether status1View is visible before initStatus
		 * writes error text into it, and initEst then overwrites desc1View.
		 */
		public void update() {
			initProgressBar();
			initStatus();
			initIcon();
			initEst();
			viewHolder.view.invalidate();
		}

		/**
		 * Maps a download state to a button image and returns 0 for unlisted states. For example,
		 * state 5 with progress 0 gives the download icon, while progress 30 gives resume.
		 */
		private int getIcon( int stateID ) {
			int resid = 0;
			switch (stateID) {
			case 1:
				resid = R.drawable.button_library_retry;
				break;
			case 2:
				resid = R.drawable.button_library_watch;
				break;
			case 4:
			case 7:
			case 8:
				resid = R.drawable.button_library_pause;
				break;
			case 5:
				if( 0 < m_item.getProgress()) {
					resid = R.drawable.button_library_resume;
				} else {
					resid = R.drawable.button_library_download;
				}
				break;
			case 6:
				if (200 != m_item.getErrorStatus()) {
					resid = R.drawable.button_library_retry;
				} else {
					resid = R.drawable.button_library_resume;
				}
				break;
			default:
				break;
			}
			return resid;
		}

		/**
		 * With error status 200 and state 2 the bar is hidden and status1 is shown. Any other
		 * state with 200 shows the bar at the item's progress and the percent text in status2. Any
		 * other error status hides the bar so status1 can carry the error.
		 */
		private void initProgressBar() {
			if (null == m_item) {
				return;
			}
			if (200 == m_item.getErrorStatus()) {
				if(2 == m_item.getStateID()) {
					viewHolder.progressBar.setVisibility( View.GONE );
					viewHolder.status2View.setVisibility( View.GONE );
					viewHolder.status1View.setVisibility(View.VISIBLE);
				}
				else {
					viewHolder.progressBar.setVisibility( View.VISIBLE );
					viewHolder.progressBar.setProgress( m_item.getProgress() );
					viewHolder.status1View.setVisibility(View.GONE);
					viewHolder.moreInfo.setVisibility(View.GONE);
					viewHolder.status2View.setVisibility( View.VISIBLE );
					viewHolder.status2View.setText( getLeftStatusStr( m_item ));
				}
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.status2View.setVisibility(View.GONE);
				viewHolder.status1View.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * A non-200 status paints status1 red with the mapped error text and shows moreInfo when a
		 * reason code exists. With 200 and state 2, onDownloadComplete runs again on every redraw
		 * received in that state.
		 */
		private void initStatus() {
			if (null == m_item) {
				return;
			}
			if (200 != m_item.getErrorStatus()) {
				// status bar show error
				viewHolder.status1View.setTextColor(STATUS_TEXT_ERROR_COLOR);
					viewHolder.status1View.setText(getErrorStatusStr(m_item.getErrorStatus()));
					if (0 != m_item.getErrorReasonCode()) {
						viewHolder.moreInfo.setVisibility(View.VISIBLE);						
						// The alert casts mContext to Activity, so this adapter must be built with
						// an Activity context.
						viewHolder.moreInfo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								(new AlertUtil()).showAlert(getSecondaryErrorStr(m_item.getErrorReasonCode()),
										(Activity)mContext);
							}
						});
					}
			} else {
				if (2 == m_item.getStateID()) {
					mediaLib.onDownloadComplete();
				}
			}
		}

		private void initIcon() {
			if (null != m_item) {
				viewHolder.libraryItemButton.setImageResource(getIcon(m_item.getStateID()));
			}
		}

		private void initEst() {
			if (null != m_item) {
				viewHolder.desc1View.setText(getRightStatusStr(m_item));
			}
		}

		/**
		 * Turns milliseconds into text. For example, 3,930,000 ms gives 1 hour, 5 minutes and 30
		 * seconds; 30 does not round up, so the result is "Estimate: 1 hr 5 mins remaining" using
		 * resource strings. 0 gives "--", 45,000 ms gives the less-than-one-minute text, and 500
		 * ms gives "--".
		 */
		private String timeToTimeString(long time) {
			String retStr = null;
			if (0 == time) {
				retStr = "Estimate: -- remaining";
			} else {
				StringBuffer strBuff = new StringBuffer( 8 );
				float float_hrs = time / (1000 * 60 * 60.0f);
				time = time - ((int) (float_hrs)) * (1000 * 60 * 60);
				int int_mins = (int) (time / (1000 * 60));
				time = time - int_mins * (1000 * 60);
				int int_sec = (int) (time / ( 1000 ));
				if ((0 >= (int) float_hrs) && (0 >= int_mins) && (0 >= int_sec)) {
					strBuff.append( "--" );
				}
				if (0 == (int) float_hrs && 0 == int_mins && 0 < int_sec) {
					strBuff.delete( 0, strBuff.length() );
					strBuff.append(mContext.getString(R.string.IDS_DOWNLOAD_LESS_ONE_MIN));
				}
				if (0 < (int) float_hrs) {
					if (1 == (int) float_hrs) {
						strBuff.append(((int) float_hrs) + " " + mContext.getString(R.string.IDS_DOWNLOAD_HR) + " ");
					}else{
						strBuff.append(((int) float_hrs) + " " + mContext.getString(R.string.IDS_DOWNLOAD_HRS) + " ");
					}
				}
				if (0 < int_mins) {
					// Seconds round up only when minutes are already above zero, so 59 min 40 s
					// becomes "60 mins" and is not carried into hours.
					if (30 < int_sec) {
						int_mins += 1;
					}
					if (1 == int_mins) {
						strBuff.append((int_mins) + " " + mContext.getString(R.string.IDS_DOWNLOAD_MIN));
					}else{
						strBuff.append((int_mins) + " " + mContext.getString(R.string.IDS_DOWNLOAD_MINS));
					}					
				}
				retStr = strBuff.toString();
				retStr = "Estimate: " + retStr + " remaining";
			}
			return retStr;
		}
		
		/**
		 * For states 4 to 8 this is the progress number followed by the progress resource string;
		 * for any other state or a null item it is null.
		 */
		private String getLeftStatusStr( DownloadItem item ) {
			String retStr = null;
			if ( null == item ) { 
				retStr = null;
			} else {
				int stateID = item.getStateID();
				switch (stateID) {
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					retStr = item.getProgress() + mContext.getString(R.string.IDS_DOWNLOAD_PROGRESS);
					break;
				default:
					retStr = null;
				}
			}
			return retStr;
		}

		/**
		 * Also restyles desc1View: states 5 and 6 use bold info text, and 7 and 8 use plain black.
		 * Other states return null, which clears the duration text written in bindView.
		 */
		private String getRightStatusStr( DownloadItem item ) {
			String retStr = null;
			if ( null == item ) {
				retStr = null;
			} else {
				int stateID = item.getStateID();
				switch ( stateID ) {
				case 5:
					if( 0 < item.getProgress()) {
						retStr = mContext.getString(R.string.IDS_DOWNLOAD_PAUSED);
					} else {
						retStr = mContext.getString(R.string.IDS_DOWNLOAD_START);
					}
					setViewText(viewHolder.desc1View, STATUS_TEXT_INFO_COLOR, Typeface.DEFAULT_BOLD);
					break;
				case 6:
					if (200 != item.getErrorStatus()) {
						retStr = mContext.getString(R.string.IDS_DOWNLOAD_RETRY);
					} else {
						retStr = mContext.getString(R.string.IDS_DOWNLOAD_PAUSED);
					}
					setViewText(viewHolder.desc1View, STATUS_TEXT_INFO_COLOR, Typeface.DEFAULT_BOLD);
					break;
				case 7:
					retStr = mContext.getString(R.string.IDS_REQUESTING_DOWNLOAD);
					setViewText(viewHolder.desc1View, Color.BLACK, Typeface.DEFAULT);
					break;
				case 8: // the estimated time remain
					retStr = timeToTimeString(item.getEstDownloadTime());
					setViewText(viewHolder.desc1View, Color.BLACK, Typeface.DEFAULT);
					break;
				default:
					retStr = null;
					break;
				}
			}
			return retStr;
		}
		
		/**
		 * Maps a download error code to a message resource; codes not listed give null.
		 */
		private String getErrorStatusStr(int code) {
			String str = null;
			switch (code) {
			case DownloadItem.ERR_DNS_FAILED:
			case DownloadItem.ERR_NETWORK_EXCEPTION:
				str = mContext.getString(R.string.IDS_ERROR_CONNECTING_SERVER);
				break;
			case DownloadItem.ERR_TMP_FILE:
			case DownloadItem.ERR_DEST_FILE:
			case DownloadItem.ERR_EXCEPTION_ON_CLOSE:
				str = mContext.getString(R.string.IDS_ERROR_SAVING_FILE);
				break;
			case DownloadItem.ERR_NETWORK_CONNECTION:
				str = mContext.getString(R.string.IDS_ERROR_NETWORK_NOT_AVAILABLE);
				break;
			case DownloadItem.ERR_NO_CONTENT_LENGTH:
				str = mContext.getString(R.string.IDS_ERROR_GETTING_FILE);
				break;
			case DownloadItem.ERR_THREAD_NOT_RUNNING:
			case DownloadItem.ERR_THREAD_EXCEPTION:
				str = mContext.getString(R.string.IDS_ERROR_DOWNLOAD_TERMINATED);
				break;
			case DownloadItem.ERR_FILE_NOT_FOUND:
				str = mContext.getString(R.string.IDS_ERROR_FILE_NOT_FOUND);
				break;
			case 211:
				str = mContext.getString(R.string.IDS_ERROR_GET_DRM_FAILED);
				break;
			case 212:
				str = mContext.getString(R.string.IDS_ERROR_DEVICE_NOT_REGISTERED);
				break;
			case DownloadItem.ERR_NOT_ENOUGH_SPACE:
				str = mContext.getString(R.string.IDS_ERROR_NO_STORAGE_SPACE_SHORT);
				break;
			case DownloadItem.ERR_SSO_LOGIN_REQUIRED:
				str = mContext.getString(R.string.IDS_ERROR_SSO_LOGIN_REQUIRED);
				break;
			case DownloadItem.ERR_NO_SDCARD_INSTALLED:
				str = mContext.getString(R.string.IDS_ERROR_NO_SDCARD_INSTALLED);
				break;
			case DownloadItem.ERR_SERVER_ERROR_RESPONSE:
				str = mContext.getString(R.string.IDS_ERROR_SERVER_RESPONSE);
				break;
			case DownloadItem.ERR_NETWORK_ROAMING:
				str = mContext.getString(R.string.IDS_ERROR_NETWORK_ROAMING);
				break;
			case 218:
				str = mContext.getString(R.string.IDS_ERROR_DOWNLOAD_BLACKOUT);
				break;
			case DownloadItem.ERR_ASSET_NOT_AVAILABLE:
				str = mContext.getString(R.string.IDS_ERROR_DOWNLOAD_BLACKOUT);
				break;
			case 220:
				str = mContext.getString(R.string.IDS_ERROR_USER_NOT_SUBSCRIBER);
				break;
			default:
				break;
			}
			return str;
		}
	}


	/**
	 * The message text for the reason code comes from SMDRMManager.
	 */
	private String getSecondaryErrorStr(int code) {
		return SMDRMManager.getErrorReasonMsgStr(code);
	}

	/**
	 * Sets only the colour and typeface; callers set the text separately.
	 */
	private void setViewText(TextView view, int color, Typeface font){
		view.setTextColor(color);
		view.setTypeface(font);
	}

	/**
	 * Never touches views itself: each notification posts empty message 0, so whatever thread
	 * calls progressNotification, the redraw runs on the handler's looper.
	 */
	private class DownloadItemListener implements DownloadListener {

		private DownloadItemHandler dHandler;

		public DownloadItemListener(DownloadItemHandler dHandler) {
			this.dHandler = dHandler;
		}

		@Override
		public void progressNotification(DownloadItem dItem) {
			dItem.getStateID();
			dHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Product status 1 or 2 gives the watch icon, or the download icon when the download state is
	 * 5. Status 3 gives pause, 4 gives watch, and any other status gives 0.
	 */
	private int getProductStatusIcon(int productStatus,int downloadState) {
		
		int resid = 0;
		switch(productStatus) {
			
		case 1:
		case 2:
			if(downloadState == 5)
				resid = R.drawable.button_library_download;
			else
				resid = R.drawable.button_library_watch;
			break;
			
		case 3:
			resid = R.drawable.button_library_pause;
			break;
			
		case 4:
			resid =  R.drawable.button_library_watch;
			break;
			
		}
		
		return resid;	
	}
	
	/**
	 * Download state 4 or 2 reports the downloaded size whatever the product status. Otherwise
	 * status 3 gives "Downloading...", 4 gives the downloaded size, and anything else gives an
	 * empty string.
	 */
	private String getProductStatusMsg(int productStatus,int downloadState, long fileSize) {
		
		String msg = "";
		if (4 == downloadState || 2 == downloadState) {
			msg =  "Downloaded - " + CommonUtils.formatFileSizeString(fileSize);
			return msg;
		}
		
		switch(productStatus) {
		
		case 3:
			msg = "Downloading...";
			break;
			
		case 4:
			msg =  "Downloaded - " + CommonUtils.formatFileSizeString(fileSize);
			break;		
		}		
		return msg;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent. Child views are looked up once and kept in the tag, and
		// bindView reads them back from it, so each bound view must come from this method.
		final View view = mInflater.inflate(R.layout.msv_mylibrary_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.libraryItem = (RelativeLayout) view.findViewById(R.id.library_list_item);
		holder.libraryItemButton = (ImageView) view.findViewById(R.id.btn_library);
		holder.videoName = (TextView) view.findViewById(R.id.movie_name);
		holder.episodeName = (TextView) view.findViewById(R.id.episode_name);
		holder.userId = (TextView) view.findViewById(R.id.movie_userid);
		holder.desc1View = (TextView) view.findViewById(R.id.movie_desc1);
		holder.desc2View = (TextView) view.findViewById(R.id.movie_desc2);
		holder.purchaseTypeIcon = (ImageView) view.findViewById(R.id.purchase_type_icon);
		holder.moviePoster = (ImageView) view.findViewById(R.id.movie_poster);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.video_download_progress);
		holder.status1View = (TextView) view.findViewById(R.id.product_status1);
		holder.status2View = (TextView) view.findViewById(R.id.product_status2);
		holder.moreInfo = (TextView) view.findViewById( R.id.more_info );
		holder.view = view;
		
		view.setTag(holder);

		return view;
	}
		
	/**
	 * Looks the product up again from the database and acts on its stored status: 1 opens details,
	 * 2 consumes it by offer type, 3 retries and 4 opens the player. The product must exist under
	 * one of the two ids, since its status is read without a null check.
	 */
	private void processOnClickEvent(String contentId, String mId, ViewHolder holder, DownloadItem dItem) {
		
		MyLibraryProduct product = getProduct(contentId, mId);
		
		switch(product.getProductStatus()) {
		
		case 1:
			launchDetailView(product.getContentItemId(), product.getContentType());
			break;
			
		case 2:
				if(product.getOfferType() == 1) {
					if(dItem != null) {
						// The second argument is true only when no download item exists for this
						// content.
						mediaLib.consumeMedia(product, false);
					} else {
						mediaLib.consumeMedia(product, true);
					}
				}
				else if (product.getOfferType() == 2) {
					if (dItem != null) {
						mediaLib.consumeSubscriptionMedia(product, false);
					} else {
						mediaLib.consumeSubscriptionMedia(product, true);
					}
				}
			break;
			
		case 3:
			mediaLib.retry(product);
			break;
			
		case 4:
			mediaLib.invokeMediaPlayer( product);
			break;
		}
	}
	
	/**
	 * Searches by content id first and falls back to the media id only when that lookup returns
	 * null.
	 */
	private MyLibraryProduct getProduct(String contentId, String mId) {
		MyLibraryProduct product = null;
		product = MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByContentId(contentId);
		if(product == null) product = MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByMediaId(mId);
		return product;
	}
}
