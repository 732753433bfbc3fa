/*
 * List fragment that shows the user's bookmarks from the local database in a list and a grid, both
 * backed by one cursor, with a filter bar for filtering, sorting and switching views. On resume, a
 * logged-in user first sees the stored rows through updateUI(). When the cursor is null or empty,
 * prepareSSO runs with ssoHandler as its callback. A result of 0 there calls loadWatchlist(),
 * which registers watchListSyncCompleteReceiver and starts the sync service, and the completion
 * broadcast calls updateUI() to query again.
 */
package com.pelvatix.ams.tesla.msv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelvatix.ams.tesla.msv.adapters.WatchListCursorAdapter;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

public class WatchListFragment extends ListFragment implements AbsListView.OnScrollListener {
	protected MSVAppData msvAppData = null;
	protected ListView listview;
	private WatchListCursorAdapter watchListCursorAdapter = null;
	private CommonGridCursorAdapter gridCursorAdapter = null;
	private Cursor cursor = null;
	private String[] arraySortOptions;
	private int m_sortOption;
	private final boolean forceLogin = true;
	private AlertUtil alert;
	private NewFilterControl filterOptions = null;
	/**
	 * Set by loadWatchlist() so that onDestroy() unregisters the receiver only when it was
	 * registered.
	 */
	private boolean isReceiverRegistered = false;
	private MSVDatabaseAccessLayer dbAcess = null;
	private LinearLayout loadingAnimation;
	private TextView txtListIsEmpty;
	private SSOWebUtils ssoWebUtils;
	private GridView gridview;
	/**
	 * Holds the two display modes at children 0 and 1, which the VIEW button toggles.
	 */
	ViewFlipper flipper = null;
	
	/**
	 * Refresh cached copy of data.
	 */
	public void refreshList() {
		MsvLog.v("MSV", " Reload Bookmarks ");
		// Closes the current cursor and runs SSO again, so rows are queried again only after
		// ssoHandler gets a result and the sync completes.
		if (cursor != null) {
			cursor.close();
		}
		ssoWebUtils.prepareSSO(ssoHandler, FVApplication.getInstance(), getActivity(), true);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msvAppData = FVApplication.GetMsvAppData();

		alert = new AlertUtil();
		ssoWebUtils = FVApplication.getInstance().getSSOWebUtils();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.msv_watch_list_noheader, container, false);

		flipper = (ViewFlipper) view.findViewById(R.id.details);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A logged-out user has the app cache cleared before anything is shown.
		if (!FVApplication.isLoggedIn(getActivity())) {
			FVApplication.clearAppCache(getActivity());
		}

		gridview = (GridView) getView().findViewById(R.id.gridview);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		listview = (ListView) getView().findViewById(android.R.id.list);

		if (msvAppData.getContentType().equalsIgnoreCase("ALL")) {
			TextView txtbooks = (TextView) getView().findViewById(R.id.status_text);
			txtbooks.setText("Loading Bookmarks...");
		}

		arraySortOptions = getResources().getStringArray(R.array.sort_criteria_bookmarks);
		dbAcess = MSVDatabaseAccessLayer.getInstance();

		// Get controls
		loadingAnimation = (LinearLayout) getView().findViewById(R.id.layout_HttpProgress3);
		txtListIsEmpty = (TextView) getView().findViewById(R.id.txt_list_empty);
		filterOptions = (NewFilterControl) getView().findViewById(R.id.filterBarWatchList);
		filterOptions.setName("Bookmarks");
		filterOptions.setButtonListener(filterControlListener);

		// Logged-in users see what is already in the database at once, before any sync.
		if (FVApplication.isLoggedIn(getActivity())) {
			updateUI();
		}

