/*
 * Sits between a details screen's UICallbackListener and its ProductDetailsData and MediaLib
 * helpers, turning user actions into data, playback or purchase calls and UI prompts. The
 * three-argument constructor builds the data manager from the launching intent and then runs the
 * EULA check. Loading a product runs processProductData, which fills in the purchase product id,
 * the content file name, the status from the download queue and SD card, and the download state.
 * Purchases and rentals go from onClick_Purchase or onClick_Rent to an HD/SD choice, then to
 * showWarningsBeforePurchase, then to a UI confirmation, and finally to purchaseProduct or
 * rentProduct. Most methods work on dataManager's current product, so they need the three-argument
 * constructor.
 */
package com.pelvatix.ams.tesla.msv.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.service.download.DownloadItem;
import com.pelvatix.ams.tesla.service.download.DownloadManager;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.ConnectivityMgr;
import com.pelvatix.ams.tesla.utils.MediaLib;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.io.File;

public class ProductDetailsController {
	
	private static final String mCLASSTAG = "ProductDetails";

	protected UICallbackListener uiListener = null;
	/**
	 * Only the three-argument constructor sets dataManager and activity; with the two-argument
	 * constructor both stay null.
	 */
	protected ProductDetailsData dataManager = null;
	protected Activity activity = null;

	private MediaLib mediaLib = null;
	
	/**
	 * Sets only the listener and MediaLib, so only methods that need neither dataManager nor
	 * activity work on this instance, such as downloadComplete and processProductData.
	 */
	public ProductDetailsController(UICallbackListener _listener, Context context) {
		uiListener = _listener;
		mediaLib = new MediaLib(context, _listener);
	}

    /**
     * init runs after dataManager exists, so a failed EULA check asks the UI to launch the EULA
     * and close an already built controller.
     */
    ProductDetailsController(UICallbackListener _listener, Intent intent, Activity _activity) {
		uiListener = _listener;
		activity = _activity;
		mediaLib = new MediaLib(activity, _listener);
		dataManager = new ProductDetailsData(intent, activity);
		init();
	}

    private void init() {
    	// Without a listener, a failed EULA check does nothing here.
    	if (!CommonUtils.isEulaCheckSuccess()) {
    		if (uiListener != null) {
    			uiListener.launchEulaAndClose();
    		}
    	}
    }

    /**
     * With forceUpdate and no internet connection, it hides the progress indicator, shows the
     * network message and returns null without touching dataManager. Otherwise it passes
     * forceUpdate to getCurrentMovie and runs processProductData on the result. The cast requires
     * that result to be a MyLibraryProduct or null.
     */
    Product getCurrentProduct(boolean forceUpdate) {
		Product product = null;
		if (forceUpdate && !CommonUtils.isConnectedToInternet(activity)) {
	        uiListener.hideProgress();
	        CommonUtils.displayNetworkMsg(activity);
		} else {
			product = dataManager.getCurrentMovie(forceUpdate);
			processProductData((MyLibraryProduct)product);
		}
		return product;
	}

	/**
	 * Like getCurrentProduct(false), but it has no connectivity check and needs no listener.
	 */
	Product getCurrentProduct() {
		Product retProduct = dataManager.getCurrentMovie(false);
		processProductData((MyLibraryProduct)retProduct);
		return retProduct;
	}
	
