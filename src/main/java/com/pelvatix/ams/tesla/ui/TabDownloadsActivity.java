/*
 * Builds a tabbed Downloads screen. onCreate runs the parent onCreate through invokeParent, then
 * sets up the window, layout and TabHost. It titles the header, reads the tab labels and adds one
 * Intent-backed tab per label, then restyles the tab indicators. The starting tab comes from an
 * Intent extra. A receiver for a storage-update broadcast refreshes the StorageView until
 * onDestroy unregisters it. If the EULA check fails, it launches the EULA activity and finishes.
 */
package com.pelvatix.ams.tesla.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.EulaActivity;
import com.pelvatix.ams.tesla.msv.MyLibraryActivity;
import com.pelvatix.ams.tesla.msv.StorageView;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.mediamanager.Header;
import com.pelvatix.mediamanager.queue.QueueDownloadItemList;

public class TabDownloadsActivity extends TabFragmentActivity {

	public static final String ACTION_DOWNLOADS_TAB = 
			"com.pelvatix.ams.tesla.msv.action.TabDownloadsActivity";
	
	/**
	 * Read in onCreate as the index of the tab to open first; when the extra is absent the first
	 * tab (0) is used.
	 */
	public static final String EXTRA_DOWNLOADS_TAB_SELECTION = 
			"com.pelvatix.ams.tesla.msv.extra.TabDownloadsSelection";
	
	private static final String CLASSTAG = TabDownloadsActivity.class.getSimpleName();	
	
	/**
	 * Assigned in preInitialization, so preInitialization must run before definingTabs and
	 * setCurrentTab, which both use it.
	 */
	protected TabHost mTabHost = null;
	private Header header;

	/**
	 * The number of labels sets the number of tabs, and each label serves as both the tab's tag
	 * and its indicator text.
	 */
	protected String[] mTabHeaders;

	/**
	 * setSelectedTab only updates this field; it does not switch the TabHost.
	 */
	protected int selectedTab;

	private StorageView m_storageView;
	
	
	/**
	 * A single instance is created with the activity so that onDestroy can unregister the same
	 * object that onCreate registered.
	 */
	private StorageReceiver storageReceiver = new StorageReceiver();
	protected final Integer[] mTabImgIds = {
			R.drawable.msv_tab_featured,
			R.drawable.msv_tab_whatshot
	};
	
	/**
	 * Sets a 32-bit RGBA window format with dithering, inflates the container layout and prepares
	 * mTabHost, before any tab is added.
	 */
	protected void preInitialization(Resources res) {
		
	    @SuppressWarnings("deprecation")
		Window window = getWindow();
	    window.setFormat(PixelFormat.RGBA_8888);
	    window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.download_tab_container);

		// instantiate tab host
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Tab content is supplied as Intents, and TabHost accepts Intent content only after setup
		// has received a LocalActivityManager.
		mTabHost.setup(mLocalActivityManager);
	
	}

	/**
	 * onCreate calls this first, so any override must still reach the parent onCreate.
	 */
	protected void invokeParent(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	invokeParent(savedInstanceState);
 
    	Resources res = getResources();

    	preInitialization(res);
		
		// get title header
		header = new Header(this);
		header.setTitleText("Downloads");
		
		// get the initial tab headers
		mTabHeaders = res.getStringArray(R.array.download_tab_headers);
		
		// define the tabs
		definingTabs(res);
		// Must follow definingTabs, because it styles the indicator views that addTab creates.
		postInitialization();
		
    	 // For example, an extra of 1 opens the QueueDownloadItemList tab.
    	 selectedTab = this.getIntent().getIntExtra(EXTRA_DOWNLOADS_TAB_SELECTION, 0);
        mTabHost.setCurrentTab(selectedTab);

       m_storageView = (StorageView) findViewById(R.id.storage);
       // Each broadcast carrying this action string calls m_storageView.update() through
       // StorageReceiver.
       IntentFilter filter = new IntentFilter("com.pelvatix.ams.tesla.msv.action_storage_update");
       registerReceiver(storageReceiver, filter);
       
       //Check if EULA is accepted or not
       if(! CommonUtils.isEulaCheckSuccess()) {
    	   // The receiver is already registered at this point and is released in onDestroy after
    	   // finish().
    	   launchEulaActivity();
    	   finish();
       }
	}


	/**
	 * Index 0 opens the library (MyLibraryActivity) with a request code and title; index 1 opens
	 * QueueDownloadItemList; later indexes get only the TabSelected extra.
	 */
	protected void definingTabs(Resources res) {
		for (int i = 0; i < mTabHeaders.length; ++i) {
			View tabview = null;

			// Build intent for the tab
			Intent intent = new Intent();
			switch (i) {
			case 0:
				intent.setClass(this, MyLibraryActivity.class);
				intent.putExtra("request", 702);
				intent.putExtra("title", "Media Library");
				break;
			case 1:
				intent.setClass(this, QueueDownloadItemList.class);
				intent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Downloaded Music");
				break;
			default: 
				break;
			}
				
			// Every tab's Intent carries its own label under "TabSelected", including tabs whose
			// Intent has no target class.
			intent.putExtra("TabSelected", mTabHeaders[i]);
			
			// Build tab spec for this intent then add it
			TabHost.TabSpec tab = mTabHost.newTabSpec(mTabHeaders[i]);
			tabview = createTabView(mTabHost.getContext(), mTabHeaders[i]);
			tab.setIndicator(tabview);
			tab.setContent(intent);
			
			mTabHost.addTab(tab);
		}	
	}

	protected void postInitialization() {
		// Walks one child per added tab, giving each a selector background and white title text.
		TabWidget tw = (TabWidget) findViewById(android.R.id.tabs);
		for (int i=0; i < tw.getChildCount(); i++) {
			View v = tw.getChildAt(i);
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));
	
			// Each indicator view is a tabs_bg layout with its TextView R.id.title.
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	
	private static View createTabView(final Context context, final String text) {
		// Inflated without a parent; the TabWidget attaches the view when setIndicator's tab is
		// added.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(text);
		return view;
	}
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, which runs before the EULA check, so
		// this call also covers the EULA path.
		unregisterReceiver(storageReceiver);
		super.onDestroy();
	}

	public class StorageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// m_storageView is looked up in onCreate before the receiver is registered, so it is
			// set whenever a broadcast arrives.
			m_storageView.update();
		}
	}

	protected void setSelectedTab(int tab) {
		selectedTab = tab;
	}
	
	protected void setTabValueBasedOnRequestType(int request){
		
	}
	
	protected void launchEulaActivity(){
		Intent eulaIntent = new Intent(TabDownloadsActivity.this, EulaActivity.class);
		eulaIntent.putExtra("REDIRECT_TO_ACTIVITY", true);
		// Forwards this activity's launch data URI, along with REDIRECT_TO_ACTIVITY set to true,
		// to EulaActivity.
		eulaIntent.setData(getIntent().getData());
		startActivity(eulaIntent);
	}
}
