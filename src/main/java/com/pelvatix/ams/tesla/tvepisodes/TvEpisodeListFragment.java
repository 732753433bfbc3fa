/*
 * Shows the episodes of one category, kept in a local database, in either a list or a grid that a
 * ViewFlipper switches between. Each resume calls loadGenericProductList: when the stored rows are
 * fresh and present it redraws from a database cursor, otherwise it builds a request from the
 * filter and sort settings saved per category and starts a download service. The completion
 * broadcast updates the counts and calls redrawList. The paging fields getNextPage and
 * pageLoadIndex are shared by onScroll, the loader and the receiver, and getNextPage stops a
 * second page request while one is pending. Filter bar clicks clear the stored rows, reset paging
 * and reload.
 */
package com.pelvatix.ams.tesla.tvepisodes;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.customcontrol.NewFilterControl;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.adapters.CommonGridCursorAdapter;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen Displays all the episodes data of the selected serie
 */

public class TvEpisodeListFragment extends ListFragment implements AbsListView.OnScrollListener{
	private final static String CLASSTAG = "TV_EPISODES_LIST";
	private LinearLayout itemLoading, loadingAnimation;
	private ListView listview;
	private GridView gridview;
	private String url, postData, categoryId, mTitle;
	private MSVAppData appData;
	private int mRequestType;
	/**
	 * Total count reported for the category; it is -1 when the broadcast lacks the extra, and any
	 * value of zero or less turns off paging in onScroll.
	 */
	private int m_totalAvailableEpisodes;
	/**
	 * Number of rows already stored for the category, compared with the total to decide whether
	 * more pages exist.
	 */
	private int m_totalEpisodesInDb;
	private String channelName, offerType;
	/**
	 * pageLoadIndex is the 1-based page sent to the server; request only chooses the layout in
	 * onCreateView.
	 */
	private int pageLoadIndex = 1, request;
	/**
	 * True while a next-page download is pending, so the footer indicator is shown instead of the
	 * full-screen loader.
	 */
	private boolean getNextPage;
	private EpisodeListCursorAdapter adapter; 
	private CommonGridCursorAdapter gridAdapter;
	private String currFilterWebStr = "ALL";
	private String currFilterRatingStr = "ALL";
	private String currFilterTVRatingStr = "ALL";
	private boolean disableSort = false;
	/**
	 * First visible position that last triggered a page load, so repeated onScroll calls at the
	 * same position do not request again.
	 */
	private int previousonScrollStart = -1;
	/**
	 * Holds every url plus post body requested and is cleared in onDestroy.
	 */
	private List<String> urlList = null;
	private NewFilterControl filterOptions = null;
	private ViewFlipper flipper = null;
	private TextView txtListIsEmpty;
	private MSVDatabaseAccessLayer dbAcess = null;
	/**
	 * Guards unregisterReceiver in onDestroy, which throws for a receiver that was never
	 * registered.
	 */
	private boolean isReceiverRegistered = false;
	private boolean isDataInDBRequiresRefresh = false;
	/**
	 * Owned by this fragment: closed before each requery and in onDestroy.
	 */
	private Cursor cursor = null;
	private boolean displayHeader = false;
	/**
	 * Controls whether an offline message is shown when a load cannot reach the network.
	 */
	private boolean isNetworkConnectivityPopToBeShown = true;
	private String[] arraySortOptions;
	private int m_sortOption;
	
	public TvEpisodeListFragment(){
		// Built with no arguments, the fragment sets the activity header title on resume.
		this.displayHeader = true;
	}
	
	protected TvEpisodeListFragment(boolean displayHeader) {
		this.displayHeader = displayHeader;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		appData = FVApplication.GetMsvAppData();
		getNextPage = false;
		init();
		dbAcess = MSVDatabaseAccessLayer.getInstance();
		// The key is "TVS" plus the category id, the same key used for the saved filter and sort
		// settings; 12*60*60 evaluates to 43200.
		isDataInDBRequiresRefresh = dbAcess.isRefreshRequiredForTableData("TVS"+categoryId, 12*60*60);
		urlList = new ArrayList<String>();		
	}