	public void downloadComplete(){
		uiListener.DownloadComplete();
	}
	/**
	 * Derives the display fields of a library product in place, and a null product is ignored. The
	 * order matters: download queue status first, then the local file check on the SD card, then
	 * DRM and offer rules, and last the download manager's state, so each later step can override
	 * an earlier one.
	 */
	public void processProductData(MyLibraryProduct product) {

		File fSD = null;
		String sdVideosPath = null;
		if (product != null) {
			// The purchase id falls back from SD to HD to the plain product id. For example, SD ""
			// and HD "h1" give a target of "h1".
			String m_productId = product.getPurchaseSDProductId();
			if ((m_productId == null) || (m_productId.length() == 0)) {
				m_productId = product.getPurchaseHDProductId();
			}
			if ((m_productId == null) || (m_productId.length() == 0)) {
				m_productId = product.getProductId();
			}
			product.setTargetPurchaseProductId(m_productId);

			String mAssetFileName = "";
			// Subscription items are found by content item id; all other items are found by media
			// id. An empty id leaves mAssetFileName empty and skips the file checks below.
			if (product.isSubscriptionItem()) {
				String contentId = product.getContentItemId();
				MsvLog.v(mCLASSTAG, ">>>>> onResume():: mContentID = "
						+ contentId);
				if (contentId != null && contentId.length() > 0) {
					mAssetFileName = CommonUtils
							.getAssetFileNameForContentIDFromStorage(product
									.getContentItemId());
					// A file name already stored for this id takes priority, and a name is
					// generated from the title and id only when none is stored.
					if (mAssetFileName == null
							|| mAssetFileName.equals(""))
						mAssetFileName = CommonUtils.GenerateAssetFileNameForSub(
								product.getTitle(), contentId);

					product.setContentFileName(mAssetFileName);

					MsvLog.v(mCLASSTAG, "onResume():: AssetFileName = "
							+ mAssetFileName);

					// Check if the file is in Download Queue
					DownloadItem dItem = DownloadManager.getInstance()
							.findByDestFilename(mAssetFileName);
					// An item found in the download queue gets status 3. A product still marked 3
					// that is no longer queued is reset to 2.
					if (dItem != null) {
						MsvLog.v(mCLASSTAG,
								">>>>> File is in Download Queue...");
						product.setProductStatus(3);
					} else if (product.getProductStatus() == 3) {
						product.setProductStatus(2);
					}
				}
			} else {

				String mMediaId = product.getMediaId();
				MsvLog.v(mCLASSTAG, ">>>>> onResume():: mMediaId = " + mMediaId);
				if (mMediaId != null && mMediaId.length() > 0) {
					mAssetFileName = CommonUtils.getAssetFileNameForMediaIDFromStorage(product.getMediaId());
					if (mAssetFileName == null || mAssetFileName.equals("")) {
						mAssetFileName = CommonUtils.GenerateAssetFileName(product.getTitle(), mMediaId);
					}

					product.setContentFileName(mAssetFileName);

					MsvLog.v(mCLASSTAG, "onResume():: AssetFileName = "
							+ mAssetFileName);

					// Check if the file is in Download Queue
					DownloadItem dItem = DownloadManager.getInstance()
							.findByDestFilename(mAssetFileName);
					if (dItem != null) {
						MsvLog.v(mCLASSTAG,
								">>>>> File is in Download Queue...");
						product.setProductStatus(3);
					} else if (product.getProductStatus() == 3) {
						product.setProductStatus(2);
					}
				}
			}

			if (mAssetFileName != null && mAssetFileName.length() > 0) {
				// With no SD card, sdVideosPath stays null, and CheckIfFileExists is still called
				// with that null path.
				if(CommonUtils.isSDCardInstalled()){
					fSD = Environment.getExternalStorageDirectory();
				}
				File fLocal = Environment.getDataDirectory();
				if(fSD != null){
					sdVideosPath = fSD.getAbsolutePath()+
							File.separator + ".video" + File.separator;
				}

				String localVideosPath = fLocal.getAbsolutePath()+
						File.separator + ".video" + File.separator;

				boolean contentOnSDCard = CommonUtils.CheckIfFileExists(
						mAssetFileName, sdVideosPath);
				if (contentOnSDCard) {// check for SD card
					MsvLog.v(mCLASSTAG, ">>>> File Found on the SD Card  <<<<< ");
					// Status 3 is kept so that a file still in the download queue is not shown
					// with status 4 just because a partial file exists.
					if (product.getProductStatus() != 3) product.setProductStatus(4);
					product.setLocalMediaPath((sdVideosPath + mAssetFileName));

					long fileSize = CommonUtils.getFileSize(sdVideosPath
							+ mAssetFileName);
					product.setFileSize(fileSize);
					product.setAssetOnFS(true);

				}

				// A queued item never counts as on the file system, so the DRM block below skips
				// it.
				if (product.getProductStatus() == 3) {
					product.setAssetOnFS(false);
				}
			}

			// For a file on storage: a valid DRM license gives status 4 with download state 2. A
			// subscription item gives status 4 with state 4. Offer type 1 gives status 4 only when
			// the database lists it as purchased, and 1 otherwise. Any other offer gives status 1.
			// All cases except the valid license get state 4.
			if (product.isAssetOnFS()) {
				if (mediaLib.isDRMValid(product)) {// Local File with license
					product.setProductStatus(4);
					product.setDownloadState(2);
				} else if (product.isSubscriptionItem()){
					product.setProductStatus(4);
					product.setDownloadState(4);
				} else {
					if (product.getOfferType() == 1) {
						if (MSVDatabaseAccessLayer.getInstance()
								.isProductInPurchaseList(product)) {
							product.setProductStatus(4);
						} else {
							product.setProductStatus(1);
						}
						product.setDownloadState(4);
					} else {
						product.setProductStatus(1);
						product.setDownloadState(4);
					}
				}
			}
			// Update the Product download state
			DownloadItem d_item = DownloadManager.getInstance().getItemForContentId(product.getContentItemId());
			if(d_item != null){
				product.setDownloadState(d_item.getStateID());				
			}

			MsvLog.v("ITEM-DETAIL", "Prod_ID= " + m_productId + " transID= "	+ product.getTransactionId());
		}	
	}
	
