/*
 * Shows the user's library rows from the local database in both a list and a grid, both backed by
 * one shared cursor. On each resume, init fetches shared helpers and views, and updateUI builds
 * the cursor from the filter bar option and the stored sort order. Then updateList may ask
 * ssoWebUtils to prepare SSO on ssoHandler. When SSOHandler gets arg1 0, loadPurchaseList
 * registers a sync-complete receiver and starts the sync service, and that receiver rebuilds the
 * UI. Filter bar clicks change the filter, the sort or the shown view, and MediaLib callbacks
 * requery the cursor only while the fragment is resumed.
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
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MediaLib;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.util.ArrayList;

public class MyLibraryListFragment extends ListFragment implements AbsListView.OnScrollListener {
    /**
     * Constants
     */
    private static final String CLASSTAG = "PurchaseListActivity";

    @SuppressWarnings("unused")
    private final boolean forceLogin     = true;

    /*
     * Data
     */
    protected MSVAppData msvAppData  = null;
    /**
     * Filter value read from the filter bar in updateUI; "ALL" (any case) produces no WHERE
     * clause.
     */
    private String currFilterDisplayStr  = "ALL";

    /**
     * UI
     */
    private MyLibraryListCursorAdapter myLibraryListCursorAdapter = null;
    /**
     * Built over the same cursor as the list adapter, so the grid and the list always show the
     * same rows.
     */
    private CommonGridCursorAdapter gridCursorAdapter = null;

    private TextView              txtListIsEmpty    = null;
    private LinearLayout          loadingAnimation  = null;
    protected ProgressDialog      mProgDialog       = null;
    private ListView              listview          = null;
    private GridView              gridview          = null;
    private NewFilterControl      filterOptions     = null;
    private String               mTitle;
    /**
     * Utils
     */
    private MSVDatabaseAccessLayer dbAccess         = null;
    private AlertUtil              alert            = null;
    /**
     * Receives the result of prepareSSO from updateList; onDestroy drops its queued messages.
     */
    private final Handler          ssoHandler       = new SSOHandler();
    private SSOWebUtils            ssoWebUtils      = null;
    private ControllerCallbacks    cCallback        = null;

    /**
     * The single cursor behind both adapters; updateUI and loadPurchaseList close and replace it,
     * and onDestroy closes it.
     */
    private Cursor cursor = null;
    /**
     * Index into arraySortOptions picked by the SORT button and passed to setSortParams.
     */
    private int     m_sortOption = 0;
    private String[] arraySortOptions ;
    private MediaLib mediaLib =null;

    protected String mediaType;

    /**
     * Staleness threshold handed to dbAccess.isRefreshRequiredForTableData for the
     * "MY_LIBRARY_REQUEST" table; its unit is whatever that method uses.
     */
    private static final int REFRESH_INTERVAL = 900;

    public MyLibraryListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState_) {
        super.onCreate(savedInstanceState_);
        // Created before MediaLib because MediaLib is given these callbacks.
        cCallback = new ControllerCallbacks();
        mediaLib = new MediaLib(getActivity(),cCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container_, Bundle savedInstanceState_) {

            return inflater_.inflate(R.layout.msv_mylibrary_list, container_, false);

    }

    /**
     * Runs on every onResume and must come before updateUI and updateList, which use dbAccess,
     * listview, gridview, arraySortOptions and ssoWebUtils assigned here. When the user is not
     * logged in, the app cache is cleared first.
     */
    private void init(){
        msvAppData = FVApplication.GetMsvAppData();
        alert = new AlertUtil();
        ssoWebUtils = FVApplication.getInstance().getSSOWebUtils();
        listview = (ListView)getView().findViewById(android.R.id.list);
        gridview = (GridView)getView().findViewById(R.id.gridview);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        arraySortOptions = getResources().getStringArray(R.array.sort_criteria_mylibrary);
        dbAccess = MSVDatabaseAccessLayer.getInstance();

        if(!FVApplication.isLoggedIn(getActivity())) {
            FVApplication.clearAppCache(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets ControllerCallbacks react to downloads again; onPause clears it so nothing touches
        // the cursor while paused.
        cCallback.active = true;

        init();

        ((TextView)getView().findViewById(R.id.status_text)).setText(R.string.loading_mylibrary_data);

        loadingAnimation  = (LinearLayout)getView().findViewById(R.id.layout_HttpProgress2);
        txtListIsEmpty    = (TextView)getView().findViewById(R.id.txt_list_empty);
        filterOptions     = (NewFilterControl)getView().findViewById(R.id.filterBarPurchaseList);
        // Must be wired before updateUI, which reads the current filter option from this control.
        filterOptions.setName(mTitle);
        filterOptions.setButtonListener(filterControlListener);

        // Shows whatever the database already holds right away; updateList(false) then contacts
        // the server only if the table is stale.
        updateUI(true);
        updateList(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelvatix.msv.loginsuccessforconsume");
        intentFilter.addAction("com.pelvatix.msv.loginsuccessforretry");
       
        // The header is set the same way whichever of the two host activity types holds the
        // fragment.
        if (getActivity() != null && (getActivity() instanceof MyLibraryActivity)) {
            ((MyLibraryActivity)getActivity()).setHeaderInfo(getString(R.string.mytvshowandmovies));
           }

       if (getActivity() != null && (getActivity() instanceof MainMMOLContainer)){
            ((MainMMOLContainer) getActivity()).setHeaderInfo(getString(R.string.mytvshowandmovies));  
        }
       
    }  //onResume()


    @Override
    public void onStart() {
        super.onStart();
        AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(),Event.ACTION_START);
    }

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsReceiver.getInstance(getActivity()).trackView(getActivity(),Event.ACTION_STOP);
	}
	    
    @Override
    public void onPause() {
        super.onPause();

        cCallback.active = false;

        MsvLog.v("MSV", " PurchaseListActivity onPause");

        // The receiver is only registered once loadPurchaseList has run, and unregistering a
        // receiver that was never registered throws IllegalArgumentException, which is swallowed
        // here.
        try {
                    getActivity().unregisterReceiver(purchaseListSyncCompleteReceiver);
        } catch (Exception e){
        }
        showLoadingListIndicator(false);

    }  //onPause()

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending SSO results so the handler cannot start a sync or show alerts after the
        // fragment is destroyed.
        ssoHandler.removeCallbacksAndMessages(null);

        if(cursor != null)
        {
            cursor.close();
            cursor = null;
        }
    }

    public void refreshList() {
        updateList(true);
    }

    /**
     * updateList: Generic method for updating the data in the list.
     *
     * @param forceRefresh  force refresh even if we're within REFRESH_INTERVAL
     */
    public void updateList(boolean forceRefresh) {
    	// A refresh needs a connection plus either forceRefresh or a stale table. For example,
    	// offline means no request even when forced, and online with forceRefresh false and a
    	// fresh table also means no request.
    	boolean connected = CommonUtils.isConnectedToInternet(getActivity());

        if((forceRefresh ||
                dbAccess.isRefreshRequiredForTableData("MY_LIBRARY_REQUEST", REFRESH_INTERVAL))
                && connected) {
             MsvLog.v("MSV", " Reload Purchase List");

             // The outcome arrives later as a message on ssoHandler, not as a return value.
             ssoWebUtils.prepareSSO( ssoHandler, FVApplication.getInstance(), getActivity(), true);
        }
    }

    /** Refreshes the list once the purchase list sync has completed.
     */
    private final BroadcastReceiver purchaseListSyncCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context_, Intent intent_) {
            // Rebuilds the cursor from the freshly synced table; updateUI also hides the loading
            // indicator.
            updateUI(true);
        }
    };

    /**
     * Method reloads purchase list data from the host specified
     */
    private void loadPurchaseList() {
        // Shows the loading state, which also hides the empty-list text until the sync finishes.
        showLoadingListIndicator(true);

        // close cursor first
        if(cursor != null)
        {
            // While the cursor is null, download callbacks take the updateUI path instead of
            // requerying a closed cursor.
            cursor.close();
            cursor = null;
        }

        // register new purchase list sync completed receiver
        IntentFilter filter = new IntentFilter("com.pelvatix.ams.tesla.service.download.action_purchase_list_sync_completed");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on each load; onPause unregisters it, so a sync that finishes while paused
        // does not refresh the UI.
        getActivity().registerReceiver(purchaseListSyncCompleteReceiver, filter);

        // Setting the package keeps the implicit action inside this app.
        getActivity().startService( new Intent("com.pelvatix.ams.tesla.service.download.action_purchase_history_sync").setPackage(getActivity().getPackageName()));

    } //loadPurchaseList()

    public void updateUI(boolean forceUpdate_) {
        showLoadingListIndicator(false);
        currFilterDisplayStr = filterOptions.getFilterOption();

        // The cursor is rebuilt when forced or when none exists; otherwise the current rows stay.
        if(forceUpdate_ || cursor == null)
        {
            if(cursor != null) {
                cursor.close();
            }

            // With filter X the clause becomes "WHERE contentType = 'X'"; with "ALL" it stays
            // empty and every row is returned.
            String whereCondition = "";
            if(!currFilterDisplayStr.equalsIgnoreCase(null) && 
               !currFilterDisplayStr.equalsIgnoreCase("ALL")) {
                                              whereCondition = "WHERE contentType = " + "'" +currFilterDisplayStr + "'";
            }
            
            // The order comes from the sort option stored in the database, not from m_sortOption
            // directly.
            final String ORDER_BY = getOrderType();
            cursor = dbAccess.getMyLibraryCursor(whereCondition, ORDER_BY);

            // New adapters are created for the new cursor, so both views switch to the rebuilt
            // data together.
            myLibraryListCursorAdapter = new MyLibraryListCursorAdapter(getActivity(), cursor, msvAppData,mediaLib,true);

            listview.setAdapter(myLibraryListCursorAdapter);

            gridCursorAdapter = new CommonGridCursorAdapter(getActivity(), cursor, msvAppData);
            
           gridview.setAdapter(gridCursorAdapter);
            

            showEmptyListIndicator("");

        }

    } //updateUI()


    /**
     * showEmptyListIndicator
     */
    private void showEmptyListIndicator(String msg) {
        // The empty text is left alone while the loading animation shows; the empty-row check runs
        // only once loading has been hidden.
        if(loadingAnimation.getVisibility() != View.VISIBLE) {
            if(cursor == null || (cursor != null && cursor.getCount() <=0)) {
                txtListIsEmpty.setVisibility(View.VISIBLE);

                // An empty library gets a sign-in prompt when logged out and a plain empty message
                // otherwise.
                if(!msvAppData.getLoginStatus())
                    txtListIsEmpty.setText(getString(R.string.empty_purchase_signin_reqd));
                else
                    txtListIsEmpty.setText(getString(R.string.empty_purchase));
            } else {
                txtListIsEmpty.setVisibility(View.GONE);
            }
        } //if
        
    }

    /**
     * Hiding the loading state does not bring back the empty text; showEmptyListIndicator decides
     * that afterwards.
     */
    private void showLoadingListIndicator(boolean isVisible) {
        if(isVisible) {
            loadingAnimation.setVisibility(View.VISIBLE);
            txtListIsEmpty.setVisibility(View.GONE);
        } else {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Private inner class to implement the callbacks
     */
    private class ControllerCallbacks implements
                                   UICallbackListener {
        /**
         * Set true in onResume and false in onPause; every refreshing callback checks it first.
         */
        public boolean active = false;

        @Override
        public void launchEulaAndClose() {
            return;
        }

        @Override
        public void DownloadComplete() {
            if (active) {
                if (cursor != null) {
                    // Requery refreshes the existing cursor in place and keeps the adapters; if no
                    // cursor exists, updateUI builds one.
                    cursor.requery();
                    myLibraryListCursorAdapter.notifyDataSetChanged();
                } else {
                    updateUI(true);
                }
            }
        }

        @Override
        public void DownloadItemQueued() {
            if (active) {
                if (cursor != null) {
                    cursor.requery();
                    myLibraryListCursorAdapter.notifyDataSetChanged();
                } else {
                    updateUI(true);
                }
            }
        }

        @Override
        public void updatePurchaseButton() {
            return;
        }

        @Override
        public void showCancelDownloadDialog() {
            return;
        }

        @Override
        public void showAlert(String alertMessage) {
            return;
        }

        @Override
        public void showAlert(String msg, String title) {
            return;
        }

        @Override
        public void showAlert(String msg, String title, int icon) {
            return;
        }

        @Override
        public void showAlert(int msgId) {
            return;
        }

        @Override
        public void showNoStarzSubscriptionAlert() {
            return;
        }

        @Override
        public void launchPreview(String pUrl) {
            return;
        }

        public void showPurchaseOptionsDialog() {
        }

        public void showRentOptionsDialog() {
        }

        
        @Override
        public void showToast(String msg_, int duration_) {
            return;
        }

        @Override
        public void showDeleteDownloadDialog() {
            return;
        }

        @Override
        public void showProgress(String message) {
            return;
        }

        @Override
        public void hideProgress() {
            return;
        }

        @Override
        public void RefreshUI() {

            // Same refresh rule as the download callbacks: requery when a cursor exists, otherwise
            // rebuild.
            if (active) {
                if (cursor != null) {
                    cursor.requery();
                    myLibraryListCursorAdapter.notifyDataSetChanged();
                } else {
                    updateUI(true);
                }
            }
        }

        public void showHDAlert(boolean mIsRental, boolean mIsBuyTvEpisode) {
                
        }
        
        public void showBlackoutConfirmation(boolean mIsRental, boolean mIsBuyTvEpisode) {
       }
        
        public void showPurchaseConfirmation(boolean bIsRental,boolean isHDPurchase)
        {
            //Nothing to do here
        }

    }  // ControllerCallback

    /**
     * Filter control button listener
     */
    private final NewFilterControl.ButtonClickListener filterControlListener = new NewFilterControl.ButtonClickListener() {

        @Override
        public void onClick(String buttonName_, String s_) {
            // Button names are compared without case; FILTER, SORT and VIEW each have their own
            // branch.
            if (buttonName_.equalsIgnoreCase("FILTER")) {
                currFilterDisplayStr = s_;
                updateUI(true);
                showEmptyListIndicator("");
            } else if (buttonName_.equalsIgnoreCase("SORT")) {
                // Finds the index of the chosen label; if nothing matches, index 0 is stored with
                // an empty display string.
                int which = 0;
                String displayString= "";
                for (int i = 0; i < arraySortOptions.length; i++) {
                    if (arraySortOptions[i]
                            .equalsIgnoreCase(s_)) {
                        which = i;
                        displayString = arraySortOptions[i];
                        break;
                    } 
                }

                m_sortOption = which;
                // Storing the option under key "13" lets getOrderType read it back, so updateUI
                // then uses the new order.
                setSortParams(m_sortOption,displayString);
                updateUI(true);
            }
            else if (buttonName_.equalsIgnoreCase("VIEW")){
                // toggle between the two displayed children of the flipper
                ViewFlipper viewSwitcher = (ViewFlipper) getView().findViewById(R.id.details);
                // Shows child 0 when child 1 is displayed; any other child leads to child 1.
                int currentScreen = viewSwitcher.getDisplayedChild();

                if(currentScreen == 1)
                {
                    viewSwitcher.setDisplayedChild(0);
                }
                else
                {
                    viewSwitcher.setDisplayedChild(1);
                }
            }
        }
    };

    private void setSortParams(int sortOptions_,String displayString_)
    {
         // Maps index 0..3 to a column and direction for the stored sort; any other index stores
         // nothing.
         switch(sortOptions_)
        {
            case 0:
                dbAccess.setSortOptions("13", "product_consumerTitle","ASC",displayString_);
                break;
            case 1:
                dbAccess.setSortOptions("13", "product_purchasedDate","DESC",displayString_);
                break;
            case 2:
                dbAccess.setSortOptions("13", "product_downloadState","DESC",displayString_);
                break;
            case 3:
                dbAccess.setSortOptions("13", "product_releaseDate","DESC",displayString_);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view_, int firstVisibleItem_,
                         int visibleItemCount_, int totalItemCount_) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view_, int scrollState_) {
    }

/**
 * The handler for the handleMessage call and any error AlertDialog
 */
private class SSOHandler extends Handler {


	private SSOHandler() {
	}

	@Override
    public void handleMessage(Message msg_)
	{
	    // Returns early when detached, since every branch below needs the activity.
	    if (getActivity() == null) {
	        return;
	    }
	    String dataFromSSORequest = null;

	       // The message object is used only when it is a String, as alert text; otherwise the
	       // alerts get null.
	       if(null != msg_.obj && msg_.obj instanceof String) {
	            dataFromSSORequest = (String) msg_.obj;
	       }

		// arg1 0 starts the sync and 1 ends loading and shows the empty state. 564 and 565 show
		// the alert text, 567 closes the host and opens EulaDeclineActivity, and any other value
		// is ignored.
		if(msg_.arg1 == 0) {
			loadPurchaseList();
		}
		else if(msg_.arg1 == 1){
		    showLoadingListIndicator(false);

		    showEmptyListIndicator("");
		}
		else if(msg_.arg1 == 564){
		    alert.showAlert(dataFromSSORequest, getActivity());
		}
		else if(msg_.arg1 == 565) {
		    alert.showAlert(dataFromSSORequest, getActivity());
		}
		else if(msg_.arg1 == 567){
		    getActivity().finish();
		    // Uses the application context for the intent because the activity is finishing.
		    Intent intent = new Intent(FVApplication.getAppContext(), EulaDeclineActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    startActivity(intent);
		}

	}
}


    /**
     * Reads the stored display label (third entry of sort options 13) and finds its index in
     * arraySortOptions. An unmatched label gives index 0, so title ascending. A label equal to
     * arraySortOptions[1] gives " ORDER BY purchasedate DESC". A match at index 4 or higher
     * returns null.
     */
    private String getOrderType(){
        ArrayList<String> sortOptionsList = dbAccess.getSortOptions(13);
        String displaySort = sortOptionsList.get(2);
        int iSortType=0;
        for (int i = 0; i < arraySortOptions.length; i++) {
            if (arraySortOptions[i]
                    .equalsIgnoreCase(displaySort)) {
                iSortType = i;
                break;
            } 
        }
        String orderType =null;
        if(iSortType == 0)
         orderType = " ORDER BY title ASC";
        else if(iSortType == 1)
            orderType = " ORDER BY purchasedate DESC";
        else if(iSortType ==2)
             orderType = " ORDER BY downloadState DESC";
        else if(iSortType==3)
             orderType = " ORDER BY year DESC";
        return orderType;

    }
	
}
