package com.pelvatix.ams.tesla.ui;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A fragment activity that can also host activities as tab content: it runs a local activity
 * manager through its own life cycle, for a TabHost set up with mLocalActivityManager.
 */
public class TabFragmentActivity extends FragmentActivity {

	protected LocalActivityManager mLocalActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
}
