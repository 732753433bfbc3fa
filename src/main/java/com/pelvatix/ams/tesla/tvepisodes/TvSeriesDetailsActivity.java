package com.pelvatix.ams.tesla.tvepisodes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.VodPosterDownloadBuffer;
import com.pelvatix.ams.tesla.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.FutureTask;

/**
 * This activity displays the Tv Series detail page. User can flip through
 * individual episodes of each season. Season can be changed using the season
 * box on the detail page.
 * 
 */
public class TvSeriesDetailsActivity extends FragmentActivity implements
		AbsListView.OnScrollListener {
	
	/**
	 * Action used to start this activity.
	 */
	public final static String ACTION_TV_SERIESDETAILS_ACTIVITY = "com.pelvatix.ams.tesla.msv.tvlistings.action.TvSeriesDetailsActivity";
	
	private static final String CLASSTAG = TvSeriesDetailsActivity.class.getSimpleName();

	// Adapter used for cursor binding for list of items for each season
	private TVEpisodeListCursorAdapter adapter;

	/** TV episode product object **/
	private TVEpisodeProduct myProduct;

	/** Series poster **/
	private ImageView mSeriesPoster = null;

	/** TV rating image **/
	private ImageView tvMpaaType = null;

	/** Series title **/
	private TextView mSeriesTitle = null;

	/** The genre of selected series **/
	private TextView mSeriesGenre = null;

	/** number of episodes available **/
	private TextView mEpisodeCount = null;

	/** Provider **/
	private TextView provider = null;

	/** Channel Img **/
	private ImageView channelImg = null;

	/** The FutureTask object to allow for cancelling the HTTP request */
	public FutureTask<Object> mTask = null;

	/** The Thread unique id used for cancelling */
	private final int mTaskID = 1010;

	/** Index of the next page to request from the server */
	private int pageLoadIndex = 1;

	// seriesId - unique id that identifies this tv series
	private String seriesId;
	// seasonId - unique id that identifies the selected season of a tv show
	private String seasonId;

	// The list of tv episodes for each season and for each series
	private ListView listview;

	// Boolean value used to check if the listview scroller is at its bottom
	private boolean getNextPage;

	// Shown when the selected season has no episodes
	private TextView txtListIsEmpty;

	// true if the data stored in DB is stale and must be fetched again
	private boolean isDataInDBRequiresRefresh = false;

	private int previousonScrollStart = -1;

	private ListView currentListView;

	private String url;
	private String postData;

	// interface to communicate with FastVoD server
	private WebUtils mWebUtils;
	private MSVAppData mAppData;

	private SeasonCountWidget seasonWidget;

	private VodPosterDownloadBuffer mTvSeriesPosterDownloadBuffer;

	// header action bar implementation
	private AppHeader appHeader;

	// alert dialog implementation to show server messages on alert
	private AlertUtil alert;

	private String contentId;

	private LinearLayout loadingAnimation;

	private int no_of_episodes_in_db;

	private int totalAvailableEpisodes;

	// list of season ids
	private List<String> seasonIds;

	// Add season widget only at the time of first launch of the
	// TvSeriesDetailsActivity screen. Count on change of season is
	// dynamically updated.
	private boolean isSeasonWidgetAdded;

	private List<String> urlList = null;

	private boolean isReceiverRegistered = false;

	private MSVDatabaseAccessLayer dbAccess;

	private Cursor cursor = null;

	/*
	 * Flag to identify if the detail poster is set,
	 */
	private boolean isDetailPosterSet = false;

	private int intentSenderReq;

	/* 
	 * On changing the season, check if its locally available. If so, redraw the list else fetch the
	 * data from the server for the selected season. 
	 */
	private SeasonCountWidget.SeasonCountClickListener seasonCountListener = new SeasonCountWidget.SeasonCountClickListener() {

		@Override
		public void click(String pos) {

			// The list is hidden while the new season loads.
			currentListView.setVisibility(View.INVISIBLE);
			seasonId = pos;
			no_of_episodes_in_db = dbAccess
					.getAssetCountForSeasonStoredInDatabase(seriesId, seasonId);
			// reuse the local data if present, otherwise mark the season for a
			// fresh fetch
			if (no_of_episodes_in_db > 0) {
				// Local rows exist, so paging starts from page 1 over them.
				pageLoadIndex = 1; 
			}
			else {
				// A negative index marks this as a season switch for loadTvEpisodeList.
				pageLoadIndex = -1; 
			}
			getNextPage = false;

			RefreshList();

		}
	};

	/** Handler for the series poster download **/
	private final Handler tvSeriesPosterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 999 is handled, and only arg1 0 decodes a poster. Any other arg1 keeps the
			// poster already shown from the DB.
			if (msg.what == WebUtils.HTTP_MESSAGE) {
				byte[] posterData = null;

				switch (msg.arg1) {
				case 0:

					VodPosterDownloadBuffer.DownloadTask dt;
					// The task is removed before the checks below, so every early return still
					// drops it from the buffer.
					dt = mTvSeriesPosterDownloadBuffer.removeDownloadTask(msg.arg2);
					WebInputStream wis = (WebInputStream) msg.obj;

					if (wis == null) {
						MsvLog.v(CLASSTAG, "GetPoster handler error - InputStream null");
						return;
					}

					if (msg.arg2 < 0) {
						MsvLog.v(CLASSTAG, "GetPoster handler error - msg arg=" + msg.arg2);
						return;
					}

					if (dt == null) {
						MsvLog.v(CLASSTAG, "GetPoster handler error - dload task null");
						return;
					}

					if (dt.imageView == null) {
						MsvLog.v(CLASSTAG, "GetPoster handler error - imageview null");
						return;
					}

					try {
						posterData = CommonUtils.ConvertInputStreamToByteArray(wis.getInputStream());
						Bitmap bmImg = BitmapFactory.decodeByteArray(posterData,
								0, posterData.length);
						if (bmImg != null) {
							dt.imageView.setImageBitmap(bmImg);
							// Stops loadPoster from starting another download on later redraws. A
							// poster taken from the DB does not set this.
							isDetailPosterSet = true;
						}
					} catch (Exception e) {
						MsvLog.v(CLASSTAG, e.toString());
					}
					break;

				default:
					// ignore, use poster from DB
					break;
				}
			}
		}
	};

	/**
	 * Broadcast receiver to update the UI once the TV episode list is received
	 * successfully.
	 */
	private final BroadcastReceiver tvepisodeListFetchCompleteReceiver = new BroadcastReceiver() {

		/**
		 * OnReceive() gets called when the broadcast message is received.
		 * 
		 * @param intent
		 *            - intent object holds the message that is broadcasted.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {

			// The completion broadcast carries the series id under this key. Broadcasts for other
			// series are ignored.
			String returnedSeriesId = intent
					.getStringExtra("com.pelvatix.ams.tesla.service.download.requesttype");

			if (returnedSeriesId.equalsIgnoreCase(seriesId)) {
				// Cleared so later loads for this series read from the DB instead of fetching
				// again.
				isDataInDBRequiresRefresh = false;
				findViewById(R.id.tvlistings_itemLoading).setVisibility(View.GONE);
				redrawList();
			}
		}
	};

	/**
	 * onCreate() gets called when the activity is initially created.
	 * 
	 * @param icicle
	 *            - bundle object to hold and recover the object state.
	 */
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.tvlistings_series_page);

		dbAccess = MSVDatabaseAccessLayer.getInstance();
		
		// contentId must be set before setTvEpisodeProduct, which reads it, and myProduct is
		// needed below for seriesId and seasonId.
		setContentId(getIntent().getData());

		setTvEpisodeProduct();
		
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		alert = new AlertUtil();

		appHeader = (AppHeader) getSupportFragmentManager().findFragmentById(
				R.id.header);

		appHeader.setRefreshIconVisibility(View.VISIBLE);
		appHeader.setTitle("TV Series Details");
		appHeader
				.setOnRefreshClickListener(new AppHeader.OnRefreshClickListener() {

					@Override
					public void click() {

						// Deleting the season's rows first makes RefreshList find no local
						// episodes, so the list is fetched from the server.
						dbAccess.cleanSeasonEpisodeData(seriesId, seasonId);
						RefreshList();
					}
				});

		mAppData = FVApplication.GetMsvAppData();
		// get the WebUtils instance
		mWebUtils = mAppData.getWebUtils();

		// Falls back to 700 when the extra is absent. setSelectedItem skips the scroll reset only
		// for 703.
		intentSenderReq = getIntent().getIntExtra("request", 700);
		
		mSeriesTitle = (TextView) findViewById(R.id.series_title);
		mSeriesTitle.setSelected(true);
		mSeriesGenre = (TextView) findViewById(R.id.series_genre);
		mSeriesGenre.setSelected(true);

		if (myProduct != null) {
			seriesId = myProduct.getSeriesId();
			seasonId = myProduct.getSeasonId();
		} else {
			MsvLog.e(CLASSTAG, "content ID is null");
		}

		mTvSeriesPosterDownloadBuffer = VodPosterDownloadBuffer.getInstance();

		getNextPage = false;
		urlList = new ArrayList<String>();

		listview = (ListView) findViewById(android.R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int itemPos,
					long id) {

			}
		});

		// check if the data in DB requires a refresh.
		// data (product, tile, metadata etc ) for the series content will be
		// refreshed if its last updated time is greater than 12 Hours
		isDataInDBRequiresRefresh = dbAccess.isRefreshRequiredForTableData(seriesId + seasonId,
				43200L);
		}
	
	/**
	 * Set the content id from intent value into the local variable
	 * 
	 * @param data	Uri containing the intent params
	 */
	private void setContentId(Uri data) {
		if (data != null) {
			List<String> params = data.getPathSegments();
			// Make sure that the param passed as data fulfills the requirements
			if (params.size() >= 2 && params.get(1).length() > 0) {
				contentId = params.get(1);
			}
		}
	}
	
	private void setTvEpisodeProduct() {
		// Fetch the data for a given id from the DB
		if (contentId != null && contentId.length() > 0) {
			myProduct = (TVEpisodeProduct) dbAccess.getDetailedProduct("TVS", contentId);
		}
	}

	/**
	 * onPause() gets called when the activity is not active.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		mWebUtils.cancelHttpRequest(mTask);
	}

	/**
	 * onResume() gets called when the activity is active.
	 */
	@Override
	public void onResume() {
		// initScreen binds currentListView, loadingAnimation and the other views that RefreshList
		// uses, so both run only when a product was found.
		if (myProduct != null) {
			initScreen();
			RefreshList();
		}

		super.onResume();
	}

	/**
	 * onDestroy() gets called when the activity is destroyed and during any
	 * other change in configuration. Used to clear resources.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		if (isReceiverRegistered == true) {
			this.unregisterReceiver(tvepisodeListFetchCompleteReceiver);
			showLoadingListIndicator(false);
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Initializer for the screen elements for tv series details screen.
	 */
	private void initScreen() {
		loadPoster(myProduct);
		mSeriesTitle = (TextView) findViewById(R.id.series_title);
		if (mSeriesTitle != null) {
			String seriesName = myProduct.getSeriesName();
			// Falls back to the product title when the series name is null or empty.
			if (seriesName == null || seriesName.equals("")) {
				seriesName = myProduct.getTitle();
			}
			mSeriesTitle.setText(seriesName);
		}
		mSeriesGenre = (TextView) findViewById(R.id.series_genre);
		if (mSeriesGenre != null)
			mSeriesGenre.setText("Genre: " + myProduct.getGenres());
		tvMpaaType = (ImageView) findViewById(R.id.tvrating);
		String mpaa = myProduct.getRatingTV();
		tvMpaaType.setImageResource(CommonUtils.GetRatingImageId(mpaa,
				2));

		channelImg = (ImageView) findViewById(R.id.channelImg);
		// If several channels match, the last one's badge wins. The badge view is made visible
		// even when none matched.
		if (myProduct.isSubscriptionItem()) {
			ArrayList<String> channels = myProduct.getUserSubscription().channels;
			for (int i = 0; i < channels.size(); i++) {
				if (channels.get(i).equals("STARZ")) {
					channelImg.setImageResource(R.drawable.icon_detail_badge_starz);
				} else if (channels.get(i).equals("ENCORE")) {
					channelImg.setImageResource(R.drawable.icon_detail_badge_encore);
				}
			}
			channelImg.setVisibility(View.VISIBLE);
		}
		provider = (TextView) findViewById(R.id.studio);
		provider.setText("Studio: " + myProduct.getProviders());

		seasonWidget = (SeasonCountWidget) findViewById(R.id.seasonCountWidget);
		seasonWidget.registerForClickEvents(seasonCountListener);

		currentListView = (ListView) findViewById(android.R.id.list);
		currentListView.setOnScrollListener(this);
		loadingAnimation = (LinearLayout) findViewById(R.id.tv_series_layout_HttpProgress);
		txtListIsEmpty = (TextView) findViewById(R.id.tv_episode_txt_list_empty);

		mEpisodeCount = (TextView) findViewById(R.id.total_episode_count);
	}

	/**
	 * Method loads the poster from the url that has been returned from server
	 * and if the download fails, the poster that is stored in the DB will be
	 * used
	 * 
	 * @param product
	 *            Vod product object
	 */
	private void loadPoster(final TVEpisodeProduct product) {
		if (product != null) {
			String url = "";

			mSeriesPoster = (ImageView) findViewById(R.id.tv_series_img);

			// The DB poster is shown first. A successful download later replaces it.
			if (product.getPoster() != null) {
				try {
					Bitmap bmImg = BitmapFactory.decodeByteArray(
							myProduct.getPoster(), 0,
							myProduct.getPoster().length);
					if (bmImg != null) {
						mSeriesPoster.setImageBitmap(bmImg);
					}
				} catch (Exception e) {
					MsvLog.v(CLASSTAG,
							"Error using existing poster" + e.toString());
				}
			}
			
			// With the proxy on, the image URL is encoded and wrapped as a query parameter. Tablets
			// use the large image and phones the small one.
			if (Environments.IsProxyOn()) {
				if (FVApplication.isTablet()) {
					url = product.getProductLargeImgUrl() == null ? null : "https://imageproxy.example/vvmapp2/VVM_LAB.aspx?URL="
							+ Uri.encode(product.getProductLargeImgUrl());
				} else {
					url = product.getProductSmallImgUrl() == null ? null : "https://imageproxy.example/vvmapp2/VVM_LAB.aspx?URL="
							+ Uri.encode(product.getProductSmallImgUrl());
				}
			} else {
				if (FVApplication.isTablet()) {
					url = product.getProductLargeImgUrl();
				} else {
					url = product.getProductSmallImgUrl();
				}
			}

			// We can but update TV series posters here if not avail in the raw data
			if (!isDetailPosterSet && url != null) {
				if (url.length() > 0) {
					// Start new download task
					mTask = mWebUtils.downloadImgWithHttpGetRequest(url,
							tvSeriesPosterHandler, mTaskID);
					// The task is stored under the fixed mTaskID, and the handler looks it up by
					// msg.arg2 to find the ImageView.
					mTvSeriesPosterDownloadBuffer.addDownloadTask(mTaskID,
							mSeriesPoster, mTask);
				}
			}

		}
	}

	/**
	 * Handles the errors from the FastVOD server.
	 * 
	 * @param responseCode
	 *            HTTPResponseCode
	 */
	private void processHandlerErrors(final int responseCode) {

		alert.showAlert(responseCode, this);
	}

	/**
	 * Method is used to refresh the currently viewing list, per season of a TV
	 * series
	 */
	private void RefreshList() {

		// Dropping the adapter makes redrawList build a new one instead of swapping the cursor.
		adapter = null;
		previousonScrollStart = -1;
		currentListView.setVisibility(View.GONE);

		// Counts are refreshed only when both ids are non-empty. Otherwise the previous values
		// stay.
		if (seriesId != null && seriesId.length() > 0 && seasonId != null && seasonId.length() > 0) {
			no_of_episodes_in_db = dbAccess.getAssetCountForSeasonStoredInDatabase(seriesId, seasonId);
			totalAvailableEpisodes = dbAccess.getTotalAvailableEpisodesForGivenSeasonID(seriesId, seasonId);
		}
		loadTvEpisodeList();
	}

	/**
	 * Method is used to load the list per season of a TV series, while
	 * scrolling and fetching more data from the FastVOD server.
	 */
	private void loadTvEpisodeList() {

		// While paging, the full-screen loader stays hidden and only the footer loader set in
		// onScroll shows.
		if (getNextPage == true) {
			showLoadingListIndicator(false);
		} else {
			showLoadingListIndicator(true);
		}

		// Stale DB data skips this block and always goes to the server, passing the stale flag
		// along with the request.
		if (isDataInDBRequiresRefresh == false) {

			if (no_of_episodes_in_db > 0) {

				// A negative index marks a season switch. The season's stored rows are cleared and
				// paging restarts at page 1.
				if (pageLoadIndex < 0) {
					// If we are switching seasons, we need to clean the existing data
					dbAccess.cleanSeasonEpisodeData(seriesId, seasonId);
					pageLoadIndex = 1;
				} else if (getNextPage == false) {
					redrawList();
					return;
				}
			}

			if (no_of_episodes_in_db > 0 && getNextPage == false) {
				redrawList();
				return;
			} else if (getNextPage == false) {
				pageLoadIndex = 1;
			}
			// Cleared so the next call is not taken as a scroll-triggered page load.
			getNextPage = false;

		}

		// Without a series id no request can be built, so the empty-list text is shown instead.
		if (seriesId != null && !seriesId.equals("")) {
			// fetch new data from server
			sendRequest();
		} else {
			showLoadingListIndicator(false);
			showEmptyListIndicator();
		}
	}

	/**
	 * Send Request to Server to get the TV Episode List per Season of the TV
	 * Series
	 */
	public void sendRequest() {

		// pageLoadIndex is concatenated to text because the array holds only strings.
		String[] categArray = { seriesId, "" + pageLoadIndex, "ALL", "DESC",
				mAppData.getSortColumn(), seasonId };

		url = mAppData.getEnv().getUrlCatalogSrv();
		postData = UrlComposer.getPostData(
				24,
				categArray, true);

		// Every request URL is appended here, one entry per call.
		urlList.add(url + postData);

		MsvLog.v(CLASSTAG, "downloadTVEpisodeList() :: url = " + url);
		MsvLog.v(CLASSTAG, "downloadTVEpisodeList() :: postData = " + postData);

		// The receiver is registered before the service starts, so a completion broadcast sent
		// right away is not missed.
		if ((CommonUtils.isConnectedToInternet(this)) == true) {

			// Register a receiver to be notified when TV Episode list is fully downloaded
			IntentFilter intentCategoryFilter = new IntentFilter(
					"com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_category_data_completed");

			intentCategoryFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.registerReceiver(tvepisodeListFetchCompleteReceiver,
					intentCategoryFilter);
			// onDestroy unregisters only when this is true. Unregistering a receiver that was
			// never registered throws IllegalArgumentException.
			isReceiverRegistered = true;

			// Triggers the download of TV Episode List in the background
			Intent tvEpisodeCategoryDataFetchIntent = new Intent(
					"com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_category_data");
			tvEpisodeCategoryDataFetchIntent.setPackage(getPackageName());
			tvEpisodeCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.url",
					url);
			tvEpisodeCategoryDataFetchIntent.putExtra(
					"com.pelvatix.ams.tesla.msv.postdata", postData);
			tvEpisodeCategoryDataFetchIntent.putExtra(
					"com.pelvatix.ams.tesla.msv.requestid", seriesId);
			tvEpisodeCategoryDataFetchIntent
					.putExtra("com.pelvatix.ams.tesla.msv.requesttype",
							MSVConstants.GET_MSV_TV_SERIES_DETAILS_BY_SERIESID_REQUEST);
			// The refresh flag is sent as the text "true" or "false", not as a boolean extra.
			tvEpisodeCategoryDataFetchIntent.putExtra(
					"com.pelvatix.ams.tesla.msv.dbrefreshrequired", ""
							+ isDataInDBRequiresRefresh);

			this.startService(tvEpisodeCategoryDataFetchIntent);

			showLoadingListIndicator(true);

		} else {
			CommonUtils.displayNetworkMsg(this);

			showLoadingListIndicator(false);
			showEmptyListIndicator();
		}

	}

	/**
	 * Method used for refreshing the list with new data fetched from server.
	 */
	private void redrawList() {

		// The season widget is built once. Later season changes only update its count.
		if (!isSeasonWidgetAdded) {

			seasonIds = dbAccess.getSeasonIds(seriesId);
			if (seasonIds != null) {

				if (seasonId == null || seasonId.equals("")) {
					// Let's display the first season id initially
					seasonId = seasonIds.get(0);
				}
				int pos = getItemPositionInList(seasonIds,seasonId);

				// A season id not found in the list leaves the widget hidden.
				if (pos != -1) {

					seasonWidget.setVisibility(View.VISIBLE);
					seasonWidget.setSeasonIds(seasonIds, pos);
				}
			}

			// Set even when no season ids were found, so the widget is not rebuilt on later
			// redraws.
			isSeasonWidgetAdded = true;
		}

		no_of_episodes_in_db = dbAccess
				.getAssetCountForSeasonStoredInDatabase(seriesId, seasonId);

		if (no_of_episodes_in_db > 0) {

			// regenerate the product object, since a new season's data might
			// be available now
			setTvEpisodeProduct();

			if (myProduct != null) {
				loadPoster(myProduct);
			}

			totalAvailableEpisodes = dbAccess
					.getTotalAvailableEpisodesForGivenSeasonID(seriesId,
							seasonId);

			String temp = String.format("Episodes(%s)", "" + totalAvailableEpisodes);

			mEpisodeCount.setText(temp);

			// Make the list view VISIBLE, once fresh data is availale, either
			// on
			// change of season or on upating of data
			currentListView.setVisibility(View.VISIBLE);

			// The previous cursor is closed before a new one is queried.
			if (cursor != null) {
				cursor.close();
			}

			cursor = dbAccess.getSeasonData(seasonId, seriesId);

			if (adapter == null) {
				adapter = new TVEpisodeListCursorAdapter(mAppData, this,
						cursor);
				currentListView.setAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
			}

		}

		// The loader is hidden first because showEmptyListIndicator does nothing while the loader
		// is visible.
		showLoadingListIndicator(false);
		showEmptyListIndicator();

		setSelectedItem();
	}
	
	/**
	 *  To avoid the case where the scroll bar is placed at the middle because of some selection problem 
	 */
	public void setSelectedItem() {
		// the selection is reset only if not launched from search
		if (intentSenderReq != 703) {
			// Posted so the selection runs after the list has laid out the new data.
			listview.post(new Runnable() {
				@Override
				public void run() {
					listview.setSelection(0);
				}
			});
		}
	}

	/**
	 * Method used to display/hide an empty list indicator based on the number
	 * of titles available.
	 */
	private void showEmptyListIndicator() {

		if (loadingAnimation.getVisibility() == View.VISIBLE) {
			// Loading in progress no need to do anything
		} else {

			// Uses the server's total for the season, not the number of rows stored in the DB.
			if (totalAvailableEpisodes <= 0) {
				txtListIsEmpty.setVisibility(View.VISIBLE);
			} else {
				txtListIsEmpty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Displays and hides a rotating circular progress loading indicator.
	 * 
	 * @param flgShow
	 *            - True for making the loading indicator visible and False for
	 *            hiding it.
	 */
	private void showLoadingListIndicator(final boolean flgShow) {

		if (flgShow == true) {

			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);

		} else {

			loadingAnimation.setVisibility(View.GONE);
		}
	}

	/**
	 * onScroll() gets called as the user scrolls the list and fetches the
	 * subsequent title metadata and product details from server as the user
	 * scrolls the tv episode list for selected season of TV Series.
	 * 
	 * @param view
	 *            - View object of AbsListView.
	 * @param firstVisibleItem
	 *            - The first visible item on the screen. *
	 * @param visibleItemCount
	 *            - Total number of visible items on the screen.
	 * @param totalItemCount
	 *            - Total number of items in the list.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

		if (totalAvailableEpisodes > 0) {

			int totalPages;
			// Page count is the ceiling of total episodes over the page size. If getMaxPageCount()
			// returned 20, 45 episodes would give 45 / 20 = 2 plus 1 for the remainder, so 3
			// pages, while 40 episodes would give exactly 2.
			if (totalAvailableEpisodes % UrlComposer.getMaxPageCount() > 0) {
				totalPages = (totalAvailableEpisodes / UrlComposer
						.getMaxPageCount()) + 1;
			} else {
				totalPages = (totalAvailableEpisodes / UrlComposer
						.getMaxPageCount());
			}

			// A next page is requested only when the server reports more episodes than the DB
			// holds, the list is longer than the screen, the last row is visible, and the first
			// visible row differs from the one that last triggered a load. onScroll fires
			// repeatedly for the same position, and the last check keeps that from sending
			// duplicate requests.
			if (no_of_episodes_in_db < totalAvailableEpisodes
					&& visibleItemCount < totalItemCount
					&& (firstVisibleItem + visibleItemCount) == totalItemCount
					&& firstVisibleItem != previousonScrollStart) {

				// avoid more no of request being fired to server for the same
				// start item, due to refresh event triggered by progress bar
				// update.
				if (pageLoadIndex + 1 <= totalPages) {
					previousonScrollStart = firstVisibleItem;
					findViewById(R.id.tvlistings_itemLoading).setVisibility(View.VISIBLE);
					// Setting it to true since this is from a scroller
					getNextPage = true;
					MsvLog.v(CLASSTAG, ">>> Loading More Episodes....");
					pageLoadIndex++;
					loadTvEpisodeList();
				}

			}

		}

	}

	/**
	 * Method to get item's position in a list.
	 * 
	 * NOTE: Value set to 0 since 0 based list. Change if otherwise.
	 * 
	 * @param list
	 *            List
	 * @param item
	 *            Item in the list to be found
	 * @return Position of the item in the list. Returns -1, if not present
	 */
	private int getItemPositionInList(final List<?> list, final String item) {
		int pos = 0;
		boolean isFound = false;

		ListIterator<?> iterator = list.listIterator();
		while (iterator.hasNext()) {
			String temp = (String) iterator.next();
			// Matching ignores case and stops at the first hit, so the result is a 0-based index,
			// or -1 when nothing matches.
			if (temp.equalsIgnoreCase(item)) {
				isFound = true;
				break;
			}
			pos += 1;
		}
		if (isFound == false) {
			// did not find season id, return to indicate fail
			pos = -1;
		}
		return pos;
	}

	/**
	 * onScrollStateChanged() gets called as the user scrolls the list.
	 * 
	 * @param view
	 *            - View object of AbsListView.
	 * @param scrollState
	 *            - Current state of the scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// no need to handle
	}
}
