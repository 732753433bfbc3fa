/*
 * Drives the network side of a product details screen: it fetches movie or TV episode details
 * through a download service, loads the poster, and, after a sign-in step, sends purchase, rent,
 * watchlist add or remove, and user rating requests. Replies come back on Android Handlers or
 * BroadcastReceivers. These pass parsed results to the DbUpdateEvents callback and report
 * progress, success and errors as broadcasts limited to this app's package. The authenticate
 * methods store the pending request id and product in fields, and LoginHandler later calls
 * processRequest, which reads those fields to choose the action. clearHttpTasks cancels
 * outstanding work, and finalize unregisters whichever receivers the download methods registered.
 */
package com.pelvatix.ams.tesla.msv.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.data.BookmarkXmlHandler;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.PurchaseProductXMLHandler;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.userrating.UserRatingManager;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.ams.tesla.utils.VodPosterDownloadBuffer;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;

import java.net.URLEncoder;
import java.util.concurrent.FutureTask;

public class ProductDetailsServerManager {
	
	/**
	 * Log tag, also used as the analytics category in the rent and purchase result handlers.
	 */
	private static final String mCLASSTAG = "MovieDetailsServerHandlers";
	/**
	 * Passed as the poster download id, and the msg.what value that every HTTP result handler here
	 * accepts; messages with any other what value are ignored by those handlers.
	 */
	private final int mTaskID = 999;
	/**
	 * Request ids stored in currentRequestId and dispatched by processRequest once sign-in reports
	 * success.
	 */
	static final int EVT_RENT_ITEM = 17;
	static final int EVT_ADD_TO_WATCHLIST = 274;
	static final int EVT_REMOVE_FROM_WATCHLIST = 275;
	static final int EVT_USER_RATING = 276;
	static final int EVT_PURCHASE_ITEM = 277;
	static final int EVT_CONSUME_AUTH = 278;
	static final int EVT_RETRY_AUTH = 279;	
	/**
	 * Used for receiver registration, starting the service, string resources and analytics; the
	 * static broadcast helpers use the application context instead.
	 */
	private Context context = null;
	/**
	 * Set only by the two-argument authenticate methods, and the one-argument overload sets it to
	 * null; the purchase, rent, watchlist and rating paths dereference it.
	 */
	private Product product;
	/**
	 * Pending action that processRequest switches on after LoginHandler receives a sign-in result
	 * of 0.
	 */
	private int currentRequestId;
	private Environments environment;
	private WebUtils mWebUtils;
	/**
	 * Receives parsed results (refreshed product, rent or purchase ids, bookmark changes, the new
	 * rating, poster bytes) so the caller can update its stored data.
	 */
	private DbUpdateEvents dbAction;

	private UserRatingManager m_userRatingMgr = null;
	/**
	 * Set when the rating popup returns a value and cleared when the set-rating call succeeds;
	 * while it is true, a successful get-rating response also sends product.getMyRating() to the
	 * server.
	 */
	private boolean m_bUpdateUserRating = false;
	/**
	 * Keys returned by UserRatingManager for the running get-rating and set-rating tasks; they are
	 * passed back to isRunning, getMsg and clearTask.
	 */
	private Object getRatingTaskKey = null;
	private Object setRatingTaskKey = null;
	/**
	 * Each receiver is registered at most once per manager across repeated downloads, and finalize
	 * unregisters it only when its flag is set.
	 */
	private boolean isMovieBroadcastReceiverRegistered = false;
	private boolean isTVEpisodeBroadcastReceiverRegistered = false;

	/**
	 * Handles of pending HTTP requests, kept so clearHttpTasks can cancel them; purchase and rent
	 * share mPurchaseTask, so only the most recent of those requests is held.
	 */
	private FutureTask<Object> mAddWatchlistTask  = null;
	private FutureTask<Object> mRemoveWatchlistTask = null;
	public FutureTask<Object> mPurchaseTask = null;
	private FutureTask<Object> mTask  = null;	

	/**
	 * Interface to update event and catalog data
	 */
	interface DbUpdateEvents {
		/**
		 * Called with the product read back from the local database after the download service
		 * reports response code 0.
		 */
		void onMovieRefreshSuccess(Product product);
		/**
		 * Receives the media id and transaction id parsed from a rent response whose result code
		 * is 0.
		 */
		void onRentSuccess(final String mediaId, final String transcationId);
		void onAddBookmarksSuccess();
		void onRemoveBookmarksSuccess();
		void onPurchaseSuccess(final String mediaId, final String transcationId);
		void onUserRatingSuccess(final float newRating);
		/**
		 * Receives the raw poster bytes, and only when BitmapFactory can decode them into a
		 * Bitmap.
		 */
		void onPosterSuccess(byte[] imageAsBytes);
		void onTvEpisodeRefreshSuccess(TVEpisodeProduct tvEpisodeProduct);
	}

	/**
	 * Constructor
	 */
	ProductDetailsServerManager(Context context, DbUpdateEvents _dbUpdateEvents) {   
		// The environment, web utilities and rating manager are read once from application
		// singletons, so later calls use the instances current at construction.
		this.context = context;
		dbAction = _dbUpdateEvents;
		environment = FVApplication.GetMsvAppData().getEnv();
		mWebUtils = FVApplication.getInstance().getWebUtils();
		m_userRatingMgr = UserRatingManager.getInstance(context);
	}

