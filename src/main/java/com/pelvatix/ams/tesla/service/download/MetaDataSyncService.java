/*
 * Runs catalogue and user-library metadata sync jobs for the app, started by intents that carry
 * one of the action strings declared here. onStart maps each action to a private method, and that
 * method posts a Runnable to one background HandlerThread. Each Runnable builds a fresh
 * MetadataSyncTask, which sends HTTP requests through WebUtils and gets the replies in its own
 * Handler fields. Those handlers parse the XML, write through the shared MSVDatabaseAccessLayer,
 * delete stored media files and broadcast completion actions. Some replies start the next request:
 * the media-metadata reply always asks for subscription metadata. Purchase-history and watch-list
 * fetches are guarded by in-progress flags that the reply handlers clear.
 */
package com.pelvatix.ams.tesla.service.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.database.MSVDatabase;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.drm.DeviceDRMInfoManager;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.AssetDetailsExtdXmlHandler;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.msv.data.CategoryProductsXMLHandler;
import com.pelvatix.ams.tesla.msv.data.CategoryXmlHandler;
import com.pelvatix.ams.tesla.msv.data.LicenseDetail;
import com.pelvatix.ams.tesla.msv.data.LicenseDetailXmlHandler;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.MSVDetailedProgramXMLHandler;
import com.pelvatix.ams.tesla.msv.data.MSVDetailedTvEpisodeXMLHandler;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.PurchaseListXMLHandler;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.msv.details.ProductDetailsController;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.tvepisodes.TVListingCategoryProductsXMLHandler;
import com.pelvatix.ams.tesla.userrating.UserRatingManager;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MediaLibUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.sso.SsoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;

public class MetaDataSyncService extends Service {
	/**
	 * Created in onCreate. tHandler feeds one background thread, so posted sync jobs start one at
	 * a time, in the order they were posted. tLooper is kept so that onDestroy can stop that
	 * thread.
	 */
	private HandlerThread threadRef;
	private Looper tLooper;
	private Handler tHandler;

	private static final String CLASSTAG = MetaDataSyncService.class.getSimpleName();

	/**
	 * Request actions that onStart reads. The fetch actions also expect url, postdata, requestid
	 * and dbrefreshrequired extras under the com.pelvatix.ams.tesla.msv prefix.
	 */
	public static final String ACTION_FETCH_MOVIE_CATEGORY_DATA = "com.pelvatix.ams.tesla.service.download.action_fetch_movie_category_data";
	public static final String ACTION_FETCH_MOVIE_PRODUCT_DATA = "com.pelvatix.ams.tesla.service.download.action_fetch_movie_product_data";
	public static final String ACTION_FETCH_TVEPISODE_CATEGORY_DATA = "com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_category_data";
	public static final String ACTION_FETCH_TVEPISODE_PRODUCT_DATA = "com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_product_data";

	/**
	 * Actions broadcast when a fetch ends. The extras they carry depend on which
	 * sendBroadCastToIntendedReceiver overload sends them.
	 */
	public static final String ACTION_MOVIE_CATEGORY_DATA_FETCH_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_movie_category_data_fetch_completed";
	public static final String ACTION_MOVIE_PRODUCT_DATA_FETCH_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_movie_product_data_fetch_completed";
	public static final String ACTION_TVEPISODE_CATEGORY_DATA_FETCH_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_category_data_completed";
	public static final String ACTION_TVEPISODE_PRODUCT_DATA_FETCH_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_tvepisode_product_data_fetch_completed";

	public static final String ACTION_ANONYMOUS_SYNC = "com.pelvatix.ams.tesla.service.download.action_anonymous_sync";
	public static final String ACTION_LOGIN_SYNC = "com.pelvatix.ams.tesla.service.download.action_login_sync";
	public static final String ACTION_ALL_METADATA_SYNC = "com.pelvatix.ams.tesla.service.download.action_all_metadata_sync";
	public static final String ACTION_CLEANUP = "com.pelvatix.ams.tesla.service.download.action_cleanup";
	public static final String ACTION_DEACTIVATE_DEVICE_CLEANUP = "com.pelvatix.ams.tesla.service.download.action_deactivate_device_cleanup";

	public static final String ACTION_PURCHASE_HISTORY_SYNC = "com.pelvatix.ams.tesla.service.download.action_purchase_history_sync";
	public static final String ACTION_MYLIBRARY_SYNC = "com.pelvatix.ams.tesla.service.download.action_mylibrary_sync";

	public static final String ACTION_ROOT_CATEGORIES_SYNC = "com.pelvatix.ams.tesla.service.download.action_root_categories_sync";
	public static final String ACTION_WATCH_LIST_SYNC = "com.pelvatix.ams.tesla.service.download.action_watch_list_sync";
	/**
	 * Holds the same string as ACTION_ROOT_CATEGORIES_SYNC. homePageCategoriesHandler broadcasts
	 * that constant, so a receiver of either name gets the same broadcast.
	 */
	public static final String ACTION_ROOT_CATEGORIES_SYNC_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_root_categories_sync";
	public static final String ACTION_WATCH_LIST_SYNC_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_watch_list_sync_completed";
	/**
	 * Keys for the database in-progress flags. They stop a second purchase-history or watch-list
	 * request from starting while one is still running.
	 */
	public static final String PURCHASE_HISTORY_ID = "PURCHASE_HISTORY_ID";
	public static final String WATCH_LIST_ID = "WATCH_LIST_ID";
	public static final String ACTION_PURCHASE_LIST_SYNC_COMPLETED = "com.pelvatix.ams.tesla.service.download.action_purchase_list_sync_completed";

	/**
	 * Status value that the reply handlers broadcast when a fetch succeeds, and the value the
	 * category overload tests before it adds the total-count extra.
	 */
	public static final int SUCCESS_CODE = 0;
	/**
	 * Shared by every MetadataSyncTask. It is set in onCreate, so it is ready before onStart posts
	 * any job.
	 */
	private MSVDatabaseAccessLayer dbAccess = null;
	/**
	 * Receives the FutureTask of the latest category or product load. Each new load overwrites it,
	 * so it only refers to the most recent request.
	 */
	private FutureTask<Object> task;

	@Override
	public void onCreate() {
		super.onCreate();
		// Starts the thread before its looper is read. HandlerThread.getLooper blocks until the
		// thread's looper exists, so tHandler is bound to the background thread.
		threadRef = new HandlerThread("MetaDataSyncService: Background Thread", Process.THREAD_PRIORITY_BACKGROUND);
		threadRef.start();
		tLooper = threadRef.getLooper();
		tHandler = new Handler(threadRef.getLooper());
		dbAccess = MSVDatabaseAccessLayer.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Looper.quit discards queued messages, so sync jobs and HTTP replies that have not run
		// yet are dropped when the service is destroyed.
		tLooper.quit();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent leaves the action empty, so it matches none of the branches and nothing is
		// posted.
		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}

