/*
 * Shows the premium channel's movie and TV categories from the local database as a list and routes
 * each tap to a deep link or to a listener. onCreate runs init, which reads the channel name and
 * gets the database, web and app-data helpers. onResume reads the arguments again, wires the click
 * handler and loads the categories through setChannelInfo. It then binds them to a
 * CategoryListAdapter and updates the host's header. Because of this order, onCreate must run
 * before onResume, and setOnSelectPremiumCategoryListener must be called before any category row
 * is clicked.
 */
package com.pelvatix.ams.tesla.premiums;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.adapters.CategoryListAdapter;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

public class PremiumChannelCategoriesFragment extends ListFragment implements
		AbsListView.OnScrollListener {
	
	private static final String CLASSTAG = PremiumChannelCategoriesFragment.class
			.getSimpleName();
    private static final String CLASSFULLTAG = PremiumChannelCategoriesFragment.class.getName();
	
	protected String contentType = null;
	protected MSVAppData msvAppData = null;
	public ArrayList<Category> categoryList = null;
	protected LinearLayout loadingAnimation;
	protected TextView txtListIsEmpty;
	protected ListView listview;
	public int CategoryType = 0;
	protected WebUtils webUtils;

	private CategoryListAdapter premiumCategoryListAdapter = null;
	protected String postData = null;
	protected String szURL = null;

	/**
	 * Receives the category choice; a click that reaches this listener while it is unset throws a
	 * NullPointerException.
	 */
	private OnSelectPremiumCategoryListener onSelectPremiumCategoryListener;
	private String channelName = "";
	/**
	 * Passed to every database query as the home-category filter; it is read from the "homeCat"
	 * argument on each resume.
	 */
	private boolean homeCat = false;

	private MSVDatabaseAccessLayer dbAccess = null;
	protected AlertUtil alert = null;
	protected FutureTask<Object> task;

    private boolean displayHeader = true;

	public void onStart() {
		super.onStart();
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(), Event.ACTION_START);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(), Event.ACTION_STOP);
	}
	
	/**
	 * Calls Fragment.onResume, which the framework requires even though the lifecycle work here is
	 * split across onResume and this helper.
	 */
	protected void resume() {
		super.onResume();
	}

	public void onResume() {
		MsvLog.v("MSV", " " + CLASSTAG + " onResume--CategList");
		// getArguments must be non-null, and "channelName" must be set, or setChannelInfo fails on
		// equalsIgnoreCase.
		channelName = getArguments().getString("channelName");
		homeCat = getArguments().getBoolean("homeCat");

		loadingAnimation = (LinearLayout) getView().findViewById(
				R.id.layout_HttpProgress);
		txtListIsEmpty = (TextView) getView().findViewById(
				R.id.txt_list_empty);
		listview = (ListView) getView().findViewById(android.R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	         @Override
	         public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	         {
	  	         // The clicked row's id is taken as the index into categoryList. Id "-1" is a
	  	         // title row that opens a deep link instead of a category.
	  	         if(categoryList.get((int)id).getId().equals("-1"))//sub/all title click
	  	         {
	  	        	 Intent subIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/premiumcategories/"+channelName+"/1"));
	  	        	 startActivity(subIntent);
		               
	  	         }
	  	         else if(categoryList.get((int)id).ContainsSubCategories())
	  	         {
	  	        	 MsvLog.v("CATEG_TAB_INTENT", "GET NEW CATEG LIST");
	  	        	// Passes true as the last argument, so the listener knows to show another
	  	        	// category level rather than products.
	  	        	onSelectPremiumCategoryListener.select(categoryList.get((int)id).getCategoryType(), categoryList.get((int)id).getName(), categoryList.get((int)id).getId(), true);
	  	         }
	  	         else
	  	         {  
	  	        	MsvLog.v("CATEG_TAB_INTENT", "GET NEW PROD LIST");
	  	        	onSelectPremiumCategoryListener.select(categoryList.get((int)id).getCategoryType(), categoryList.get((int)id).getName(), categoryList.get((int)id).getId(), false);
                    // Clears the shared cached product list in app data after notifying the
                    // listener.
                    FVApplication.GetMsvAppData().getGenericProductList().clear();//generic pl temp cache clear
                    
                    AnalyticsReceiver.getInstance(getActivity()).trackEvent(CLASSFULLTAG, MSVEvents.BROWSE_PREMIUM_CATEGORY, categoryList.get((int)id).getName());
	  	         }
	
	         }//item click
		});

		listview.setFocusable(true);

		// Called here, after the click handler is set and before the list is loaded.
		resume();
		
		setChannelInfo();

		// The loading view must be hidden first, because showEmptyListIndicator does nothing while
		// it is visible.
		showLoadingListIndicator(false);
		showEmptyListIndicator();

		// Create the adapter for the category list.
		premiumCategoryListAdapter = new CategoryListAdapter(getActivity(),
				categoryList);

		// Bind the category list with the ListView using an adapter.
		listview.setAdapter(premiumCategoryListAdapter);
		// The adapter is rebuilt on every resume, so the list reflects the latest database query.
		premiumCategoryListAdapter.notifyDataSetChanged();
		
		if(displayHeader && getActivity() instanceof MainMSVContainer)
			((MainMSVContainer) getActivity()).setHeaderInfo(null, channelName);
		
		// Hides the refresh icon whenever the host is a MainMSVContainer, whether or not a header
		// was set above.
		if(getActivity() instanceof MainMSVContainer) {
			AppHeader appHeader = ((MainMSVContainer)getActivity()).getAppHeaderInstance();
			if(appHeader != null) {
				appHeader.setRefreshIconVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setChannelInfo() {
		// The match ignores case, so "starz" also selects the STARZ lists. Any other name,
		// including an empty one, falls through to ENCORE.
		if (channelName.equalsIgnoreCase("STARZ")) {
			categoryList = dbAccess.getCategoryList("MOV", homeCat, true, "STARZ");
			ArrayList<Category> tvCatList = dbAccess.getCategoryList("TVS", homeCat, true, "STARZ");
			// Movie categories come first, followed by TV categories; the movie list returned by
			// the query is extended in place.
			categoryList.addAll(tvCatList);

		} else {
			categoryList = dbAccess.getCategoryList("MOV", homeCat, true, "ENCORE");
			ArrayList<Category> tvCatList = dbAccess.getCategoryList("TVS", homeCat, true, "ENCORE");
			categoryList.addAll(tvCatList);
		}
	}

	protected void showEmptyListIndicator() {
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			// A null list and an empty list both show the empty-list text.
			if (categoryList == null
					|| (categoryList != null && categoryList.size() <= 0)) {
				// No items in the list and the progress bar is not visible.
				txtListIsEmpty.setVisibility(View.VISIBLE);
			} else {
				txtListIsEmpty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Showing the loading view also hides the empty-list text, so the two are never visible
	 * together.
	 */
	protected void showLoadingListIndicator(boolean flgShow) {
		if (flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	protected void init(Bundle savedInstanceState) {
		// Calls Fragment.onCreate, which the framework requires; onCreate delegates everything to
		// this method.
		super.onCreate(savedInstanceState);

		channelName = getArguments().getString("channelName");
		alert = new AlertUtil();

		MSVAppData application = FVApplication.GetMsvAppData();
		webUtils = application.getWebUtils();
		contentType = application.getContentType();

		dbAccess = MSVDatabaseAccessLayer.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.msv_genre_category_list_noheader,
				container, false);
	}

	public PremiumChannelCategoriesFragment() {
		super();
        displayHeader = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MsvLog.v("MSV", " " + CLASSTAG + " onDestroy--CategList");
	}

	public void onPause() {
		super.onPause();
		// Cancels the request held in task through webUtils, then hides the loading view so a
		// paused screen does not keep spinning.
		webUtils.cancelHttpRequest(task);
		showLoadingListIndicator(false);
	}

	public void setOnSelectPremiumCategoryListener(
			OnSelectPremiumCategoryListener onSelectPremiumCategoryListener) {
		this.onSelectPremiumCategoryListener = onSelectPremiumCategoryListener;
	}

	/**
	 * The containsSubcat flag is true when the chosen category has subcategories and false when it
	 * holds products.
	 */
	public interface OnSelectPremiumCategoryListener {
		public void select(String catType, String catName, String catId,
				boolean containsSubcat);
	}

	/**
	 * Both scroll callbacks are required by OnScrollListener and do nothing here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