	/**
	 * Returns the constructor's context; registration, service start and unregistration in
	 * finalize all go through it, so they use the same context.
	 */
	Context getActivityContext()
	{
		return context;
	}

	/**
	 * Connect to the server and retrieve movie details
	 */
	void downloadMovieDetails(String mContentId) {
		// The loading broadcast goes out before the request is built, so progress can show even if
		// encoding fails and the method returns early.
		sendBroadcastEvent("com.pelvatix.msv.loadingproductdetails");
		// The content id is concatenated directly into the XML; for id A1 the body ends with
		// <contentItemID>A1</contentItemID></contentItemIDs></MSVApp>.
		String requestURL = "<MSVApp><Event>GETALLCONTENTDETAILSBYCONTENTID</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails>"
			+ "<TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<contentItemIDs><contentItemID>" + mContentId
			+ "</contentItemID></contentItemIDs></MSVApp>";

		try {
			// The whole XML is URL-encoded before it goes into the intent; on any exception the
			// method logs and returns without starting the service.
			requestURL = URLEncoder.encode(requestURL);
		} catch (Exception e) {
			MsvLog.v(mCLASSTAG,"Error encoding URL. " + e.toString());
			return;
		}

		// send request to server if device has data connection. otherwise, issue error.
		if (CommonUtils.isConnectedToInternet(getActivityContext())) {
			// start handshake with download service
			if(!isMovieBroadcastReceiverRegistered)
			{
				// Registered only on the first call; later calls just start the service again and
				// reuse the same receiver.
				IntentFilter productDataFetchExpCompleteFilter = new IntentFilter("com.pelvatix.ams.tesla.service.download.action_movie_product_data_fetch_completed");
				productDataFetchExpCompleteFilter.addCategory(Intent.CATEGORY_DEFAULT);
				getActivityContext().registerReceiver(productDataFetchCompleteReceiver, productDataFetchExpCompleteFilter);
				isMovieBroadcastReceiverRegistered = true;
			}
			// The package restriction keeps the intent inside this app; the encoded XML and the
			// content id travel as extras, and the outcome is read in
			// productDataFetchCompleteReceiver. Without a connection no receiver is registered and
			// the details error event is broadcast with a numeric code instead.
			Intent movieProductDataFetchIntent = new Intent("com.pelvatix.ams.tesla.service.download.action_fetch_movie_product_data");
			movieProductDataFetchIntent.setPackage(getActivityContext().getPackageName());
			movieProductDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.url", requestURL);
			movieProductDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.requestid", mContentId);
			getActivityContext().startService(movieProductDataFetchIntent); 
		} else
			sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error",
					1360);
	}

	/**
	 * Same flow as downloadMovieDetails, but it uses the TV episode action names and has its own
	 * receiver and registration flag, so the two kinds register independently; the offline branch
	 * broadcasts the same error event and code as the movie path.
	 */
	void downloadTvEpisodeDetails(String mContentId) {
		sendBroadcastEvent("com.pelvatix.msv.loadingproductdetails");
		String requestURL = "<MSVApp><Event>GETALLCONTENTDETAILSBYCONTENTID</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails>"
			+ "<TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<contentItemIDs><contentItemID>" + mContentId
			+ "</contentItemID></contentItemIDs></MSVApp>";

		try {
			requestURL = URLEncoder.encode(requestURL);
		} catch (Exception e) {
			MsvLog.v(mCLASSTAG,"Error encoding URL. " + e.toString());
			return;
		}

		// send request to server if device has data connection. otherwise, issue error.
		if (CommonUtils.isConnectedToInternet(getActivityContext())) {
			// start handshake with download service
			if(!isTVEpisodeBroadcastReceiverRegistered)
			{
				IntentFilter productDataFetchExpCompleteFilter = new IntentFilter("com.pelvatix.ams.tesla.service.download.action_tvepisode_product_data_fetch_completed");
				productDataFetchExpCompleteFilter.addCategory(Intent.CATEGORY_DEFAULT);
				getActivityContext().registerReceiver(tvEpisodeProductDataFetchCompleteReceiver, productDataFetchExpCompleteFilter);
				isTVEpisodeBroadcastReceiverRegistered = true;
			}
			Intent tvEpisodeProductDataFetchIntent = new Intent("com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_product_data");
			tvEpisodeProductDataFetchIntent.setPackage(getActivityContext().getPackageName());
			tvEpisodeProductDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.url", requestURL);
			tvEpisodeProductDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.requestid", mContentId);
			getActivityContext().startService(tvEpisodeProductDataFetchIntent); 
		} else
			sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error",
					1360);
	}

	/**
	 * Download and display poster image.
	 */
	void downloadPosterImage(ImageView mProgPoster, String url)
	{
		// A null URL does nothing. Otherwise the task is stored in VodPosterDownloadBuffer under
		// mTaskID along with the target ImageView, and getPosterHandler later removes the entry by
		// the message's arg2.
		if(url != null)
		{
			mTask = mWebUtils.downloadImgWithHttpGetRequest(url, getPosterHandler, mTaskID);
			VodPosterDownloadBuffer.getInstance().addDownloadTask(mTaskID, mProgPoster, mTask);
		}
	}

	/**
	 * Add product to the watchlist stored in server.
	 */
	void addToBookmarksInServer(String contentId)
	{
		// Add and remove differ only in the post-data type passed to UrlComposer (3 here, 4 in
		// removeFromBookmarksInServer), the progress message id, and the handler that parses the
		// reply.
		sendBroadcastProgressEvent("com.pelvatix.msv.showHeaderProgress", MSVConstants.PROG_DLG_MSG_ADDING_BOOKMARK);
		String url = environment.getUrlAccountMgrSrv();
		String[] contentArray = { contentId };
		String postData = UrlComposer.getPostData(3, contentArray);


		MsvLog.v(mCLASSTAG, "addToBookmarksInServer() :: url = " + url);
		MsvLog.v(mCLASSTAG, "addToBookmarksInServer() :: postData = " + postData);

		// The configured network timeout is passed for both timeout arguments; the reply is parsed
		// in addToListHandler.
		mAddWatchlistTask  = mWebUtils.sendHttpPostRequest( url,
				postData,
				addToListHandler, (int)FVApplication.getConfigNetworkTimeout(), (int)FVApplication.getConfigNetworkTimeout(), false, -1, null);
	}

	/**
	 * Remove product from the watchlist stored in server.
	 */
	void removeFromBookmarksInServer(String contentId)
	{
		sendBroadcastProgressEvent("com.pelvatix.msv.showHeaderProgress", MSVConstants.PROG_DLG_MSG_REMOVING_BOOKMARK);

		String url = environment.getUrlAccountMgrSrv();
		String[] contentArray = { contentId };
		String postData = UrlComposer.getPostData(4, contentArray);


		MsvLog.v(mCLASSTAG, "AddToWatchlist() :: url = " + url);
		MsvLog.v(mCLASSTAG, "AddToWatchlist() :: postData = " + postData);

		// The reply is parsed in removeFromListHandler, using the same URL and timeouts as the add
		// request.
		mRemoveWatchlistTask = mWebUtils.sendHttpPostRequest( url,
				postData,
				removeFromListHandler, (int)FVApplication.getConfigNetworkTimeout(), (int)FVApplication.getConfigNetworkTimeout(), false, -1, null);
	}

	/**
	 * Send XML request to server for purchasing a product. Response received in purchaseHandler below.
	 */
	void sendPurchaseRequest()
	{
		// Purchase and rent build identical post data (type 7 with the product's target purchase
		// product id, sent to the auth catalog URL). They differ only in the progress message id,
		// the analytics event and the response handler. The title and id come from product, so it
		// must have been set through a two-argument authenticate call.
		sendBroadcastProgressEvent("com.pelvatix.msv.showHeaderProgress", 1393);
		AnalyticsReceiver.getInstance(context).trackEvent("MovieDetailsServerHandlers", MSVEvents.PURCHASE_MOVIE, product.getTitle()); 
		String url;
		String[] contentArray = {product.getTargetPurchaseProductId()};
		url = FVApplication.GetMsvAppData().getEnv().getUrlAuthCatalogSrv();
		String postData = UrlComposer.getPostData(7, contentArray);

		MsvLog.v(mCLASSTAG, "updateServerPurchase() :: url = " + url);
		MsvLog.v(mCLASSTAG, "updateServerPurchase() :: postData = " + postData);

		// Stored so clearHttpTasks can cancel it; purchaseHandler receives the reply.
		mPurchaseTask   = mWebUtils.sendHttpPostRequest(url, postData,
				purchaseHandler, false, null);
	}

	/**
	 * Send XML request to server for renting a movie product. Response received in rentHandler below.
	 */
	void sendRentRequest()
	{
		sendBroadcastProgressEvent("com.pelvatix.msv.showHeaderProgress", 1392);
		AnalyticsReceiver.getInstance(context).trackEvent("MovieDetailsServerHandlers", MSVEvents.RENT_MOVIE, product.getTitle()); 
		String url;
		String[] contentArray = {product.getTargetPurchaseProductId()};
		url = FVApplication.GetMsvAppData().getEnv().getUrlAuthCatalogSrv();
		String postData = UrlComposer.getPostData(7, contentArray);

		MsvLog.v(mCLASSTAG, "updateServerPurchase() :: url = " + url);
		MsvLog.v(mCLASSTAG, "updateServerPurchase() :: postData = " + postData);

		// Replaces any purchase handle held in mPurchaseTask; rentHandler receives the reply.
		mPurchaseTask = mWebUtils.sendHttpPostRequest(url, postData,
				rentHandler, false, null);
	}

	/**
	 * Cancels each stored HTTP task, empties the poster buffer and clears the set-rating task; the
	 * get-rating task key is not cleared here.
	 */
	void clearHttpTasks()
	{
		// cancel all pending http requests
		mWebUtils.cancelHttpRequest(mAddWatchlistTask );
		mWebUtils.cancelHttpRequest(mRemoveWatchlistTask  );
		mWebUtils.cancelHttpRequest(mTask  );
		mWebUtils.cancelHttpRequest(mPurchaseTask );

		VodPosterDownloadBuffer.getInstance().removeAllDownloadTask();

		UserRatingManager.clearTask(setRatingTaskKey);
	}

	/**
	 * Perform sign-in and perform selected user action  - Add to watchlist/Remove from watchlist/Rent/Purchase
	 */
	void authenticateAndProcessRequest(int requestId) {

		// The overload below assigns currentRequestId again and sets product to null, so with this
		// form only actions that never read product can complete.
		currentRequestId = requestId;
		authenticateAndProcessRequest(requestId, null);
	}

	/**
	 * Perform sign-in and perform selected user action  - Add to watchlist/Remove from watchlist/Rent/Purchase
	 */
	void authenticateAndProcessRequest(int requestId, Product product) {

		// Both fields are stored before sign-in starts because LoginHandler runs later and
		// processRequest reads them to perform the action.
		this.product = product;
		currentRequestId = requestId;
		FVApplication application = FVApplication.getInstance();
		SSOWebUtils ssoWebUtils = application.getSSOWebUtils();
		// The sign-in result is delivered to LoginHandler as a message.
		ssoWebUtils.prepareSSO(LoginHandler,
				application,
				context, true);
	}

	/**
	 * Perform sign-in and perform selected user action  - Add to watchlist/Remove from watchlist/Rent/Purchase
	 */
	void authenticateWithTOSAndProcessRequest(int requestId, Product product) {

		this.product = product;
		currentRequestId = requestId;
		FVApplication application = FVApplication.getInstance();
		SSOWebUtils ssoWebUtils = application.getSSOWebUtils();
		// Terms-of-service variant of the sign-in, passing an extra argument of 0; its result goes
		// to the same LoginHandler.
		ssoWebUtils.prepareSSOWithTOS(LoginHandler,
				application,
				context, true, 0);
	}

	/**
	 * Handles the sign-in result and continues with the pending request on success
	 */
	private final Handler LoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 999 is handled. In arg1, 0 runs the pending action, and 565 and 564
			// broadcast an error text, preferring a String from msg.obj over the default text. Any
			// other code is ignored and no event is sent.
			if (msg.what == 999) {
				String errorMessageFromRequest = null;
				if(msg.obj != null && msg.obj instanceof String) {
					errorMessageFromRequest = (String)msg.obj;
				}
				switch (msg.arg1) {
				case 0: 
					processRequest();							
					break;
				case 565:
					String msg1 = "TOS Validation Failed.";
					if(errorMessageFromRequest != null) {
						msg1 = errorMessageFromRequest;
					}
					sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error",msg1);
					break;
				case 564:
					String msg2 = "Unable to fetch user profile";
					if(errorMessageFromRequest != null) {
						msg2 = errorMessageFromRequest;
					}
					sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error",msg2);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Process the selected user action from menu options - Add to watchlist/Remove from watchlist/Rent/Purchase
	 */
	private void processRequest() {

		// Dispatches on the id saved before sign-in; the watchlist cases read
		// product.getContentItemId(). Consume and retry only broadcast that login succeeded, and
		// unknown ids do nothing.
		switch (currentRequestId) {
		case EVT_PURCHASE_ITEM:
			sendPurchaseRequest(); 
			break;

		case EVT_RENT_ITEM:
			sendRentRequest();
			break;

		case EVT_ADD_TO_WATCHLIST:
			addToBookmarksInServer(product.getContentItemId());
			break;

		case EVT_REMOVE_FROM_WATCHLIST:
			removeFromBookmarksInServer(product.getContentItemId());
			break;

		case EVT_USER_RATING:
			// A get-rating request starts only when the app reports the rating list status as
			// false, a manager exists and no get task is running; the popup broadcast below is
			// sent in every case.
			if(!FVApplication.getInstance().getUserRatingListStatus() && m_userRatingMgr!=null && !UserRatingManager.isRunning(getRatingTaskKey))
			{
				getRatingTaskKey = m_userRatingMgr.getUserRatings(userRatingHandler);						
			}
			sendBroadcastEvent("com.pelvatix.msv.moviedetails_showuserratingpopup");
			break;

		case EVT_CONSUME_AUTH:
			sendBroadcastEvent("com.pelvatix.msv.loginsuccessforconsume");
			break;

		case EVT_RETRY_AUTH:
			sendBroadcastEvent("com.pelvatix.msv.loginsuccessforretry");
			break;
			
		default:
			break;
		}
	}

	/**
	 * Rating handler
	 */
	final Handler userRatingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MsvLog.v("MSV", " >>>> SSO HANDLER. Response MSG =" + msg.arg1 +"/"+msg.arg2);
			switch(msg.what) { 
			// user rating server responses
			case 21110000:
				switch(msg.arg1) {
				case 21110001:
					sendBroadcastEvent("com.pelvatix.msv.moviedetails_updateuserratingpopup");
					UserRatingManager.clearTask(getRatingTaskKey);								

					// pass the movies user rating to server if m_bUpdateUserRating true
					if(m_bUpdateUserRating && m_userRatingMgr != null){
						// Sends the rating already held by product, not a value from this message;
						// this happens only while a popup-chosen rating is still pending.
						setRatingTaskKey = m_userRatingMgr.setUserRatings(userRatingHandler, product.getContentItemId(), product.getMyRating());
					}
					break;

				case 21110002:
					MsvLog.v("MSV", " Failed to get user ratings. Error: "+ UserRatingManager.getMsg(getRatingTaskKey));
					UserRatingManager.clearTask(getRatingTaskKey);					
					break;
				case 21110003:
					UserRatingManager.clearTask(setRatingTaskKey);
					m_bUpdateUserRating = false;
					// msg.obj is cast to Float and unboxed, so this branch expects a non-null
					// Float from the rating manager.
					float rating = (Float)msg.obj;
					dbAction.onUserRatingSuccess(rating);

					sendBroadcastEvent("com.pelvatix.msv.moviedetails_updateuserratingpopup");
					break;
				case 21110004:
					MsvLog.v("MSV", " Failed to set user ratings. Error: "+ UserRatingManager.getMsg(setRatingTaskKey));
					// handleTranscErrorMessage returns an empty string for codes it doesn't map;
					// this branch then falls back to the "RESPONSE MSG" string from the message
					// data.
					String errMsg = handleTranscErrorMessage(msg.arg2);
					if(errMsg.length() != 0) {
						sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", errMsg);
					}
					else
						sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", msg.getData().getString("RESPONSE MSG"));
					UserRatingManager.clearTask(setRatingTaskKey);

					break;
				}
				break;

			// user rating popup result
			case 31110000:
				// The dismiss event is broadcast for every popup result, before arg1 is checked.
				sendBroadcastEvent("com.pelvatix.msv.moviedetails_dismissuerratingpopup");
				switch(msg.arg1) {
				case 31110001:
					// The chosen rating is sent as it arrives; the update flag stays true until a
					// 21110003 result clears it.
					float m_ratingToBeSet = (Float)msg.obj;
					{
						// set the new user rating in db/ server
						m_bUpdateUserRating = true;
						// A set task that has stopped is cleared before the new one starts; a
						// running one is not cleared, and its key is overwritten by the new task's
						// key.
						if(!m_userRatingMgr.isRunning(setRatingTaskKey)) {
							UserRatingManager.clearTask(setRatingTaskKey);
						}
						
						if(m_userRatingMgr!=null) {
							sendBroadcastProgressEvent("com.pelvatix.msv.showHeaderProgress", MSVConstants.PROG_DLG_MSG_FETCH_USERRATING);
							setRatingTaskKey = m_userRatingMgr.setUserRatings(userRatingHandler, product.getContentItemId(), m_ratingToBeSet);
						}
					}
					break;
				default:
					// do nothing. Popup is dismissed. 
					break;
				}
				break;

				default:
					break;
			}
		}
	};


	/**
	 * Only arg1 0 is acted on; other codes are dropped without any broadcast. The buffer entry is
	 * removed before any check, so it is gone even when the stream, id or view turns out to be
	 * missing. The bytes are read fully and decoded, and they reach dbAction and the ImageView
	 * only when a Bitmap results; a failed decode or an exception just ends the handler.
	 */
	private final Handler getPosterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mTaskID) {
				switch (msg.arg1) {
				case 0: 
				{
					VodPosterDownloadBuffer.DownloadTask dt = VodPosterDownloadBuffer.getInstance().removeDownloadTask(msg.arg2);
					WebInputStream wis = (WebInputStream) msg.obj;
					if (wis == null) {
						MsvLog.v(mCLASSTAG, "GetPoster handler error - InputStream null");
						return;
					}
					if(msg.arg2<0) {
						MsvLog.v(mCLASSTAG, "GetPoster handler error - msg arg="+msg.arg2);
						return;
					}

					if(dt==null) {
						MsvLog.v(mCLASSTAG, "GetPoster handler error - dload task null");
						return;
					}
					
					if(dt.imageView==null) {
						MsvLog.v(mCLASSTAG, "GetPoster handler error - imageview null");
						return;
					}
					
					try {
						byte[] posterData = CommonUtils.ConvertInputStreamToByteArray(wis.getInputStream());									

						Bitmap bmImg = BitmapFactory.decodeByteArray(posterData, 0, posterData.length);
						if(bmImg != null) {
							dbAction.onPosterSuccess(posterData);
							dt.imageView.setImageBitmap(bmImg);
							sendBroadcastEvent("com.pelvatix.msv.moviedetails_updateposter");
						}
						return;
					}
					catch (Exception e) {
						MsvLog.v(mCLASSTAG, e.toString());
						return;
					}
				}						
				} // switch (msg.arg1)
			}
		} // public void handleMessage(Message msg) 
	};


	/**
	 * Watchlist add complete
	 */
	private final Handler addToListHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mTaskID) {
				switch (msg.arg1) {
				case 0:
					try {
						// This local WebUtils, taken from the app data, shadows the mWebUtils
						// field inside this handler.
						WebUtils mWebUtils = FVApplication.GetMsvAppData().getWebUtils();
						BookmarkXmlHandler bookmarkXmlHandler = new BookmarkXmlHandler();

						WebInputStream wis = (WebInputStream) msg.obj;						
						mWebUtils.parseXmlSax(wis.getInputStream(), bookmarkXmlHandler, false);

						if(bookmarkXmlHandler.getResultCode() == 0){
							dbAction.onAddBookmarksSuccess();
							sendBroadcastEvent("com.pelvatix.msv.moviedetails_updatebookmarks_success");
						} else {
							String errMsg = handleTranscErrorMessage(bookmarkXmlHandler.getResultCode());
							sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", errMsg);
						}
					} catch (Exception e) {
						MsvLog.e("addToListHandler", "Parsing Failed", e);
					}
					break;


				default:
					processHandlerErrors(msg.arg1);
					break;
				}
			}
		}
	};


	/**
	 * Watchlist delete complete
	 */
	private final Handler removeFromListHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WebUtils mWebUtils = FVApplication.GetMsvAppData().getWebUtils();
			if (msg.what == mTaskID) {
				switch (msg.arg1) {


				case 0:
					try {						
						BookmarkXmlHandler bookmarkXmlHandler = new BookmarkXmlHandler();
						WebInputStream wis = (WebInputStream) msg.obj;						
						mWebUtils.parseXmlSax(wis.getInputStream(), bookmarkXmlHandler, false);
						if(bookmarkXmlHandler.getResultCode() == 0){
							dbAction.onRemoveBookmarksSuccess();
							sendBroadcastEvent("com.pelvatix.msv.moviedetails_updatebookmarks_success");
						} else {
							String errMsg = handleTranscErrorMessage(bookmarkXmlHandler.getResultCode());
							sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", errMsg);
						}
					} catch (Exception e) {
						MsvLog.e("removeFromListHandler", "Parsing Failed", e);
					}
					break;

				default:
					processHandlerErrors(msg.arg1);
					break;
				}
			}
		}
	};	

	/**
	 * Rent Response Handler
	 */
	private final Handler rentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mTaskID) {
				switch (msg.arg1) {
				case 0:
					try {

						PurchaseProductXMLHandler purchaseXmlHandler = new PurchaseProductXMLHandler();
						WebInputStream wis = (WebInputStream) msg.obj;
						mWebUtils.parseXmlSax(wis.getInputStream(), purchaseXmlHandler, false);

						if(purchaseXmlHandler.getResultCode() == 0){
							String mMediaId = purchaseXmlHandler.getMediaId();
							dbAction.onRentSuccess(mMediaId, purchaseXmlHandler.getTransactionId());
							sendBroadcastEvent("com.pelvatix.msv.rentproductsuccess");	
							MsvLog.i("PurchaseProduct", "Movie successfully purchased!");

							if( (product != null) &&
									(product.getContentType() != null) && 	
									(product.getContentType().equals("MOV")))
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.RENT_MOVIE_SUCCESS, product.getTitle()); 
							}	
							else
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.RENT_TVSHOW_SUCCESS, product.getTitle());
							}

						} else if(purchaseXmlHandler.getResultCode() == 5036) {
							// Product is already purchased									
							MsvLog.i("PurchaseProduct", "Movie already purchased!");									
							sendBroadcastEvent("com.pelvatix.msv.productalreadypurchased");
						}
						else {
							MsvLog.i("PurchaseProduct", "Error purchasing movie");
							// Passing true selects the rental wording for the parental-control
							// case and the default case of handlePurchaseErrorMessage.
							String errorMsg  = handlePurchaseErrorMessage(purchaseXmlHandler.getResultCode(), true);
							if(errorMsg != null && errorMsg.length() > 0)
								sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", errorMsg);
							else
								sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", 31045);

							if( (product != null) &&
									(product.getContentType() != null) && 	
									(product.getContentType().equals("MOV")))
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.RENT_MOVIE_ERROR, product.getTitle()); 
							}	
							else
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.RENT_TVSHOW_ERROR, product.getTitle());
							}
						}																			

					} catch (Exception e) {
						// When parsing fails, no success or error event is sent, only the
						// broadcast that hides the header progress.
						MsvLog.e("PurchaseProduct", "Parsing Failed", e);
						sendBroadcastEvent("com.pelvatix.msv.hideHeaderProgress");	
					}
					break;


				default:
					processHandlerErrors(msg.arg1);
					break;
				}
			}
		}
	};



	/**
	 * Purchase Response Handler
	 */
	private final Handler purchaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mTaskID) {
				switch (msg.arg1) {
				case 0:
					try {

						PurchaseProductXMLHandler purchaseXmlHandler = new PurchaseProductXMLHandler();
						WebInputStream wis = (WebInputStream) msg.obj;
						mWebUtils.parseXmlSax(wis.getInputStream(), purchaseXmlHandler, false);

						if(purchaseXmlHandler.getResultCode() == 0){
							String mMediaId = purchaseXmlHandler.getMediaId();									
							dbAction.onPurchaseSuccess(mMediaId, purchaseXmlHandler.getTransactionId());
							sendBroadcastEvent("com.pelvatix.msv.purchaseproductsuccess");	
							MsvLog.i("PurchaseProduct", "Movie successfully purchased!");

							if( (product != null) &&
									(product.getContentType() != null) && 	
									(product.getContentType().equals("MOV")))
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.PURCHASE_MOVIE_SUCCESS, product.getTitle());
							}	
							else
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.PURCHASE_TVSHOW_SUCCESS, product.getTitle());
							}

						} else if(purchaseXmlHandler.getResultCode() == 5036) {
							// Product is already purchased									
							MsvLog.i("PurchaseProduct", "Movie already purchased!");									
							sendBroadcastEvent("com.pelvatix.msv.productalreadypurchased");
						}
						else {
							MsvLog.i("PurchaseProduct", "Error purchasing movie");
							String errorMsg  = handlePurchaseErrorMessage(purchaseXmlHandler.getResultCode(), false);
							if(errorMsg != null && errorMsg.length() > 0)
								sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", errorMsg);
							else
								sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", 1940);

							if( (product != null) &&
									(product.getContentType() != null) && 	
									(product.getContentType().equals("MOV")))
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.PURCHASE_MOVIE_ERROR, product.getTitle());
							}	
							else
							{
								AnalyticsReceiver.getInstance(context).trackEvent(mCLASSTAG, MSVEvents.PURCHASE_TVSHOW_ERROR, product.getTitle()); 
							}
						}																			

					} catch (Exception e) {
						MsvLog.e("PurchaseProduct", "Parsing Failed", e);
						sendBroadcastEvent("com.pelvatix.msv.hideHeaderProgress");	
					}
					break;


				default:
					processHandlerErrors(msg.arg1);
					break;
				}
			}
		}
	};


	/**
	 * Maps a server result code to a localized string and returns a non-null result. For 5056 the
	 * blackout end date is appended when known, so with end date D the text is the resource string
	 * followed by "on D."; otherwise only "." is added. Unlisted codes get wording chosen by the
	 * rental flag and the content type.
	 */
	private String handlePurchaseErrorMessage(int resultCode, boolean isRental)
	{
		String errorMsg = "";

		switch(resultCode)
		{
		// blackout period
		case 5056:
			errorMsg = context.getString(R.string.ids_failed_purchase_blackoutperiod);
			if(product != null && product.getBlackOutEndDate()!= null && product.getBlackOutEndDate().length() > 0)
			{
				errorMsg += "on " + product.getBlackOutEndDate() + ".";
			}
			else
			{
				errorMsg += ".";
			}
			break;

		// restricted by parental control
		case 5048:
			if(isRental)
			{
				errorMsg = context.getResources().getString(R.string.ids_rental_restricted_parent);
			}
			else
			{
				errorMsg = context.getResources().getString(R.string.ids_purchase_restricted_parent);
			}
			break;

		case 107:
		case 320:
		case 8018:
			errorMsg = context.getResources().getString(R.string.subuser_not_created_in_msv);			
			break;

		case 307:
			errorMsg = context.getString(R.string.user_not_registered);	
			break;

		case 321:
			errorMsg = context.getString(R.string.subuser_deleted_by_primary);	
			break;

		case 5036:
			errorMsg = context.getResources().getString(R.string.ids_error_purchase_package_already_purchased);
			break;
		case 5028:
		case 8014:
			errorMsg = context.getResources().getString(R.string.ids_failed_payment_options_not_set);
			break;
		case 5033:
			errorMsg = context.getResources().getString(R.string.ids_error_invalid_credit);
			break;
		case 5040:
			errorMsg = context.getResources().getString(R.string.ids_error_no_sufficient_funds);
			break;
		case 5042:
			errorMsg = context.getResources().getString(R.string.ids_error_failed_get_funds);
			break;
		case 5010:
			errorMsg = context.getResources().getString(R.string.ids_error_purchase_rent_failed);
			break;
		case 5039:
			errorMsg = context.getResources().getString(R.string.ids_error_no_default_payment_options_available);
			break;

		case 5050:
			errorMsg = context.getResources().getString(R.string.ids_error_package_not_available);
			break;

		case 5051:
			errorMsg = context.getResources().getString(R.string.ids_unavailable_in_vho);
			break;

		case 9001:
			errorMsg = context.getString(R.string.ids_failed_vasip_is_down);
			break;

		default:

			// For unlisted codes, content type "MOV" selects movie wording and any other type
			// selects TV episode wording.
			String contentType =  product.getContentType();  

			if (isRental)
			{
				if(contentType.equals("MOV"))
					errorMsg = context.getResources().getString(R.string.ids_error_purchase_rent_failed);
				else
					errorMsg = context.getResources().getString(R.string.ids_error_tvepisode_rent_failed);
			}
			else
			{
				if(contentType.equals("MOV"))
					errorMsg = context.getResources().getString(R.string.ids_failed_to_purchase_movie);
				else
					errorMsg = context.getResources().getString(R.string.ids_failed_to_purchase_tvepisode);
			}
			break;
		}


		return errorMsg;
	}



	/**
	 * Static, so it reads strings from the application instance. It maps only the account-related
	 * codes shared with handlePurchaseErrorMessage and returns "" for all other codes, which
	 * callers test by length.
	 */
	private static String handleTranscErrorMessage(int resultCode) {

		String errorMsg = "";
		FVApplication app = FVApplication.getInstance();
		switch(resultCode)
		{
		case 107:
		case 320:
		case 8018:
			errorMsg = app.getString(R.string.subuser_not_created_in_msv);
			break;
		case 307:
			errorMsg = app.getString(R.string.user_not_registered);
			break;
		case 321:
			errorMsg = app.getString(R.string.subuser_deleted_by_primary);
			break;
		}
		return errorMsg;
	}

	/**
	 * Forwards the code unchanged as the error-code extra of the details error event.
	 */
	private static void processHandlerErrors(int errorCode) {

		sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", errorCode);
	}

	/**
	 * Every broadcast is sent through the application context and limited to this app's package,
	 * so these static helpers work from any handler without the activity context.
	 */
	static void sendBroadcastEvent(String eventId){

		Intent intent = new Intent(eventId);
		intent.setPackage(FVApplication.getAppContext().getPackageName());
		FVApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Error broadcasts carry either a text under BROADCAST_ERROR_MESSAGE or a code under
	 * BROADCAST_ERROR_CODE; receivers tell them apart by which extra is present.
	 */
	static void sendBroadcastErrorEvent(String eventId, String message) {
		Intent intent = new Intent(eventId);
		intent.putExtra("BROADCAST_ERROR_MESSAGE", message);
		intent.setPackage(FVApplication.getAppContext().getPackageName());
		FVApplication.getAppContext().sendBroadcast(intent);
	}

	static void sendBroadcastErrorEvent(String eventId, int errorCode) {
		Intent intent = new Intent(eventId);
		intent.putExtra("BROADCAST_ERROR_CODE", errorCode);
		intent.setPackage(FVApplication.getAppContext().getPackageName());
		FVApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * The message id travels under the key spelled "PROGRES_DIALOG_MSG_ID"; receivers must read it
	 * with that exact spelling.
	 */
	static void sendBroadcastProgressEvent(String eventId, int messageId) {
		Intent intent = new Intent(eventId);
		intent.putExtra("PROGRES_DIALOG_MSG_ID", messageId);
		intent.setPackage(FVApplication.getAppContext().getPackageName());
		FVApplication.getAppContext().sendBroadcast(intent);
	}	

	/**
	 * The content id comes from the service's requesttype extra. On response code 0 the detailed
	 * movie is loaded from the local database rather than parsed from the broadcast, and a null
	 * result is reported as an error code. 4505 sends the text "Error". A missing code defaults to
	 * -1 and, like other codes, is broadcast by processHandlerErrors.
	 */
	private final BroadcastReceiver productDataFetchCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String contentID = intent.getStringExtra("com.pelvatix.ams.tesla.service.download.requesttype");
			
			int responseCode = intent.getIntExtra("com.pelvatix.ams.tesla.service.download.responseCode", -1);

			switch(responseCode){
			case 0:
				Product mVideo = MSVDatabaseAccessLayer.getInstance().getDetailedProduct("MOV", contentID);
				if(mVideo != null) {
					dbAction.onMovieRefreshSuccess(mVideo);		
					sendBroadcastEvent("com.pelvatix.msv.moviedetails_updatescreen");
				} else {
					sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", 1347);
				}
				break; 

			case 4505:
				sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", "Error");
				break;

			default:
				processHandlerErrors(responseCode);
				break;
			}

		}

	};

	/**
	 * Same handling as the movie receiver, but it loads the "TVS" detailed product and casts it to
	 * TVEpisodeProduct.
	 */
	private final BroadcastReceiver tvEpisodeProductDataFetchCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String contentID = intent.getStringExtra("com.pelvatix.ams.tesla.service.download.requesttype");
			
			int responseCode = intent.getIntExtra("com.pelvatix.ams.tesla.service.download.responseCode", -1);
			
			switch(responseCode){
			case 0:
				TVEpisodeProduct mVideo = (TVEpisodeProduct) MSVDatabaseAccessLayer.getInstance().getDetailedProduct("TVS", contentID);
				if(mVideo != null) {
					dbAction.onMovieRefreshSuccess(mVideo);
					sendBroadcastEvent("com.pelvatix.msv.moviedetails_updatescreen");
				} else {
					sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", 1347);
				}
				break; 

			case 4505:
				sendBroadcastErrorEvent("com.pelvatix.msv.getmoviedetails_error", "Error");
				break;

			default:
				processHandlerErrors(responseCode);
				break;
			}

		}

	};



	/**
	 * Clean up.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Runs only when the garbage collector finalizes this object; each receiver is
		// unregistered only if its flag shows that this manager registered it.
		super.finalize();
		if(isMovieBroadcastReceiverRegistered)
		{
			getActivityContext().unregisterReceiver(productDataFetchCompleteReceiver);
		}
		if(isTVEpisodeBroadcastReceiverRegistered)
		{
			getActivityContext().unregisterReceiver(tvEpisodeProductDataFetchCompleteReceiver);
		}
	}

	// helpers
	Handler getUserRatingHandler()
	{
		return userRatingHandler;
	}	
}
