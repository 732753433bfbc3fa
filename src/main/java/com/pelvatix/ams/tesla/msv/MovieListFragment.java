/*
 * Shows the movies of one catalogue category in a list or a grid, reading them from a local
 * database and asking a background service to fetch pages from the server. When the cached rows
 * are still fresh and present, `onResume` redraws straight from the database; otherwise
 * `loadGenericProductList` builds the request, registers a broadcast receiver and starts the
 * service. The receiver's callback reloads the counts and swaps a new cursor into whichever
 * adapter is shown. Scrolling to the end asks for the next page, and the filter bar clears the
 * cached rows before fetching again from page one.
 */
package com.pelvatix.ams.tesla.msv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.customcontrol.NewFilterControl;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.adapters.CommonGridCursorAdapter;
import com.pelvatix.ams.tesla.msv.adapters.MovieListCursorAdapter;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.util.ArrayList;

/**
 * Movie List fragment, displays all the movies available under the selected
 * product category.
 */
public class MovieListFragment extends ListFragment implements AbsListView.OnScrollListener {

	private final static String CLASSTAG = MovieListFragment.class
			.getSimpleName();
	private ListView listview;
	private GridView gridview;
	private TextView txtListIsEmpty;

	private LinearLayout loadingAnimation;
	private LinearLayout itemLoading;
	private MovieListCursorAdapter adapter; // List view adapter
	private CommonGridCursorAdapter gridAdapter; // Grid view adapter
	private String mTitle; // Fragment title
	private MSVAppData appData; // Holding application level variables
	
	/**
	 * Chooses the layout in `onCreateView`; it is read from the arguments and defaults to
	 * `WHATS_NEW_PRODUCTS_REQUEST`.
	 */
	private int request;
	private String categoryId; // Selected category id
	private String url;
	private String postData;

	// Index of the last requested page of the paginated movie list
	private int pageLoadIndex = 1 ;

	private int m_totalAvailableMovies; // Total number of movies present for a
										// given category in the web server

	private int m_totalMoviesInDb; // Total number of movies present in the
									// database for a given category

	private boolean getNextPage; // this flag defines if next page of the given
									// category need to be fetched or not?

	private int m_sortOption; // Sort option

	private boolean disableSort = false; // this flag will be used for
											// hiding sort option in the
											// filter navigation

	// Stores the selected SD/HD filter option used to filter the results in
	// list/grid view - by default all the options are selected
	private String currFilterWebStr = "ALL";
	// Stores the selected rating filter option used to filter the results in
	// list/grid view - by default all the options are selected
	private String currFilterRatingStr = "ALL";

	/**
	 * Holds the `firstVisibleItem` of the last scroll that asked for a page, so the same position
	 * does not ask twice; -1 means none.
	 */
	private int previousonScrollStart = -1;
	private NewFilterControl filterOptions = null;
	private ViewFlipper flipper = null;

	private MSVDatabaseAccessLayer dbAcess = null; // DB Layer
	private String _sortType;
	private boolean isReceiverRegistered = false;
	private String[] arraySortOptions;

	/**
	 * Owned by this fragment: it is closed before each replacement in `redrawList` and again in
	 * `onDestroy`.
	 */
	private Cursor cursor = null; // Database cursor
	private boolean displayHeader = false;

	private String offerType;
	private String channelName;
    
	/**
	 * When true, the database rows for this category are stale, so loading goes to the server even
	 * if rows exist.
	 */
	private boolean isDataInDBRequiresRefresh = false;
	/** Flag to decide whether to show network connectivity check message */
	private boolean isNetworkConnectivityPopToBeShown = true;

	/**
	 * The public no-argument constructor shows the header; subclasses choose through the protected
	 * one.
	 */
	public MovieListFragment() {
		displayHeader = true;
	}
	