	// Builds the expiry text for the current product
	String getExpirationString() {
		String retStr = null;
		Product prod = dataManager.getCurrentProduct();
		// Only a local file whose DRM type is 1 takes its expiry from the file itself. Every other
		// case compares the product's expiry string with the server time.
		if (prod.getLocalMediaPath() != null && !"".equals(prod.getLocalMediaPath())) {
			// Product is local on the device - check its DRM type
			int drmType = DRMManager.getDRMType(prod.getLocalMediaPath());
			if (1 == drmType) {
				long expiryDate = CommonUtils.getExpiryDateForFile(prod
						.getLocalMediaPath());
				// The "expired" text uses the product's stored expiry date, not the date read from
				// the file.
				if (CommonUtils.hasProductExpired(expiryDate))
					retStr = "Expired on: "
						+ CommonUtils.ConvertDateToMDY(prod.getExpiryDate());
				else {
					String tmpStr = CommonUtils.getExpiryDateInDays(expiryDate);
					// If the file's date gives no day count, the text falls back to the product's
					// expiry date measured against the server time.
					if (tmpStr == null || "".equals(tmpStr))
						tmpStr = CommonUtils.getExpiryDateInDays(prod
								.getExpiryDate(), prod.getStrServerTime());

					retStr = "Expires in: " + tmpStr;
				}
			} else {
				String prodExpiryDate = prod.getExpiryDate();
				if (CommonUtils.hasProductExpired(prodExpiryDate))
					retStr = "Expired on: "
						+ CommonUtils.ConvertDateToMDY(prodExpiryDate);
				else
					retStr = "Expires in: "
						+ CommonUtils.getExpiryDateInDays(prodExpiryDate, prod
								.getStrServerTime());

			}
		} else {
			String prodExpiryDate = prod.getExpiryDate();
			if (CommonUtils.hasProductExpired(prodExpiryDate))
				retStr = "Expired on: "
					+ CommonUtils.ConvertDateToMDY(prodExpiryDate);
			else
				retStr = "Expires in: "
					+ CommonUtils.getExpiryDateInDays(prodExpiryDate, prod
							.getStrServerTime());
		}

		return retStr;
	}

	// License expiration status text for the current product
	String getExpiryInfo(boolean isStreamingOption, boolean bAsset) {
		String retStatus = null;
		Product prod = dataManager.getCurrentProduct();

		// Fully delegated. The result depends on the streaming flag, on bAsset, and on the file
		// name, expiry date and server time of the product.
		retStatus = CommonUtils.getLicenseExpirationStatus(isStreamingOption,
				bAsset, prod.getContentFileName(), prod.getExpiryDate(), prod
						.getStrServerTime());

		return retStatus;
	}

	// Purchase date text for the current product
	String getPurchasedDate() {
		String retDate = null;
		// The cast requires the current product to be a MyLibraryProduct.
		MyLibraryProduct p = (MyLibraryProduct) dataManager.getCurrentProduct();
		retDate = "Purchased on: "
				+ CommonUtils.ConvertDateToMDY(p.getPurchaseDate());

		return retDate;
	}