	private void init() {
		mTitle = getArguments().getString("title");    /* Used as header title. */
		// For "What's Hot" the offline message is suppressed on the first loads;
		// RefreshepisodeList and onScroll switch it back on.
		if (mTitle.equalsIgnoreCase("What's Hot")) {
			isNetworkConnectivityPopToBeShown = false;
		}
		request = getArguments().getInt("request", MSVConstants.WHATS_NEW_TVEPISODES_PRODUCTS_REQUEST);
		categoryId = getArguments().getString("GenericProdID");  /* Part of input request parameter, passed to server side. */
		offerType = getArguments().getString("offerType");  /* Part of input request parameter, passed to server side. */
		channelName = getArguments().getString("channelName");
		disableSort = getArguments().getBoolean("disableSort", false);
		arraySortOptions = getResources().getStringArray(R.array.sort_criteria);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The generic request uses the layout without a header.
		if (request == MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST)
			view = inflater.inflate(R.layout.msv_movie_list_category_noheader, container, false);
		else
			view =  inflater.inflate(R.layout.msv_movie_list, container, false);
		flipper = (ViewFlipper) view.findViewById(R.id.details);
		listview = (ListView) view.findViewById(android.R.id.list);
		listview.setOnScrollListener(this);		
		listview.setSmoothScrollbarEnabled(true);
		listview.setScrollingCacheEnabled(true);	
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setOnScrollListener(this);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		loadingAnimation = (LinearLayout) view.findViewById(R.id.layout_HttpProgress);
		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);