		if (action.equals(ACTION_FETCH_MOVIE_CATEGORY_DATA)) {
			String url = intent.getStringExtra("com.pelvatix.ams.tesla.msv.url");
			String postData = intent.getStringExtra("com.pelvatix.ams.tesla.msv.postdata");
			String categoryID = intent.getStringExtra("com.pelvatix.ams.tesla.msv.requestid");
			String dbRefreshReq = intent.getStringExtra("com.pelvatix.ams.tesla.msv.dbrefreshrequired");
			boolean isDBRefreshReq = false;
			// The refresh flag is true only when the extra, trimmed, equals "true" in any letter
			// case. "TRUE " gives true; "yes" gives false.
			if (dbRefreshReq.trim().equalsIgnoreCase("true")) {
				isDBRefreshReq = true;
			}
			// Category data is fetched only when both url and postData extras are present.
			// Otherwise the intent is ignored and no completion broadcast is sent.
			if (url != null && postData != null)
				fetchMovieCategoryData(url, postData, categoryID, isDBRefreshReq);
		} else if (action.equals(ACTION_FETCH_MOVIE_PRODUCT_DATA)) {
			String url = intent.getStringExtra("com.pelvatix.ams.tesla.msv.url");
			String contentId = intent.getStringExtra("com.pelvatix.ams.tesla.msv.requestid");
			fetchMovieProductData(url, contentId);
		} else if (action.equals(ACTION_FETCH_TVEPISODE_PRODUCT_DATA)) {
			String url = intent.getStringExtra("com.pelvatix.ams.tesla.msv.url");
			String contentId = intent.getStringExtra("com.pelvatix.ams.tesla.msv.requestid");
			fetchTVEpisodeProductData(url, contentId);
		} else if (ACTION_ALL_METADATA_SYNC.equals(action)) {
			allMetadataSync();
		} else if (ACTION_WATCH_LIST_SYNC.equals(action)) {
			syncWatchList();
		} else if (ACTION_ANONYMOUS_SYNC.equals(action)) {
			anonymousMetadataSync();
		} else if (ACTION_LOGIN_SYNC.equals(action)) {
			loginMetadataSync();
		} else if (ACTION_CLEANUP.equals(action)) {
			cleanupMedia();
		} else if (ACTION_DEACTIVATE_DEVICE_CLEANUP.equals(action)) {
			deactivateDeviceCleanupMedia();
		} else if (ACTION_PURCHASE_HISTORY_SYNC.equals(action)) {
			syncPurchaseHistory();
		} else if (ACTION_MYLIBRARY_SYNC.equals(action)) {
			syncMyLibrary();
		} else if (ACTION_ROOT_CATEGORIES_SYNC.equals(action)) {
			syncRootCategories();
		} else if (action.equals(ACTION_FETCH_TVEPISODE_CATEGORY_DATA)) {
			String url = intent.getStringExtra("com.pelvatix.ams.tesla.msv.url");
			String postData = intent.getStringExtra("com.pelvatix.ams.tesla.msv.postdata");
			String categoryID = intent.getStringExtra("com.pelvatix.ams.tesla.msv.requestid");
			// With no requesttype extra, the generic episode-list request is used.
			// loadTVEpisodeCategoryData also falls back to it for any type other than the
			// series-details request.
			int requestType = intent.getIntExtra("com.pelvatix.ams.tesla.msv.requesttype", MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST);
			String dbRefreshReq = intent.getStringExtra("com.pelvatix.ams.tesla.msv.dbrefreshrequired");
			boolean isDBRefreshReq = false;
			if (dbRefreshReq.trim().equalsIgnoreCase("true")) {
				isDBRefreshReq = true;
			}
			if (url != null && postData != null)
				fetchTVEpisodeCategoryData(url, postData, categoryID, requestType, isDBRefreshReq);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void allMetadataSync() {

		// Full sync in a fixed order: account migration, then device DRM info, then a local media
		// scan. The scan comes before the media-library metadata download, which reads the scanned
		// items that still need data. User data follows last.
		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				CommonUtils.migrateAccount(MetaDataSyncService.this);
				DeviceDRMInfoManager drmManager = new DeviceDRMInfoManager(MetaDataSyncService.this);
				drmManager.fetchDeviceDRMInfo();
				mSyncTask.scanMedia();
				mSyncTask.downloadMediaLibMetadata();
				mSyncTask.syncUserData();
			}
		});
	}

	private void anonymousMetadataSync() {

		// Same as the full sync but without account migration, DRM info or user data, so nothing
		// here depends on being logged in.
		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.scanMedia();
				mSyncTask.downloadMediaLibMetadata();
			}
		});
	}

	private void loginMetadataSync() {
		// Skips the media scan and refreshes metadata only for items already known, then syncs
		// user data.
		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.downloadMediaLibMetadata();
				mSyncTask.syncUserData();
			}
		});
	}

	private void cleanupMedia() {
		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.cleanupMedia();
			}
		});
	}

	private void deactivateDeviceCleanupMedia() {
		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.deactivateDeviceCleanupMedia();
			}
		});
	}

	private void syncPurchaseHistory() {

		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.syncPurchaseHistory();
			}
		});
	}

	private void syncMyLibrary() {
		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				// Empties database table 4 before rescanning, so library rows are rebuilt from the
				// scan, the metadata reply and the purchase-history reply.
				dbAccess.cleanTable(MSVDatabase.getTableName(4));
				mSyncTask.scanMedia();
				mSyncTask.downloadMediaLibMetadata();
				mSyncTask.syncPurchaseHistory();
			}
		});
	}

	private void syncRootCategories() {

		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.syncRootCategories();
			}
		});
	}

	private void syncWatchList() {

		tHandler.post(new Runnable() {
			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.syncWatchlistData();
			}
		});
	}

	private void fetchMovieCategoryData(final String url, final String postData, final String categoryID,
			final boolean isRefreshRequired) {
		// Copies the request values into a new task, whose movieListHandler later reads
		// categoryID, url, postData and dbRefreshRequired when the reply arrives.
		tHandler.post(new Runnable() {

			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.url = url;
				mSyncTask.postData = postData;
				mSyncTask.categoryID = categoryID;
				mSyncTask.dbRefreshRequired = isRefreshRequired;

				mSyncTask.loadMovieCategoryData();
			}
		});
	}

	private void fetchMovieProductData(final String url, final String contentID) {
		tHandler.post(new Runnable() {

			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.url = url;
				// For product fetches, categoryID holds the content ID. The product reply handlers
				// echo it back in the requesttype extra.
				mSyncTask.categoryID = contentID;

				mSyncTask.loadMovieProductData();
			}
		});
	}

	private void fetchTVEpisodeProductData(final String url, final String contentID) {
		tHandler.post(new Runnable() {

			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.url = url;
				mSyncTask.categoryID = contentID;

				mSyncTask.loadTVEpisodeProductData();
			}
		});
	}

	private void fetchTVEpisodeCategoryData(final String url, final String postData, final String categoryID,
			final int requestType, final boolean isRefreshRequired) {
		tHandler.post(new Runnable() {

			@Override
			public void run() {
				final MetadataSyncTask mSyncTask = new MetadataSyncTask();
				mSyncTask.url = url;
				mSyncTask.postData = postData;
				mSyncTask.categoryID = categoryID;
				mSyncTask.requestType = requestType;
				mSyncTask.dbRefreshRequired = isRefreshRequired;

				mSyncTask.loadTVEpisodeCategoryData();
			}
		});
	}

	/**
	 * statusCode is put in the responseCode extra, so receivers of this form can tell success
	 * from failure.
	 */
	private void sendBroadCastToIntendedReceiver(Context context, String action, int statusCode) {
		Intent intendedIntent = new Intent(action);
		intendedIntent.putExtra("com.pelvatix.ams.tesla.service.download.responseCode", statusCode);
		context.sendBroadcast(intendedIntent);
	}

	private void sendBroadCastToIntendedReceiver(Context context, String action, int statusCode,
			String categoryID, int totalAvailabeMovies) {
		// The status code is not itself put into these intents. Receivers can tell success only by
		// whether the totalavailablemovies extra is present, and it is present only when
		// statusCode equals SUCCESS_CODE. Any action other than the two category-completion
		// actions sends no broadcast.
		if (action.equalsIgnoreCase(MetaDataSyncService.ACTION_MOVIE_CATEGORY_DATA_FETCH_COMPLETED)) {
			Intent onCompleteMovieDataFetchIntent = new Intent(action);
			onCompleteMovieDataFetchIntent.putExtra("com.pelvatix.ams.tesla.service.download.requesttype", categoryID);
			if (statusCode == SUCCESS_CODE)
				onCompleteMovieDataFetchIntent.putExtra("com.pelvatix.ams.tesla.service.download.totalavailablemovies", totalAvailabeMovies);
			context.sendBroadcast(onCompleteMovieDataFetchIntent);
		} else if (action.equalsIgnoreCase(MetaDataSyncService.ACTION_TVEPISODE_CATEGORY_DATA_FETCH_COMPLETED)) {
			Intent onCompleteTvEpisodeDataFetchIntent = new Intent(action);
			onCompleteTvEpisodeDataFetchIntent.putExtra("com.pelvatix.ams.tesla.service.download.requesttype", categoryID);
			if (statusCode == SUCCESS_CODE)
				onCompleteTvEpisodeDataFetchIntent.putExtra("com.pelvatix.ams.tesla.service.download.totalavailablemovies", totalAvailabeMovies);
			context.sendBroadcast(onCompleteTvEpisodeDataFetchIntent);
		}
	}

	private void sendBroadCastToIntendedReceiver(Context context, String action,
			int statusCode, String contentId) {
		// Carries both the status and the content ID, so a receiver can match the reply to the
		// product it asked for.
		Intent onCompleteProductDataFetchIntent = new Intent(action);
		onCompleteProductDataFetchIntent.putExtra("com.pelvatix.ams.tesla.service.download.responseCode", statusCode);
		onCompleteProductDataFetchIntent.putExtra("com.pelvatix.ams.tesla.service.download.requesttype", contentId);
		context.sendBroadcast(onCompleteProductDataFetchIntent);
	}

	/**
	 * Per-job state and reply handlers. Every Handler field is created with the no-argument
	 * constructor while this object is built. Instances are only built inside Runnables on the
	 * background thread, so all replies are handled on that thread.
	 */
	private class MetadataSyncTask {
		private String url;
		private String postData;
		private String categoryID;
		private int requestType;
		private boolean dbRefreshRequired;
		private List<MyLibraryProduct> mMediaList;
		private FutureTask<Object> mTask;
		private Object getUSerRatingTaskKey;
		private MSVAppData msvAppData;
		private FVApplication application;
		private WebUtils webUtils;
		private ProductDetailsController productController;

		/**
		 * The url and postData fields start empty. The cache-eviction calls in the handlers use
		 * url + postData, so before any request is made they evict under an empty key.
		 */
		private MetadataSyncTask() {
			url = "";
			postData = "";
			mMediaList = null;
			dbRefreshRequired = false;
			getUSerRatingTaskKey = null;
			msvAppData = FVApplication.GetMsvAppData();
			application = (FVApplication) getApplication();
			webUtils = application.getWebUtils();
			productController = new ProductDetailsController(null,
					FVApplication.getAppContext());
		}

		/**
		 * Every step needs a logged-in user. The cookie is refreshed first so that the four
		 * account requests that follow use it. Any exception is logged and ends the remaining
		 * steps.
		 */
		private void syncUserData() {
			try {
				if (SsoService.isLoggedIn(MetaDataSyncService.this)) {
					SsoService.checkAndRefreshCookie(MetaDataSyncService.this);
					downloadPurchaseHistoryList();
					downloadWatchList();
					getUserRatings();
					expiredContentCleanUp();
				}
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Sync User Metadata Failed!");
				ex.printStackTrace();
			}
		}

		/**
		 * Refreshes the login cookie, then requests the purchase list. Nothing happens when no
		 * user is logged in.
		 */
		private void syncPurchaseHistory() {
			try {
				if (SsoService.isLoggedIn(MetaDataSyncService.this)) {
					SsoService.checkAndRefreshCookie(MetaDataSyncService.this);
					downloadPurchaseHistoryList();
				}
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Sync Purchae History!");
				ex.printStackTrace();
			}
		}

		private void syncMyLibrary() {
			try {
				if (SsoService.isLoggedIn(MetaDataSyncService.this)) {
					SsoService.checkAndRefreshCookie(MetaDataSyncService.this);
					downloadPurchaseHistoryList();
				}
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Sync Purchae History!");
				ex.printStackTrace();
			}
		}

		/**
		 * Root categories need no login, so this runs for anonymous users too.
		 */
		private void syncRootCategories() {
			try {
				loadCategories();
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Sync Root Categories!");
				ex.printStackTrace();
			}
		}

		private void syncWatchlistData() {
			try {
				if (SsoService.isLoggedIn(MetaDataSyncService.this)) {
					SsoService.checkAndRefreshCookie(MetaDataSyncService.this);
					downloadWatchList();
				}
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Sync Watchlist Data...");
				ex.printStackTrace();
			}
		}

		/**
		 * Runs only the expired-content step. The licence check inside it also needs a logged-in
		 * user with a user ID.
		 */
		private void cleanupMedia() {
			try {
				if (SsoService.isLoggedIn(MetaDataSyncService.this)) {
					SsoService.checkAndRefreshCookie(MetaDataSyncService.this);
					expiredContentCleanUp();
				}
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Cleanup Media!");
				ex.printStackTrace();

			}
		}

		private void deactivateDeviceCleanupMedia() {
			try {
				// Remove only Subscription items from cache
				List<MyLibraryProduct> pList = dbAccess.getProductsFromMyLibraryByOfferType(2);
				// Reads offer type 2 from the library and deletes the file and row of each
				// subscription item. Nothing is kept, unlike cleanSubscriptionInCache, which keeps
				// a list of content IDs.
				int count = pList.size();
				for (int index = 0; index < count; index++) {
					Product pObj = pList.get(index);
					if (pObj.isSubscriptionItem()) {
						CommonUtils.deleteFileFromStorage(pObj
								.getContentFileName());
						dbAccess.deleteMyLibraryProduct(pObj);
					}

				}

			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "Cleanup Media!");
				ex.printStackTrace();

			}
		}

		private void scanMedia() {
			MediaLibUtils.scanForMedia();
		}

		private void downloadMediaLibMetadata() {
			// Catalog file IDs come from MediaLibUtils and are sent in one POST built with request
			// type 10.
			String catalogIds = getPurchaseRentalPostDataString();
			if (catalogIds.length() <= 0) {
				// With no IDs to ask for, an empty message is sent straight to handler. That
				// handler calls downloadSubscriptionMetadata in every case, so the subscription
				// step still runs.
				handler.sendMessage(Message.obtain());
			} else {
				String[] params = { catalogIds };
				url = msvAppData.getEnv().getUrlCatalogSrv();
				postData = UrlComposer.getPostData(10, params, true);
				MsvLog.v(CLASSTAG, "downloadMediaLibMetadata() :: url = " + url);
				MsvLog.v(CLASSTAG, "downloadMediaLibMetadata() :: postData = " + postData);
				mTask = webUtils.sendHttpPostRequest(url, postData, handler, null);
			}
		}

		private void downloadSubscriptionMetadata() {
			// Content item IDs of subscription objects are sent with request type 26. The reply
			// goes to submetadata_handler, or an empty message goes there when there are no IDs.
			String contentIds = getSubPostDataString();
			if (contentIds.length() <= 0) {
				submetadata_handler.sendMessage(Message.obtain());
			} else {
				String[] params = { contentIds };
				url = msvAppData.getEnv().getUrlCatalogSrv();
				postData = UrlComposer.getPostData(26,
						params, true);
				MsvLog.v(CLASSTAG, "downloadSubMetadata() :: url = " + url);
				MsvLog.v(CLASSTAG, "downloadSubMetadata() :: postData = " + postData);
				mTask = webUtils.sendHttpPostRequest(url, postData, submetadata_handler, null);
			}
		}

		private void downloadPurchaseHistoryList() {
			// Sets the flag before sending the request. purchasehandler clears it in its finally
			// block, so a second call made before the reply arrives sends nothing.
			if (!dbAccess.isDataFetchRequestInProgress(PURCHASE_HISTORY_ID)) {
				dbAccess.startDataFetchRequest(PURCHASE_HISTORY_ID);
				url = msvAppData.getEnv().getUrlAccountMgrSrv();
				ArrayList<String> sortOptions = dbAccess.getSortOptions(1);
				// Index 1 then index 0 of the stored sort options become the first two parameters,
				// so getSortOptions(1) must return at least two entries. The three "ALL" values
				// complete the five parameters.
				String[] tempstr = { sortOptions.get(1), sortOptions.get(0),
						"ALL", "ALL", "ALL" };
				postData = UrlComposer.getPostData(6, tempstr);
				mTask = webUtils.sendHttpPostRequest(url, postData, purchasehandler, (int) FVApplication.getConfigNetworkTimeout(),
						(int) FVApplication.getConfigNetworkTimeout(), false, 713, null);
			}
		}

		private void downloadWatchList() {
			// Same guard-and-send pattern as the purchase list, with sort options key 2 and
			// request type 2. watchListHandler clears the WATCH_LIST_ID flag.
			if (!dbAccess.isDataFetchRequestInProgress(WATCH_LIST_ID)) {
				dbAccess.startDataFetchRequest(WATCH_LIST_ID);
				url = msvAppData.getEnv().getUrlAccountMgrSrv();
				ArrayList<String> sortOptions = dbAccess.getSortOptions(2);
				String[] tempstr = { sortOptions.get(1), sortOptions.get(0),
						"ALL", "ALL", "ALL" };
				postData = UrlComposer.getPostData(2, tempstr);
				MsvLog.v(CLASSTAG, "downloadWatchList() :: url = " + url);
				MsvLog.v(CLASSTAG, "downloadWatchList() :: postData = " + postData);
				webUtils.sendHttpPostRequest(url, postData, watchListHandler,
						(int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication.getConfigNetworkTimeout(), false,
						MSVConstants.GET_WATCHLIST_REQUEST, null);
			}
		}

		private void getUserRatings() {
			// The task key returned by getUserRatings is stored, so mUserRatingHandler can clear
			// that task when the reply arrives.
			UserRatingManager userRatingMgr = UserRatingManager
					.getInstance(MetaDataSyncService.this);
			if (userRatingMgr == null) {
				MsvLog.v(CLASSTAG, "getUserRatings() :: failed to get UserRatingManager instance");
			} else {
				getUSerRatingTaskKey = userRatingMgr.getUserRatings(mUserRatingHandler);
			}
		}

		private void downloadSyncLicense() {
			MSVAppData mAppData = FVApplication.GetMsvAppData();

			// Sends the device ID with the literal values "N" and "S" in a request-type-27 POST to
			// the devices service. The reply goes to license_handler.
			final String deviceId = mAppData.getDeviceID();
			final String activeLicenses = "N";
			final String packageTypeId = "S";
			String[] params = { deviceId, activeLicenses, packageTypeId };
			url = mAppData.getEnv().getUrlDevicesSrv();
			postData = UrlComposer.getPostData(27, params, true);
			MsvLog.v(CLASSTAG, "downloadMetadata() :: url = " + url);
			MsvLog.v(CLASSTAG, "downloadMetadata() :: postData = " + postData);
			mTask = webUtils.sendHttpPostRequest(url, postData, license_handler, null);
		}

		private void loadMovieCategoryData() {
			// The last argument is the request-type tag that movieListHandler matches against
			// msg.arg2. A reply carrying any other tag falls through to the failure broadcast.
			task = webUtils.sendHttpPostRequest(url, postData, movieListHandler,
					(int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication.getConfigNetworkTimeout(), false, MSVConstants.GENERIC_PRODUCT_LIST_REQUEST);
		}

		private void loadMovieProductData() {
			// The url field holds the value appended after "strInputXML=" on the catalog service
			// URL, not a full URL. The reply goes to GetMovieDescriptionHandler.
			task = webUtils.sendHttpGetRequest(FVApplication.GetMsvAppData()
					.getEnv().getUrlCatalogSrv()
					+ "strInputXML=" + url, GetMovieDescriptionHandler);
		}

		private void loadTVEpisodeProductData() {
			task = webUtils.sendHttpGetRequest(FVApplication.GetMsvAppData()
					.getEnv().getUrlCatalogSrv()
					+ "strInputXML=" + url, GetTVEpisodeDescriptionHandler);
		}

		private void loadTVEpisodeCategoryData() {
			// The request type chosen here is the same constant that tvEpisodeListHandler switches
			// on in msg.arg2, so it decides which case parses the reply.
			if (requestType == MSVConstants.GET_MSV_TV_SERIES_DETAILS_BY_SERIESID_REQUEST) {
				task = webUtils.sendHttpPostRequest(url, postData, tvEpisodeListHandler,
						(int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication.getConfigNetworkTimeout(), false, MSVConstants.GET_MSV_TV_SERIES_DETAILS_BY_SERIESID_REQUEST);
			} else {
				task = webUtils.sendHttpPostRequest(url, postData, tvEpisodeListHandler,
						(int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication.getConfigNetworkTimeout(), false, MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST);
			}
		}

		private void loadCategories() {
			MSVAppData appData = FVApplication.GetMsvAppData();
			url = appData.getEnv().getUrlCatalogSrv();
			// Request type 16 with no parameters. The reply saves root categories through
			// homePageCategoriesHandler.
			postData = UrlComposer.getPostData(16, null, true);
			webUtils.sendHttpPostRequest(url, postData, homePageCategoriesHandler,
					(int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication.getConfigNetworkTimeout(), true, MSVConstants.CATEGORYID_REQUEST);
		}


		private void expiredContentCleanUp() {
			MSVAppData appData = FVApplication.GetMsvAppData();
			MsvUserProfile userProfile = appData.getMsvProfile();
			// The licence download runs only for a profile with a user ID and no subscription. The
			// download manager cleanup runs whenever this method is reached.
			if (userProfile != null && userProfile.getUserId() != null && !userProfile.IsSubscriptionAvailable()) {
				downloadSyncLicense();
			}
			DownloadManager m_downloadManager = DownloadManager.getInstance();
			m_downloadManager.cleanUp();
		}

		private String getPurchaseRentalPostDataString() {
			// Builds one tag per item. For media IDs 11 and 12 the result is
			// "<CatalogFileID>11</CatalogFileID><CatalogFileID>12</CatalogFileID>". An empty list
			// gives "", which downloadMediaLibMetadata treats as nothing to ask for.
			String result = "";
			List<MyLibraryProduct> v = MediaLibUtils
					.getPurchaseRentalObjectsNeedingData();
			int count = v.size();
			for (int i = 0; i < count; i++) {
				MyLibraryProduct item = v.get(i);
				result += "<CatalogFileID>" + item.getMediaId()
						+ "</CatalogFileID>";
			}
			MsvLog.v(CLASSTAG, "getMediaIds(): " + result);
			return result;
		}

		private String getSubPostDataString() {
			// Same concatenation as getPurchaseRentalPostDataString, using contentItemID tags for
			// the subscription objects.
			String result = "";
			List<MyLibraryProduct> v = MediaLibUtils.getSubObjects();
			int count = v.size();
			for (int i = 0; i < count; i++) {
				Product item = v.get(i);
				result += "<contentItemID>" + item.getContentItemId()
						+ "</contentItemID>";
			}
			MsvLog.v(CLASSTAG, "getContentItemIds(): " + result);
			return result;
		}

		private void syncProducts(List<MyLibraryProduct> products) {
			// Each product is set to status 2 and passed through the product controller. Callers
			// save the list only after this, so the stored rows include those changes.
			for (MyLibraryProduct product : products) {
				product.setProductStatus(2);
				productController.processProductData(product);
			}

		}

		private void cleanSubscriptionInCache(List<String> keepList) {
			// Deletes the file and row of each offer-type-2 subscription item whose content ID is
			// not in keepList. An empty keepList therefore removes all of them.
			try {
				List<MyLibraryProduct> pList = dbAccess
						.getProductsFromMyLibraryByOfferType(2);
				int count = pList.size();
				for (int index = 0; index < count; index++) {
					Product pObj = pList.get(index);
					// Each product has its own try block, so one failed delete is logged and the
					// loop goes on to the next product.
					try {
						if (pObj.isSubscriptionItem()) {
							String contentID = pObj.getContentItemId();
							if (!keepList.contains(contentID)) {
								CommonUtils.deleteFileFromStorage(pObj
										.getContentFileName());
								dbAccess.deleteMyLibraryProduct(pObj);
							}
						}
					} catch (Exception e) {
						MsvLog.i(CLASSTAG, "cleanSubscriptionInCache!");
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				MsvLog.i(CLASSTAG, "cleanSubscriptionInCache!");
				ex.printStackTrace();
			}
		}


		/**
		 * Parses a product-detail reply only when msg.arg1 is 0. Only a result code of "0" saves
		 * the movie, and the save's return value decides which status is broadcast.
		 */
		private final Handler GetMovieDescriptionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MsvLog.v(CLASSTAG, "Movie Product Data Handler :: Received response msg:" + msg.what);
				boolean fetchingDataResponse = false;
				// Stays -1 unless the reply carries a non-zero numeric result code. Result code
				// "4017" broadcasts 4017, a non-numeric code broadcasts -1, and a transport
				// failure (arg1 not 0) also broadcasts -1.
				int errorResonseCode = -1;
				switch (msg.arg1) {
				case 0:
					try {
						Product mVideo = null;
						MSVDetailedProgramXMLHandler detailedProgXmlHandler = new MSVDetailedProgramXMLHandler();
						WebInputStream wis = (WebInputStream) msg.obj;
						webUtils.parseXmlSax(wis.getInputStream(),
								detailedProgXmlHandler, false);
						if (detailedProgXmlHandler.getResultCode().equals("0")) {
							mVideo = detailedProgXmlHandler.getDetails();
							fetchingDataResponse = dbAccess.saveMovieProduct(mVideo);
						} else {
							try {
								errorResonseCode = Integer.parseInt(detailedProgXmlHandler.getResultCode());
							} catch (NumberFormatException numberFormatException) {

							}
						}
					} catch (Exception e) {
						final String GetMovieDescriptionHandler = "GetMovieDescriptionHandler";
						MsvLog.e(GetMovieDescriptionHandler, "Parsing Failed" + e.toString(), e);
					}
					break;

				}

				// On success msg.arg1, which is 0 on that path, is sent as the status.
				if (fetchingDataResponse) {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_MOVIE_PRODUCT_DATA_FETCH_COMPLETED,
							msg.arg1, categoryID);
				} else {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_MOVIE_PRODUCT_DATA_FETCH_COMPLETED,
							errorResonseCode, categoryID);
				}

			}
		};

		/**
		 * Same flow as GetMovieDescriptionHandler, but it parses episode details and saves a
		 * TVEpisodeProduct.
		 */
		private final Handler GetTVEpisodeDescriptionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MsvLog.v(CLASSTAG, "TVEpisode Product Data Handler :: Received response msg:" + msg.what);
				boolean fetchingDataResponse = false;
				int errorResonseCode = -1;
				switch (msg.arg1) {
				case 0:
					try {
						TVEpisodeProduct mVideo = null;
						MSVDetailedTvEpisodeXMLHandler detailedProgXmlHandler = new MSVDetailedTvEpisodeXMLHandler();
						WebInputStream wis = (WebInputStream) msg.obj;
						webUtils.parseXmlSax(wis.getInputStream(),detailedProgXmlHandler, false);
						if (detailedProgXmlHandler.getResultCode().equals("0")) {
							mVideo = (TVEpisodeProduct) detailedProgXmlHandler.getDetails();
							fetchingDataResponse = dbAccess.saveTVEpisodeProduct(mVideo);
						} else {
							try {
								errorResonseCode = Integer.parseInt(detailedProgXmlHandler.getResultCode());
							} catch (NumberFormatException numberFormatException) {

							}
						}
					} catch (Exception e) {
						final String GetTVEpisodeDescriptionHandler = "GetTVEpisodeDescriptionHandler";
						MsvLog.e(GetTVEpisodeDescriptionHandler, "Parsing Failed" + e.toString(), e);
					}
					break;
				}

				if (fetchingDataResponse) {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_TVEPISODE_PRODUCT_DATA_FETCH_COMPLETED,
							msg.arg1, categoryID);
				} else {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_TVEPISODE_PRODUCT_DATA_FETCH_COMPLETED,
							errorResonseCode, categoryID);
				}
			}
		};


		/**
		 * Parses a category product list tagged with the generic request type. It saves the list
		 * under categoryID, honouring dbRefreshRequired, and stores the server's total count under
		 * type "MOV".
		 */
		private final Handler movieListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MsvLog.v(CLASSTAG, "Movie List Handler :: Received response msg:" + msg.what);
				boolean fetchingDataResponse = false;
				int totalAvailableMovies = -1;
				try {
					switch (msg.arg2) {
					case MSVConstants.GENERIC_PRODUCT_LIST_REQUEST:
						MsvLog.e(CLASSTAG, "Got Generic List Data");
						List<MyLibraryProduct> movieList = new ArrayList<MyLibraryProduct>();
						CategoryProductsXMLHandler xmlHandler = new CategoryProductsXMLHandler(
								movieList);
						WebInputStream wis = (WebInputStream) msg.obj;
						webUtils.parseXmlSax(wis.getInputStream(), xmlHandler, false);
						// An empty list still counts as success, but the total stays -1, so the
						// success broadcast carries totalavailablemovies = -1. The cached reply is
						// deleted, so the next request goes to the network.
						if (movieList != null && movieList.size() > 0) {
							fetchingDataResponse = true;
							totalAvailableMovies = xmlHandler.getTotalCount();
							dbAccess.saveMovieListForParticularCategoryID(
									movieList, categoryID, dbRefreshRequired);
							dbAccess.saveTotalAvailableProductsForGivenCategoryID(categoryID, totalAvailableMovies,"MOV");
						} else {
							fetchingDataResponse = true;
							WebCacheManager.deleteCacheByURL(url + postData);
						}
						break;
					}
				} catch (Exception e) {
					// A parse or save failure also deletes the cached reply. The broadcast then
					// carries msg.arg1, which has no total extra unless arg1 is 0.
					WebCacheManager.deleteCacheByURL(url + postData);
					MsvLog.e(CLASSTAG, "Parsing Failed", e);
				}
				if (fetchingDataResponse) {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_MOVIE_CATEGORY_DATA_FETCH_COMPLETED,
							SUCCESS_CODE, categoryID, totalAvailableMovies);
				} else {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_MOVIE_CATEGORY_DATA_FETCH_COMPLETED,
							msg.arg1, categoryID, totalAvailableMovies);
				}
			}
		};

		/**
		 * Handles both episode-list request types and broadcasts
		 * ACTION_TVEPISODE_CATEGORY_DATA_FETCH_COMPLETED. Its empty-list and failure rules match
		 * movieListHandler, with totals stored under type "TVS".
		 */
		private final Handler tvEpisodeListHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				MsvLog.v(CLASSTAG, "Movie List Handler :: Received response msg:" + msg.what);
				boolean fetchingDataResponse = false;
				int m_totalAvailableEpisodes = -1;
				try {
					switch (msg.arg2) {
					case MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST:
						MsvLog.e(CLASSTAG, "Got Generic List Data");
						List<MyLibraryProduct> episodeList = new ArrayList<MyLibraryProduct>();
						TVListingCategoryProductsXMLHandler xmlHandler = new TVListingCategoryProductsXMLHandler(episodeList);
						WebInputStream wis = (WebInputStream) msg.obj;
						webUtils.parseXmlSax(wis.getInputStream(), xmlHandler, false);
						if (episodeList != null && episodeList.size() > 0) {
							fetchingDataResponse = true;
							m_totalAvailableEpisodes = xmlHandler.getTotalCount();
							dbAccess.saveTVEpisodeListForParticularCategoryID(categoryID,
									episodeList, dbRefreshRequired);
							dbAccess.saveTotalAvailableProductsForGivenCategoryID(categoryID, m_totalAvailableEpisodes,"TVS");
						} else {
							fetchingDataResponse = true;
							WebCacheManager.deleteCacheByURL(url + postData);
						}
						break;
					// Series details are stored by the series and season IDs parsed from the
					// reply, not by categoryID. The list of season IDs is saved for that series as
					// well.
					case MSVConstants.GET_MSV_TV_SERIES_DETAILS_BY_SERIESID_REQUEST:
						MsvLog.e(CLASSTAG, "Got Generic List Data");
						List<MyLibraryProduct> episodeListForSeries = new ArrayList<MyLibraryProduct>();
						TVListingCategoryProductsXMLHandler xml = new TVListingCategoryProductsXMLHandler(episodeListForSeries);
						WebInputStream w = (WebInputStream) msg.obj;
						webUtils.parseXmlSax(w.getInputStream(), xml, false);
						List<String> season_ids = xml.getSeasonIds();
						if (episodeListForSeries != null && episodeListForSeries.size() > 0) {
							fetchingDataResponse = true;
							m_totalAvailableEpisodes = xml.getTotalCount();
							dbAccess.saveSeasonsInfo(episodeListForSeries, xml.getSeriesId(), xml.getSeasonId(), dbRefreshRequired);
							dbAccess.saveTotalAvailableEpisodesForGivenSeasonID(xml.getSeriesId(), xml.getSeasonId(), m_totalAvailableEpisodes);
							dbAccess.setSeasonIds(xml.getSeriesId(), season_ids);
						} else {
							fetchingDataResponse = true;
							WebCacheManager.deleteCacheByURL(url + postData);
						}
						break;
					}
				} catch (Exception e) {
					WebCacheManager.deleteCacheByURL(url + postData);
					MsvLog.e(CLASSTAG,
							"Parsing Failed", e);
				}
				if (fetchingDataResponse) {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_TVEPISODE_CATEGORY_DATA_FETCH_COMPLETED,
							SUCCESS_CODE, categoryID, m_totalAvailableEpisodes);
				} else {
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_TVEPISODE_CATEGORY_DATA_FETCH_COMPLETED,
							msg.arg1, categoryID, m_totalAvailableEpisodes);
				}
			}
		};


		/**
		 * Only message code 21110000 clears the stored rating task. All other messages are
		 * ignored.
		 */
		private final Handler mUserRatingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 21110000) {
					UserRatingManager.clearTask(getUSerRatingTaskKey);
				}
			}
		};


		/**
		 * Reply to downloadMediaLibMetadata. For a successful HTTP message it parses asset
		 * details, runs them through syncProducts and saves them to the library.
		 */
		private final Handler handler = new Handler() {
			AssetDetailsExtdXmlHandler assetDetailsXmlHandler = null;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WebUtils.HTTP_MESSAGE) {
					if (msg.arg1 != 0) {
						MsvLog.i(CLASSTAG, "Getting Metadata For MediaIDs failed!");
					} else {
						MsvLog.i(CLASSTAG, "Getting Metadata successful");
						try {
							assetDetailsXmlHandler = new AssetDetailsExtdXmlHandler();
							WebInputStream wis = (WebInputStream) msg.obj;
							webUtils.parseXmlSax(wis.getInputStream(),
									assetDetailsXmlHandler, false);
							MsvLog.i(CLASSTAG, "Metadata Parsing successful");
						} catch (Exception e) {
							MsvLog.e(CLASSTAG, "Metadata Parsing Failed" + e.toString(),
									e);
						}
						mMediaList = assetDetailsXmlHandler.getContentList();
						syncProducts(mMediaList);
						dbAccess.saveMyLibraryProducts(mMediaList);
					}
				}
				// Subscription metadata is requested after the media metadata step in every case
				downloadSubscriptionMetadata();
			}
		};


		/**
		 * Reply to downloadSyncLicense. It parses licence details into lList, which belongs to
		 * this handler and so lasts as long as the task.
		 */
		private final Handler license_handler = new Handler() {
			LicenseDetailXmlHandler xmlHandler = null;
			Vector<LicenseDetail> lList = new Vector<LicenseDetail>();

			@Override
			public void handleMessage(Message msg) {
				// Only message code 999 is processed, and only arg1 of 0 reaches the parse and
				// delete step.
				if (msg.what == 999) {
					if (msg.arg1 != 0) {
						MsvLog.i(CLASSTAG, "Getting Metadata Failed!");
					} else {
						MsvLog.i(CLASSTAG, "Getting Metadata successful!");
						try {
							xmlHandler = new LicenseDetailXmlHandler(lList);
							WebInputStream wis = (WebInputStream) msg.obj;
							webUtils
									.parseXmlSax(wis.getInputStream(),
											xmlHandler, false);
							MsvLog.i(CLASSTAG, "Metadata Parsing successful");
						} catch (Exception e) {
							MsvLog.e(CLASSTAG, "Metadata Parsing Failed" + e.toString(),
									e);
						}

						// Remove subscription items whose product matches a returned license
						List<MyLibraryProduct> pList = dbAccess
								.getProductsFromMyLibraryByOfferType(2);
						int count = lList.size();
						MsvLog.v(CLASSTAG, "Count: " + count);
						for (int index1 = 0; index1 < count; index1++) {
							LicenseDetail lObj = lList.get(index1);
							for (int index2 = 0; index2 < pList.size(); index2++) {
								Product pObj = pList.get(index2);
								if (lObj.getProductId() != null
										&& lObj.getProductId().equals(
												pObj.getSubscriptionSDProductId())) {
									CommonUtils.deleteFileFromStorage(pObj
											.getContentFileName());
									dbAccess.deleteMyLibraryProduct(pObj);
								}
							}
						}
					}
				}
			}
		};

		/**
		 * Reply to downloadSubscriptionMetadata. The result message chooses one of three outcomes:
		 * full subscription cleanup, sync with pruning, or no change.
		 */
		private final Handler submetadata_handler = new Handler() {
			CategoryProductsXMLHandler xmlHandler = null;
			List<MyLibraryProduct> pList = new ArrayList<MyLibraryProduct>();

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 999) {
					if (msg.arg1 != 0) {
						MsvLog.i(CLASSTAG, "Getting Metadata For ContentIDs failed!");
					} else if (msg.arg1 == 0) {
						MsvLog.i(CLASSTAG, "Getting Metadata successful!");
						// cleanType starts at 1, and 1 leaves the library alone. An empty or null
						// result message, any unlisted non-zero code, or a parse exception all
						// keep 1.
						int cleanType = 1;
						try {
							xmlHandler = new CategoryProductsXMLHandler(pList);
							WebInputStream wis = (WebInputStream) msg.obj;
							webUtils.parseXmlSax(wis.getInputStream(), xmlHandler, false);
							MsvLog.i(CLASSTAG, "Metadata Parsing successful");
							String rcode = xmlHandler.getStrMessage();
							if (rcode == null || rcode.length() == 0) {
								cleanType = 1;
							} else {
								// These three result codes, or "0" with an empty product list,
								// select full cleanup. For example, "4411" deletes every
								// subscription item, and "0" with two products syncs them.
								if (rcode.equalsIgnoreCase("4017")
										|| rcode.equalsIgnoreCase("4505")
										|| rcode.equalsIgnoreCase("4411")) {
									cleanType = 4505;
								} else {
									if (rcode.equalsIgnoreCase("0")) {
										if (pList.size() > 0) {
											cleanType = 0;
										} else {
											cleanType = 4505;
										}
									}
								}
							}
						} catch (Exception e) {
							cleanType = 1;
							MsvLog.e(CLASSTAG, "Metadata Parsing Failed" + e.toString(),
									e);
						}

						// Collects the content IDs to keep. It is filled only on the sync path.
						List<String> myList = new Vector<String>();
						if (cleanType == 4505) {
							deactivateDeviceCleanupMedia();
						} else if (cleanType == 0) {
							// A title that the licence cleanup deleted while this reply was on its
							// way stays deleted.
							for (int index = pList.size() - 1; index >= 0; index--)
								if (dbAccess.getProductFromMyLibraryByContentId(pList.get(index).getContentItemId()) == null)
									pList.remove(index);
							syncProducts(pList);
							dbAccess.saveMyLibraryProducts(pList);

							// Products with a non-null content ID whose checkProductExpiration
							// call returns false are kept. All other subscription items are
							// deleted by cleanSubscriptionInCache.
							for (int index = 0; index < pList.size(); index++) {
								Product pObj = pList.get(index);
								String contentID = pObj.getContentItemId();
								if (contentID != null) {
									if (!CommonUtils.checkProductExpiration(
											pObj.getSubscriptionStartDate(),
											pObj.getSubscriptionEndDate())) {
										myList.add(contentID);
									}
								}
							}
							cleanSubscriptionInCache(myList);
						}
					}
				}
			}
		};

		/**
		 * Reply to downloadPurchaseHistoryList. A transport failure broadcasts its arg1 code.
		 * Otherwise the reply is parsed and the library is replaced.
		 */
		private final Handler purchasehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what != 999) {
						return;
					}

					if (msg.arg1 != 0) {
						sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
								MetaDataSyncService.ACTION_PURCHASE_LIST_SYNC_COMPLETED, msg.arg1);
						return;
					}

					MsvLog.i(CLASSTAG, "getting purchaselist successful!");
					List<MyLibraryProduct> purchaseHistorylist = new Vector<MyLibraryProduct>();
					try {
						PurchaseListXMLHandler purchaselistXmlHandler = new PurchaseListXMLHandler(
								purchaseHistorylist);
						WebInputStream wis = (WebInputStream) msg.obj;
						webUtils.parseXmlSax(wis.getInputStream(),
								purchaselistXmlHandler, false);

						int rcode = purchaselistXmlHandler.getResultCode();
						if (rcode == 0) {
							MsvLog.i(CLASSTAG, "Purchasehistory list Parsing successfully");
							// The library is cleared and reset only when the result code is 0,
							// just before the new list is saved. Other codes leave the existing
							// rows in place.
							dbAccess.clearMyLibrary();
							dbAccess.resetMyLibrary();

							syncProducts(purchaseHistorylist);
							dbAccess.saveMyLibraryProducts(purchaseHistorylist);
							dbAccess.saveTimeStampForDataFetch("MY_LIBRARY_REQUEST");

						} else {
							// Code 3046 and other non-zero codes are only logged, and neither one
							// changes the library.
							if (rcode == 3046) {
								MsvLog.i(CLASSTAG, ">>>>>> ERROR_PURCHASELIST_EMPTY");
							}  else  {
								MsvLog.i(CLASSTAG,
										">>>>>> handlePurchaselistErrorMessage() ...");
							}
						}
					} catch (Exception e) {
						MsvLog.e(CLASSTAG,"Purchasehistory list Parsing Failed" + e.toString(), e);
					}

					// Reached after every parse outcome, so status 0 is broadcast even when the
					// result code was non-zero or parsing threw.
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_PURCHASE_LIST_SYNC_COMPLETED, 0);
					MsvLog.e(CLASSTAG, "Invalid task ID :" + msg.arg2);

				} finally {
					// Runs on every path, including the early returns, so the in-progress flag is
					// always cleared when this handler gets any message.
					dbAccess.endDataFetchRequest(PURCHASE_HISTORY_ID);
				}
			}
		};

		/**
		 * Reply to downloadWatchList. It saves the parsed list as personal data type 2 and
		 * broadcasts the outcome.
		 */
		private final Handler watchListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what != WebUtils.HTTP_MESSAGE) {
						return;
					}

					if (msg.arg1 != 0) {
						Log.v("MSV",
								"Silent watchlist load failed with code "
										+ msg.arg1);
					    sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
								MetaDataSyncService.ACTION_WATCH_LIST_SYNC_COMPLETED, msg.arg1);
						return;
					}

					if (msg.arg1 == 0) {
						MsvLog.v("MSV", "getting watchlist successful!");
						List<MyLibraryProduct> watchlist = new ArrayList<MyLibraryProduct>();
						try {
							TVListingCategoryProductsXMLHandler watchlistXmlHandler = new TVListingCategoryProductsXMLHandler(watchlist);
							WebInputStream wis = (WebInputStream) msg.obj;
							webUtils.parseXmlSax(wis.getInputStream(),
									watchlistXmlHandler, false);
							// On a parse failure the exception skips both the save and the success
							// broadcast, so receivers hear nothing. The finally block still clears
							// the flag.
							dbAccess.saveUserPersonalFVData(watchlist,
									2);
							sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
									MetaDataSyncService.ACTION_WATCH_LIST_SYNC_COMPLETED, SUCCESS_CODE);
						} catch (Exception e) {
							MsvLog.e("MSV",
									"Silent Watchlist Parsing Failed"
											+ e.toString(), e);
						}
					}
				} finally {
					dbAccess.endDataFetchRequest(WATCH_LIST_ID);
				}
			}
		};


		/**
		 * Reply to loadCategories. A transport failure broadcasts its code. Success saves the
		 * categories and the fetch time stamp.
		 */
		private final Handler homePageCategoriesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != WebUtils.HTTP_MESSAGE) {
					return;
				}

				if (msg.arg1 != 0) {
					Log.v("MSV", "Silent categories load failed with code " + msg.arg1);
					sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
							MetaDataSyncService.ACTION_ROOT_CATEGORIES_SYNC, msg.arg1);
				} else if (msg.arg1 == 0) {
					WebInputStream wis = (WebInputStream) msg.obj;
					try {
						CategoryXmlHandler categoryXmlHandler = new CategoryXmlHandler();
						webUtils.parseXmlSax(wis.getInputStream(), categoryXmlHandler, false);
						FVApplication.GetMsvAppData();
						ArrayList<Category> categoryList = categoryXmlHandler.getCategoryList();
						// An empty or missing category list is not saved, but the time stamp is
						// still written and success is broadcast.
						if (categoryList != null && categoryList.size() > 0) {
							dbAccess.saveCategoryData(categoryList);
						}
						dbAccess.saveTimeStampForDataFetch("root_category_data");
						sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
								MetaDataSyncService.ACTION_ROOT_CATEGORIES_SYNC, SUCCESS_CODE);
					} catch (Exception e) {
						// Deletes the cached reply so that the next load fetches it again rather
						// than reading the same content.
						WebCacheManager.deleteCacheByURL(url + postData);
						MsvLog.e("GetCategories :: Parsing Failed", e);
						sendBroadCastToIntendedReceiver(FVApplication.getAppContext(),
								MetaDataSyncService.ACTION_ROOT_CATEGORIES_SYNC, msg.arg1);
					}
				}
			}
		};

	}
}