	// poster image for details image
	void getPosterImage(ImageView iv){
		dataManager.getPosterImage(iv);
	}
	
	/**
	 * Three cases. Neither SD nor HD id means an alert. Exactly one id is used directly; for
	 * example, SD "" and HD "h" set target "h" and call showWarningsBeforePurchase(true, false).
	 * Both ids open the purchase options dialog, where the choice comes back through
	 * onPurcahse_SDSelection or onPurchase_HDSelection.
	 */
	void onClick_Purchase(){
		Product p = dataManager.getCurrentProduct();
		if((p.getPurchaseSDProductId() == null || p.getPurchaseSDProductId().length() == 0) 
			&& (p.getPurchaseHDProductId() == null || p.getPurchaseHDProductId().length() == 0)){
			uiListener.showAlert("Sorry this media title is not available for purchase.");
		}else if((p.getPurchaseSDProductId() == null || p.getPurchaseSDProductId().length() == 0) 
			|| (p.getPurchaseHDProductId() == null || p.getPurchaseHDProductId().length() == 0)){
			// Either HD or SD available
			if(p.getPurchaseHDProductId() != null && p.getPurchaseHDProductId().length() != 0){// HD is available
				p.setTargetPurchaseProductId(p.getPurchaseHDProductId());
				showWarningsBeforePurchase(true, false);
			}else if(p.getPurchaseSDProductId() != null && p.getPurchaseSDProductId().length() != 0){// only sd is available
				p.setTargetPurchaseProductId(p.getPurchaseSDProductId());
				showWarningsBeforePurchase(false, false);
			}
		}else{
			// Both HD and SD available - ask the consumer to make a choice
			uiListener.showPurchaseOptionsDialog();	
		}
	}
	
	/**
	 * Same three-way choice as onClick_Purchase, but with rent ids, and the rental flag is true
	 * when showWarningsBeforePurchase is called.
	 */
	void onClick_Rent(){
		Product p = dataManager.getCurrentProduct();
		if((p.getRentSDProductID() == null || p.getRentSDProductID().length() == 0) 
				&& (p.getRentHDProductID() == null || p.getRentHDProductID().length() == 0)){
				uiListener.showAlert("Sorry this media title is not available for Rental.");
		}else if((p.getRentSDProductID() == null || p.getRentSDProductID().length() == 0) 
			|| (p.getRentHDProductID() == null || p.getRentHDProductID().length() == 0)){
			// Either HD or SD available
			if(p.getRentHDProductID() != null && p.getRentHDProductID().length() != 0){// HD is available
				p.setTargetPurchaseProductId(p.getRentHDProductID());
				showWarningsBeforePurchase(true, true);
			}else if(p.getRentSDProductID() != null && p.getRentSDProductID().length() != 0){// only sd is available
				p.setTargetPurchaseProductId(p.getRentSDProductID());
				showWarningsBeforePurchase(false, true);
			}
		}else{
			// Both HD and SD available - ask the consumer to make a choice
			uiListener.showRentOptionsDialog();
		}
		
	}
	void invokeMediaPlayer(){
		mediaLib.invokeMediaPlayer((MyLibraryProduct)dataManager.getCurrentProduct());
	}

	void onClick_Renew() {
		mediaLib.renewLicense((MyLibraryProduct)dataManager.getCurrentProduct());
	}
	
