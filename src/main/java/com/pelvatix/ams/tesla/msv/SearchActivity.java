/*
 * Runs a content search screen: the user types a query, or a cast name arrives in the
 * "CAST_FOR_SEARCH" extra, and each change sends a paged HTTP search whose XML reply is parsed
 * into the shared search list in appData, filtered by product type and shown in a list. Every
 * request carries the current taskID, which comes back as msg.arg2, and both handlers drop replies
 * that do not match the latest taskID, so only the newest query is shown. The first page arrives
 * through handler, which resets the paging state. Later pages are requested from onScroll via
 * loadNextPage and appended by paginationHandler. The filter dialog and splitListBasedonFilter
 * share filterOption and filterDisplayString, and tapping a row stores the product in appData and
 * opens a details URI.
 */
package com.pelvatix.ams.tesla.msv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.adapters.MovieListAdapter;
import com.pelvatix.ams.tesla.msv.adapters.SearchListAdapter;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.SearchResultsXmlHandler;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.VodPosterDownloadBuffer;
import com.pelvatix.ams.tesla.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

public class SearchActivity extends FragmentActivity implements
		AbsListView.OnScrollListener {
	private static final String CLASSTAG = " SearchActivity ";
	private View itemLoadingView;
	private ListView listview;
	private LinearLayout itemLoading;
	private EditText searchText;
	private ImageView searchClearIcon;
	private TextView searchStatus;
	private WebUtils webUtils;

	/**
	 * Handle of the in-flight request, cancelled before a new query starts and when the activity
	 * pauses.
	 */
	private FutureTask<Object> task;
	/**
	 * Bumped on every text change and every page request, and sent with the request so a reply can
	 * be matched to the request that is still current.
	 */
	private int taskID;
	private MSVAppData appData;
	/**
	 * Unfiltered results: the same list object returned by appData.getSearchList(), cleared by
	 * each first-page reply and grown by each page reply. filteredList is the subset bound to the
	 * adapter.
	 */
	private List<Product> movieList;
	private List<Product> filteredList;

	
	private AlertUtil alert;
	private MovieListAdapter adapter;
	/**
	 * These paging fields stay at -1 until a first page with results is parsed. currentPage is the
	 * zero-based index of the last requested page, and previousonScrollStart is the first visible
	 * position at which the last page load was triggered.
	 */
	private int searchResultCount = -1;
	private int totalNoOfPages = -1;
	private int currentPage = -1;
	private int previousonScrollStart = -1;

	TextView filter_Options_txt;
	boolean filterChoiceDlgOpen;
	/**
	 * Indices match MSVConstants.SearchFilterOptionStr and the label order Movies, TV Series, TV
	 * Seasons, TV Episodes built in setFilterParams. All true means no filtering.
	 */
	boolean[] filterOption = new boolean[] { true, true, true, true };
	String filterDisplayString;
	String[] filterOptionStr = MSVConstants.SearchFilterOptionStr;
	private AppHeader appHeader;
	/**
	 * Set when a page request is sent and cleared by any paginationHandler reply or a new query,
	 * so at most one page load is outstanding.
	 */
	private boolean requestAlreadyMadeForNextPageData = false;
	private String searchWord;
	/**
	 * True only for cast searches, where the query parameter is qCast instead of q.
	 */
	private boolean isExactMatch = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msv_search);
		appData = FVApplication.GetMsvAppData();
		webUtils = appData.getWebUtils();
		alert = new AlertUtil();
		
		appHeader = (AppHeader) getSupportFragmentManager().findFragmentById(
				R.id.header);
		appHeader.setRefreshIconVisibility(View.VISIBLE);
		
		/**
		 * Cast member passed in for search
		 */
		String castQueryData = getIntent().getStringExtra(
				"CAST_FOR_SEARCH");
		// An empty cast name keeps the default title, yet performCastSearch still treats any
		// non-null extra as a cast search.
		if (castQueryData != null && !castQueryData.equals("")) {
			appHeader.setTitle(castQueryData);
		}

		searchStatus = (TextView) findViewById(R.id.search_status_text);

		listview = (ListView) findViewById(android.R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPos, long id) {
				// Positions outside filteredList are ignored, such as the loading footer row at
				// position filteredList.size() when more than one page exists.
				if (itemPos == -1 || itemPos >= filteredList.size()) {
					return;
				}
				Product selectedVideo = filteredList.get(itemPos);
				MsvLog.v(CLASSTAG,
						"select video :" + selectedVideo.getContentItemId());
				// Series, Season and Episode items are stored as the selected TV episode product
				// and open the tvepisodedetails URI. Any other type is stored as the selected
				// video and opens moviedetails. Either way the content item id ends the URI.
				String productType = ((TVEpisodeProduct) selectedVideo)
								.getProductType();
				Intent intent; 
				if(productType.equalsIgnoreCase("Series")||productType.equalsIgnoreCase("Season"))
				{
					appData.setSelectedTvEpisodeProduct(((TVEpisodeProduct) selectedVideo));
					intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/"
								+ selectedVideo.getContentItemId()));
				}
				else if(productType.equalsIgnoreCase("Episode"))
				{
					appData.setSelectedTvEpisodeProduct(((TVEpisodeProduct) selectedVideo));
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/"
									+ selectedVideo.getContentItemId()));
				}
				else
				{
					appData.setSelectedVideo(selectedVideo);
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/"
									+ selectedVideo.getContentItemId()));
				}
				startActivity(intent);
				
			}
		});

		searchText = (EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// When offline, this change is not searched at all; only a later edit sends a
				// query.
				if (!CommonUtils.isConnectedToInternet(SearchActivity.this)) {
					CommonUtils.displayNetworkMsg(SearchActivity.this);
					return;
				}

				String mQuery = searchText.getText().toString();
				MsvLog.v("MSV", CLASSTAG + " onTextChanged");
				// taskID is bumped even when the field becomes empty, so a reply still pending for
				// the previous text fails the taskID check in handler and is dropped.
				taskID++;
				if (mQuery == null || mQuery.length() == 0) {
					searchStatus.setVisibility(View.INVISIBLE);
					listview.setVisibility(View.INVISIBLE);
					return;
				}

				updateQuery(mQuery);
			}
		});
		
		searchClearIcon =(ImageView) findViewById(R.id.searchClearIcon);
		searchClearIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text also fires onTextChanged, which bumps taskID so any pending
				// reply is dropped.
				searchText.setText("");
				searchStatus.setVisibility(View.INVISIBLE);
				listview.setVisibility(View.INVISIBLE);
			}
		});
		
		/***
		 * Implementation of filter feature
		 ****/
		TextView txtSortOption = (TextView) findViewById(R.id.search_filterbar_show_option);
		txtSortOption.setOnClickListener(mSortListener);
		txtSortOption.setVisibility(View.VISIBLE);
		txtSortOption.setOnClickListener(mSortListener);
		filter_Options_txt = (TextView) findViewById(R.id.search_filterbar_sort_txt);

		//initialize the filter string and selection based on the selected content type
		String temp = appData.getContentType();
		// The initial filter follows appData's content type. For example, "MOV" checks only Movies
		// and "TVS" unchecks only Movies. "ALL" or an empty type keeps every option checked.
		if (temp.equalsIgnoreCase("ALL")
				|| temp.equals("")) {
			filterDisplayString = "ALL";
		} else if (temp.equalsIgnoreCase("MOV")
				|| temp.equalsIgnoreCase("MOVIE")) {
			filterDisplayString = "Movie";
			filterOption = new boolean[] { true, false, false, false };
			filter_Options_txt.setText("Movies");
		} else if (temp.equalsIgnoreCase("TVS")
				|| temp.equalsIgnoreCase("TVSHOW")) {
			filterDisplayString = "Series|Season|Episode";
			filter_Options_txt.setText("TV Series,TV Seasons,TV Episodes");
			filterOption[0] = false;
		}
		
		// Check if the EULA has been accepted, if not, handle it!
		if (!CommonUtils.isEulaCheckSuccess()) {
			launchEulaActivity();
			finish();
		}
		performCastSearch();
	}

	/**
	 * Set the query text with cast member data if present
	 */
	private void performCastSearch() {
		String castQueryData =  getIntent().getStringExtra("CAST_FOR_SEARCH");
		RelativeLayout search_box = (RelativeLayout) findViewById(R.id.search_box);
		if (castQueryData != null) {
			isExactMatch = true;
			updateQuery(castQueryData);
			search_box.setVisibility(View.GONE);
			
		}else
			search_box.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a first-page search for searchword. It cancels the running request, removes the
	 * paging footer, clears pending poster downloads and sends a query with page size PS and
	 * offset PI=0, tagged with the current taskID, to handler. An encoding failure is only
	 * printed, and no request is sent.
	 */
	private void updateQuery(String searchword) {	
		searchWord = searchword;
		webUtils.cancelHttpRequest(task);
		requestAlreadyMadeForNextPageData = false;
		if (itemLoadingView != null) {
			listview.removeFooterView(itemLoadingView);
		}

		// Cancel pending poster downloads
		VodPosterDownloadBuffer pd = VodPosterDownloadBuffer.getInstance();
		pd.removeAllDownloadTask();

		String postXml = "";
		String searchWordEncoded;
		try {
			searchWordEncoded = URLEncoder.encode(searchword, "UTF-8");
			// With the proxy on, '?' and '&' are written percent-encoded as %3f and %26. Otherwise
			// the parameters are joined with plain '&' and appended to the search URL as they are.
			if(Environments.IsProxyOn()){
				   StringBuffer urlBuffer = new StringBuffer();
		  	       urlBuffer.append("%3fmode=");
		  	       urlBuffer.append("0");
		  	       urlBuffer.append("%26ORDER=SA%26context=9");
		  	       urlBuffer.append("%26SRC=msvmobile%26PS=");
		  	       urlBuffer.append(UrlComposer.getMaxPageCount());
		  	       urlBuffer.append("%26PI=");
		  	       urlBuffer.append("0");
		  	       if(isExactMatch){
		  	       	urlBuffer.append("%26qCast=");
		  	       }
		  	       else{
		  	       	urlBuffer.append("%26q=");
		  	       }
		  	       urlBuffer.append(searchWordEncoded);
		  	       urlBuffer.append("%26safe=off%26mver=3%26hl=off");
		  	       postXml = urlBuffer.toString();
				}else{
					if(isExactMatch){
						postXml = String.format(
								"qCast=%s&mode=0&ORDER=SA&context=9&SRC=msvmobile&safe=off&PS=%s&PI=0&mver=3.0&hl=off",
								searchWordEncoded, UrlComposer.getMaxPageCount());
					}else{
						postXml = String.format(
								"q=%s&mode=0&ORDER=SA&context=9&SRC=msvmobile&safe=off&PS=%s&PI=0&mver=3.0&hl=off",
								searchWordEncoded, UrlComposer.getMaxPageCount());
					}
				}
			task = webUtils.sendHttpGetRequest(appData.getEnv().getUrlSearch()
					+ postXml, handler, taskID, null);
			// The list stays hidden with "Searching ..." showing until handler receives the reply.
			listview.setVisibility(View.INVISIBLE);
			searchStatus.setText("Searching ...");
			searchStatus.setVisibility(View.VISIBLE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nulling the adapter makes refreshList build a new one and re-register the scroll
		// listener, so rows are rebuilt from the current filter on return to this screen.
		if (movieList != null && movieList.size() > 0) {
			adapter = null;
			splitListBasedonFilter();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		searchStatus.setVisibility(View.INVISIBLE);
		webUtils.cancelHttpRequest(task);

	}

	/**
	 * Receives the first-page reply. Replies whose arg2 is not the current taskID are ignored.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			MsvLog.v(CLASSTAG, " msg:" + msg.what);
			searchStatus.setVisibility(View.INVISIBLE);
			// A nonzero arg1 for the latest request is an error code shown as an alert. In that
			// case the result list is left untouched.
			if (msg.arg1 != 0 && msg.arg2 == taskID) {
				alert.showAlert(msg.arg1, SearchActivity.this);
			} else {
				if (msg.arg2 != taskID) {
					MsvLog.v(CLASSTAG, "discard outdated search request");
					return;
				}
				// The shared list is reused and cleared, so the new results replace the previous
				// query's in appData too. Nulling the adapter forces a fresh one.
				movieList = appData.getSearchList();
				movieList.clear();
				adapter = null;
				try {
					SearchResultsXmlHandler xmlHandler = new SearchResultsXmlHandler(
							movieList);
					WebInputStream wis = (WebInputStream) msg.obj;
					webUtils.parseXmlSax(wis.getInputStream(), xmlHandler, false);
					searchResultCount = xmlHandler
							.getSearchResultCount();
					// With zero results the paging fields keep their old values, but
					// movieList.size() < searchResultCount then fails in onScroll, so no pages are
					// loaded.
					if (searchResultCount > 0) {
						// Rounded up: 45 results with a page size of 20 give 3 pages, 40 give 2.
						totalNoOfPages = (searchResultCount + UrlComposer.getMaxPageCount() - 1)
								/ UrlComposer.getMaxPageCount();
						currentPage = 0;
						previousonScrollStart = -1;
						
						// Add footer if number of pages is more than 1
						if (totalNoOfPages > 1)
							listview.addFooterView(setProgressView());
					}
					// The filter runs even when nothing was found, so refreshList shows the
					// empty-filter message.
					splitListBasedonFilter();
				} catch (Exception e) {
					MsvLog.e(CLASSTAG, "Parsing Failed", e);
				}
			}
		}
	};
	private final View.OnClickListener mSortListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The flag stops repeated taps from stacking dialogs. Cancel, Ok and the cancel
			// listener clear it.
			if (!filterChoiceDlgOpen/* dialog does not exist */)
				showFilterChoicePopup();
		}
	};

	/**
	 * Shows a multi-choice dialog bound to filterOption itself, so each checkbox tap changes
	 * filterOption at once. The prevCheckedFilter snapshot lets Cancel undo those changes and lets
	 * Ok detect that nothing changed.
	 */
	private void showFilterChoicePopup() {
		/***
		 * Maintain the current state
		 */
		final boolean[] prevCheckedFilter = new boolean[filterOption.length];
		System.arraycopy(filterOption, 0, prevCheckedFilter, 0,
				filterOption.length);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Show");
		DialogInterface.OnMultiChoiceClickListener multichoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				if (which >= 0 && which < (filterOption.length)) {
					filterOption[which] = isChecked;
				}
			}
		};
		// The item order in R.array.search_filter must match the filterOption indices, because
		// taps write filterOption[which].
		builder.setMultiChoiceItems(getResources().getStringArray(
				R.array.search_filter), filterOption, multichoiceClickListener);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MsvLog.v(CLASSTAG, "cancel button clicked ");
				/***
				 * Restore the state
				 */
				System.arraycopy(prevCheckedFilter, 0, filterOption, 0,
						filterOption.length);
				dialog.cancel();
				filterChoiceDlgOpen = false;
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An unchanged selection only closes the dialog. Otherwise filterDisplayString is
				// emptied first because setFilterParams appends to it.
				if (Arrays.equals(filterOption, prevCheckedFilter) == true) {
					dialog.cancel();
					filterChoiceDlgOpen = false;
				} else {
					// cancel() also invokes the OnCancelListener below, which is what clears
					// filterChoiceDlgOpen on this path.
					dialog.cancel();
					filterDisplayString = "";
					setFilterParams();
					// Update for exact cast search
					if (isExactMatch || (searchText != null && searchText.getText().toString().length() > 0)) {
						splitListBasedonFilter();
					}
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// the user has cancelled dialog without any option chosen
				filterChoiceDlgOpen = false;
			}
		});
		builder.show();
		filterChoiceDlgOpen = true;
	}

	/**
	 * Rebuilds filteredList from movieList using the type names from filterDisplayString split on
	 * '|'. For example, "Series|Season|Episode" gives three names. The list is always passed to
	 * refreshList as filtered, so an empty result shows the filter message.
	 */
	private void splitListBasedonFilter() {
		// The status shows and the list hides first. refreshList shows the list again only if the
		// result is non-empty.
		searchStatus.setVisibility(View.VISIBLE);
		listview.setVisibility(View.INVISIBLE);
		String[] temp = CommonUtils.splitString(filterDisplayString, "\\|");
		filteredList = CommonUtils.splitListBasedOnFilter(movieList, false,
				temp);

		refreshList(filteredList, true);
		temp = null;
	}

	/**
	 * An empty list only sets the status text and leaves the list hidden by the caller. Otherwise
	 * the first call creates a SearchListAdapter and registers this activity as scroll listener,
	 * so paging only starts after a non-empty list. Later calls swap the list into the existing
	 * adapter.
	 */
	private void refreshList(final List<Product> list, boolean isFilterApplied) {
		if (list.size() == 0) {
			searchStatus.setVisibility(View.VISIBLE);
			if (isFilterApplied)
				searchStatus
						.setText(this.getString(R.string.empty_list_for_current_filter));
			else
				searchStatus
						.setText("No content available.");
		} else {
			searchStatus.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new SearchListAdapter(appData, list, false);
				listview.setAdapter(adapter);
				listview.setOnScrollListener(this);
			} else {
				adapter.setProductList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Appends the checked options' names to filterDisplayString. For example, options 1 and 3 give
	 * SearchFilterOptionStr[1] + "|" + SearchFilterOptionStr[3]. When none or all are checked, it
	 * becomes "ALL" and every box is checked again. The caller must empty filterDisplayString
	 * beforehand.
	 */
	private void setFilterParams() {
		int checkedItems = 0;
		String[]  temp = MSVConstants.SearchFilterOptionStr;
		for (int index = 0; index < filterOption.length; index++) {
			if (filterOption[index] == true) {
				filterDisplayString += ((filterDisplayString.length() == 0) ? temp[index]
						: ("|" + temp[index]));
				checkedItems++;
			}
		}
		/** NO SELECTION OR ALL SELECTION **/
		if (checkedItems == filterOption.length || checkedItems == 0) {
			filterDisplayString = "ALL";
			Arrays.fill(filterOption, true);
		}
		
		temp = null;
		String tempString = "";
		tempString += ((filterOption[0] == true) ? "Movies,"
				: "");
		tempString += ((filterOption[1] == true) ? "TV Series,"
				: "");
		tempString += ((filterOption[2] == true) ? "TV Seasons,"
				: "");
		tempString += ((filterOption[3] == true) ? "TV Episodes" : "");
		// The trailing comma remains whenever TV Episodes is unchecked. For example, Movies and TV
		// Seasons give "Movies,TV Seasons," and then "Movies,TV Seasons".
		if(tempString.endsWith(",")){
			tempString = tempString.substring(0, tempString.length()-1);
		}
		filter_Options_txt.setText(tempString);
	}

	// Check if the EULA has been accepted, if not, handle it!
	protected void launchEulaActivity() {
		// Passes this activity's intent data URI and the REDIRECT_TO_ACTIVITY flag on to
		// EulaActivity.
		Intent intent = new Intent(this, EulaActivity.class);
		intent.putExtra("REDIRECT_TO_ACTIVITY", true);
		intent.setData(getIntent().getData());
		startActivity(intent);		
	}

	/** scrolling events **/
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// A page loads when the last row is visible, fewer results are held than the server
		// reported, the position differs from the last trigger, a page remains and no page request
		// is pending. For example, 45 results at page size 20 give pages 0, 1 and 2 at PI 0, 20
		// and 40. After that, 45 < 45 fails. totalItemCount includes the footer row.
		if (movieList != null
				&& movieList.size() < searchResultCount
				&& visibleItemCount <= totalItemCount
				&& (firstVisibleItem + visibleItemCount) == totalItemCount
				&& firstVisibleItem != previousonScrollStart
				&& (currentPage + 1) <= totalNoOfPages
				&& requestAlreadyMadeForNextPageData == false) {
			// State is updated before sending so repeated onScroll calls at the same bottom
			// position do not send duplicate requests.
			previousonScrollStart = firstVisibleItem;
			currentPage += 1;
			requestAlreadyMadeForNextPageData = true;
			loadNextPage();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new scroll by the user may retry a page whose request failed at this position.
		previousonScrollStart = -1;
	}

	private void loadNextPage() {
		// The footer is removed before requesting the last page. For example, with 3 pages and
		// currentPage 2, 2 + 1 == 3.
		if ((currentPage + 1) == totalNoOfPages && itemLoadingView != null) {
			listview.removeFooterView(itemLoadingView);
		}
		try {
			String postXml;
			String searchWordEncoded = URLEncoder.encode(searchWord, "UTF-8");
			if(Environments.IsProxyOn()){
				 StringBuffer urlBuffer = new StringBuffer();
		  	       urlBuffer.append("%3fmode=");
		  	       urlBuffer.append("0");
		  	       urlBuffer.append("%26ORDER=SA%26context=9");
		  	       urlBuffer.append("%26SRC=msvmobile%26PS=");
		  	       urlBuffer.append(UrlComposer.getMaxPageCount());
		  	       urlBuffer.append("%26PI=");
		  	       urlBuffer.append(currentPage * UrlComposer.getMaxPageCount());
		  	       urlBuffer.append(isExactMatch ? "%26qCast=" : "%26q=");
		  	       urlBuffer.append(searchWordEncoded);
		  	       urlBuffer.append("%26safe=off%26mver=3%26hl=off");
		  	       postXml = urlBuffer.toString();
		  	 }else{
			 // The query matches updateQuery's except that the offset PI is currentPage times the
			 // page size. For example, page 1 at size 20 sends PI=20.
			 postXml = String
					.format("%s=%s&mode=0&ORDER=SA&context=9&SRC=msvmobile&safe=off&PS=%s&PI=%s&mver=3.0&hl=off",
							isExactMatch ? "qCast" : "q", searchWordEncoded, UrlComposer.getMaxPageCount(),
							Integer.toString((currentPage) * UrlComposer.getMaxPageCount()));
		  	 }
			// The new taskID also makes the page reply stale if the user types again before it
			// arrives.
			taskID++;
			task = webUtils.sendHttpGetRequest(appData.getEnv().getUrlSearch()
					+ postXml, paginationHandler, taskID ,null);
			// itemLoading exists only after setProgressView, which handler calls when more than
			// one page exists.
			itemLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * The pending flag is cleared on every reply, stale ones included. An error reply for the
	 * current task rolls currentPage back so the same page is requested on the next qualifying
	 * scroll.
	 */
	private final Handler paginationHandler = new Handler() {
		public void handleMessage(final Message msg) {
			MsvLog.v(CLASSTAG, " msg:" + msg.what);
			requestAlreadyMadeForNextPageData = false;
			if (msg.arg1 == 0) { 
				if (msg.arg2 != taskID) {
					MsvLog.v(CLASSTAG, "discard outdated search request");
					return;
				}

				// Parsing into a separate list means a parse failure adds nothing to movieList.
				// The whole list is re-filtered after the new page is appended.
				List<Product> tempList = new ArrayList<Product>();
				try {
					SearchResultsXmlHandler xmlHandler = new SearchResultsXmlHandler(
							tempList);
					WebInputStream wis = (WebInputStream) msg.obj;
					webUtils.parseXmlSax(wis.getInputStream(), xmlHandler, false);
					movieList.addAll(tempList);
					itemLoading.setVisibility(View.GONE);
					splitListBasedonFilter();
				} catch (Exception e) {
					MsvLog.e(CLASSTAG, "Parsing Failed", e);
				}
			} else if (msg.arg2 == taskID) {
				currentPage -= 1;
				itemLoading.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Inflates a new footer and keeps both it and its itemLoading child in fields, so updateQuery
	 * and loadNextPage can remove it and the page handlers can show or hide the spinner.
	 */
	private View setProgressView() {
		itemLoadingView = LayoutInflater.from(this).inflate(
				R.layout.progress_bar, null);
		itemLoading = (LinearLayout) itemLoadingView
				.findViewById(R.id.itemLoading);
		return itemLoadingView;
	}
}