	protected MovieListFragment(boolean displayHeader) {
		this.displayHeader = displayHeader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = FVApplication.GetMsvAppData();
		// No page fetch is in flight at creation, so the first load shows the full-screen loading
		// indicator.
		getNextPage = false;
		// Reads `getArguments()`, so the fragment must be created with an arguments bundle holding
		// at least "title".
		init();

		dbAcess = MSVDatabaseAccessLayer.getInstance();

		// The movie list Category id based data needs to be refreshed
		// only once every 43200 sec
		isDataInDBRequiresRefresh = dbAcess.isRefreshRequiredForTableData(
				"MOV" + categoryId, 43200L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;

		if (request == MSVConstants.GENERIC_PRODUCT_LIST_REQUEST) {
			view = inflater.inflate(R.layout.msv_movie_list_category_noheader, container, false);
		} else {
			view = inflater.inflate(R.layout.msv_movie_list, container, false);
		}

		flipper = (ViewFlipper) view.findViewById(R.id.details);
		listview = (ListView) view.findViewById(android.R.id.list);
		listview.setOnScrollListener(this);
		listview.setSmoothScrollbarEnabled(true);
		listview.setScrollingCacheEnabled(true);

		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setOnScrollListener(this);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		loadingAnimation = (LinearLayout) view
				.findViewById(R.id.layout_HttpProgress);
		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);

		itemLoading = (LinearLayout) view.findViewById(R.id.itemLoading);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(),
				Event.ACTION_START);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(),
				Event.ACTION_STOP);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void init() {
		mTitle = getArguments().getString("title");
		
		// Suppresses the offline popup for this one title until a scroll or refresh turns it back
		// on.
		if (mTitle.equalsIgnoreCase("What's Hot")) {
			isNetworkConnectivityPopToBeShown = false;
		} 
		
		categoryId = getArguments().getString("GenericProdID");
		request = getArguments().getInt("request", MSVConstants.WHATS_NEW_PRODUCTS_REQUEST);
		offerType = getArguments().getString("offerType");
		channelName = getArguments().getString("channelName");
		disableSort = getArguments().getBoolean("disableSort", false);
		arraySortOptions = getResources().getStringArray(R.array.sort_criteria);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Looked up in `onResume` rather than `onCreateView`, so the filter bar is rebound each
		// time the fragment resumes.
		filterOptions = (NewFilterControl) getView().findViewById(R.id.filterBarMovie);

		if (disableSort) {
			filterOptions.hideSortOptions();
		}

		// Sort and Filter
		filterOptions.setSortAndFilterValues("MOV",
				"MOV" + categoryId, mTitle);
		filterOptions.setButtonListener(filterControlListener);

		// Loading runs on every resume, so returning to the screen either redraws from the
		// database or fetches again.
		loadGenericProductList();

		// When the header is shown, the hosting activity must be a `MainMSVContainer`, because the
		// cast here is not checked.
		if (displayHeader) {
			((MainMSVContainer) getActivity()).setHeaderInfo(mTitle, null);
		}

		if (getActivity() instanceof MainMSVContainer) {
			AppHeader header = ((MainMSVContainer) getActivity())
					.getAppHeaderInstance();

			if (header != null) {
				header.setRefreshIconVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Method for scheduling download of assets for given Generic product ID
	 */

	private void loadGenericProductList() {

		// A next-page load keeps the list visible and relies on the row-level `itemLoading` view,
		// so only a first load shows the full indicator.
		if (getNextPage) {
			showLoadingListIndicator(false);
		} else {
			showLoadingListIndicator(true);
		}

		if (isDataInDBRequiresRefresh == false) {
			m_totalMoviesInDb = dbAcess.getAssetCountStoredInDatabase(
					categoryId, "MOV");

			// Extracting the pagination details from the DB table
			m_totalAvailableMovies = dbAcess
					.getTotalAvailableProductsForGivenCategoryID(categoryId,
							"MOV");

			MsvLog.v(CLASSTAG, "Generic list, size:" + m_totalMoviesInDb);

			// With cached rows and no next-page request, the page index is derived from the stored
			// row count and the list is drawn without any network call.
			if (m_totalMoviesInDb > 0) {
				if (!getNextPage) {
					pageLoadIndex = UrlComposer
							.getPageCountValueForInputAssetListCount(m_totalMoviesInDb);
					redrawList();
					return;
				}
			} else {
				// An empty table restarts paging at page one.
				getNextPage = false;
				pageLoadIndex = 1;
			}
		}

		String _filter = dbAcess.getFilterType("MOV" + categoryId);

		// The single stored filter value holds either an SD/HD choice or a rating. ALL, SD and HD
		// go to the web filter; anything else, including null, becomes the rating while the web
		// filter resets to ALL.
		if (_filter != null
				&& (_filter
						.equalsIgnoreCase("ALL")
						|| _filter
								.equalsIgnoreCase("SD") || _filter
							.equalsIgnoreCase("HD"))) {
			currFilterWebStr = _filter;
			currFilterRatingStr = "ALL";
		} else {
			currFilterWebStr = "ALL";
			currFilterRatingStr = _filter;
		}

		// Parameters required to form the various URL request
		String[] categArray = new String[] {
				categoryId,		// CATEGORYID
				"" + pageLoadIndex, // PAGENUMBER
				currFilterWebStr, // SDHD
				dbAcess.getSortOrderType("MOV" + categoryId), // SORTORDER
				dbAcess.getSortColumn("MOV" + categoryId), // SORTBY
				currFilterRatingStr, // RATINGID
				"MOV", // PRODUCTTYPE
				"ALL", // LOWERPRICE
				offerType, // OFFERTYPE
				channelName }; // CHANNELNAME

		MsvLog.v(CLASSTAG, "downloadGenericList() :: postData = " + postData);

		url = appData.getEnv().getUrlCatalogSrv();

		// Rebuilt on each call, so it always carries the current page index, filter and sort
		// stored for "MOV" plus the category id.
		postData = UrlComposer.getPostData(1, categArray, true);

		MsvLog.v(CLASSTAG, "downloadGenericList() :: url = " + url);
		MsvLog.v(CLASSTAG, "downloadGenericList() :: postData = " + postData);

		// The receiver is registered before the service starts, so a completion broadcast cannot
		// arrive unheard.
		if (CommonUtils.isConnectedToInternet(getActivity())) {

			IntentFilter filter = new IntentFilter(
					"com.pelvatix.ams.tesla.service.download.action_movie_category_data_fetch_completed");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			getActivity().registerReceiver(movieListFetchCompleteReceiver,
					filter);
			isReceiverRegistered = true;

			// Scheduling the request to the background service for fetching the
			// response from server
			Intent movieCategoryDataFetchIntent = new Intent(
					"com.pelvatix.ams.tesla.service.download.action_fetch_movie_category_data");
			movieCategoryDataFetchIntent.setPackage(getActivity().getPackageName());
			movieCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.url", url);
			movieCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.postdata",
					postData);
			movieCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.requestid",
					categoryId);
			// Sent as the string "true" or "false", not as a boolean extra.
			movieCategoryDataFetchIntent.putExtra(
					"com.pelvatix.ams.tesla.msv.dbrefreshrequired",
					"" + (isDataInDBRequiresRefresh));
			getActivity().startService(movieCategoryDataFetchIntent);
		} else {
			if (isNetworkConnectivityPopToBeShown) {
			    CommonUtils.displayNetworkMsg(getActivity());	
			}

			// The requested page was not fetched, so paging can be tried again later.
			if (getNextPage) {
				getNextPage = false;
				// Undoes the increment made in `onScroll`; for example, page 3 goes back to 2, so
				// the next scroll can ask for page 3 again.
				pageLoadIndex -= 1;
			}
			itemLoading.setVisibility(View.GONE);
			
			showLoadingListIndicator(false);
			showEmptyListIndicator();
		}
	}


	/**
	 * Method for redrawing the list/grid based on the filter options selected
	 */
	private void redrawList() {
		showLoadingListIndicator(false);
		getNextPage = false;

		// Closes the previous cursor before replacing it, so only one cursor stays open per
		// fragment.
		if (cursor != null) {
			cursor.close();
		}
		cursor = dbAcess
				.getMovieListProductsCursorForInputCategoryID(categoryId);

		// Only the adapter of the child currently shown by the flipper is created or updated; the
		// other keeps its old cursor until the view is switched.
		if (flipper.getCurrentView().getId() == android.R.id.list) {
			if (adapter == null) {
				adapter = new MovieListCursorAdapter(appData, getActivity(),
						cursor);
				listview.setAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
			}
		}

		if (flipper.getCurrentView().getId() == R.id.gridview) {
			if (gridAdapter == null) {

				gridAdapter = new CommonGridCursorAdapter(getActivity(),
						cursor, this.appData);
				gridview.setAdapter(gridAdapter);

			} else {

				gridAdapter.changeCursor(cursor);
				gridAdapter.notifyDataSetChanged();
			}
		}
		
		// Makes the view visible again after `RefreshMovieList` hid it.
		flipper.getCurrentView().setVisibility(View.VISIBLE);

		showEmptyListIndicator();
	}

	public Category getMovieCategory(String id) {
		Category ret = null;
		ArrayList<Category> movieHomeCategoryList = dbAcess
				.getCategoryList("MOV", true,false);
		// The loop does not stop at the first match, so if several categories match the id
		// ignoring case, the last one is returned; with no match the result is null.
		for (Category cat : movieHomeCategoryList) {
			if (cat.getId().equalsIgnoreCase(id)) {
				ret = cat;
			}
		}
		return ret;
	}

	/**
	 * Method for storing the sort column and order for the selected sort option
	 */

	private void setSortParams(int sortOption, String displayString,
			String _categoryId) {
		// The index follows the order of the `sort_criteria` array; values outside 0 to 3 store
		// nothing.
		switch (sortOption) {
		case 0:
			dbAcess.setSortOptions(_categoryId,
					"product_consumerTitle",
					"ASC", displayString);
			break;
		case 1:
			dbAcess.setSortOptions(_categoryId,
					"product_updated",
					"DESC", displayString);

			break;
		case 2:
			dbAcess.setSortOptions(_categoryId,
					"product_productRating",
					"DESC", displayString);
			break;
		case 3:
			dbAcess.setSortOptions(_categoryId,
					"product_releaseDate",
					"DESC", displayString);
			break;
		}
	}

	/**
	 * Method for displaying empty list indicator
	 */
	private void showEmptyListIndicator() {

		// Left unchanged while the loading indicator is visible, so "empty" never shows on top of
		// the spinner.
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			// Empty only when the server reported no movies (0, or -1 when the count was missing)
			// and the cursor holds no rows.
			if (m_totalAvailableMovies <= 0 && (cursor == null || cursor.getCount() <= 0)) {
				txtListIsEmpty.setVisibility(TextView.VISIBLE);
			} else {
				txtListIsEmpty.setVisibility(TextView.GONE);
			}
		}
	}

	/**
	 * Method to decide whether to display or hide the loading progress
	 * indicator
	 */
	private void showLoadingListIndicator(boolean flgShow) {

		// Showing the spinner always hides the empty text; hiding the spinner leaves the empty
		// text for `showEmptyListIndicator` to decide.
		if (flgShow) {
			loadingAnimation.setVisibility(LinearLayout.VISIBLE);

			txtListIsEmpty.setVisibility(TextView.GONE);
		} else {
			loadingAnimation.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering is guarded, because Android throws if a receiver that was never registered
		// is unregistered.
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(movieListFetchCompleteReceiver);
			showLoadingListIndicator(false);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int moviePageSize = -1;

		// Takes the ceiling of total ÷ `getMaxPageCount()`; for example, with 20 per page, 45
		// movies give 2 remainder 5, so the value is 3.
		if (m_totalAvailableMovies > 0) {
			if (m_totalAvailableMovies
					% UrlComposer.getMaxPageCount() > 0)
				moviePageSize = (m_totalAvailableMovies / UrlComposer.getMaxPageCount()) + 1;
			else
				moviePageSize = m_totalAvailableMovies
						/ UrlComposer.getMaxPageCount();

			// Asks for more only when the server has more than the database, the list overflows
			// the screen, the last row is visible, this position has not already triggered, the
			// next page exists, and no fetch is pending.
			if (m_totalMoviesInDb < m_totalAvailableMovies
					&& (visibleItemCount < totalItemCount)
					&& (firstVisibleItem + visibleItemCount == totalItemCount)
					&& firstVisibleItem != previousonScrollStart
					&& (pageLoadIndex + 1) <= moviePageSize && !getNextPage) {		
								
				// Recorded before loading, so the rapid `onScroll` calls at the same position
				// cannot trigger duplicate requests.
				previousonScrollStart = firstVisibleItem;
                itemLoading.setVisibility(View.VISIBLE);

				// Set before the call, so `loadGenericProductList` skips the cached-data shortcut
				// and keeps the full-screen spinner hidden.
				getNextPage = true;
				MsvLog.v(CLASSTAG, ">>> Loading More Movies....");
				pageLoadIndex += 1;
                isNetworkConnectivityPopToBeShown =  true;
				loadGenericProductList();
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new scroll by the user may retry a page whose request failed at this position.
		previousonScrollStart = -1;
	}

	private final NewFilterControl.ButtonClickListener filterControlListener = new NewFilterControl.ButtonClickListener() {
		@Override
		public void onClick(String selectedLayout, String buttonID) {

			if (selectedLayout.equalsIgnoreCase("FILTER")) {

				if (buttonID != null
						&& (buttonID.equalsIgnoreCase("ALL")
								|| buttonID.equalsIgnoreCase("SD") || buttonID
									.equalsIgnoreCase("HD"))) {
					currFilterWebStr = buttonID;
					currFilterRatingStr = "ALL";
				} else {
					currFilterWebStr = "ALL";
					currFilterRatingStr = buttonID;
				}

				String filterType = buttonID;
				// Clearing the cached rows forces the next load to fetch page one from the server
				// with the new filter.
				dbAcess.cleanCategoryData(
						categoryId,
						"MOV");
				dbAcess.setFilterType(
						"MOV" + categoryId, filterType);
				getNextPage = false;
				pageLoadIndex = 1;
				RefreshMovieList();

			} else if (selectedLayout.equalsIgnoreCase("SORT")) {

				// If no entry matches `buttonID`, the index stays 0 (the first criterion) while
				// `_sortType` keeps its previous value.
				int which = 0;
				for (int i = 0; i < arraySortOptions.length; i++) {
					if (arraySortOptions[i].equalsIgnoreCase(buttonID)) {
						_sortType = arraySortOptions[i];
						which = i;
						break;
					}
				}

				m_sortOption = which;
				dbAcess.cleanCategoryData(
						categoryId,
						"MOV");
				setSortParams(
						m_sortOption,
						_sortType,
						"MOV" + categoryId);
				getNextPage = false;
				pageLoadIndex = 1;
				RefreshMovieList();

			} else if (selectedLayout.equalsIgnoreCase("VIEW")) {

				// Child 1 of the flipper is the grid and child 0 the list. `redrawList` then
				// attaches the adapter for the view now shown.
				if (buttonID.equals("Grid")) {
					flipper.setDisplayedChild(1);
					gridview.invalidateViews(); 
					MsvLog.d("WHY", "grid height" + gridview.getHeight());
				} else
					flipper.setDisplayedChild(0);

				redrawList();
			}
		}
	};

	private final BroadcastReceiver movieListFetchCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The service reports which category it fetched in this extra; broadcasts for other
			// categories are ignored.
			String returnedCategoryId = intent.getStringExtra("com.pelvatix.ams.tesla.service.download.requesttype");

			MsvLog.i("TAG", " >>>>>>>> Returned CategoryId >>>>"
					+ returnedCategoryId);

			if (returnedCategoryId != null
					&& categoryId.equalsIgnoreCase(returnedCategoryId)) {
				// Defaults to -1 when the extra is missing, which `onScroll` treats as "no more
				// pages".
				m_totalAvailableMovies = intent.getIntExtra(
						"com.pelvatix.ams.tesla.service.download.totalavailablemovies", -1);
				m_totalMoviesInDb = dbAcess
						.getAssetCountStoredInDatabase(
								categoryId,
								"MOV");
				itemLoading.setVisibility(View.GONE);
				// Later loads, such as a resume, can now use the database instead of fetching
				// again.
				isDataInDBRequiresRefresh = false;
				redrawList();
			}
            
		}

	};

	/**
	 * Public method exposed to refresh the list.
	 */
	public void refreshMovieListFromOutside() {
		// Dropping the list adapter makes `redrawList` create a new one for the fresh cursor.
		adapter = null;
		dbAcess.cleanCategoryData(categoryId,
				"MOV");
		getNextPage = false;
		pageLoadIndex = 1;
		RefreshMovieList();

	}

	/**
	 * Method for initiating the list refresh request
	 */
	private void RefreshMovieList() {
		itemLoading.setVisibility(View.GONE);
		showLoadingListIndicator(true);
		// The current list or grid is hidden while loading and shown again by `redrawList` when
		// the data arrives.
		flipper.getCurrentView().setVisibility(View.GONE);
		isNetworkConnectivityPopToBeShown = true;
		loadGenericProductList();
	}
}