	/**
	 * Streaming always consumes at once. For a download, a true result from the ConnectivityMgr 3G
	 * check shows an info dialog whose OK does nothing, and consumeMedia is not called on that
	 * path.
	 */
	public void onClick_Consume(boolean isStreamingOption) {
		if (isStreamingOption) {
			mediaLib.consumeMedia((MyLibraryProduct) dataManager.getCurrentProduct(), isStreamingOption);
		} else {
			if (ConnectivityMgr.isVerizon3GNetwork(activity)) {
				// Remind the user of network choice
		    	AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		        alertbox.setTitle("Info");
		        alertbox.setCancelable(false);
		        alertbox.setView(AlertUtil.getDialogView(activity,R.string.network_msg_in_video_download));
		        alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface arg0, int arg1) {
		        	//noop
		        	}
		        });
		        alertbox.show();				
			} else {
				mediaLib.consumeMedia((MyLibraryProduct) dataManager.getCurrentProduct(), isStreamingOption);
			}
		}
	}

    public void onClick_SubscriptionConsume(boolean isStreamingOption) {
		mediaLib.consumeSubscriptionMedia((MyLibraryProduct)dataManager.getCurrentProduct(), isStreamingOption);
    }
    
	public void onClick_Cancel() {
		// Before canceling a download always check that the video directories still exist
		if (!CommonUtils.checkVideoStorageDirsExist()) {
			MsvLog
					.v(mCLASSTAG,
							" >>>>> Download not queued. Phone may be connected in MTP mode. <<<<<");
			uiListener.showAlert(1943);
		} else {
			uiListener.showCancelDownloadDialog();
		}

	}
	
	public void onClick_Delete() {
		// Before deleting a download always check that the video directories still exist
		if (!CommonUtils.checkVideoStorageDirsExist()) {
			MsvLog.v(mCLASSTAG,
					" >>>>> Download cannot be deleted. Phone may be connected in MTP mode. <<<<<");
			uiListener.showAlert(1943);
		} else {
			uiListener.showDeleteDownloadDialog();
		}
	}
		
	public void onClick_Retry() {	
		mediaLib.retry((MyLibraryProduct)dataManager.getCurrentProduct());
	}

	void onPurcahse_SDSelection(){
		Product p = dataManager.getCurrentProduct();
		p.setTargetPurchaseProductId(p.getPurchaseSDProductId());
		showWarningsBeforePurchase(false, false);
	}
	
	/**
	 * An HD choice goes to showHDAlert instead of straight to the warnings. The first argument is
	 * false for a purchase, and the second is true only when isRealHD is "y", ignoring case.
	 */
	void onPurchase_HDSelection(){
		Product p = dataManager.getCurrentProduct();
		p.setTargetPurchaseProductId(p.getPurchaseHDProductId());
		String isRealHD = p.getIsRealHD();
		if ((isRealHD != null) && (isRealHD.equalsIgnoreCase("y"))) {
			uiListener.showHDAlert(false, true);
		} else {
			uiListener.showHDAlert(false, false);

		}
	}
	
	void onRent_SDSelection(){
		Product p = dataManager.getCurrentProduct();
		p.setTargetPurchaseProductId(p.getRentSDProductID());
		showWarningsBeforePurchase(false, true);
	}
	
	/**
	 * Rental version of onPurchase_HDSelection, so showHDAlert gets true as its first argument.
	 */
	void onRent_HDSelection(){
		Product p = dataManager.getCurrentProduct();
		p.setTargetPurchaseProductId(p.getRentHDProductID());
		String isRealHD = p.getIsRealHD();
		if ((isRealHD != null) && (isRealHD.equalsIgnoreCase("y"))) {
			uiListener.showHDAlert(true, true);
		} else {
			uiListener.showHDAlert(true, false);
		}
	}
	
	/**
	 * The checks run in order. An active blackout blocks the action with an alert. A rental then
	 * goes straight to the purchase confirmation, skipping the blackout indicator. A purchase with
	 * the blackout indicator set gets the blackout confirmation, and any other purchase gets the
	 * normal confirmation.
	 */
	void showWarningsBeforePurchase(boolean HD, boolean rental) {

		Product p = dataManager.getCurrentProduct();
		if (p.isBlackOutActive()) {
			String boMessage = null;
			// The blackout message includes the end date through String.format only when that date
			// is non-empty; otherwise a fixed message is used.
			if ((p != null) && (p.getBlackOutEndDate() != null) && (p.getBlackOutEndDate().length() > 0)) {
				// Include the end date in the Black Out message
				boMessage = String.format ( FVApplication.getAppContext().getResources().getString(R.string.msv_blackout_active_on_download_withenddate), p.getBlackOutEndDate());
			} else {
				boMessage = FVApplication.getAppContext().getResources().getString(R.string.msv_blackout_active_on_download);
			}
			uiListener.showAlert(boMessage, "Movie Currently Unavailable", R.drawable.alert_dialog_icon);
		} else if (rental == true) {
			uiListener.showPurchaseConfirmation(rental, HD);
		} else if (p.isBlackOutIndicatorStatus()) {
			uiListener.showBlackoutConfirmation(rental, HD);
		} else {
			uiListener.showPurchaseConfirmation(rental, HD);
		}

	}

	void purchaseProduct() {

		if (hasPurchaseTimeExpired()) {
			dataManager.purchaseProduct();
		} else {
			dataManager.purchaseProduct();
		}
	}
	
	void rentProduct() {
		if (hasPurchaseTimeExpired()) {
			dataManager.rentProduct();
		} else {
			dataManager.rentProduct();
		}
	}
	
	/**
	 * Only changes state when cancelDownload returns true. Offer type 2 removes the library entry
	 * from the database. All other offers reset the status to 2 and the rental view type to 0,
	 * both on the object and in the database, so the two match.
	 */
	public void invokeCancel() {
		MyLibraryProduct p = (MyLibraryProduct) dataManager
				.getCurrentProduct();
		DownloadManager dMgr = DownloadManager.getInstance();
		if (dMgr.cancelDownload(p.getContentItemId())) {
			// Update the purchase product status
			if (p.getOfferType() == 2) {
				MSVDatabaseAccessLayer.getInstance().deleteMyLibraryProduct(p);
			} else {
				// Reset the stored status and rental view type
				p.setProductStatus(2);
				p.setRentalViewType(0);
				MSVDatabaseAccessLayer.getInstance().updateProductStatus(
						p.getContentItemId(), 2);
				MSVDatabaseAccessLayer.getInstance().updateRentalViewType(
						p.getContentItemId(), 0);
			}
			
		}
	}

	public void invokeDelete() {
		dataManager.deleteProductFromStorage();
	}
	
	/**
	 * Returns true when more than 1800000 ms have passed since the last recorded purchase time.
	 * For example, a last time of 1000 and a current time of 1801001 give 1800001 and true.
	 */
	private boolean hasPurchaseTimeExpired() {
		long currTime = CommonUtils.getCurrentMilliseconds();
		long timeSinceLastPurchase = currTime
				- FVApplication.getInstance().getLastPurchaseTime();
		MsvLog.i(mCLASSTAG, ">>>> hasPurchaseTimeExpired() :: Time Since Last Purchase = "
						+ timeSinceLastPurchase);

		boolean bResult = false;
		// 60 seconds x 30 minutes = 1800000 ms
		if (timeSinceLastPurchase > 1800000L
				&& FVApplication.getInstance().getLastPurchaseTime() != 0) {
			MsvLog.i(mCLASSTAG, ">>>> hasPurchaseTimeExpired() :: TRUE - Requires manual login");
			bResult = true;
		} else {
			MsvLog.i(mCLASSTAG,
					">>>> hasPurchaseTimeExpired() :: FALSE - NO manual login needed");
		}

		return bResult;
	}
	/**
	 * The checkbox's new state chooses the action: checked adds the bookmark, and unchecked
	 * removes it.
	 */
	void onClick_Bookmark(boolean checkStatus) {
		if (checkStatus)// Status is now checked. -> bookmark Item
		{
			dataManager.addToBookmarks();
		} else {//status unchecked -> remove from list
			dataManager.removeFromBookmarks();
		}
	}
	
	void onClick_headerRefresh(){
		dataManager.refreshMovieDetails();
	}
	
	void onTouch_ratingBar(){
		dataManager.authenticateForUserRating();
	}
	
	/**
	 * Passes dataManager's handler through so the screen can receive user rating results.
	 */
	Handler getUserRatingHandler() {
		return dataManager.getUserRatingHandler();
	}
	
	/**
	 * Passes the current library product with the result so MediaLib can finish the request it
	 * started.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		mediaLib.onActivityResultForDeviceManager((MyLibraryProduct) dataManager.getCurrentProduct(), requestCode, resultCode, data);
	}

	/**
	 * Delegates to dataManager, so this needs the three-argument constructor like the other data
	 * calls.
	 */
	void cleanUp() {
		dataManager.cleanUp();
	}
}