		// Sync starts only when there is nothing to show, meaning no cursor yet or a cursor with
		// zero rows; a non-empty cursor from updateUI() skips it.
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				ssoWebUtils.prepareSSO(ssoHandler, FVApplication.getInstance(), getActivity(), true);
			}
		} else {
			// cursor is null
			ssoWebUtils.prepareSSO(ssoHandler, FVApplication.getInstance(), getActivity(), true);
		}

		setHeader();

	}
	
	/**
	 * Set header
	 */
	private void setHeader() {

		// The host must be MainMSVContainer or MainMMOLContainer, because any other activity fails
		// the cast in the else branch.
		if (getActivity() instanceof MainMSVContainer) {
			((MainMSVContainer) getActivity()).setHeaderInfo("My Bookmarks", null);
		} else {
			((MainMMOLContainer) getActivity()).setHeaderInfo("My Bookmarks");
		}
	}
	
	/*****
	 * ONSTART
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the ACTION_STOP event in onStop(), so analytics sees each visible period.
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(), Event.ACTION_START);
	}

	/********
	 * ONSTOP
	 */
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(), Event.ACTION_STOP);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Load book mark
	 */
	private void loadWatchlist() {
		// Shows the spinner, which also hides the empty-list text. The receiver for the
		// sync-completed broadcast is registered before the sync service starts.
		showLoadingListIndicator(true);
		IntentFilter filter = new IntentFilter("com.pelvatix.ams.tesla.service.download.action_watch_list_sync_completed");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(watchListSyncCompleteReceiver, filter);
		isReceiverRegistered = true;
		Intent syncIntent = new Intent("com.pelvatix.ams.tesla.service.download.action_watch_list_sync").setPackage(getActivity().getPackageName());
		getActivity().startService(syncIntent);
	}

	/**
	 * Update UI
	 */
	public void updateUI() {
		// The spinner is hidden first because showEmptyListIndicator() at the end does nothing
		// while the spinner is visible.
		showLoadingListIndicator(false);

		String filterString = filterOptions.getFilterOption();
		if (cursor != null) {
			cursor.close();
		}
		String whereCondition = "";
		if (!filterString.equalsIgnoreCase(null)) {
			// Any filter except ALL, with case ignored, narrows rows by contentType: a filter of
			// Movie gives WHERE contentType = 'Movie'.
			if (!filterString.equalsIgnoreCase("ALL")) {
				whereCondition = "WHERE contentType = '" + filterString + "'";
			}
		}
		cursor = dbAcess.getWatchListCursor(2, whereCondition, getActivity());
		// Both adapters are built on the first call and afterwards only swap to the new cursor, so
		// the list and the grid show the same rows.
		if (watchListCursorAdapter == null) {
			watchListCursorAdapter = new WatchListCursorAdapter(getActivity(), cursor, msvAppData);
			listview.setAdapter(watchListCursorAdapter);
		} else {
			watchListCursorAdapter.changeCursor(cursor);
			watchListCursorAdapter.notifyDataSetChanged();
		}

		if (gridCursorAdapter == null) {
			gridCursorAdapter = new CommonGridCursorAdapter(getActivity(), cursor, msvAppData);
			gridview.setAdapter(gridCursorAdapter);
		} else {
			gridCursorAdapter.changeCursor(cursor);
			gridCursorAdapter.notifyDataSetChanged();
		}

		showEmptyListIndicator("");
	}

	/**
	 * Set sort parameter to sort bookmark
	 * 
	 * @param sortOption
	 *            sort option
	 * @param DisplayString
	 *            display string
	 */
	private void setSortParams(int sortOption, String DisplayString) {
		// Maps the index of the chosen entry in sort_criteria_bookmarks to a column and direction
		// on the shared access layer. It runs no query, so callers follow it with updateUI(). An
		// index outside 0 to 3 keeps the previous setting.
		switch (sortOption) {
		// Sort By = Name
			case 0:
			dbAcess.setSortOptions("2", "product_consumerTitle", "ASC", DisplayString);
			break;
		// Sort By = Recently Added
			case 1:
			dbAcess.setSortOptions("2", "product_dtmcreateDate", "DESC", DisplayString);
			break;
		// Sort By = Rating
			case 2:
			dbAcess.setSortOptions("2", "product_productRating", "DESC", DisplayString);
			break;
		// Sort By = Release Date
			case 3:
			dbAcess.setSortOptions("2", "product_releaseDate", "DESC", DisplayString);
			break;
			default:
			break;
		}
	}

	/********************
	 * EMPTY LIST INDICATOR
	 */
	private void showEmptyListIndicator(final String msg) {
		// While the loading spinner is visible, the empty text is left unchanged.
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			// The text is hidden when the cursor has rows. A null or empty cursor shows it, with a
			// sign-in prompt when the app data reports no login.
			if (cursor != null && (cursor == null || cursor.getCount() > 0)) {
				txtListIsEmpty.setVisibility(View.GONE);
			} else {
				txtListIsEmpty.setVisibility(View.VISIBLE);
				if (!msvAppData.getLoginStatus()) {
					txtListIsEmpty.setText(getString(R.string.empty_bookmarks_signin_reqd));
				} else {
					txtListIsEmpty.setText(getString(R.string.empty_bookmarks));
				}

			}
		}
	}

	/********************
	 * LOADING LIST INDICATOR
	 */
	private void showLoadingListIndicator(final boolean flgShow) {
		// Hiding the spinner does not bring back the empty text, so callers that need it call
		// showEmptyListIndicator() afterwards.
		if (flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	/**********************
	 * ONDESTROY
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that was never registered, which is why the
		// flag is checked.
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(watchListSyncCompleteReceiver);
			showLoadingListIndicator(false);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

	/****************
	 * FILTER CONTROL LISTENER
	 */
	private final NewFilterControl.ButtonClickListener filterControlListener = new NewFilterControl.ButtonClickListener() {

		@Override
		public void onClick(final String selectedLayout, final String buttonID) {

			// FILTER only runs the query again, because updateUI() reads the current filter option
			// from the control itself.
			if (selectedLayout.equalsIgnoreCase("FILTER")) {

				updateUI();

			} else if (selectedLayout.equalsIgnoreCase("SORT")) {
				// A buttonID with no matching sort entry falls back to index 0 with an empty
				// display string, which sorts by name. A match at index 2 sorts by rating,
				// descending.
				int which = 0;
				String displayString = "";
				for (int i = 0; i < arraySortOptions.length; i++) {
					if (arraySortOptions[i].equalsIgnoreCase(buttonID)) {
						which = i;
						displayString = arraySortOptions[i];
						break;
					}
				}
				m_sortOption = which;
				setSortParams(m_sortOption, displayString);
				updateUI();
			} else if (selectedLayout.equalsIgnoreCase("VIEW")) {
				// Any child other than 1 switches to 1, so the flipper alternates between its
				// first two children.
				int m = flipper.getDisplayedChild();

				if (m == 1) {
					flipper.setDisplayedChild(0);
				} else {
					flipper.setDisplayedChild(1);
				}

			}
		}
	};

	/*****************
	 * SSO HANDLER
	 */
	private final Handler ssoHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			MsvLog.v("MSV", " >>>> SSO HANDLER. Response MSG =" + msg.arg1 + "/" + msg.arg2);
			// Results that arrive after the fragment is detached are dropped, because every branch
			// needs the activity.
			if (getActivity() == null) {
				return;
			}

			String errorMessageFromRequest = null;

			// A String in obj becomes the message for the alert branches.
			if (msg.obj != null && msg.obj instanceof String) {
				errorMessageFromRequest = (String) msg.obj;
			}

			// 0 starts the sync, and 1 ends the loading state and shows the empty text when the
			// cursor has no rows. Codes not listed here do nothing.
			if (msg.arg1 == 0) {
				loadWatchlist();

			} else if (msg.arg1 == 1) {

				showLoadingListIndicator(false);
				showEmptyListIndicator("");

			} else if (msg.arg1 == 564) {
				alert.showAlert(errorMessageFromRequest, getActivity());
			} else if (msg.arg1 == 565) {

				alert.showAlert(errorMessageFromRequest, getActivity());

			}else if (msg.arg1 == 567) {
				
				// Finishes the host activity and opens EulaDeclineActivity with no transition
				// animation.
				getActivity().finish();
				Intent i = new Intent(FVApplication.getAppContext(),EulaDeclineActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		}
	};

	/******************************** BOOKMARKS RECEIVER ********************************/
	private final BroadcastReceiver watchListSyncCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			// After a sync, the list is rebuilt from the database with the current filter and
			// sort.
			updateUI();
		}
	};

}
