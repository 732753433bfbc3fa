/*
 * Shows one library product and lets the user buy, rent, download, play, rate and bookmark it. A
 * subclass supplies the layout and also sets activityController and cCallback. onCreate binds and
 * wires the views. Each onResume pulls a product from the controller through refreshProductData,
 * then renders it with refreshUI and refreshUIforUserData. Clicks and touches go to the
 * controller, chosen by the product status and offer type. The controller answers through
 * ControllerCallbacks, which acts only while resumed, and through broadcasts to
 * ProductDetailsBroadcastReceiver. Download progress goes from DownloadItemListener to
 * DownloadItemHandler, which updates the shared holder views, the purchase button and the two
 * dialog flags.
 */
package com.pelvatix.ams.tesla.msv.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ads.MovieAdGallery;
import com.pelvatix.ams.tesla.ads.UiListener;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.DRMTool;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.drm.sm.MSCPlayer;
import com.pelvatix.ams.tesla.msv.CastListActivity;
import com.pelvatix.ams.tesla.msv.EulaActivity;
import com.pelvatix.ams.tesla.msv.PreviewActivity;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.service.download.DownloadItem;
import com.pelvatix.ams.tesla.service.download.DownloadListener;
import com.pelvatix.ams.tesla.service.download.DownloadManager;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.userrating.UserRatingPopup;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.Util;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class ProductDetailsActivity extends FragmentActivity {

	/**
	 * Used as the log tag and as the analytics category for every event this screen sends.
	 */
	private static final String CLASSTAG = ProductDetailsActivity.class.getSimpleName();
	
	protected AppHeader appHeader;
	
	protected BitmapManager bitmapManager;
	protected ProgressDialog mProgDialog;
	
	protected ImageView mProgPoster = null;
	protected ImageView mPreviewImage = null;
	protected ImageView mpaaType = null;
	protected ImageView hd_ind_view = null;
	protected LinearLayout progressLayout = null;
	protected ScrollView contentLayout = null;
	protected RelativeLayout castLayout = null;
	protected RelativeLayout directorLayout = null;
	
	protected TextView priceBuyHD = null;
	protected TextView priceBuySD = null;
	protected TextView priceRentHD = null;
	protected TextView priceRentSD = null;
	
	protected TextView mProgmTitle = null;
	protected TextView mProgmShortDesc = null;
	protected TextView mProgmLen = null;
	protected TextView mCast = null;
	
	private TextView mStudio = null;
	private View studioView = null;

	protected TextView  mDirector = null;
    protected TextView  mProgmLongDesc = null;
    protected TextView  castView = null;
    protected View  synopsisView = null;
    protected RatingBar mUserRatingBar = null;
    protected RatingBar mCommunityRatingBar = null;
    protected UserRatingPopup m_popForm = null;
    protected RelativeLayout mUserRatingBlock = null;
    
    protected Button mBtn_AddToWatchlist = null;
    protected Button mBtn_Purchase = null;
    protected Button mBtn_Rent = null;
    protected Button mBtn_MyLibrary = null;
    protected Button mBtn_Delete = null;
    protected MovieAdGallery moreGallery = null;
    protected View moreGalleryText = null;

    protected RelativeLayout m_costMatrix;
	protected TextView m_purchasedPrice;
	protected RelativeLayout m_productDateBlock;
	protected TextView m_prodDate;
	
	
    /**
     * The product currently shown. It is replaced on every refreshProductData and can be null.
     * Most rendering methods read it without a null check, so they are only called after a
     * non-null check or from paths that follow one.
     */
    protected MyLibraryProduct product = null;
    
    protected ProductDetailsClickListener clickListener = null;
    protected ProductDetailsTouchListener touchListener = null;
	
	protected ProductDetailsController activityController = null;
	
	protected ProductDetailsBroadcastReceiver receiver = null;
	private IntentFilter filter = null;
	
	/**
	 * Views of the download progress block, plus the DownloadItemListener currently attached to
	 * this product's download item. Keeping the listener here lets it be detached before a new one
	 * is attached.
	 */
	private ViewHolder holder = new ViewHolder();
	
	/**
	 * Becomes true when the no-storage dialog is shown, which stops initStatus from stacking
	 * further copies. The dialog's buttons and every refreshUI set it back to false.
	 */
	private boolean isNoStorageSpaceDialogToBeShown = false;
	/**
	 * Set when a download notification reports state 3. initStatus then clears it and skips the
	 * no-storage dialog for that one error.
	 */
	private boolean isCancelDownloadSelected = false;
	
	/**
	 * Supplies the player receiver and filter. They are registered with the local broadcast
	 * manager in onResume and removed in onPause.
	 */
	private DRMTool drmTool = DRMTool.getDRMTool();
	
	/**
	 * Dereferenced in onResume and onPause, so a subclass must assign it before the first resume.
	 */
	protected ControllerCallbacks cCallback = null;
	
	/**
	 * Controller-facing callbacks. Nearly every method does nothing unless active is true.
	 * onResume sets active and onPause clears it, so results that arrive while the screen is
	 * paused are dropped instead of opening dialogs or changing views.
	 */
	protected class ControllerCallbacks implements UICallbackListener {
		public boolean active = false;

		/**
		 * Not gated by active: it always starts the EULA screen and closes this one.
		 */
		public void launchEulaAndClose() {
			launchEulaActivity();
			finish();
		}

		/**
		 * Passes only the standard URL. The HD URL is null, so the preference helper can only pick
		 * this one.
		 */
		public void launchPreview(String previewUrl) {
			if(active) {
				launchPreviewWithMSCPlayer(previewUrl, null);
			}
		}
		
		public void updatePurchaseButton() {
			if(active) {
				updatePurchaseStatusButton();
			}
		}
		
		public void hideProgress() {
			if(active) {
				hideProgressDialog();
			}
		}
		
		/**
		 * Left empty: a controller request for a full refresh has no effect here.
		 */
		public void RefreshUI() {
			
		}
		
		public void showAlert(String msg) {
			if(active) {
				showMessageAlert(msg);
			}
		}
		
		public void showAlert(String msg, String title) {
			if(active) {
				showMessageAlert(msg, title);
			}
		}
		
		public void showAlert(String msg, String title, int drwableId) {
			if(active) {
				showMessageAlert(msg, title, drwableId);
			}
		}
		
		public void showProgress(String message) {
			if(active) {
				showProgressDialog(message);
			}
		}
		
		public void showNoStarzSubscriptionAlert() {
			if(active) {
				showMessageAlert(getString(R.string.no_starz_subscription), "Subscription Alert");
			}
			
		}
		
		public void showCancelDownloadDialog() {
			if(active) {
				ProductDetailsActivity.this.showCancelDownloadDialog();
			}
		}
		
		public void showDeleteDownloadDialog() {
			if(active) {
				ProductDetailsActivity.this.showDeleteDownloadDialog();
			}
			
		}

		/**
		 * The seconds value only selects a length bucket. For example, 3 gives a long toast, while
		 * 2 or less gives a short one.
		 */
		public void showToast(String msg, int secs) {
			if(active) {
				Toast.makeText(ProductDetailsActivity.this, msg, secs > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		}

		public void showAlert(int alertCode) {
			if(active) {
				showMessageAlert(alertCode);
			}
		}
		
		/**
		 * A new options dialog is built on each call, so the prices in it match the product at
		 * that moment.
		 */
		public void showPurchaseOptionsDialog() {
			if(active) {
				Dialog purchaseDialog = createPurchaseOptionsDialog(getString(R.string.purchase_options));
				purchaseDialog.show();
			}
		}
		
		public void showHDAlert(boolean isRental, boolean isRealHd) {
			if(active) {
				showRealHDAlert(isRental, isRealHd);
			}
		}
		
		public void showBlackoutConfirmation(boolean isRental, boolean isHD) {
			if(active) {
				ProductDetailsActivity.this.showBlackoutConfirmation(isRental, isHD);
			}
		}
		
		public void showPurchaseConfirmation(boolean isRental, boolean isHD) {
			if(active) {
				ProductDetailsActivity.this.showPurchaseConfirmation(isRental, isHD);
			}
		}
		
		public void showRentOptionsDialog() {
			if(active) {
				Dialog rentDialog = createRentOptionsDialog(getString(R.string.rent_options));
				rentDialog.show();
			}
		}
		
		@Override
		public void DownloadItemQueued() {
			if(active) {
				refreshUIforUserData();
			}
		}
		
		/**
		 * The product is reloaded first so that the button labels and download block read the
		 * completed status.
		 */
		@Override
		public void DownloadComplete() {
			if(active) {
				refreshProductData();
				refreshUIforUserData();
			}
		}
	}
	
	/**
	 * The order matters. The subclass layout must exist before initScreen looks up views,
	 * initialize uses those views, and bitmapManager must be set before refreshUI loads the
	 * poster.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView();

		final Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		initScreen();
		initialize();
		
		bitmapManager = BitmapManager.getInstance(this, 1);
		
		// product is only set here if a subclass override has already assigned it;
		// refreshProductData has not run yet. Otherwise the first render happens in onResume.
		if(this.product != null) {
			refreshUI();
		}
		
		// A content type of "MOV", in any case, counts as a movie view. Any other value, including
		// null, is recorded as a TV show view.
		if (product != null) {
			if (product.getContentType() != null && product.getContentType().equalsIgnoreCase("MOV")) {
				AnalyticsReceiver.getInstance(this).trackEvent(
						CLASSTAG, MSVEvents.VIEW_MOVIE_DETAILS,
						product.getTitle());
			}else{
				AnalyticsReceiver.getInstance(this).trackEvent(
						CLASSTAG, MSVEvents.VIEW_TVSHOW_DETAILS,
						product.getTitle());
			}
		}
	}

	/**
	 * Every resume reloads the product from the controller and re-renders. Changes made while this
	 * screen was hidden, such as a purchase or download, therefore show up on return.
	 */
	@Override
	public void onResume() {	
		super.onResume();

		// Must be set before any controller work below, otherwise callbacks fired during
		// refreshProductData would be ignored.
		cCallback.active = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(drmTool.getMSCPlayReceiver(), drmTool.getMSCPlayIntentFilter());
		registerReceiver(receiver, filter);
		refreshProductData();
		if(product != null) {
			refreshUI();
			refreshUIforUserData();
		}
	
	}
	
	/**
	 * Undoes what onResume set up: it disables callbacks, unregisters both receivers, and lets the
	 * controller release its work. It also detaches the download listener so that progress no
	 * longer reaches this screen's views.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	
		cCallback.active = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(drmTool.getMSCPlayReceiver());
		unregisterReceiver(receiver);
		
		activityController.cleanUp();
		removeDownloadListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		/*Tracking events*/
		AnalyticsReceiver.getInstance(this).trackView(this,
				Event.ACTION_START);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		/*Tracking events*/
		AnalyticsReceiver.getInstance(this).trackView(this,
				Event.ACTION_STOP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Every result is handed to the controller unchanged; this class keeps no request codes of its
	 * own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityController.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * The subclass layout must contain every id that initScreen looks up. initialize and refreshUI
     * call methods on most of those views without checking for null.
     */
    protected abstract void setContentView();
	
	/**
	 * Only looks up views and does not change them. The holder's left and right buttons are the
	 * same purchase and rent buttons, so the download handler and updatePurchaseStatusButton both
	 * write to them.
	 */
	protected void initScreen() {
		appHeader = (AppHeader)getSupportFragmentManager().findFragmentById(R.id.header);
		
		progressLayout = (LinearLayout) findViewById(R.id.layout_HttpProgress);
		contentLayout = (ScrollView) findViewById(R.id.detailed_prog_layout);
		
		mProgPoster = (ImageView) findViewById(R.id.prog_img);
		mPreviewImage = (ImageView) findViewById(R.id.preview_img);
		
		mProgmTitle = (TextView) findViewById(R.id.prog_title);
		mProgmShortDesc = (TextView) findViewById(R.id.prog_short_desc);
		mpaaType = (ImageView) findViewById(R.id.category);
		mProgmLen = (TextView) findViewById(R.id.prog_length);
		
		mUserRatingBar = (RatingBar) findViewById(R.id.user_ratingbar);
		mCommunityRatingBar = (RatingBar) findViewById(R.id.community_ratingbar);
		mUserRatingBlock = (RelativeLayout) findViewById(R.id.ratingbar_block);

		hd_ind_view = (ImageView) findViewById(R.id.hd_indicator);

		priceBuyHD = (TextView) findViewById(R.id.price_buy_hd);
		priceBuySD = (TextView) findViewById(R.id.price_buy_sd);
		priceRentHD = (TextView) findViewById(R.id.price_rent_hd);
		priceRentSD = (TextView) findViewById(R.id.price_rent_sd);
		
		m_purchasedPrice = (TextView) findViewById(R.id.purchased_price);
		m_prodDate = (TextView)findViewById(R.id.product_date);
		m_costMatrix = (RelativeLayout)findViewById(R.id.cost_matrix);
		m_productDateBlock = (RelativeLayout)findViewById(R.id.product_date_block);
		
		directorLayout = (RelativeLayout) findViewById(R.id.director_layout);
		castLayout = (RelativeLayout) findViewById(R.id.cast_layout);
		mProgmLongDesc = (TextView) findViewById(R.id.long_desc);
		synopsisView = (TextView) findViewById(R.id.synopsis);
		mDirector = (TextView) findViewById(R.id.director_detail);
		mCast = (TextView) findViewById(R.id.castcrew_detail);
		mStudio = (TextView) findViewById(R.id.studio_detail);
		studioView = findViewById(R.id.studio);
		moreGallery = (MovieAdGallery)findViewById(R.id.more_like_this);
		moreGalleryText = (TextView)findViewById(R.id.MoreLikeThis);

		mBtn_AddToWatchlist = (Button) findViewById(R.id.bkmk_button);
		mBtn_Purchase = (Button) findViewById(R.id.purchase_button);
		mBtn_Rent = (Button) findViewById(R.id.rent_button);
		mBtn_MyLibrary = (Button) findViewById(R.id.mylibrary_button);
		mBtn_Delete = (Button) findViewById(R.id.delete_button);
		
		holder.dLayout = (RelativeLayout) findViewById(R.id.product_progress_layout);
		holder.leftButton = mBtn_Purchase;
		holder.rightButton = mBtn_Rent;
		holder.desc1View = (TextView) findViewById(R.id.movie_desc1);
		holder.progressBar = (ProgressBar) findViewById(R.id.video_download_progress);
		holder.status1View = (TextView) findViewById(R.id.product_status1);
		holder.status2View = (TextView) findViewById(R.id.product_status2);
		holder.moreInfo = (TextView) findViewById(R.id.more_info);
	}
	
	/**
	 * Sets the starting state: content shown and the loading panel hidden. The library button,
	 * delete button, download block and the related-titles gallery stay hidden until the product
	 * data or the gallery callback shows them.
	 */
	protected void initialize() {
		appHeader.setRefreshIconVisibility(View.VISIBLE);
		appHeader.setTitle("Movie Details");
		progressLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		
		mBtn_Purchase.setVisibility(View.VISIBLE);
		mBtn_MyLibrary.setVisibility(View.GONE);
		mBtn_Delete.setVisibility(View.GONE);
		holder.dLayout.setVisibility(View.GONE);
		moreGallery.setVisibility(View.GONE);
		moreGalleryText.setVisibility(View.GONE);
		
		// A repeat limit of -1 makes the marquee loop forever. Being focusable in touch mode lets
		// the view take focus, which the marquee needs in order to scroll.
		if (mProgmTitle != null) {
            mProgmTitle.setMarqueeRepeatLimit(-1);
            mProgmTitle.setFocusableInTouchMode(true);
		}
		
        if (mProgmShortDesc != null) {
            mProgmShortDesc.setMarqueeRepeatLimit(-1);
            mProgmShortDesc.setFocusableInTouchMode(true);
		}
		
		// One listener instance serves all buttons and dispatches on the view id. One touch
		// listener serves all three rating areas.
		clickListener = new ProductDetailsClickListener();
		touchListener = new ProductDetailsTouchListener();
		
		mUserRatingBar.setOnTouchListener(touchListener);
		mCommunityRatingBar.setOnTouchListener(touchListener);
		mUserRatingBlock.setOnTouchListener(touchListener);
		appHeader.setOnRefreshClickListener(clickListener);
		mBtn_Purchase.setOnClickListener(clickListener);
		mBtn_Rent.setOnClickListener(clickListener);
		mBtn_MyLibrary.setOnClickListener(clickListener);
		mBtn_Delete.setOnClickListener(clickListener);
		mBtn_AddToWatchlist.setOnClickListener(clickListener);
		mPreviewImage.setOnClickListener(clickListener);
		castLayout.setOnClickListener(clickListener);
		directorLayout.setOnClickListener(clickListener);
		
		moreGallery.setUiListener(new MoreLikeGalleryListener());
		
		// The filter is built once here but only registered between onResume and onPause. An
		// action missing from this list never reaches the receiver.
		receiver = new ProductDetailsBroadcastReceiver();
		filter = new IntentFilter();
		filter.addAction("com.pelvatix.msv.moviedetails_updatebookmarks_success");
		filter.addAction("com.pelvatix.msv.moviedetails_showuserratingpopup");
		filter.addAction("com.pelvatix.msv.moviedetails_dismissuerratingpopup");
		filter.addAction("com.pelvatix.msv.moviedetails_updateuserratingpopup");
		filter.addAction("com.pelvatix.msv.moviedetails_updateposter");
		
		filter.addAction("com.pelvatix.msv.moviedetails_updatescreen");
		filter.addAction("com.pelvatix.msv.getmoviedetails_error");
		filter.addAction("com.pelvatix.msv.showHeaderProgress");
		filter.addAction("com.pelvatix.msv.loadingproductdetails");
		filter.addAction("com.pelvatix.msv.hideHeaderProgress");
		filter.addAction("com.pelvatix.msv.purchaseproductsuccess");
		filter.addAction("com.pelvatix.msv.rentproductsuccess");
		filter.addAction("com.pelvatix.msv.productalreadypurchased");
		filter.addAction("com.pelvatix.msv.loginsuccessforconsume");
		filter.addAction("com.pelvatix.ams.tesla.service.download.action_purchase_list_sync_completed");
		filter.addAction("com.pelvatix.ams.tesla.service.download.action_watch_list_sync_completed");
		filter.addAction("com.pelvatix.ams.tesla.service.download.action_all_metadata_sync");
	}

	/**
	 * Refreshes only what depends on the signed-in user: bookmark, purchase or download state,
	 * rating and expiry. It needs a non-null product.
	 */
	private void refreshUIforUserData() {
		updateBookmarkButton();
		updatePurchaseStatusButton();
		addDownloadListener();
		updateRatingStars();
		displayExpiryInfo();
	}

	/**
	 * Renders the static product data and needs a non-null product. An empty field hides its row,
	 * but a non-empty field only sets text and never makes a previously hidden row visible again.
	 */
	protected void refreshUI() {
		
		moreGallery.setContentID(product.getContentItemId());

		updatePosterImage();
		
        if (mProgmTitle != null) {
            mProgmTitle.setText(product.getTitle());
        }

		String mpaa = product.getMpaaType();
		mpaaType.setImageResource(CommonUtils.GetRatingImageId(mpaa, 1));
		
		// A length of "95" is shown as "95 Min". A null or empty length leaves the previous text
		// in place.
		if ((product.getLength() != null) && (product.getLength()
						.length() > 0)) {
			
			if (mProgmLen != null)
				mProgmLen.setText(product.getLength() + " Min");
		}
		
		String mDirectorStr = product.getDirector();
		String mCastStr = product.getCast();
		if ((mDirectorStr != null) && (mDirectorStr.length() > 0)) {
			mDirector.setText(mDirectorStr);
		} else {
			directorLayout.setVisibility(View.GONE);
		}

		if ((mCastStr != null) && (mCastStr.length() > 0)) {
			mCast.setText(mCastStr);
		} else {
			castLayout.setVisibility(View.GONE);
		}
        
		String mStudioStr = product.getProviders();
		if ((mStudioStr != null) && (mStudioStr.length() > 0)) {
			mStudio.setText(mStudioStr);
		} else {
            mStudio.setVisibility(View.GONE);
            studioView.setVisibility(View.GONE);
		}
		
		// The year and genre make up the short line. For example, "2010" and "Drama" give "2010 -
		// Drama", only "Drama" gives " - Drama", and only "2010" gives "2010". If both are empty
		// the view keeps its old text.
		String mReleaseDateStr = product.getYear();
		String mGenreStr = product.getGenres();
		String shortDesc = "";
		
		if ((mReleaseDateStr != null) && (mReleaseDateStr.length() > 0)) {
			shortDesc += mReleaseDateStr;
		}

		if ((mGenreStr != null) && (mGenreStr.length() > 0)) {
			shortDesc = shortDesc + " - " + mGenreStr;
		}
		
		if ((shortDesc.length() > 0) && (mProgmShortDesc != null))
			mProgmShortDesc.setText(shortDesc);

		
		// Clearing this allows the no-storage dialog to appear again after a refresh.
		this.isNoStorageSpaceDialogToBeShown = false;
		
		String mLongDescStr = product.getDescription();
		if ((mLongDescStr != null) && (mLongDescStr.length() > 0)) {
			mProgmLongDesc.setText(mLongDescStr);
		} else {
			mProgmLongDesc.setVisibility(View.GONE);
			synopsisView.setVisibility(View.GONE);

		}

		// Subscription items show channel badges instead of prices. Each channel name is compared
		// exactly, including case, against two fixed names, and each has its own badge view. The
		// HD marker depends only on the subscription HD product id.
		if (product.isSubscriptionItem()) {
			m_costMatrix.setVisibility(View.GONE);
			m_productDateBlock.setVisibility(View.GONE);
			ArrayList<String> channels =  product.getUserSubscription().channels;
			for (int i = 0; i < channels.size(); i++) {
				if (channels.get(i).equals("STARZ")) {
					ImageView view = (ImageView) findViewById(R.id.channelImg1);
					view.setImageResource(R.drawable.icon_detail_badge_starz);
					view.setVisibility(View.VISIBLE);
				}
				if (channels.get(i).equals("ENCORE")) {
					ImageView view = (ImageView) findViewById(R.id.channelImg2);
					view.setImageResource(R.drawable.icon_detail_badge_encore);
					view.setVisibility(View.VISIBLE);
				}
			}
			if( product.getSubscriptionHDProductId()!= null && product.getSubscriptionHDProductId().length()>0) {
				hd_ind_view.setVisibility(View.VISIBLE);
			}
			else {
				hd_ind_view.setVisibility(View.INVISIBLE);
			}
			m_productDateBlock.setVisibility(View.VISIBLE);
		} else {
		 
		
		// One buffer is reused for all four price cells and is emptied between them. A price of
		// "4.99" shows as "$4.99", and a null or empty price shows "na".
		StringBuffer strSdHdCost = new StringBuffer();
		if (product.getPurchaseHDPrice() != null && product.getPurchaseHDPrice().length()>0) {
			strSdHdCost.append("$"+product.getPurchaseHDPrice());
		} else {
			strSdHdCost.append("na");
		}
		priceBuyHD.setText(strSdHdCost.toString());
		strSdHdCost.delete(0,strSdHdCost.length());
		
		if (product.getPurchaseSDPrice() != null && product.getPurchaseSDPrice().length()>0) {
			strSdHdCost.append("$"+product.getPurchaseSDPrice());
		} else {
			strSdHdCost.append("na");
		}
		priceBuySD.setText(strSdHdCost.toString());
		strSdHdCost.delete(0,strSdHdCost.length());
		
		if (product.getRentHDPrice() != null && product.getRentHDPrice().length() >0) {
			strSdHdCost.append("$"+product.getRentHDPrice());
		} else {
			strSdHdCost.append("na");
		}
		priceRentHD.setText(strSdHdCost.toString());
		strSdHdCost.delete(0,strSdHdCost.length());
		
		if (product.getRentSDPrice() != null && product.getRentSDPrice().length() > 0) {
			strSdHdCost.append("$"+product.getRentSDPrice());
		} else {
			strSdHdCost.append("na");
		}
		priceRentSD.setText(strSdHdCost.toString());
		
		// A non-empty purchase price replaces the price grid with a single "Price paid" line.
		// Purchase type 2 also writes the purchase date. displayExpiryInfo, which runs last, only
		// overwrites the date for subscription items and purchase types 0 and 1, so the type-2
		// date survives.
		m_purchasedPrice.setVisibility(View.GONE);
		m_productDateBlock.setVisibility(View.GONE);
		if (product.getPurchasePrice() == null
				|| product.getPurchasePrice().length() == 0) {
			m_purchasedPrice.setVisibility(View.GONE);
			m_costMatrix.setVisibility(View.VISIBLE);
		} else {
			m_purchasedPrice.setVisibility(View.VISIBLE);
			m_costMatrix.setVisibility(View.GONE);
			m_productDateBlock.setVisibility(View.VISIBLE);
			if (product.getPurchaseType() == 2) {
				m_purchasedPrice.setText("Price paid: $"
						+ product.getPurchasePrice() + " (BUY)");
				m_prodDate.setText(activityController.getPurchasedDate());
			} else {
				m_purchasedPrice.setText("Price paid: $"
						+ product.getPurchasePrice() + " (RENT)");
			}
		}

		// The HD marker appears if either an HD purchase id or an HD rent id is non-empty.
		// INVISIBLE keeps the marker's space in the layout so neighbouring views do not shift.
		if ((product.getPurchaseHDProductId()!= null && product.getPurchaseHDProductId().length()>0) 
				|| (product.getRentHDProductID() != null && product.getRentHDProductID().length()>0)) {
			hd_ind_view.setVisibility(View.VISIBLE);
		} else {
			hd_ind_view.setVisibility(View.INVISIBLE);
		}
		}
		displayExpiryInfo();
	}
	
	/**
	 * Always shows the date view in red. Its text comes from the controller, with flags chosen by
	 * item kind: subscription (true, false), purchase type 1 (false, false) and purchase type 0
	 * (false, true). Any other purchase type keeps the text already set, for example the purchase
	 * date from refreshUI.
	 */
	private void displayExpiryInfo() {
		m_prodDate.setVisibility(View.VISIBLE);
		m_prodDate.setTextColor(Color.RED);
		
		if (product.isSubscriptionItem()) {
			m_prodDate.setText(activityController.getExpiryInfo(true, false));
		} else if (product.getPurchaseType() == 1) {
			m_prodDate.setText(activityController.getExpiryInfo(false, false));
		} else if (product.getPurchaseType() == 0) {
			m_prodDate.setText(activityController.getExpiryInfo(false, true));
		}
		
	}
	
	/**
	 * Maps product status to the two action buttons; the click listener dispatches on the same
	 * status values. For status 0 or 1 with offer type 1, the left button reads "Buy" and the rent
	 * button shows only if some rent product id exists. Offer type 2 gives "Download" and "Watch
	 * Now". Other offer types leave both buttons unchanged.
	 */
	private void updatePurchaseStatusButton() {

		if(product != null && mBtn_Purchase != null && mBtn_Rent != null) {
	    	switch (product.getProductStatus()) {
	        	case 0:
	        	case 1:
	    			if(product.getOfferType() == 1) {
		        		mBtn_Purchase.setText("Buy");
		        		if((product.getRentHDProductID() == null || product
		        				.getRentHDProductID().length() == 0)
		        				&& (product.getRentSDProductID() == null || product
		        				.getRentSDProductID().length() == 0)) {

		        			mBtn_Rent.setVisibility(View.GONE);
		        			
		        		} else {
		        			mBtn_Rent.setVisibility(View.VISIBLE);
		        		}
		        		m_costMatrix.setVisibility(View.VISIBLE);
	    			} else {
	    				if(product.getOfferType() == 2){
		            		mBtn_Purchase.setText("Download");
		            		mBtn_Rent.setText("Watch Now");
			    			mBtn_Purchase.setVisibility(View.VISIBLE);
							mBtn_Rent.setVisibility(View.VISIBLE);
							m_costMatrix.setVisibility(View.GONE);
		    			}
	    			}
	        		mBtn_MyLibrary.setVisibility(View.GONE);
	        		break;
	        	
	        	case 2:
	        		mBtn_Purchase.setText("Download");
	        		mBtn_Rent.setText("Watch Now");
	    			mBtn_Purchase.setVisibility(View.VISIBLE);
					mBtn_Rent.setVisibility(View.VISIBLE);
	        		mBtn_MyLibrary.setVisibility(View.GONE);
					m_costMatrix.setVisibility(View.GONE);
	        		break;

	        	case 3: {
	        		// With download state 1 or 6, the item's error status is read, so a download
	        		// item must exist for this content id. State 1, or state 6 with an error other
	        		// than 200, gives "Retry". State 6 with error 200 gives "Resume". Any other
	        		// state gives "Pause", and the right button becomes "Cancel".
	        		DownloadItem m_item = DownloadManager.getInstance().getItemForContentId(product.getContentItemId());

	           		int download_state = product.getDownloadState();
	        		if(6 == download_state || 1 == download_state) { //failed state
	        			if(200 != m_item.getErrorStatus()|| 1 == download_state)
	        				mBtn_Purchase.setText("Retry");
	        			else
	        				mBtn_Purchase.setText("Resume");
	        		}
	        		else {
	        			mBtn_Purchase.setText("Pause");
	        		}
					mBtn_Purchase.setVisibility(View.VISIBLE);
					mBtn_Rent.setText("Cancel");
					mBtn_Rent.setVisibility(View.VISIBLE);
					mBtn_MyLibrary.setVisibility(View.VISIBLE);
					m_costMatrix.setVisibility(View.GONE);
	        		break;
	        	}
	        	
	        	// Status 4 reduces the actions to "Play" plus the library link, and hides the
	        	// download progress block.
	        	case 4: 
	        		mBtn_Purchase.setText("Play");
	        		mBtn_MyLibrary.setVisibility(View.VISIBLE);
	        		mBtn_Purchase.setVisibility(View.VISIBLE);
	        		mBtn_Rent.setVisibility(View.GONE);
	        		holder.dLayout.setVisibility(View.GONE);
	        		m_costMatrix.setVisibility(View.GONE);
	        		break;
	        		
	        	default:
	        		break;
	        }
	    	
	    	// The delete button appears only when the file is on the device, and its label
	    	// includes the formatted file size.
	    	if (product.isAssetOnFS()) {
	    		mBtn_Delete.setVisibility(View.VISIBLE);
	    		mBtn_Delete.setText("Delete Title from Device ("+CommonUtils.formatFileSizeString(product.getFileSize()) + ")");
	    	} else {
	    		mBtn_Delete.setVisibility(View.GONE);	
	    	}
			

		} else {
			MsvLog.e(CLASSTAG, "mVideo or mBtn_Purchase NULL");
		}
	}
	
	/**
	 * Attaches only when the user is signed in and a download item exists for this content. The
	 * previous listener is removed first, so repeated resumes do not stack listeners. Each attach
	 * builds a new handler on the calling thread, which is the UI thread when called from
	 * onResume.
	 */
	private void addDownloadListener() {
		
		boolean loginStatus = FVApplication.GetMsvAppData().getLoginStatus();
		DownloadItem d_item = DownloadManager.getInstance().getItemForContentId(product.getContentItemId());
		if (d_item != null && loginStatus) {
        	d_item.removeListener(holder.listener);
			holder.listener = new DownloadItemListener(new DownloadItemHandler(d_item, holder));
			d_item.addListener(holder.listener);
			holder.dLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves holder.listener set, so the next addDownloadListener removes this same instance again
	 * before attaching a new one.
	 */
	private void removeDownloadListener() {
		if(product != null){
			DownloadItem d_item = DownloadManager.getInstance().getItemForContentId(product.getContentItemId());
			if (d_item != null) {
				if(holder.listener != null)
					d_item.removeListener(holder.listener);
			}
		}
	}

	private void updateBookmarkButton() {
	
		if(product.isInWatchList()) {
			mBtn_AddToWatchlist.setText(getResources().getString(R.string.remove_bookmark));
		} else {
			mBtn_AddToWatchlist.setText(getResources().getString(R.string.add_bookmark));
		}
    }
	
	/**
	 * Tablets load the large image and phones the small one. With the proxy setting on, the
	 * original address is URL-encoded and passed as a parameter to a fixed proxy address. A null
	 * image URL skips loading and keeps whatever poster is already shown.
	 */
	private void updatePosterImage() {
		String url;
		
		if (Environments.IsProxyOn()) {
			if(FVApplication.isTablet()) {
				url = product.getProductLargeImgUrl() == null ? null : "https://proxy.example/vvmapp2/VVM_LAB.aspx?URL=" + Uri.encode(product.getProductLargeImgUrl());
			} else {
				url = product.getProductSmallImgUrl() == null ? null : "https://proxy.example/vvmapp2/VVM_LAB.aspx?URL=" + Uri.encode(product.getProductSmallImgUrl());
			}
		} else {
			if(FVApplication.isTablet()) {
				url = product.getProductLargeImgUrl();
			} else {
				url = product.getProductSmallImgUrl();
			}
		}

		if (url != null) {
			bitmapManager.setBitmap(mProgPoster, loader, url);
		}
	}
	
	/**
	 * Used by bitmapManager to fetch poster bytes. It returns the response stream of a plain GET
	 * request to the given location.
	 */
	private BitmapLoader loader = new BitmapLoader() {

		@Override
		public InputStream load(String location) throws Exception {
			return HttpHelper.doGetReq(location);
		}
	};
	
	/**
	 * Used as a guard by the click and touch listeners. With no product it shows an alert and
	 * reports false, so no controller action runs.
	 */
	private boolean productAvailable() {
		boolean available = true;
		if(product == null) {
			showMessageAlert("Product Data Not Available");
			available = false;
		}
		return available;
	}
	
	/**
	 * The user's own rating takes priority over the community rating. For example, a personal
	 * rating of 3.5 shows the user bar set to 3.5, while 0 shows the community bar with the
	 * community value.
	 */
	private void updateRatingStars() {
		if(product.getMyRating() > 0.0) {
			mCommunityRatingBar.setVisibility(View.INVISIBLE);
			mUserRatingBar.setVisibility(View.VISIBLE);
			mUserRatingBar.setRating(product.getMyRating());
		} else {
			mUserRatingBar.setVisibility(View.INVISIBLE);
			mCommunityRatingBar.setVisibility(View.VISIBLE);
			mCommunityRatingBar.setRating(product.getRating());
		}
	}
	
	/**
	 * Opens a popup only if none is already showing, so repeated broadcasts do not stack popups.
	 * The popup starts at the same value the stars show and reports back through the controller's
	 * rating handler.
	 */
	private void launchRatingPopup() {
		
		if(m_popForm == null || !m_popForm.isShowing()) {
		    float mCurrRating = 0.0f;
		    if(product.getMyRating() > 0.0) {
		    	mCurrRating = product.getMyRating();
			}else {
				mCurrRating = product.getRating();
			}
		    
			m_popForm = new UserRatingPopup(this, activityController.getUserRatingHandler(), mCurrRating);
			
			if(m_popForm != null) {
				m_popForm.show();
			}
		}
	}

	/**
	 * First asks the controller with false. If the product has status 0 or 1 and fails
	 * validateData, it asks again with true. Whatever results, even null, is passed to
	 * processProductData.
	 */
	protected void refreshProductData(){
		product = (MyLibraryProduct) activityController.getCurrentProduct(false);
		
		if(product != null && (product.getProductStatus() == 1||product.getProductStatus() == 0)){
				if(!validateData(product)){
					product = (MyLibraryProduct) activityController.getCurrentProduct(true);
				}
		}
		activityController.processProductData(product);
	
	}

	/**
	 * For offer type 1, the data is valid if at least one of the four purchase or rent ids is
	 * non-empty; for example, only a rent SD id is enough. For offer type 2, a non-null content
	 * item id is enough. Any other offer type is invalid.
	 */
	protected boolean validateData(Product product) {
		boolean returnVal = false;
		
		if(product.getOfferType() == 1){
			String pSDPID = product.getPurchaseSDProductId();
			String pHDPID = product.getPurchaseHDProductId();
			
			String rSDPID = product.getRentSDProductID();
			String rHDPID = product.getRentHDProductID();
	
			if((pSDPID == null || pSDPID.equals("")) && (pHDPID == null || pHDPID.equals("")) &&
					(rSDPID == null || rSDPID.equals("")) && (rHDPID == null || rHDPID.equals(""))){
				return false;
			}
			returnVal = true;
		} else {
			if(product.getOfferType() == 2){
				if(product.getContentItemId() != null)
					returnVal =  true;
			}
		}
		
		return returnVal;
	}

	/**
	 * Passes this screen's intent data on with a redirect flag, so the EULA screen can send the
	 * user back afterwards.
	 */
	private void launchEulaActivity() {
		Intent intent = new Intent(this, EulaActivity.class);
		intent.putExtra("REDIRECT_TO_ACTIVITY", true);
		intent.setData(getIntent().getData());
		startActivity(intent);
   	}
	
	/**
	 * The cast area opens the list with the cast string and the title "Cast & Crew". Any other id
	 * opens it with the director string. A null or empty string opens nothing.
	 */
	private void launchCastListActivity(int sourceId) {
		String mCastStr;
		Intent castList = new Intent(this, CastListActivity.class);
		if (sourceId == R.id.cast_layout) {
			mCastStr = product.getCast();
			castList.putExtra("TITLE", "Cast & Crew");
		} else {
			mCastStr = product.getDirector();
			castList.putExtra("TITLE", "Directors");
		}
		
		if ((mCastStr != null) && (mCastStr.length() > 0)) {
			castList.putExtra("CAST_AND_CREW", mCastStr);
			startActivity(castList);
		}
	}
	
	/**
	 * Without a network connection only a message is shown. If both preview URLs are null a toast
	 * is shown; otherwise the player is started. The preview analytics event is recorded in either
	 * case, separately from the one launchPreviewWithMSCPlayer sends.
	 */
	private void launchPreview() {
        if (!CommonUtils.isConnectedToInternet(this)) {
            CommonUtils.displayNetworkMsg(this);
        } else {
			String mPreviewHDUrl = product.getContentPreviewHDUrl();
			String mPreviewUrl = product.getContentPreviewUrl();

			if (mPreviewHDUrl == null && mPreviewUrl == null) {
				Toast.makeText(this, "Sorry, preview not available at this time.", Toast.LENGTH_SHORT).show();
			} else {
				launchPreviewWithMSCPlayer(mPreviewUrl, mPreviewHDUrl);
			}
			if (product != null) {
				if (product.getContentType() != null && product.getContentType().equalsIgnoreCase("MOV")) {
					AnalyticsReceiver.getInstance(this).trackEvent(
							CLASSTAG, MSVEvents.VIEW_MOVIE_PREVIEW,
							product.getTitle());
				}else{
					AnalyticsReceiver.getInstance(this).trackEvent(
							CLASSTAG, MSVEvents.VIEW_TVSHOW_PREVIEW,
							product.getTitle());
				}
			}
        }
    }
	
	/**
	 * Starts the plain preview screen with the standard URL, and adds the HD URL only when it is
	 * non-null.
	 */
	private void launchPreview(String previewUrl, String previewHDUrl) {
		
		Intent intent = new Intent(getBaseContext(), PreviewActivity.class);
		intent.putExtra("url", previewUrl);
		if(previewHDUrl != null)
			intent.putExtra("hdurl", previewHDUrl);
		startActivity(intent);
		
		/*Tracking events*/
		AnalyticsReceiver.getInstance(this).trackEvent(
				CLASSTAG, MSVEvents.VIEW_MOVIE_PREVIEW,
				product.getTitle());
		

	}
	
	/**
	 * A helper picks the standard or HD URL by user preference. A null or empty result shows alert
	 * code 1939 with exit-on-close false. The flags bring an existing player to the top and reuse
	 * it instead of stacking another copy.
	 */
	private void launchPreviewWithMSCPlayer(String previewUrl, String previewHDUrl) {
		String _url = Util.getPreviewURLbyPref(previewUrl, previewHDUrl, this);
		if(_url != null && _url.length() >= 1) {
			Intent playIntent = new Intent();
			playIntent.setClass(this, MSCPlayer.class);
			playIntent.putExtra("DISABLE_HDMI", false);
			playIntent.putExtra("fileName", _url);
			playIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			/* Start MSC Player */
			startActivity(playIntent);
			/*Tracking events*/
			AnalyticsReceiver.getInstance(this).trackEvent(
					CLASSTAG, MSVEvents.VIEW_MOVIE_PREVIEW,
					product.getTitle());
		} else {
			showMessageAlert(1939, false);
		}
	}
	
	/**
	 * Opens the library through an app URI with clear-top, then closes this screen so the user
	 * does not come back to a stale detail page.
	 */
	private void launchMyLibraryActivity() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri
				.parse("app://com.pelvatix.ams.tesla/mylibrary"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
	
	/**
	 * The block is hidden before the controller acts. The product is then reloaded before the
	 * user-data refresh, because the buttons are drawn from the reloaded status.
	 */
	private final DialogInterface.OnClickListener mCancelDownloadButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	holder.dLayout.setVisibility(View.GONE);
        	activityController.invokeCancel();
        	refreshProductData();
        	refreshUIforUserData();
        }

    };
    
	/**
	 * Same sequence as the cancel handler, but asks the controller to delete the download.
	 */
	private final DialogInterface.OnClickListener mDeleteDownloadButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	holder.dLayout.setVisibility(View.GONE);
        	activityController.invokeDelete();
        	refreshProductData();
        	refreshUIforUserData();
        }

    };
	
	/**
	 * Only "Yes" acts, through mCancelDownloadButtonListener; "No" just closes the dialog.
	 */
	private void showCancelDownloadDialog() {
		Dialog alert;
		
		alert = new AlertDialog.Builder(this)
		.setIcon(R.drawable.alert_dialog_icon)
		.setTitle("Alert")
		.setView(AlertUtil.getDialogView(this, getString(R.string.IDS_CANCEL_ACTIVE_DOWNLOAD_TEXT)))
		.setPositiveButton("Yes", mCancelDownloadButtonListener)
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				
			}
		}).create();
		alert.show();
	}
	
	private void showDeleteDownloadDialog() {
		Dialog alert;
		
		alert = new AlertDialog.Builder(this)
		.setIcon(R.drawable.alert_dialog_icon)
		.setTitle("Alert")
		.setView(AlertUtil.getDialogView(this, getString(R.string.IDS_DELETE_MOVIE_TEXT)))
		.setPositiveButton("Yes", mDeleteDownloadButtonListener)
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				
			}
		}).create();
		alert.show();
	}
	
	/**
	 * The item order fixes the meaning of the index: 0 is the SD rental and 1 is the HD rental.
	 * The prices are inserted as stored, with no empty check.
	 */
	private Dialog createRentOptionsDialog(String title){
		
		final CharSequence[] items = {"Rent SD Price: $" + product.getRentSDPrice(), "Rent HD Price: $"+product.getRentHDPrice()};

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								switch(which) {
								case 0:
									activityController.onRent_SDSelection();
									break;
									
								case 1:
									activityController.onRent_HDSelection();
									break;
								}

								dialog.dismiss();
							}
						}).create();
		
		return dialog;
	}
	
	/**
	 * Same layout as the rent options: index 0 buys SD and index 1 buys HD.
	 */
	private Dialog createPurchaseOptionsDialog(String title){
		
		final CharSequence[] items = {"SD Price: $" + product.getPurchaseSDPrice(), "HD Price: $"+product.getPurchaseHDPrice()};

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								switch(which) {
								case 0:
									activityController.onPurcahse_SDSelection();
									break;
									
								case 1:
									activityController.onPurchase_HDSelection();
									break;
								}

								dialog.dismiss();
							}
						}).create();
		
		return dialog;
	}

	/**
	 * The message depends on isRealHd. Confirming always continues to the controller's
	 * pre-purchase warnings, with the HD argument true and the rental flag passed on.
	 */
	private void showRealHDAlert(final boolean isRental, final boolean isRealHd){
        String alertMessage = getResources().getString(R.string.msv_hd_realhd_yes);
        if (!isRealHd)
        		alertMessage = getResources().getString(R.string.msv_hd_realhd_no);
        AlertUtil alert = new AlertUtil();
        alert.showDialog(alertMessage, "Alert", this, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				dialog.dismiss();
 				dialog.cancel();
 				activityController.showWarningsBeforePurchase(true, isRental);
 			}
 		});
	}


	/**
	 * Builds the same blackout dialog as showBlackoutConfirmation, but writes the dated notice in
	 * code with the start date inserted three times, instead of using a format resource.
	 */
	private void showBlackoutConfirmationOld(final boolean isRental, final boolean isHD) {
		View viewTos = LayoutInflater.from(this).inflate(R.layout.msv_bo_dlg, null);
		TextView txtTosText = (TextView)viewTos.findViewById(R.id.msv_dlg_msg_txt);
		String txtBlackoutTos;
		if(product.getBlackOutStartDate().length() == 0)
		{
			txtBlackoutTos = getResources().getString(R.string.msv_blackout_txt);
		}
		else
		{
			txtBlackoutTos = "Due to content provider licensing restrictions, this movie will be unavailable for viewing on FiOS TV and downloading to your PC or mobile device beginning on "
					+ product.getBlackOutStartDate()
					+ " (Eastern Time Zone) Once purchased, this movie can be viewed on FiOS TV as often as you like and downloaded and viewed on your PC or mobile device until that date.  After "
					+ product.getBlackOutStartDate()
					+ " (Eastern Time Zone), this movie, even if purchased, will be unavailable for viewing over FiOS TV and downloading to your PC or mobile device for approximately 12-18 months. You must download it to your mobile device or PC for offline viewing and backup prior to "
					+ product.getBlackOutStartDate()
					+ "(Eastern Time Zone) to have access to this movie on your PC or mobile device during this unavailability period.  Purchased movies will be automatically made available again for viewing over FiOS TV and/or download once the unavailability period ends\n";
		}
		
		txtTosText.setText(txtBlackoutTos);
		txtTosText.setTypeface(Typeface.SANS_SERIF);
		
		Dialog tosAlert = new AlertDialog.Builder(this)
		                        .setIcon(R.drawable.alert_dialog_icon)
		                        .setTitle(R.string.msv_blackout_title)
		                        .setView(viewTos)
		                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                                /* User clicked Accept */
		                                MsvLog.v(CLASSTAG, "Accept BlackoutTOS");
		                                showPurchaseConfirmation(isRental, isHD);
		                            }
		                        })
		                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                                /* User clicked Cancel */
		                            	MsvLog.v(CLASSTAG, "Cancel BlackoutTOS");
		                            }
		                        })
		                        .create();
		tosAlert.show();
	}

	/**
	 * An empty blackout start date uses the generic notice. Otherwise the date is formatted into
	 * the dated notice. The date getter must not return null here. Accept moves on to the DRM
	 * check and confirmation; Cancel only logs.
	 */
	private void showBlackoutConfirmation(final boolean isRental, final boolean isHD) {
		View viewTos = LayoutInflater.from(this).inflate(R.layout.msv_bo_dlg, null);
		TextView txtTosText = (TextView)viewTos.findViewById(R.id.msv_dlg_msg_txt);
		String txtBlackoutTos;
		if(product.getBlackOutStartDate().length() == 0)
		{
			txtBlackoutTos = getResources().getString(R.string.msv_blackout_txt);
		}
		else
		{
			txtBlackoutTos = String.format(getResources().getString(R.string.msv_blackout_txt_withstartdate), product.getBlackOutStartDate());
		}
		
		txtTosText.setText(txtBlackoutTos);
		txtTosText.setTypeface(Typeface.SANS_SERIF);
		
		Dialog tosAlert = new AlertDialog.Builder(this)
		                        .setIcon(R.drawable.alert_dialog_icon)
		                        .setTitle(R.string.msv_blackout_title)
		                        .setView(viewTos)
		                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                                /* User clicked Accept */
		                                MsvLog.v(CLASSTAG, "Accept BlackoutTOS");
		                                showPurchaseConfirmation(isRental, isHD);
		                            }
		                        })
		                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                                /* User clicked Cancel */
		                            	MsvLog.v(CLASSTAG, "Cancel BlackoutTOS");
		                            }
		                        })
		                        .create();
		tosAlert.show();
	}
	
	/**
	 * When DRM is not available, the user must first acknowledge that downloads will not work on
	 * this device. "Continue" and the normal path both lead to the same final confirmation.
	 */
	private void showPurchaseConfirmation(final boolean isRental, final boolean isHD) {
		
		if(true != DRMManager.getDRMAvailability(this)) {
			String msg = getString(R.string.no_drm_download_on_device);
			
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("Info")
			.setView(AlertUtil.getDialogView(this, msg))
			.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					invokePurchasePopup(isRental, isHD);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create().show();
		} else {
			invokePurchasePopup(isRental, isHD);
		}
	}

	/**
	 * For example, a rental of "Up" reads: You are about to rent "Up". If taxes apply to your
	 * order, they will be included in your billing statement or invoice. HD orders add the
	 * disclosure after a blank line. Only "Confirm" calls the controller.
	 */
	private void invokePurchasePopup(final boolean bRental, final boolean isHD) {
		String title;
		String msg;
		
		if(bRental) {
			title = "Rental Confirmation";
			msg = "rent";
		} else {
			title = "Buy Confirmation";
			msg = "purchase";
		}
		
		msg = "You are about to " + msg + " \"" + product.getTitle() +"\". If taxes apply to your order, they will be included in your billing statement or invoice.";
		
		if(isHD)
			msg += "\n\n" + getString(R.string.ids_hd_disclosure);
		
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(AlertUtil.getDialogView(this, msg))
		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(bRental) {
					activityController.rentProduct();
				} else {
					activityController.purchaseProduct();
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create().show();
	}
	
	private void showAlreadyPurchasedDialog() {
		new AlertDialog.Builder(this)
		.setTitle("Info")
		.setView(AlertUtil.getDialogView(this, product.getTitle() + " already purchased!"))
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}
	
	private void showMessageAlert(String msg) {
		AlertUtil alert = new AlertUtil();
		alert.showAlert(msg, this);
	}
	
	private void showMessageAlert(String msg, String title) {
		AlertUtil alert = new AlertUtil();
		alert.showAlert(msg, title, this);
	}
	
	private void showMessageAlert(String msg, String title, int drawableId) {
		AlertUtil alert = new AlertUtil();
		alert.showAlert(msg, title, this, false, drawableId);
	}
	
	/**
	 * Alert codes are turned into text by AlertUtil, not here.
	 */
	private void showMessageAlert(int code) {
		AlertUtil alert = new AlertUtil();
		alert.showAlert(code, this);
	}
	
	/**
	 * The extra flag is passed to AlertUtil as its exit-on-close argument.
	 */
	private void showMessageAlert(int code, boolean exitOnClose) {
		AlertUtil alert = new AlertUtil();
		alert.showAlert(code, this, exitOnClose);
	}
	
	/**
	 * One dialog is created lazily and reused, so a new message replaces the text of the one
	 * already showing. Any exception from building or showing it is ignored, and no progress is
	 * shown in that case.
	 */
	private void showProgressDialog(String message) {
		try {
			
			if(mProgDialog == null) {
				mProgDialog = new ProgressDialog(this);
			    mProgDialog.setIndeterminate(true);
			    mProgDialog.setCancelable(true);
			}
			
			mProgDialog.setMessage(message);
			mProgDialog.show();
		} catch (Exception e) {
		}	
	}

	/**
	 * Maps a message id to text. Ids 1392 and 1393 insert the product title into the rent and
	 * purchase texts. An unknown id, including the -1 default from the receiver, still shows a
	 * dialog, with an empty message.
	 */
	private void showProgressDialog(int messageId) {
	
	    String message = "";
		switch(messageId) {
		case MSVConstants.PROG_DLG_MSG_ADDING_BOOKMARK:
			message = getResources().getString(R.string.adding_bookmarks);
			break;

		case MSVConstants.PROG_DLG_MSG_REMOVING_BOOKMARK:
			message = getResources().getString(R.string.removing_bookmarks);
			break;

		case MSVConstants.PROG_DLG_MSG_FETCH_USERRATING:
			message = getResources().getString(R.string.ratings_fetch);
			break;

		case 1392:
			message = getResources().getString(R.string.rent_progress);
			message = String.format(message, product.getTitle());
			break;

		case 1393:
			message = getResources().getString(R.string.purchase_progress);
			message = String.format(message, product.getTitle());
			break;
			
		default:
				break;
		}
			
		showProgressDialog(message);	
	}
	
	/**
	 * Does nothing if no dialog exists or it is not showing. Exceptions are ignored, as in
	 * showProgressDialog.
	 */
	private void hideProgressDialog() {
		try {
			if(mProgDialog != null && mProgDialog.isShowing()) {
				mProgDialog.cancel();
				mProgDialog.dismiss();
			}
		} 
		catch (Exception e) {
		}
	}
	
	
	/**
	 * Every view click first checks productAvailable. The purchase and rent buttons are routed by
	 * the same status values that updatePurchaseStatusButton uses to label them. For example,
	 * status 2 sends the purchase button to onClick_Consume(false) and the rent button to
	 * onClick_Consume(true).
	 */
	protected class ProductDetailsClickListener implements View.OnClickListener, AppHeader.OnRefreshClickListener {

		@Override
		public void onClick(View v) {

			if(productAvailable()) {
				if(v.getId() == R.id.bkmk_button) {
					activityController.onClick_Bookmark(!product.isInWatchList());
				} else if(v.getId() == R.id.purchase_button) {
					
					switch(product.getProductStatus()) {
						case 0:
						case 1:
							if(product.getOfferType() == 1) {
								activityController.onClick_Purchase();
							} 
							else if(product.getOfferType() == 2) {
								activityController.onClick_SubscriptionConsume(false);
							}
							break;
							
						case 2:
							activityController.onClick_Consume(false);
							break;
							
						case 3: 
							activityController.onClick_Retry();
							break;
							
						case 4:
							activityController.invokeMediaPlayer();
							break;
							
						default:
							break;	
					}
				} else if(v.getId() == R.id.rent_button) {
					
					switch(product.getProductStatus()) {
						case 0:
						case 1:
							if(product.getOfferType() == 1) {
								activityController.onClick_Rent();
							} else if(product.getOfferType() == 2) {
								activityController.onClick_SubscriptionConsume(true);
							}
							break;
							
						case 2:
							activityController.onClick_Consume(true);
							break;
							
						case 3: 
							activityController.onClick_Cancel();
							break;
							
						case 4:
							activityController.invokeMediaPlayer();
							break;
							
						default:
							break;	
					}
				} else if(v.getId() == R.id.preview_img) {
					launchPreview();
				} else if((v.getId() == R.id.cast_layout) || (v.getId() == R.id.director_layout)) {
					launchCastListActivity(v.getId());
				}else if(v.getId() == R.id.mylibrary_button) {
					launchMyLibraryActivity();
				}else if(v.getId() == R.id.delete_button) {
					activityController.onClick_Delete();
				}
				
			}
		}

		/**
		 * The header refresh goes straight to the controller without the product check.
		 */
		@Override
		public void click() {
			activityController.onClick_headerRefresh();
		}
	}
	
	/**
	 * Always returns true, which consumes the touch, so the rating bars cannot be dragged to a new
	 * value. Only the finger-up event, with a product present, asks the controller to start
	 * rating.
	 */
	private class ProductDetailsTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			if(productAvailable()) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					activityController.onTouch_ratingBar();
				}
			}
			
			return true;
		}
	}
	
	/**
	 * The show-progress check stands outside the else-if chain; every other action is handled by
	 * at most one branch. Branches that re-render after refreshProductData check for null first.
	 * The purchase and rent success branches read the title directly, so a null product there
	 * would throw.
	 */
	public class ProductDetailsBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			if(action.equalsIgnoreCase("com.pelvatix.msv.showHeaderProgress")) {
				int messageId = intent.getIntExtra("PROGRES_DIALOG_MSG_ID", -1);
				showProgressDialog(messageId);
			}
			
			if(action.equalsIgnoreCase("com.pelvatix.msv.hideHeaderProgress")) {
				hideProgressDialog();
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.loadingproductdetails")) {
				progressLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.moviedetails_updatescreen") 
					|| action.equalsIgnoreCase("com.pelvatix.ams.tesla.service.download.action_all_metadata_sync")
					|| action.equalsIgnoreCase("com.pelvatix.ams.tesla.service.download.action_purchase_list_sync_completed")) {	
				progressLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				refreshProductData();
				if(product != null) {
					refreshUI();
					refreshUIforUserData();
				}
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.moviedetails_updatebookmarks_success") 
					|| action.equalsIgnoreCase("com.pelvatix.ams.tesla.service.download.action_watch_list_sync_completed")) {
				hideProgressDialog();
				refreshProductData();
				if(product != null)
					updateBookmarkButton();
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.getmoviedetails_error")) {
				// The codes 1360 and 1347 also hide the loading panel and show an alert that
				// closes the screen. Other codes show an ordinary alert. Without a code (-1), the
				// error message extra is shown instead.
				int errorCode = intent.getIntExtra("BROADCAST_ERROR_CODE", -1);
				hideProgressDialog();
				if(errorCode != -1) {
					if(errorCode == 1360 || errorCode == 1347) {
						progressLayout.setVisibility(View.GONE);
						showMessageAlert(errorCode, true);
					} else {
						showMessageAlert(errorCode);
					}
				} else {
					String errorMessage = intent.getStringExtra("BROADCAST_ERROR_MESSAGE");
					showMessageAlert(errorMessage);
				}
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.moviedetails_showuserratingpopup")) {
				launchRatingPopup();
				mUserRatingBar.invalidate();
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.moviedetails_updateposter")) {
				refreshProductData();
				updatePosterImage();
			}  else if(action.equalsIgnoreCase("com.pelvatix.msv.moviedetails_dismissuerratingpopup")) {
				if(m_popForm != null) {
					m_popForm.dismiss();
					m_popForm = null;
				}
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.moviedetails_updateuserratingpopup")) {
				hideProgressDialog();
				refreshProductData();
				updateRatingStars();
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.purchaseproductsuccess")) {
				refreshProductData();
				hideProgressDialog();
				updatePurchaseStatusButton();
				showMessageAlert("Thank you for purchasing " + product.getTitle());
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.rentproductsuccess")) {
				refreshProductData();
				hideProgressDialog();
				updatePurchaseStatusButton();
				showMessageAlert("Thank you for renting " + product.getTitle());
			} else if(action.equalsIgnoreCase("com.pelvatix.msv.productalreadypurchased")) {
				hideProgressDialog();
				refreshProductData();
				updatePurchaseStatusButton();
				showAlreadyPurchasedDialog();
			}
		}
	}
	
	/**
	 * Shared by this activity and DownloadItemHandler, which both write to these views. listener
	 * is the one currently attached to the download item.
	 */
	static class ViewHolder {
		String id = null; 
		RelativeLayout dLayout = null; 
		Button leftButton = null; 
		Button rightButton = null; 
		TextView desc1View = null;
		ProgressBar progressBar = null; 
		TextView status2View = null;
		TextView status1View = null;
		TextView moreInfo = null;
		DownloadItemListener listener = null;
	}
	

	/**
	 * Only makeGalleryVisible has an effect: it shows the gallery together with its heading, which
	 * initialize hid.
	 */
	private class MoreLikeGalleryListener implements UiListener {

		@Override
		public void refreshUiScreen(String popupImgUrl) {
	
		}

		@Override
		public void makeGalleryVisible() {
			moreGallery.setVisibility(View.VISIBLE);
			moreGalleryText.setVisibility(View.VISIBLE);
		}
	}

	private class DownloadItemListener implements DownloadListener {

		private DownloadItemHandler dHandler;

		public DownloadItemListener(DownloadItemHandler dHandler) {
			this.dHandler = dHandler;
		}

		/**
		 * Only state 3 changes anything here: it marks the next no-storage error as one to skip.
		 * Every notification then posts message 0, so the views are updated on the handler's
		 * thread and not on the thread that sent the notification.
		 */
		@Override
		public void progressNotification(DownloadItem item) {
			int state = item.getStateID();
			if(3 == state || 6 == state || 2 == state) {
				if(3 == state){
					isCancelDownloadSelected = true;
				}
			}
			dHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Each instance is bound to one download item and the activity's holder. Because the handler
	 * can call activity methods, it depends on the activity's current product.
	 */
	class DownloadItemHandler extends Handler {

		private final int STATUS_TEXT_ERROR_COLOR = 0xFFFF0000;
		private final int STATUS_TEXT_INFO_COLOR = 0xFF52914A;

		private ViewHolder viewHolder;
		private DownloadItem m_item;

		public DownloadItemHandler(DownloadItem dItem, ViewHolder holder) {
			m_item = dItem;
			viewHolder = holder;
		}

		@Override
		public void handleMessage(Message msg) {
			// Removes any further queued update messages, so a burst of notifications is handled
			// as a single update that reads the item's latest state.
			removeMessages(0);
			update();

		}

		/**
		 * Order of work: progress bar, status text, button label, then the right-hand text.
		 * initStatus may open dialogs or call the controller on each pass.
		 */
		public void update() {
			initProgressBar();
			initStatus();
			initIcon();
			initEst();
		}

		/**
		 * Sets the purchase button label from the download state. For example, state 5 with
		 * progress 40 reads "Resume" and with progress 0 reads "Start"; state 6 with error 200
		 * reads "Resume". States not listed keep the current label, and the return value is always
		 * 0.
		 */
		private int setButtonState(int state) {

			int res = 0;

			switch (state) {
			case 1:
				mBtn_Purchase.setText("Retry");
				break;
			case 2:
				mBtn_Purchase.setText("Play");
				break;

			case 4:
			case 7:
			case 8:
				mBtn_Purchase.setText("Pause");
				break;
				
			case 5:
				if(m_item.getProgress() > 0)
					mBtn_Purchase.setText("Resume");
				else
					mBtn_Purchase.setText("Start");
				break;
			case 6:
				if(200 != m_item.getErrorStatus())
					mBtn_Purchase.setText("Retry");
				else 
					mBtn_Purchase.setText("Resume");
				break;
			default:
				break;
			}

			return res;
		}

		/**
		 * An error status other than 200, or state 2, hides the bar and shows the status line.
		 * Otherwise the bar shows the item's progress, and the second status line shows the
		 * percentage text.
		 */
		private void initProgressBar() {
			if (m_item != null) {
				if(200 != m_item.getErrorStatus()) {
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.status2View.setVisibility(View.GONE);
					viewHolder.status1View.setVisibility(View.VISIBLE);
				}else{
					if(2 == m_item.getStateID()) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.status2View.setVisibility(View.GONE);
						viewHolder.status1View.setVisibility(View.VISIBLE);
					}else {
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.progressBar.setProgress(m_item.getProgress());
						viewHolder.status1View.setVisibility(View.GONE);
						viewHolder.moreInfo.setVisibility(View.GONE);
						viewHolder.status2View.setVisibility(View.VISIBLE);
						viewHolder.status2View.setText(getLeftStatusStr(m_item));
					}
				}
			}
		}

		/**
		 * On an error, the no-storage dialog opens once unless one is already open, or unless a
		 * cancel was just seen, in which case only the cancel mark is cleared. The status line
		 * shows red error text, and a "more info" link appears when a reason code is set. With no
		 * error and state 2, the controller is told the download completed, on each update that
		 * sees that state.
		 */
		private void initStatus() {
	
			if (m_item != null) {
				if (200 != m_item.getErrorStatus()) {
					// 201: not enough storage space
					if (!isNoStorageSpaceDialogToBeShown && m_item.getErrorStatus() == DownloadItem.ERR_NOT_ENOUGH_SPACE) {
						
						if(isCancelDownloadSelected){									
							isCancelDownloadSelected =false;
						}else{
							isNoStorageSpaceDialogToBeShown = true;
							String messageToBeDisplayedInDialog = getString(R.string.IDS_ERROR_NO_STORAGE_SPACE_LONG);
							// Replaces the literal placeholder "Tv/Movie name" in the resource
							// text with the quoted product title.
							messageToBeDisplayedInDialog = messageToBeDisplayedInDialog.replace("Tv/Movie name", "\""
									+ product.getTitle() + "\"");
							showDialog(messageToBeDisplayedInDialog);
						}
					}
	
					viewHolder.status1View
							.setTextColor(STATUS_TEXT_ERROR_COLOR);
					viewHolder.status1View.setText(getErrorStatusStr(m_item
							.getErrorStatus()));

					if (m_item.getErrorReasonCode() != 0) {
						viewHolder.moreInfo.setVisibility(View.VISIBLE);
						viewHolder.moreInfo.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								AlertUtil alert = new AlertUtil();
								alert.showAlert(
										getSecondaryErrorStr(m_item
												.getErrorReasonCode()),
										ProductDetailsActivity.this);
							}
						});
					}
				}else if(2 == m_item.getStateID()) {
					activityController.downloadComplete();	
				}
			}
		}

		private void initIcon() {

			if (m_item != null) {
				setButtonState(m_item.getStateID());


			}

		}

		private void initEst() {

			if (m_item != null) {

				viewHolder.desc1View.setText(getRightStatusStr(m_item));
			}
		}

		/**
		 * Treats the value as milliseconds. For example, 5,430,000 gives 1 hour, 30 minutes and 30
		 * seconds. Seconds above 30 round the minutes up, so this stays at "1 hr 30 mins", while 2
		 * min 45 s becomes 3 mins. A value of 45,000 has no whole hour or minute and gives the
		 * under-one-minute text. 0 gives "Estimate: -- remaining", and values under one second
		 * give "--" inside the estimate.
		 */
		private String timeToTimeString(long dateTime) {

			String retStr = null;
			String estimate;
			
			if (0 == dateTime) {
				estimate = "Estimate: -- remaining";
			} else {

				final float SECONDS_IN_HOUR = 60 * 60 * 1000.0f;
				final long SECONDS_IN_MINUTE = 60 * 1000;

				StringBuffer buffer = new StringBuffer(8);

				float hrs = dateTime / SECONDS_IN_HOUR;

				long remainderMs = dateTime - ((int) hrs)
						* 3600000;

				int mins = (int) (remainderMs / SECONDS_IN_MINUTE);
				remainderMs -= mins * SECONDS_IN_MINUTE;
				int secs = (int) (remainderMs / 1000L);
				if (0.0f >= hrs && mins <= 0 && secs <= 0) {
					buffer.append("--");
				}
				
				if((int)hrs == 0 && mins == 0 && secs > 0 ){
					buffer.delete(0, buffer.length());
					buffer.append(getString(R.string.IDS_DOWNLOAD_LESS_ONE_MIN));
				}

				if ((int) hrs > 0) {
					if (1 == (int) hrs) {

						buffer.append((int) hrs + " "
								+ getString(R.string.IDS_DOWNLOAD_HR) + " ");
					} else {
						buffer.append((int) hrs + " "
								+ getString(R.string.IDS_DOWNLOAD_HRS) + " ");
					}
				}

				if (mins > 0) {
					if (30 < secs) {
						mins++;
					}

					if (1 == mins) {
						buffer.append(mins + " "
								+ getString(R.string.IDS_DOWNLOAD_MIN));
					} else {
						buffer.append(mins + " "
								+ getString(R.string.IDS_DOWNLOAD_MINS));
					}
				}

				retStr = buffer.toString();
				estimate = "Estimate: " +retStr + " remaining";
			}
			
			return estimate;
		}

		/**
		 * States 4 to 8 give the progress number followed by the progress resource text; for
		 * example, 42 gives "42" plus that suffix. Other states, or a null item, return null, and
		 * setText then clears the view.
		 */
		private String getLeftStatusStr(DownloadItem item) {

			String statusText = null;

			if (item == null) {
				statusText = null;
			} else {
				int state = item.getStateID();
				switch (state) {

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					statusText = item.getProgress() + getString(R.string.IDS_DOWNLOAD_PROGRESS);
					break;

				default:
					break;
				}
			}

			return statusText;
		}

		/**
		 * Also sets the colour and typeface of the right-hand view: green bold for states 5 and 6,
		 * black regular for 7 and 8. Any other state returns null, which clears the text and
		 * leaves the style unchanged.
		 */
		private String getRightStatusStr(DownloadItem item) {

			String statusText = null;

			if (item == null) {
				statusText = null;
			} else {
				int state = item.getStateID();
				switch (state) {

				case 5: {
					
					if(item.getProgress() > 0)
						statusText = getString(R.string.IDS_DOWNLOAD_PAUSED);
					else
						statusText = getString(R.string.IDS_DOWNLOAD_START);
					
					setViewText(viewHolder.desc1View,STATUS_TEXT_INFO_COLOR, Typeface.DEFAULT_BOLD);
					break;
				}

				case 6: {
					if (200 != item.getErrorStatus())
						statusText = getString(R.string.IDS_DOWNLOAD_RETRY);
					else
						statusText = getString(R.string.IDS_DOWNLOAD_PAUSED);

					setViewText(viewHolder.desc1View,
							STATUS_TEXT_INFO_COLOR, Typeface.DEFAULT_BOLD);

					break;
				}

				case 7: {
					statusText = getString(R.string.IDS_REQUESTING_DOWNLOAD);
					setViewText(viewHolder.desc1View, Color.BLACK,
							Typeface.DEFAULT);
					break;
				}

				case 8: {
					statusText = timeToTimeString(item.getEstDownloadTime());
					setViewText(viewHolder.desc1View, Color.BLACK,
							Typeface.DEFAULT);
					break;
				}

				default:
					break;
				}
			}

			return statusText;
		}

		/**
		 * Turns a download error code into a short message. Codes 218 and asset-not-available
		 * share the same text. Any code not listed returns null, which leaves the status line
		 * empty.
		 */
		private String getErrorStatusStr(int errorCode) {

			String statusText = null;

			switch (errorCode) {

			case DownloadItem.ERR_NOT_ENOUGH_SPACE:
				statusText = getString(R.string.IDS_ERROR_NO_STORAGE_SPACE_SHORT);
				break;
			case DownloadItem.ERR_DNS_FAILED:
			case DownloadItem.ERR_NETWORK_EXCEPTION:
				statusText = getString(R.string.IDS_ERROR_CONNECTING_SERVER);
				break;
			case DownloadItem.ERR_TMP_FILE:
			case DownloadItem.ERR_DEST_FILE:
			case DownloadItem.ERR_EXCEPTION_ON_CLOSE:
				statusText = getString(R.string.IDS_ERROR_SAVING_FILE);
				break;
			case DownloadItem.ERR_NETWORK_CONNECTION:
				statusText = getString(R.string.IDS_ERROR_NETWORK_NOT_AVAILABLE);
				break;
			case DownloadItem.ERR_NO_CONTENT_LENGTH:
				statusText = getString(R.string.IDS_ERROR_GETTING_FILE);
				break;
			case DownloadItem.ERR_THREAD_NOT_RUNNING:
			case DownloadItem.ERR_THREAD_EXCEPTION:
				statusText = getString(R.string.IDS_ERROR_DOWNLOAD_TERMINATED);
				break;
			case DownloadItem.ERR_FILE_NOT_FOUND:
				statusText = getString(R.string.IDS_ERROR_FILE_NOT_FOUND);
				break;
			case 211:
				statusText = getString(R.string.IDS_ERROR_GET_DRM_FAILED);
				break;
			case 212:
				statusText = getString(R.string.IDS_ERROR_DEVICE_NOT_REGISTERED);
				break;
			case DownloadItem.ERR_NO_SDCARD_INSTALLED:
				statusText = getString(R.string.IDS_ERROR_NO_SDCARD_INSTALLED);
				break;

			case DownloadItem.ERR_SERVER_ERROR_RESPONSE:
				statusText = getString(R.string.IDS_ERROR_SERVER_RESPONSE);
				break;
			case DownloadItem.ERR_NETWORK_ROAMING:
				statusText = getString(R.string.IDS_ERROR_NETWORK_ROAMING);
				break;

			case DownloadItem.ERR_SSO_LOGIN_REQUIRED:
				statusText = getString(R.string.IDS_ERROR_SSO_LOGIN_REQUIRED);
				break;
				
			case 218:
				statusText = getString(R.string.IDS_ERROR_DOWNLOAD_BLACKOUT);
				break;

			case DownloadItem.ERR_ASSET_NOT_AVAILABLE:
				statusText = getString(R.string.IDS_ERROR_DOWNLOAD_BLACKOUT);
				break;
			case 220:
				statusText = getString(R.string.IDS_ERROR_USER_NOT_SUBSCRIBER);
				break;
			}
				
			return statusText;
		}
	}

	/**
	 * The detailed reason text comes from the DRM manager for the given reason code.
	 */
	private String getSecondaryErrorStr(int errorReasonCode) {
		return SMDRMManager.getErrorReasonMsgStr(errorReasonCode);
	}

	/**
	 * Used for the no-storage notice. Both buttons clear isNoStorageSpaceDialogToBeShown, and the
	 * library button also leaves this screen. Closing the dialog with back does not clear the
	 * flag; only the next refreshUI does.
	 */
	public void showDialog(String msg) {
		final Dialog m_dialog = new Dialog(this);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setContentView(R.layout.msv_device_nospace_popup);
		m_dialog.setCancelable(true);
		
		TextView desctId = (TextView)m_dialog.findViewById(R.id.desc);
		desctId.setText(msg);
		
		Button m_btnCancel = (Button)m_dialog.findViewById(R.id.btn_cancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNoStorageSpaceDialogToBeShown = false;
				m_dialog.dismiss();
				m_dialog.cancel();
			}
		});
		
		Button m_btnLibrary = (Button)m_dialog.findViewById(R.id.btn_library);
		m_btnLibrary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNoStorageSpaceDialogToBeShown = false;
				launchMyLibraryActivity();
				m_dialog.dismiss();
			}
		});
		
		m_dialog.show();
	}
	
	/**
	 * Changes only the colour and typeface; the caller sets the text separately.
	 */
	private void setViewText(TextView tv, int color,
			Typeface tf) {
		tv.setTextColor(color);
		tv.setTypeface(tf);
	}
}
