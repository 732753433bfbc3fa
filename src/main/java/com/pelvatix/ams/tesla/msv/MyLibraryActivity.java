/*
 * Hosts the library list fragment under a fixed tag and wires the header's refresh button to that
 * fragment's `refreshList`. It also registers the DRM play receiver with the local broadcast
 * manager while resumed and removes it on pause.
 */
package com.pelvatix.ams.tesla.msv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMTool;
import com.pelvatix.ams.tesla.ui.AppHeader;

public class MyLibraryActivity extends FragmentActivity {

	/**
	 * Tag used both when adding the fragment and when looking it up for a refresh, so the two must
	 * match.
	 */
	private static final String MYLIBRARY_FRAGMENT = "mylibrary_fragment";

	protected AppHeader appHeader;
	/**
	 * Its receiver is registered in `onResume` and unregistered in `onPause`, so it listens only
	 * while this activity is in the foreground.
	 */
	private DRMTool drmTool = DRMTool.getDRMTool();
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.mylibrary_container);

		appHeader = (AppHeader) getSupportFragmentManager().findFragmentById(R.id.header);

		appHeader.setRefreshIconVisibility(View.VISIBLE);
		
		appHeader.setOnRefreshClickListener(new AppHeader.OnRefreshClickListener() {
			
			@Override
			public void click() {
				RefreshList();				
			}
		});
				
		// Uses `replace` instead of `add`, so the container holds only this list fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyLibraryListFragment(), MYLIBRARY_FRAGMENT).commit();		
	}

	private void RefreshList() {
		MyLibraryListFragment lFragment = (MyLibraryListFragment) getSupportFragmentManager().findFragmentByTag(MYLIBRARY_FRAGMENT);
		lFragment.refreshList();
		
	}
	
	public void setHeaderInfo(String title) {
		appHeader.setTitle(title);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(drmTool.getMSCPlayReceiver());
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(drmTool.getMSCPlayReceiver(), drmTool.getMSCPlayIntentFilter());
	}
}
