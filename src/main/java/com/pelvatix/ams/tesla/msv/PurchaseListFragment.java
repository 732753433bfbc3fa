/*
 * Shows the signed-in user's purchased titles from the local database in a list and a grid that
 * share one cursor. A filter bar sets the content type, the sort order and whether the list or the
 * grid is shown. On resume it either starts sign-in preparation, or shows cached rows and prepares
 * sign-in again when the cached table is older than REFRESH_INTERVAL. ssoHandler receives the
 * preparation result; on success it registers purchaseListSyncCompleteReceiver and starts the
 * purchase history sync service, whose completion broadcast rebuilds the cursor through updateUI.
 * Download events from MediaLib arrive through ControllerCallbacks and requery the same cursor.
 */
package com.pelvatix.ams.tesla.msv;

import android.app.ProgressDialog;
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
import com.pelvatix.ams.tesla.msv.adapters.MyLibraryListCursorAdapter;
import com.pelvatix.ams.tesla.msv.details.UICallbackListener;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MediaLib;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.util.ArrayList;

/**
 * Purchase List Fragment. Used in tandem with MainMSVContainer.
 */

public class PurchaseListFragment extends ListFragment implements
		AbsListView.OnScrollListener {

	private static final String CLASSTAG = "PurchaseListActivity";
	/**
	 * Age in seconds after which the cached MY_LIBRARY_REQUEST data is fetched again on resume;
	 * 1800 seconds is 30 minutes.
	 */
	private static final int REFRESH_INTERVAL = 1800; // seconds
	private final boolean forceLogin = true;
	protected String mediaType;
	private String mTitle;
	protected ProgressDialog mProgDialog;
	protected MSVAppData msvAppData = null;
	/**
	 * Both adapters wrap the same cursor field, so replacing or closing cursor affects the list
	 * and the grid together.
	 */
	private MyLibraryListCursorAdapter myLibraryListCursorAdapter = null;
	private CommonGridCursorAdapter gridCursorAdapter = null;
	private Cursor cursor = null;

	/**
	 * Filter value used in the WHERE clause built by updateUI; "ALL" adds no content type
	 * restriction.
	 */
	private String currFilterDisplayStr = "ALL";
	private int m_sortOption;
	private NewFilterControl filterOptions = null;

	/**
	 * Position in this array is the sort index: entries 0 to 3 map to the cases in setSortParams
	 * and getOrderType, so reordering the resource changes which column each label sorts by.
	 */
	private String[] arraySortOptions; /*
										 * holds the array of sort string
										 * resources
										 */
	/*
	 * private ListView/GridView parameters
	 */
	private MSVDatabaseAccessLayer dbAccess = null;
	private ListView listview;
	private GridView gridview;
	private LinearLayout loadingAnimation;
	private TextView txtListIsEmpty; // to display empty list
	private MediaLib mediaLib = null;
	private AlertUtil alert;

	private SSOWebUtils ssoWebUtils;

	public PurchaseListFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MediaLib is created before any view exists, with callbacks that requery cursor; those
		// callbacks rely on updateUI having already built the cursor and list adapter.
		super.onCreate(savedInstanceState);

		// Setup the controller
		mediaLib = new MediaLib(getActivity(), new ControllerCallbacks());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.msv_purchase_list_noheader, container, false);
	}

	/**
	 * Needs the inflated view, so it is called from onResume rather than onCreate, and it runs
	 * again on every resume.
	 */
	private void init() {
		msvAppData = FVApplication.GetMsvAppData();
		alert = new AlertUtil();
		ssoWebUtils = FVApplication.getInstance().getSSOWebUtils();
		// initialize components
		listview = (ListView) getView().findViewById(android.R.id.list);
		gridview = (GridView) getView().findViewById(R.id.gridview);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		arraySortOptions = getResources().getStringArray(
				R.array.sort_criteria_purchase);

		dbAccess = MSVDatabaseAccessLayer.getInstance();

		// When signed out, the application cache is cleared before any list is built.
		if (!FVApplication.isLoggedIn(getActivity())) {
			FVApplication.clearAppCache(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		init();
		
		loadingAnimation = (LinearLayout) getView().findViewById(R.id.layout_HttpProgress2);
		
		txtListIsEmpty = (TextView) getView().findViewById(R.id.txt_list_empty);
		
		filterOptions = (NewFilterControl) getView().findViewById(R.id.filterBarPurchaseList);
		filterOptions.setName(mTitle);
		filterOptions.setButtonListener(filterControlListener);
		
		// Signed out: only SSO preparation runs, and the list fills after ssoHandler reports
		// success. Signed in: updateUI(false) shows cached rows at once, then updateList(false)
		// fetches again only if the data is stale.
		if (!FVApplication.isLoggedIn(getActivity())) {
			// prepare SSO
			ssoWebUtils.prepareSSO(ssoHandler, FVApplication.getInstance(),
					getActivity(), true);
		} else {
			updateUI(false);
			updateList(false);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvatix.msv.loginsuccessforconsume");
		filter.addAction("com.pelvatix.msv.loginsuccessforretry");
		((MainMSVContainer) getActivity()).setHeaderInfo("My Purchases", null);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Report analytics for page tracking
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(),
				Event.ACTION_START);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Report analytics for page tracking
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(),
				Event.ACTION_STOP);
	}

	@Override
	public void onPause() {
		super.onPause();
		MsvLog.v("MSV", " PurchaseListActivity onPause");
		// unregisterReceiver throws when the receiver was not registered, which happens whenever
		// loadPurchaseList did not run; the empty catch absorbs that.
		try {
			getActivity().unregisterReceiver(purchaseListSyncCompleteReceiver);
		} catch (Exception e) {
		}
		// Once the receiver is removed, no completion broadcast can hide the spinner, so it is
		// hidden here.
		showLoadingListIndicator(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		releaseRecources();
	}

	/**
	 * Closes the shared cursor and clears the field so no later code reuses the closed cursor.
	 */
	private void releaseRecources() {
		if (null != cursor) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Forced reload that skips the staleness check and always starts SSO preparation.
	 */
	public void refreshList() {
		updateList(true);
	}

	/**
	 * Starts SSO preparation, which leads to a network sync through ssoHandler, only when forced
	 * or when the database reports MY_LIBRARY_REQUEST older than 1800 seconds; otherwise the
	 * current cursor is left as it is.
	 */
	public void updateList(boolean forceRefresh) {
		if (forceRefresh
				|| dbAccess.isRefreshRequiredForTableData(
						"MY_LIBRARY_REQUEST", REFRESH_INTERVAL)) {
			MsvLog.v("MSV", " Reload Purchase List");
			// prepare SSO
			ssoWebUtils.prepareSSO(ssoHandler, FVApplication.getInstance(),
					getActivity(), true);
		}
	}

	/**
	 * Shows the spinner and nulls the cursor so the next updateUI rebuilds it. It registers for
	 * the sync-completed broadcast before starting the service, so the completion cannot arrive
	 * before the receiver exists.
	 */
	private void loadPurchaseList() {
		showLoadingListIndicator(true);
		if (null != cursor) {
			cursor.close();
			cursor = null;
		}

		IntentFilter filter = new IntentFilter(
				"com.pelvatix.ams.tesla.service.download.action_purchase_list_sync_completed");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(purchaseListSyncCompleteReceiver, filter);

		// start service to fetch
		getActivity().startService(
				new Intent("com.pelvatix.ams.tesla.service.download.action_purchase_history_sync").setPackage(getActivity().getPackageName()));
	}

	/**
	 * A receiver to catch sync completion status and display UI accordingly
	 */
	private final BroadcastReceiver purchaseListSyncCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forced, because loadPurchaseList set cursor to null and the database now holds the
			// synced rows.
			updateUI(true);
		}
	};

	/**
	 * Always hides the spinner and re-reads the filter from the control; the query, cursor and
	 * both adapters are rebuilt only when forced or when no cursor exists.
	 */
	public void updateUI(boolean forceUpdate) {
		showLoadingListIndicator(false);
		currFilterDisplayStr = filterOptions.getFilterOption();
		if (forceUpdate || cursor == null) {
			if (cursor != null)
				cursor.close();
			// Only rows with purchaseType 1 or 2 are shown. A filter of, say, Movies appends AND
			// pd.contentType = 'Movies', while ALL leaves the clause unchanged; the sort clause
			// comes from getOrderType.
			String whereCondition = "WHERE (myLib.purchaseType = 2 or myLib.purchaseType = 1)";
			if (!currFilterDisplayStr.equalsIgnoreCase(null)
					&& !currFilterDisplayStr.equalsIgnoreCase("ALL")) {
				whereCondition = whereCondition
						+ " AND " + "pd."
						+ "contentType" + " = '" + currFilterDisplayStr + "'";
			}

			cursor = dbAccess.getMyLibraryCursor(whereCondition, getOrderType());
			myLibraryListCursorAdapter = new MyLibraryListCursorAdapter(
					getActivity(), cursor, msvAppData,mediaLib, false);

			listview.setAdapter(myLibraryListCursorAdapter);
			
			gridCursorAdapter = new CommonGridCursorAdapter(getActivity(), cursor, msvAppData);
			gridview.setAdapter(gridCursorAdapter);
			
			// Runs after the spinner was hidden above, so the empty message can appear when the
			// new cursor has no rows.
			showEmptyListIndicator("");
		}
	}

	/**
	 * Set the sort options.
	 */
	private void setSortParams(int sortOptions, String displayString) {
		// Stores the chosen column, direction and label in the database under key "1";
		// getOrderType later reads that label back to pick the ORDER BY clause. An index outside 0
		// to 3 stores nothing.
		switch (sortOptions) {
		case 0: // TITLE
			dbAccess.setSortOptions("1",
					"product_consumerTitle", "ASC",
					displayString);
			break;
		case 1: // DATE ADDED
			dbAccess.setSortOptions("1",
					"product_purchasedDate", "DESC",
					displayString);
			break;
		case 2: // USER RATING
			dbAccess.setSortOptions("1",
					"product_productRating", "DESC",
					displayString);
			break;
		case 3: // RELEASE DATE
			dbAccess.setSortOptions("1",
					"product_releaseDate", "DESC",
					displayString);
			break;

		}
	}

	/*
	 * Toggles message background and text.
	 */
	private void showEmptyListIndicator(String msg) {
		// Does nothing while the spinner is visible. Otherwise an empty or missing cursor shows a
		// sign-in prompt when msvAppData reports signed out, or the plain empty text when signed
		// in.
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			if (cursor != null && cursor.getCount() > 0) {
				txtListIsEmpty.setVisibility(View.GONE);
			} else {
				txtListIsEmpty.setVisibility(View.VISIBLE);
				if (!msvAppData.getLoginStatus()) {
					txtListIsEmpty.setText(getString(R.string.empty_purchase_signin_reqd));
				} else {
					txtListIsEmpty.setText(getString(R.string.empty_purchase));
				}
			}

		}

	}

	/**
	 * Showing the spinner always hides the empty text; hiding it leaves the empty text to
	 * showEmptyListIndicator.
	 */
	private void showLoadingListIndicator(boolean flgShow) {
		if (flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the three download and refresh events act: they requery the shared cursor and notify
	 * the list adapter, so updateUI must already have created both. The other callbacks do nothing
	 * here.
	 */
	private class ControllerCallbacks implements UICallbackListener {
		@Override
		public void DownloadItemQueued() {
			cursor.requery();
			myLibraryListCursorAdapter.notifyDataSetChanged();
		}

		@Override
		public void DownloadComplete() {
			cursor.requery();
			myLibraryListCursorAdapter.notifyDataSetChanged();
		}

		@Override
		public void launchEulaAndClose() {
		}

		@Override
		public void launchPreview(String movieId) {
		}

		@Override
		public void updatePurchaseButton() {
		}

		@Override
		public void showAlert(String message) {
		}

		@Override
		public void showAlert(String message, String alertTitle) {
		}

		@Override
		public void showAlert(String message, String alertTitle, int rcImgIcon) {
		}

		@Override
		public void showAlert(int rcMessage) {
		}

		@Override
		public void showNoStarzSubscriptionAlert() {
		}

		@Override
		public void showCancelDownloadDialog() {
		}

		@Override
		public void showPurchaseOptionsDialog() {
		}

		@Override
		public void showRentOptionsDialog() {
		}

		@Override
		public void showHDAlert(boolean isPromotionRental,
				boolean isPromotionPurchase) {
		}

		@Override
		public void showBlackoutConfirmation(boolean successFlg,
				boolean hdAvailable) {
		}

		@Override
		public void showPurchaseConfirmation(boolean successFlg,
				boolean hdAvailable) {
		}

		@Override
		public void showToast(String message, int duration) {
		}

		@Override
		public void showProgress(String message) {
		}

		@Override
		public void hideProgress() {
		}

		@Override
		public void RefreshUI() {
			cursor.requery();
			myLibraryListCursorAdapter.notifyDataSetChanged();
		}

		@Override
		public void showDeleteDownloadDialog() {
		}
	}

	/**
	 * Handles filter, sort and view toggle selections from the filter bar.
	 */
	private final NewFilterControl.ButtonClickListener filterControlListener = new NewFilterControl.ButtonClickListener() {
		// buttonLayout names the bar section (FILTER, SORT or VIEW), and buttonName names the
		// chosen label.
		public void onClick(String buttonLayout, String buttonName) {
			if (buttonLayout.equalsIgnoreCase("FILTER")) {
				currFilterDisplayStr = buttonName;
				// updateUI reads the filter from the control itself, not from
				// currFilterDisplayStr.
				updateUI(true);
				showEmptyListIndicator("");
			} else if (buttonLayout.equalsIgnoreCase("SORT")) {
				int orderType = 0;
				String mSortOption = "";
				// Maps the label to its index in arraySortOptions; an unmatched label keeps index
				// 0 (title) with an empty display string. For example, the second label gives
				// index 1, which sorts by purchase date, descending.
				for (int i = 0; i < arraySortOptions.length; i++) {
					if (arraySortOptions[i].equalsIgnoreCase(buttonName)) {
						orderType = i;
						mSortOption = arraySortOptions[i];
						break;
					}
				}
				m_sortOption = orderType;
				setSortParams(m_sortOption, mSortOption);
				// Forced so the cursor is queried again with the newly stored sort.
				updateUI(true);
			} else if (buttonLayout.equalsIgnoreCase("VIEW")) {
				// Switches between child 0 and child 1 of the ViewFlipper; any current index other
				// than 1 goes to 1.
				ViewFlipper view = (ViewFlipper) getView().findViewById(R.id.details);
				int curIndex = view.getDisplayedChild();
				if (curIndex == 1) {
					view.setDisplayedChild(0);
				} else {
					view.setDisplayedChild(1);
				}
			}
		}
	};

	/**
	 * Handles the result of SSO preparation.
	 */
	private final Handler ssoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages can arrive after the fragment has detached, when getActivity() is null and
			// the branches below could not run.
			if (getActivity() == null) {
				return;
			}
			String errorMessageFromRequest = null;
			if (msg.obj != null && msg.obj instanceof String)
				errorMessageFromRequest = (String) msg.obj;
			// arg1 selects the outcome: 0 starts the sync, 1 hides the spinner and shows the empty
			// message, 564 and 565 show the string in msg.obj as an alert, and 567 finishes the
			// activity and opens EulaDeclineActivity. Any other value does nothing.
			if (msg.arg1 == 0) {
				// load the purchase list
				loadPurchaseList();
			} else if (msg.arg1 == 1) {
				showLoadingListIndicator(false);
				showEmptyListIndicator("");
			} else if (msg.arg1 == 564) {
				alert.showAlert(errorMessageFromRequest, getActivity());
			} else if (msg.arg1 == 565) {
				alert.showAlert(errorMessageFromRequest, getActivity());
			} else if (msg.arg1 == 567) {
				getActivity().finish();
				Intent licenseActivity = new Intent(
						FVApplication.getAppContext(),
						EulaDeclineActivity.class);
				licenseActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(licenseActivity);
			}
		};
	};

	/*
	 * ListView onScroll() call back method
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/*
	 * onScrollStateChanged() callback method
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Get the sort order type
	 */
	private String getOrderType() {
		// Reads the stored sort for key 1, takes its third element as the label and finds that
		// label's index in arraySortOptions, defaulting to 0 when nothing matches. For example, a
		// stored label equal to arraySortOptions[3] yields " ORDER BY year DESC". The columns here
		// are fixed per index and do not come from the names stored by setSortParams.
		int selectedSortOption = 0;
		ArrayList<String> sortOptions = dbAccess
				.getSortOptions(1);
		String displayString = sortOptions
				.get(2);

		// iterating through the resource array to get a displayname equivalent
		// of the selected option
		for (int i = 0; i < arraySortOptions.length; i++) {
			if (arraySortOptions[i].equalsIgnoreCase(displayString)) {
				selectedSortOption = i;
				break;
			}
		}

		// Returned the selected sort order
		String orderType = null;
		if (selectedSortOption == 0) {
			orderType = " ORDER BY title ASC";
		} else if (selectedSortOption == 1) {
			orderType = " ORDER BY purchasedate DESC";
		} else if (selectedSortOption == 2) {
			orderType = " ORDER BY userRating DESC";
		} else if (selectedSortOption == 3) {
			orderType = " ORDER BY year DESC";
		}

		// returns sort info
		return orderType;
	}
}
