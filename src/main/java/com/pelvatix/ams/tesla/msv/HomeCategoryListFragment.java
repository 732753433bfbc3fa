/*
 * Lists the home categories for movies or TV shows, chosen by the "HomeCategoryType" argument.
 * They are read from the local database with the second flag set to true, and entries named
 * Featured, What's Hot or By Genre are dropped. Everything is rebuilt in onResume. Tapping any
 * category without subcategories reports its name to OnSelectCategoryListener, clears the shared
 * product list and logs an analytics event. There is no check for empty categories.
 */
package com.pelvatix.ams.tesla.msv;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.adapters.CategoryListAdapter;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

public class HomeCategoryListFragment extends ListFragment {
	
    private static final String CLASSTAG = HomeCategoryListFragment.class.getSimpleName();
    private static final String CLASSFULLTAG = HomeCategoryListFragment.class.getName();
	
	protected ArrayList<Category> homeCategoryList = null;
	/**
	 * 0 for movies, 1 for TV shows, set with homeCategoryList in setHomeCategoryType.
	 */
	private int homeCategoryType = 0; //indicates if we loaded MOVIES or TVSHOWS CATEgories
	
	protected ListView      listview;
	protected FutureTask<Object>      task;
	
	protected WebUtils webUtils;
	protected LinearLayout loadingAnimation;	
	protected TextView txtListIsEmpty;
	
	protected String postData = null;
	protected String szURL = null;
	protected AlertUtil alert = null;

	private MSVDatabaseAccessLayer dbAccess = null;

	protected CategoryListAdapter categoryListAdapter;
	
	private void setHomeCategoryType() {
		// "HomeCategoryType" must be present; any value other than MOVIES_HOME_CATEGORY
		// (case-insensitive) loads the TV list.
		if (getArguments().getString("HomeCategoryType").equalsIgnoreCase("MOVIES_HOME_CATEGORY")) {
			homeCategoryList = dbAccess.getCategoryList("MOV", true, false);
			homeCategoryType = 0;
		} else {
			homeCategoryList = dbAccess.getCategoryList("TVS", true, false);
			homeCategoryType = 1;
		}
	}
		
	@Override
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
	 * Calls the framework onResume from inside onResume, which Fragment requires.
	 */
	protected void resume() {
		super.onResume();
	}
	
	/**
	 * Builds a new list with every category whose name matches no entry (case-insensitive) and
	 * replaces the field. For example, [Featured, Action, what's hot] becomes [Action].
	 * homeCategoryList must already be loaded, or the loop fails on null.
	 */
	private void removeCategories(String[] categToRemoveList){
		
		ArrayList<Category> cList = new ArrayList<Category>();
		boolean categAppears = false;
		for(Category c : homeCategoryList){
			categAppears = false;
			for (String s : categToRemoveList){
				if (s.equalsIgnoreCase(c.getName())) {
					categAppears = true;
				}
			}
			if (!categAppears){
				cList.add(c);
			}
			}
		homeCategoryList = cList;
	}
	
	@Override
	public void onResume() {
	
	    listview = (ListView) getView().findViewById(android.R.id.list);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	       @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	  			// The id indexes the filtered list the adapter was built from, so adapter ids must
	  			// equal positions. onSelectCategoryListener must be set before a tap.
	  			if (!homeCategoryList.get((int)id).ContainsSubCategories()) {
	                MsvLog.v("CATEG_TAB_INTENT", "GET NEW PROD LIST");
	                if (homeCategoryType == 0){
	        			onSelectCategoryListener.select(homeCategoryList.get((int)id).getName());
	                } else {
	                	onSelectCategoryListener.select(homeCategoryList.get((int)id).getName());
	                }
 					// Cleared after the listener call, so the next product list starts empty.
 					FVApplication.GetMsvAppData().getGenericProductList().clear();
 					AnalyticsReceiver.getInstance(getActivity()).trackEvent(CLASSFULLTAG, MSVEvents.BROWSE_MOVIE_CATEGORY,homeCategoryList.get((int)id).getName());
	  			}
	       }
	    });	
	    
		MsvLog.v("MSV"," " + CLASSTAG + " onResume--CategList");
	     
	    listview.setFocusable(true);
	    
	    resume();
	    
       	loadingAnimation = (LinearLayout)getView().findViewById(R.id.layout_HttpProgress);
       	
		txtListIsEmpty = (TextView)getView().findViewById(R.id.txt_list_empty); 
	    // Loading is hidden before the empty check so that check runs. The empty check sees the
	    // list before exclusions, so a list holding only excluded names hides the empty text.
	    setHomeCategoryType();
		showLoadingListIndicator(false); 
		showEmptyListIndicator();
		String[] excludedCategories = {"Featured", "What's Hot", "By Genre"};
		removeCategories(excludedCategories);
	    categoryListAdapter = new CategoryListAdapter(getActivity(), homeCategoryList);
	    listview.setAdapter(categoryListAdapter);
	    // The adapter gets the filtered list, matching the indexes used in the click handler.
	    categoryListAdapter.notifyDataSetChanged();
	}

	protected void showEmptyListIndicator() {
		// Show the empty indicator if there is no list displayed.
		// But do not show the empty indicator it the loading indicator is being displayed.
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			// With loading hidden, a null or zero-size list shows the empty text; any entries hide
			// it.
			if ((homeCategoryList != null) && (homeCategoryList.size()>0))
			{
				txtListIsEmpty.setVisibility(View.GONE);
			} else {
				txtListIsEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void showLoadingListIndicator(boolean flgShow) {
		// Turn on or off the loading list indicator.
		// If turning on the indicator, always hide the list is empty indicator because
		//   the list is not empty, it just needs to refresh.
		if (flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	/**
	 * Contains the required super.onCreate plus setup of alerts, web helper and the database
	 * singleton used by setHomeCategoryType.
	 */
	protected void init(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alert = new AlertUtil();
	
		MSVAppData application = FVApplication.GetMsvAppData();
		webUtils	=	application.getWebUtils();
		
		dbAccess = MSVDatabaseAccessLayer.getInstance(); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Layout must provide android.R.id.list and the progress and empty views looked up in
	    // onResume.
	    return inflater.inflate(R.layout.msv_category_list, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		init(savedInstanceState);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MsvLog.v("MSV",  " " + CLASSTAG + " onDestroy--CategList");
	}
	
	@Override
	public void onPause(){
	       super.onPause();

	       // Cancels any request held in task and hides the loading view when the screen pauses.
	       webUtils.cancelHttpRequest(task);
	       showLoadingListIndicator(false); 
	}
	
    private OnSelectCategoryListener onSelectCategoryListener;

    /**
     * Callback that receives the name of a chosen category without subcategories.
     */
    public interface OnSelectCategoryListener {
        public void select(String homeCategoryName);
    }

    public void setOnSelectCategoryListener(OnSelectCategoryListener onSelectCategoryListener){
        this.onSelectCategoryListener = onSelectCategoryListener;
    }
}
