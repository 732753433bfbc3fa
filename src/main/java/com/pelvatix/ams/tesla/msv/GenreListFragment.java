/*
 * Shows the movie or TV categories loaded from the local database, chosen by the "GenreType"
 * fragment argument. The list, indicators and adapter are rebuilt on every onResume. Tapping a
 * category without subcategories reports its name to the registered OnSelectGenreListener and
 * clears the shared product list if it has items. An empty category shows an alert instead. Scroll
 * callbacks are implemented but do nothing.
 */
package com.pelvatix.ams.tesla.msv;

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
import com.pelvatix.ams.tesla.msv.adapters.CategoryListAdapter;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

public class GenreListFragment extends ListFragment implements AbsListView.OnScrollListener{
	
    /**
     * Short name is used in log lines; the full class name is the analytics event category.
     */
    private static final String CLASSTAG = GenreListFragment.class.getSimpleName();
    private static final String CLASSFULLTAG = GenreListFragment.class.getName();
	
	protected ArrayList<Category> categoryList = null;
	/**
	 * 0 for movies, 1 for TV shows, set together with categoryList in setGenreType.
	 */
	private int genreType = 0; //indicates if we loaded MOVIES or TVSHOWS CATEgories
	
	protected ListView      listview;
	protected FutureTask<Object>      task;
	
	protected WebUtils webUtils;
	protected LinearLayout loadingAnimation;	
	protected TextView txtListIsEmpty;
	
	protected String postData = null;
	protected String szURL = null;
	protected AlertUtil alert = null;

	private MSVDatabaseAccessLayer dbAcess = null; 

	protected CategoryListAdapter categoryListAdapter;
	protected AppHeader appHeader;
	
	/**
	 * The "GenreType" argument must be present, since a missing value makes equalsIgnoreCase fail
	 * on null. Any value other than MOVIES_GENRE (case-insensitive) loads the TV list.
	 */
	private void setGenreType() {
		if (getArguments().getString("GenreType").equalsIgnoreCase("MOVIES_GENRE")) {
			categoryList = dbAcess.getCategoryList("MOV", false, false);
			genreType = 0;
		} else {
			categoryList = dbAcess.getCategoryList("TVS", false, false);
			genreType = 1;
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
	 * Lets onResume run the framework's onResume partway through; Fragment requires that call, or
	 * it throws when it returns.
	 */
	protected void resume() {
		super.onResume();
	}
	
	/**
	 * Order matters: the views are looked up and setGenreType fills categoryList before the
	 * indicators read it. Loading is hidden first so showEmptyListIndicator is not skipped.
	 */
	@Override
	public void onResume() {
	
	    listview = (ListView) getView().findViewById(android.R.id.list);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	       @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	  			// The row id is cast and used as an index into categoryList, so adapter ids must
	  			// equal positions. Rows with subcategories do nothing on tap.
	  			if (!categoryList.get((int)id).ContainsSubCategories()) {
		  			if (categoryList.get((int)id).getItemCount() > 0){
		                MsvLog.v("CATEG_TAB_INTENT", "GET NEW PROD LIST");
		                if (genreType == 0){
		        			// onSelectGenreListener must be set before any tap; both branches make
		        			// the same call.
		        			onSelectGenreListener.select(categoryList.get((int)id).getName());
		                } else {
		                	onSelectGenreListener.select(categoryList.get((int)id).getName());
		                }
	 					// Cleared after the listener has been called, so the next product list
	 					// starts empty.
	 					FVApplication.GetMsvAppData().getGenericProductList().clear();
		  			} else {
		  				String strInfo = categoryList.get((int)id).getName() + " is empty! ";
		  				alert.showAlert(strInfo, getActivity());
		  			}
		  			// Logged for any category without subcategories, whether it has items or not.
		  			AnalyticsReceiver.getInstance(getActivity()).trackEvent(CLASSFULLTAG, MSVEvents.BROWSE_MOVIE_CATEGORY,categoryList.get((int)id).getName());
	  			}
	       }
	    });	
	    
		MsvLog.v("MSV"," " + CLASSTAG + " onResume--CategList");
	     
	    listview.setFocusable(true);
	    
	    resume();
	    
       	loadingAnimation = (LinearLayout)getView().findViewById(R.id.layout_HttpProgress);
       	
		txtListIsEmpty = (TextView)getView().findViewById(R.id.txt_list_empty); 
	    setGenreType();
		showLoadingListIndicator(false); 
		showEmptyListIndicator();
   	
	    categoryListAdapter = new CategoryListAdapter(getActivity(), categoryList);
	    listview.setAdapter(categoryListAdapter);
	    categoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * With loading hidden, a null or zero-size list shows the empty text and a list of 3 hides it.
	 * While loading is visible, nothing changes.
	 */
	protected void showEmptyListIndicator() {
		// Show the empty indicator if there is no list displayed.
		// But do not show the empty indicator it the loading indicator is being displayed.
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			if ((categoryList != null) && (categoryList.size()>0))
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
	 * Holds the real onCreate work, including the required super.onCreate. It sets up the web and
	 * database helpers used later in onResume and onPause.
	 */
	protected void init(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alert = new AlertUtil();
	
		MSVAppData application = FVApplication.GetMsvAppData();
		webUtils	=	application.getWebUtils();
		
		dbAcess = MSVDatabaseAccessLayer.getInstance(); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // The layout must contain android.R.id.list, plus the progress and empty views that
	    // onResume looks up.
	    return inflater.inflate(R.layout.msv_genre_category_list_noheader, container, false);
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

	       // Cancels any request held in task and hides the loading view on leaving the screen.
	       webUtils.cancelHttpRequest(task);
	       showLoadingListIndicator(false); 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
    private OnSelectGenreListener onSelectGenreListener;

    /**
     * Callback that receives the name of a chosen category that has items.
     */
    public interface OnSelectGenreListener {
        public void select(String genreName);
    }

    public void setOnSelectGenreListener(OnSelectGenreListener onSelectGenreListener){
        this.onSelectGenreListener = onSelectGenreListener;
    }
}