		itemLoading =  (LinearLayout) view.findViewById(R.id.itemLoading);
		String loading_Text = getResources().getString(R.string.loading_tvseries);
		TextView textContainer = (TextView) view.findViewById(R.id.status_text);
		textContainer.setText(loading_Text);
		((TextView)view.findViewById(R.id.txt_loadingmore)).setText(loading_Text);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_movieList);
		return view;
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Adapters outlive a recreated view, so existing ones are attached again to the new list
		// and grid.
		if(gridAdapter != null)
			gridview.setAdapter(gridAdapter);
		listview.setOnScrollListener(this);
		if(adapter != null)
			listview.setAdapter(adapter);
		filterOptions = (NewFilterControl)getView().findViewById(R.id.filterBarMovie);
		if(disableSort)
			filterOptions.hideSortOptions();
		// Sort and filter choices are stored under "TVS" plus the category id, so each category
		// keeps its own.
		filterOptions.setSortAndFilterValues("TVS", "TVS"+categoryId, mTitle);
		filterOptions.setButtonListener(filterControlListener);
		mRequestType = 1;
		
		// Each resume goes through the loader; fresh stored rows are redrawn without any network
		// call.
		loadGenericProductList();

		if(displayHeader)
			((MainMSVContainer) getActivity()).setHeaderInfo(mTitle, null);
		
		if(getActivity() instanceof MainMSVContainer){
			AppHeader header = ((MainMSVContainer) getActivity()).getAppHeaderInstance();
			if(header != null) header.setRefreshIconVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();	
		if(urlList!= null && urlList.size() > 0)
			urlList.clear();			
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (isReceiverRegistered) {
			// Unregistering while a download is pending means its completion broadcast is no
			// longer received.
			getActivity().unregisterReceiver(episodeListFetchCompleteReceiver);
			showLoadingListIndicator(false);
		}
	}
	
	/**
	 * Dropping the list adapter makes redrawList build a new one. After the rows are cleaned the
	 * stored count is 0, so the loader falls into its download branch and requests page 1.
	 */
	public void refreshTVEpisodeListFromOutside() {
		adapter =  null;
		dbAcess.cleanCategoryData(categoryId, "TVS");
		this.getNextPage = false;
		this.pageLoadIndex = 1;
		RefreshepisodeList();
	}

	private void RefreshepisodeList(){
		itemLoading.setVisibility(View.GONE);
		showLoadingListIndicator(true);
		// The current list or grid stays hidden until redrawList makes it visible again.
		flipper.getCurrentView().setVisibility(View.GONE);
		
		MsvLog.v("MSV", " REFRESHING THE LIST.......with request=" + request);
		this.isNetworkConnectivityPopToBeShown = true;
		loadGenericProductList();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (m_totalAvailableEpisodes > 0) {
			int totalPages;
			// Rounds the page count up, e.g. 45 episodes with a page size of 20 gives 45 % 20 = 5
			// > 0, so 45 / 20 + 1 = 3 pages, while 40 gives exactly 2.
			if(m_totalAvailableEpisodes%UrlComposer.getMaxPageCount() > 0){
				totalPages = m_totalAvailableEpisodes/(UrlComposer.getMaxPageCount()) + 1;
			}else{
				totalPages = m_totalAvailableEpisodes/(UrlComposer.getMaxPageCount()); 
			}
			// Once every available episode is stored there is nothing more to fetch.
			if(m_totalEpisodesInDb >= m_totalAvailableEpisodes)
				return;

			// A page is requested only when the content is longer than the screen, the last item
			// is visible, this position has not already triggered a load, another page exists and
			// none is pending.
			if ((visibleItemCount < totalItemCount)
					&& (firstVisibleItem + visibleItemCount == totalItemCount
					&& firstVisibleItem != previousonScrollStart
					&& pageLoadIndex + 1 <= totalPages && !getNextPage)) {
				previousonScrollStart = firstVisibleItem;
				itemLoading.setVisibility(View.VISIBLE);
				getNextPage = true;
				MsvLog.v(CLASSTAG, ">>> Loading More Movies....");
				// Incremented before the loader runs so it requests the following page; the loader
				// decrements it again when offline.
				pageLoadIndex++;
				this.isNetworkConnectivityPopToBeShown = true;
				loadGenericProductList();

			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new scroll by the user may retry a page whose request failed at this position.
		previousonScrollStart = -1;
	}
		
	private final NewFilterControl.ButtonClickListener filterControlListener = new NewFilterControl.ButtonClickListener(){
		@Override
		public void onClick(String selectedLayout, String buttonID) {			
			if(selectedLayout.equalsIgnoreCase("FILTER")){
				// "ALL", "SD" and "HD" are quality filters; any other button id is treated as a TV
				// rating filter, and each kind resets the other to "ALL".
				if(buttonID != null && (buttonID.equalsIgnoreCase("ALL") || buttonID.equalsIgnoreCase("SD") || buttonID.equalsIgnoreCase("HD"))) {
					currFilterWebStr = buttonID;
					currFilterRatingStr = "ALL";
					currFilterTVRatingStr = "ALL";
				} else {
					currFilterWebStr = "ALL";
					currFilterTVRatingStr = buttonID;
					currFilterRatingStr = "ALL";
				}
				String filterType = buttonID;
				// The stored filter is read back by loadGenericProductList, so it also applies
				// after a later resume.
				dbAcess.setFilterType("TVS"+categoryId, filterType);
				// Clearing the stored rows makes the loader see a count of 0 and download page 1
				// with the new filter.
				dbAcess.cleanCategoryData(categoryId, "TVS");
				TvEpisodeListFragment.this.getNextPage = false;
				TvEpisodeListFragment.this.pageLoadIndex = 1;
				TvEpisodeListFragment.this.RefreshepisodeList();	
			}else if(selectedLayout.equalsIgnoreCase("SORT")){				
				String _sortType = "";
				int which =0;
				/* Find the selected sort option and its display text */
				for(int i=0; i < arraySortOptions.length; i++) {
					if(arraySortOptions[i].equalsIgnoreCase(buttonID)) {						
						_sortType = arraySortOptions[i];
						which = i;
						break;
					}
				}
				m_sortOption = which;
				dbAcess.cleanCategoryData(categoryId, "TVS");
				TvEpisodeListFragment.this.getNextPage = false;
				TvEpisodeListFragment.this.pageLoadIndex = 1;
				TvEpisodeListFragment.this.setSortParams(m_sortOption, _sortType, "TVS"+categoryId);
				TvEpisodeListFragment.this.RefreshepisodeList();
			}else if(selectedLayout.equalsIgnoreCase("VIEW")){	
				// "Grid" shows child 1 and anything else shows child 0; redrawList then builds or
				// updates the adapter for the child now shown, so the grid adapter is created only
				// when the grid is first displayed.
				if(buttonID.equals("Grid")) {
					flipper.setDisplayedChild(1);
                    gridview.invalidateViews();
                    MsvLog.d("WHY", "grid height" + gridview.getHeight());
				} else {
					flipper.setDisplayedChild(0);
				}
				redrawList();
			}
		}
	};
	
	private void redrawList(){
		showLoadingListIndicator(false);
		// A redraw ends any pending page request, so scrolling may request the next page.
		getNextPage = false;
		if(cursor != null)
			cursor.close();
		// The query returns every stored row for the category, not only the latest page.
		cursor = dbAcess.getTVEpisodeListCursorForParticularCategoryID(categoryId);
		// Only the adapter of the child currently shown is created or given the new cursor.
		if(flipper.getCurrentView().getId() == android.R.id.list) {
			if(adapter == null){				
				adapter = new EpisodeListCursorAdapter(appData, getActivity(), cursor, false, mTitle);
				listview.setAdapter(adapter);				
			} else {
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
			}
		}
		if(flipper.getCurrentView().getId() == R.id.gridview) {
			if(gridAdapter == null){
				gridAdapter = new CommonGridCursorAdapter(getActivity(), cursor, appData);
				gridview.setAdapter(gridAdapter);
			} else {
				gridAdapter.changeCursor(cursor);
				gridAdapter.notifyDataSetChanged();
			}
		}
		flipper.getCurrentView().setVisibility(View.VISIBLE);
		// Runs after the cursor is replaced so the empty message reflects the new row count.
		showEmptyListIndicator();
	}

	private void loadGenericProductList(){
        // Page loads keep the full-screen loader hidden because onScroll already shows the footer
        // indicator.
        if(getNextPage) {
                showLoadingListIndicator(false);
        }
        else{
                showLoadingListIndicator(true);
        }
        if(!isDataInDBRequiresRefresh){
                m_totalEpisodesInDb = dbAcess.getAssetCountStoredInDatabase(categoryId, "TVS");
                m_totalAvailableEpisodes = dbAcess.getTotalAvailableProductsForGivenCategoryID(categoryId, "TVS");
                if(m_totalEpisodesInDb > 0){
                        if(!getNextPage){
                                // The page index is recomputed from the stored row count so the
                                // next scroll asks for the page after them.
                                pageLoadIndex = UrlComposer.getPageCountValueForInputAssetListCount(m_totalEpisodesInDb);
                                // Stored rows are enough here, so no request is sent.
                                redrawList();
                                return;
                        }
                }else{
                        //Download the Episodes
                        getNextPage = false;
                        pageLoadIndex = 1;
                }
        }
        
        
                // Request type 1 is used for "What's Hot" and 23 for every other title; it goes to
                // UrlComposer.getPostData.
                if(mTitle!= null && mTitle.equals("What's Hot"))
                        mRequestType = 1;
                else
                        mRequestType = 23;

                // The filter is read from the database rather than from the fields, so the choice
                // saved by the filter bar is used.
                String _filter = dbAcess.getFilterType("TVS"+categoryId);
                if(_filter != null && (_filter.equalsIgnoreCase("ALL") || _filter.equalsIgnoreCase("SD") || _filter.equalsIgnoreCase("HD"))) {
                        currFilterWebStr = _filter;
                        currFilterRatingStr = "ALL";
                        currFilterTVRatingStr = "ALL";
                } else {
                        currFilterWebStr = "ALL";
                        currFilterTVRatingStr = _filter;
                        currFilterRatingStr = "ALL";
                }

                // Positional parameters for UrlComposer.getPostData; the page index is sent as
                // text, and sort order and column come from the settings saved by setSortParams.
                String[] categArray = {this.categoryId, pageLoadIndex+"", currFilterWebStr, dbAcess.getSortOrderType("TVS"+categoryId), dbAcess.getSortColumn("TVS"+categoryId), currFilterRatingStr, "TVS", currFilterTVRatingStr, offerType, channelName};
			
                url = appData.getEnv().getUrlCatalogSrv();
                postData = UrlComposer.getPostData(mRequestType, categArray, true);
                urlList.add(this.url+this.postData);

                MsvLog.v(CLASSTAG, "downloadGenericList() :: url = " + url);
                MsvLog.v(CLASSTAG, "downloadGenericList() :: postData = " + postData);
                if(CommonUtils.isConnectedToInternet(getActivity())){                                   
                        // The receiver is registered before the service starts so the completion
                        // broadcast arrives while it is listening.
                        IntentFilter filter = new IntentFilter("com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_category_data_completed");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        getActivity().registerReceiver(episodeListFetchCompleteReceiver, filter);
                        isReceiverRegistered = true;
                        Intent episodeCategoryDataFetchIntent = new Intent("com.pelvatix.ams.tesla.service.download.action_fetch_tvepisode_category_data");
                        // Setting the package makes the service intent explicit to this app.
                        episodeCategoryDataFetchIntent.setPackage(getActivity().getPackageName());
                        episodeCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.url", url);
                        episodeCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.postdata", postData);
                        episodeCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.requestid", categoryId);
                        // The boolean travels as the text "true" or "false".
                        episodeCategoryDataFetchIntent.putExtra("com.pelvatix.ams.tesla.msv.dbrefreshrequired", ""+isDataInDBRequiresRefresh);
                        getActivity().startService(episodeCategoryDataFetchIntent);
                }else{
                        // Without a connection, the existing rows are left in place and only the
                        // indicators and paging state are updated.
                        if(getNextPage) {
                                getNextPage = false;
                                // Undoes the increment made in onScroll, so the same page is
                                // requested on the next attempt.
                                pageLoadIndex--;
                                itemLoading.setVisibility(View.GONE);
                        }
                        if(isNetworkConnectivityPopToBeShown)
                                CommonUtils.displayNetworkMsg(getActivity());
                        showLoadingListIndicator(false);                                        
                        showEmptyListIndicator();
        }
}
	
	private void setSortParams(int index, String _SortStr, String _requestID){
		// The index is the position in the sort_criteria array; values outside 0 to 3 leave the
		// stored settings unchanged.
		switch(index){
			case 0:
				dbAcess.setSortOptions(_requestID, "product_consumerTitle", "ASC", _SortStr); //Alphabetically - Ascending
				break;
	
			case 1:
				dbAcess.setSortOptions(_requestID, "product_updated", "DESC", _SortStr); //Newly added
				break;
	
			case 2:
				dbAcess.setSortOptions(_requestID, "product_productRating", "DESC", _SortStr); //Highest Rated
				break;
	
			
			case 3:
				dbAcess.setSortOptions(_requestID, "product_releaseDate", "DESC", _SortStr); //Newly aired
				break;
		}
	}
	
	private void showEmptyListIndicator() {
		// The empty message is decided only while the full-screen loader is hidden; otherwise it
		// keeps its current state.
		if (this.loadingAnimation.getVisibility() != View.VISIBLE) {
			// Empty means no positive total (including the -1 default) and no stored rows.
			if ((this.m_totalAvailableEpisodes <= 0) && (this.cursor == null || this.cursor.getCount() <=0)) {				
				this.txtListIsEmpty.setVisibility(View.VISIBLE);
			} else {
				this.txtListIsEmpty.setVisibility(View.GONE);
			}
		}
	}
	
	private void showLoadingListIndicator(boolean flgShow) {
		if (flgShow) {
			this.loadingAnimation.setVisibility(View.VISIBLE);
			// Showing the loader always hides the empty message, while hiding it leaves that
			// choice to showEmptyListIndicator.
			this.txtListIsEmpty.setVisibility(View.GONE);
			
		} else {
			this.loadingAnimation.setVisibility(View.GONE);
			
		}
	}
	
	/** Broadcastreceiver invoked when episode category request data is fetched successfully */
	private final BroadcastReceiver episodeListFetchCompleteReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String returnedCategoryId = intent.getStringExtra("com.pelvatix.ams.tesla.service.download.requesttype");
				// Broadcasts for other categories are ignored; the id is compared
				// case-insensitively.
				if(returnedCategoryId != null && categoryId.equalsIgnoreCase(returnedCategoryId)) {
					m_totalAvailableEpisodes = intent.getIntExtra("com.pelvatix.ams.tesla.service.download.totalavailablemovies", -1);
					m_totalEpisodesInDb = dbAcess.getAssetCountStoredInDatabase(categoryId, "TVS");
					itemLoading.setVisibility(View.GONE);
					// Clearing the flag makes later resumes redraw from the stored rows instead of
					// downloading again.
					isDataInDBRequiresRefresh = false;
					// redrawList also clears getNextPage, so scrolling to the end can request the
					// next page.
					redrawList();
				}
				
			};	
	};
}
