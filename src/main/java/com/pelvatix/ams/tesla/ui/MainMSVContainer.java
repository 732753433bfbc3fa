/*
 * Runs the main browsing screen with five tabs: movies, TV shows, premium channels, bookmarks and
 * purchases. The active tab is held in launchType, which comes from the launching URI or from a
 * tapped tab's tag. A tab change clears the back stack and removes the old tab's fragment. It then
 * posts to tabInputHandler, which goes through a short-lived thread to tabLoadHandler, so
 * loadContent runs later on the main thread. Movies and TV shows show a ViewPager of category
 * pages built from locally stored root categories, and may first start a sync service and wait for
 * its broadcast. The other tabs swap a single fragment into a frame container, and the pager and
 * container are shown one at a time.
 */
package com.pelvatix.ams.tesla.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.drm.DRMTool;
import com.pelvatix.ams.tesla.msv.EulaActivity;
import com.pelvatix.ams.tesla.msv.GenreListFragment;
import com.pelvatix.ams.tesla.msv.HomeCategoryListFragment;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.MovieListFragment;
import com.pelvatix.ams.tesla.msv.MovieListPagerFragment;
import com.pelvatix.ams.tesla.msv.PurchaseListFragment;
import com.pelvatix.ams.tesla.msv.TvEpisodeListPagerFragment;
import com.pelvatix.ams.tesla.msv.WatchListFragment;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.premiums.PremiumChannelCategoriesFragment;
import com.pelvatix.ams.tesla.premiums.PremiumChannelsFragment;
import com.pelvatix.ams.tesla.tvepisodes.TvEpisodeListFragment;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.util.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMSVContainer extends FragmentActivity {
	protected AppHeader appHeader;
	private LinearLayout loadingAnimation;
	private FrameLayout container;
	private TextView txtListIsEmpty;
	private static final String MOVIES_FRAGMENT = "movies_fragment";
	private static final String TVSHOWS_FRAGMENT = "tvshows_fragment";
	private static final String PREMIUM_FRAGMENT = "premium_fragment";
	private static final String PREMIUM_CATEGORY_FRAGMENT = "premium_category_fragment";
	private static final String PREMIUM_GENRE_FRAGMENT = "premium_genre_fragment";
	private static final String PURCHASES_FRAGMENT = "purchases_fragment";
	private static final String BOOKMARKS_FRAGMENT = "bookmarks_fragment";
	private BitmapManager bitmapManager;
	/**
	 * Page count for CategoryDataAdapter.getCount, set to 3 or 4 by setPageCount; being static, it
	 * is shared by every instance of this activity.
	 */
	private static int PAGE_VIEW_COUNT = 4;
	/**
	 * Pager positions; By Genre sits at 2 and Collections at 3, so when only 3 pages are shown the
	 * Collections page is the one left out.
	 */
	private static int FEATURED_PAGE_LOC = 0;
	private static int WHATSHOT_PAGE_LOC = 1;
	private static int BYGENRE_PAGE_LOC = 2;
	private static int MORE_PAGE_LOC = 3;
	/**
	 * True only while RootCategorySyncCompleteReceiver is registered, so that onPause and click
	 * call unregisterReceiver at most once per registration.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Set in onPause when a root-category sync was still awaited, so onResume posts a fresh load
	 * to make up for the dropped receiver.
	 */
	private boolean reloadOnResume = false;
	boolean edge = false;
	/**
	 * Tab views in the index order used by setSelected: movies, TV shows, premium, bookmarks,
	 * purchases.
	 */
	private TextView[] tabs;
	/**
	 * Index into tabs of the currently highlighted tab, so setSelected can clear its styling
	 * before highlighting another.
	 */
	private int selectedIndex = 0;

	// main tabs identifiers
	private static final int LAUNCH_TYPE_MOVIES = 291;
	/**
	 * Arbitrary identifiers for the tabs; parseIntentInput maps the URI or tag ids "801" to "805"
	 * onto them.
	 */
	private static final int LAUNCH_TYPE_TVSHOWS = 292;
	private static final int LAUNCH_TYPE_PREMIUM = 293;
	private static final int LAUNCH_TYPE_PURCHASES = 294;
	private static final int LAUNCH_TYPE_BOOKMARKS = 295;

	MSVAppData appData = FVApplication.GetMsvAppData();
	/**
	 * Root categories for the current movies or TV tab; setPageCount and getCategory read it, and
	 * it is reloaded on each load and each sync broadcast.
	 */
	ArrayList<Category> selectedCategoryList = null;
	/**
	 * Defaults to movies when the intent carries no recognised id.
	 */
	int launchType = LAUNCH_TYPE_MOVIES;

	private MSVDatabaseAccessLayer dbAccess = null;
	private DRMTool drmTool = DRMTool.getDRMTool();

	/**
	 * "MOV" or "TVS" from the last premium category chosen; refreshPremuim uses it to pick which
	 * tagged list fragment to refresh.
	 */
	private String categoryType = "";
	/**
	 * Holds the Featured and What's Hot pager fragments under keys such as "MOV0" or "TVS1", so
	 * refresh can reach them; click nulls it when leaving the pager tabs.
	 */
	private HashMap<String, Object> mRefrenceForFragmentMapping = null;
	/**
	 * Built once at construction so that replaceFragment removes and adds the same instance,
	 * keeping it registered only once.
	 */
	private final FragmentManager.OnBackStackChangedListener backStackListener = getListener();

	ViewPager mPager;

	/**
	 * Created on first successful category load and reused afterwards.
	 */
	FragmentStatePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window pixel format and dithering are set before the layout is inflated.
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.msv_main_container);

		loadingAnimation = (LinearLayout) findViewById(R.id.layout_HttpProgress2);
		txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);
		container = (FrameLayout) findViewById(R.id.fragment_container);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		// The header is a fragment declared in the layout; its refresh button is routed to
		// RefreshList, which acts on the active tab.
		appHeader = (AppHeader) getSupportFragmentManager().findFragmentById(R.id.header);
		appHeader.setRefreshIconVisibility(View.VISIBLE);
		appHeader.setOnRefreshClickListener(new AppHeader.OnRefreshClickListener() {
			@Override
			public void click() {
				RefreshList();
			}
		});

		tabs = new TextView[5];
		tabs[0] = (TextView) findViewById(R.id.tab_movies_id);
		tabs[1] = (TextView) findViewById(R.id.tab_tvshows_id);
		tabs[2] = (TextView) findViewById(R.id.tab_premiums_id);
		tabs[3] = (TextView) findViewById(R.id.tab_bookmarks_id);
		tabs[4] = (TextView) findViewById(R.id.tab_purchases_id);

		dbAccess = MSVDatabaseAccessLayer.getInstance();
		// Image loader obtained here and shut down in onDestroy.
		bitmapManager = BitmapManager.getInstance(this, 1);
		// The intent is parsed before setSelected so the highlighted tab matches the deep-linked
		// tab; content loading is only posted and happens after onCreate returns.
		parseIntentInput();
		setSelected(launchType);
		tabInputHandler.sendEmptyMessage(0);
		// Without an accepted EULA, the EULA screen is opened with this intent's URI and this
		// activity finishes.
		if (!CommonUtils.isEulaCheckSuccess()) {
			launchEulaActivity();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab survives recreation; pager and fragment state are rebuilt by the normal
		// load.
		outState.putInt("LAUNCH_TYPE", launchType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Falls back to movies when the key is absent, then re-highlights the restored tab.
		launchType = savedInstanceState.getInt("LAUNCH_TYPE", LAUNCH_TYPE_MOVIES);
		super.onRestoreInstanceState(savedInstanceState);
		setSelected(launchType);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The DRM play receiver is registered only between onResume and onPause; the matching
		// unregister is in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(drmTool.getMSCPlayReceiver(),
				drmTool.getMSCPlayIntentFilter());
		// Reload only when a pause interrupted a pending root-category sync; otherwise the shown
		// content is kept.
		if (reloadOnResume) {
			reloadOnResume = false;
			tabInputHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(drmTool.getMSCPlayReceiver());
		// Unregistering here means a sync finishing while paused is not observed, which is why
		// reloadOnResume is set.
		if (isReceiverRegistered) {
			isReceiverRegistered = false;
			reloadOnResume = true;
			unregisterReceiver(RootCategorySyncCompleteReceiver);
		}
	}

	/**
	 * Launches Eula Activity
	 */
	protected void launchEulaActivity() {
		Intent intent = new Intent(this, EulaActivity.class);
		// The flag and the copied URI data go to EulaActivity along with this screen's deep link.
		intent.putExtra("REDIRECT_TO_ACTIVITY", true);
		intent.setData(getIntent().getData());
		startActivity(intent);
	}

	/**
	 * Parses the intent input
	 */
	private void parseIntentInput() {
		// Takes the tab id from the URI path; for a path "/a/802" the segments are ["a","802"] and
		// "802" is used, a single segment such as "mypurchases" is used as is, and anything else
		// passes null.
		String launchTypeId = null;
		Uri data = getIntent().getData();

		if (data != null) {
			List<String> params = data.getPathSegments();

			if (params.size() >= 2 && params.get(1).length() > 0) {
				launchTypeId = params.get(1);
			} else if (params.size() == 1 && params.get(0).length() > 0) {
				launchTypeId = params.get(0);
			}
		}

		parseIntentInput(launchTypeId);
	}

	/**
	 * Parses the intent input
	 * 
	 * @param launchTypeId
	 *            the launch type id
	 */
	private void parseIntentInput(String launchTypeId) {
		// Case-insensitive match of the id; null or an unrecognised id leaves launchType
		// unchanged, so an unknown tag changes nothing. Both "805" and "mypurchases" select
		// purchases.
		if (launchTypeId != null && launchTypeId.equalsIgnoreCase("802")) {
			launchType = LAUNCH_TYPE_TVSHOWS;
		} else if (launchTypeId != null && launchTypeId.equalsIgnoreCase("801")) {
			launchType = LAUNCH_TYPE_MOVIES;
		} else if (launchTypeId != null && launchTypeId.equalsIgnoreCase("803")) {
			launchType = LAUNCH_TYPE_PREMIUM;
		} else if (launchTypeId != null && launchTypeId.equalsIgnoreCase("804")) {
			launchType = LAUNCH_TYPE_BOOKMARKS;
		} else if (launchTypeId != null && launchTypeId.equalsIgnoreCase("805")) {
			launchType = LAUNCH_TYPE_PURCHASES;
		} else if (launchTypeId != null && launchTypeId.equalsIgnoreCase("mypurchases")) {
			launchType = LAUNCH_TYPE_PURCHASES;
		}
	}

	/**
	 * Sets the header appbar
	 * 
	 * @param lType
	 *            the launch type
	 */
	public void setHeader(int lType) {
		// Unknown launch types leave the header title as it was.
		if (lType == LAUNCH_TYPE_TVSHOWS)
			setHeaderInfo("TV Shows", null);
		else if (lType == LAUNCH_TYPE_MOVIES)
			setHeaderInfo("Movies", null);
		else if (lType == LAUNCH_TYPE_PREMIUM)
			setHeaderInfo("Premium Channels", null);
		else if (lType == LAUNCH_TYPE_BOOKMARKS)
			setHeaderInfo("My Bookmarks", null);
		else if (lType == LAUNCH_TYPE_PURCHASES)
			setHeaderInfo("My Purchases", null);
	}

	/**
	 * Sets the header info
	 * 
	 * @param title
	 *            the title
	 * @param channelName
	 *            the channel name
	 */
	public void setHeaderInfo(String title, String channelName) {
		// Two specific channel names, matched case-insensitively, replace the text title with an
		// image; any other name or null shows the text title.
		if (channelName != null && channelName.equalsIgnoreCase("starz")) {
			appHeader.setTitleImage(R.drawable.icon_header_starz);
		} else if (channelName != null && channelName.equalsIgnoreCase("encore")) {
			appHeader.setTitleImage(R.drawable.icon_header_encore);
		} else {
			appHeader.setTitle(title);
		}
	}

	/**
	 * Tab selection
	 * 
	 * @param view
	 *            the view
	 */
	public void click(View view) {
		// Each tab view carries its id string as its tag, e.g. tag "803" while on movies sets
		// launchType to premium and goes through the whole switch; tapping the current tab does
		// nothing.
		int oldLaunchType = launchType;
		String tag = (String) view.getTag();
		parseIntentInput(tag);

		if (oldLaunchType != launchType) {
			setSelected(launchType);
			// The back stack is popped before the old tab's root fragment is removed, and only
			// then is the new load posted, so the new tab starts from an empty stack.
			resetFragmentStack();
			resetFragmentFromContainer(oldLaunchType);

			tabInputHandler.sendEmptyMessage(0);
			// Leaving the pager tabs drops the pager fragment map and stops listening for the sync
			// broadcast, so a late broadcast cannot rebuild the pager under another tab.
			if (!(launchType == LAUNCH_TYPE_MOVIES || launchType == LAUNCH_TYPE_TVSHOWS)) {
				mRefrenceForFragmentMapping = null;
				if (isReceiverRegistered) {
					isReceiverRegistered = false;
					unregisterReceiver(RootCategorySyncCompleteReceiver);
				}
			}
		}
	}

	/**
	 * Remove previous fragment from container on tab change
	 * 
	 * @param _oldLaunchType
	 */
	private void resetFragmentFromContainer(int _oldLaunchType) {
		// Removes the previous tab's tagged root fragment; for movies or TV with no tagged
		// fragment, only the pager was showing, so the pager and empty-list text are hidden
		// instead.
		Fragment _frag = null;
		if (_oldLaunchType == LAUNCH_TYPE_PREMIUM) {
			_frag = getSupportFragmentManager().findFragmentByTag(PREMIUM_FRAGMENT);
			if (_frag != null)
				removeFragment(_frag);

		} else if (_oldLaunchType == LAUNCH_TYPE_PURCHASES) {
			_frag = getSupportFragmentManager().findFragmentByTag(PURCHASES_FRAGMENT);
			if (_frag != null)
				removeFragment(_frag);

		} else if (_oldLaunchType == LAUNCH_TYPE_BOOKMARKS) {
			_frag = getSupportFragmentManager().findFragmentByTag(BOOKMARKS_FRAGMENT);
			if (_frag != null)
				removeFragment(_frag);

		} else if (_oldLaunchType == LAUNCH_TYPE_MOVIES) {
			_frag = getSupportFragmentManager().findFragmentByTag(MOVIES_FRAGMENT);
			if (_frag != null)
				removeFragment(_frag);
			else {
				txtListIsEmpty.setVisibility(View.GONE);
				mPager.setVisibility(View.GONE);
			}
		} else if (_oldLaunchType == LAUNCH_TYPE_TVSHOWS) {
			_frag = getSupportFragmentManager().findFragmentByTag(TVSHOWS_FRAGMENT);
			if (_frag != null)
				removeFragment(_frag);
			else {
				txtListIsEmpty.setVisibility(View.GONE);
				mPager.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads content based on tab selection
	 */
	private void loadContent() {
		// Called on the main thread from tabLoadHandler; any type other than premium, purchases or
		// bookmarks, meaning movies and TV shows, goes to the category pager.
		if (launchType == LAUNCH_TYPE_PREMIUM) {
			loadPremium();
		} else if (launchType == LAUNCH_TYPE_PURCHASES) {
			appHeader.setRefreshIconVisibility(View.VISIBLE);
			loadPurchases();
		} else if (launchType == LAUNCH_TYPE_BOOKMARKS) {
			appHeader.setRefreshIconVisibility(View.VISIBLE);
			loadBookmarks();
		} else {
			loadRootCategories();
		}
	}

	/**
	 * Sets the selected based on selection.
	 * 
	 * @param launchType
	 *            the launch type
	 */
	private void setSelected(int launchType) {
		// Maps the launch type to an index in tabs; an unknown type falls to index 0. The old tab
		// is reset before the new one is styled, so reselecting the same index still ends
		// highlighted.
		int index = 0;
		if (launchType == LAUNCH_TYPE_MOVIES) {
			index = 0;
		} else if (launchType == LAUNCH_TYPE_TVSHOWS) {
			index = 1;
		} else if (launchType == LAUNCH_TYPE_PREMIUM) {
			index = 2;
		} else if (launchType == LAUNCH_TYPE_BOOKMARKS) {
			index = 3;
		} else if (launchType == LAUNCH_TYPE_PURCHASES) {
			index = 4;
		}

		tabs[selectedIndex].setBackgroundDrawable(null);
		tabs[selectedIndex].setSelected(false);
		tabs[selectedIndex].setTextColor(Color.WHITE);
		tabs[selectedIndex].setTypeface(Typeface.DEFAULT);

		tabs[index].setBackgroundResource(R.drawable.tab_bg);
		tabs[index].setTypeface(Typeface.DEFAULT_BOLD);
		tabs[index].setSelected(true);
		tabs[index].setTextColor(Color.BLACK);

		selectedIndex = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the image loader's work when the activity is destroyed, and releases the fragment
		// map.
		bitmapManager.shutdownNow();

		mRefrenceForFragmentMapping = null;

	}

	/**
	 * Loads premium channels list
	 */
	private void loadPremium() {
		// Choosing a channel opens its top-level categories with homeCat true; the channel list
		// itself is not put on the back stack, so it stays the tab's root.
		PremiumChannelsFragment pFragment = new PremiumChannelsFragment();
		pFragment.setOnSelectChannelListener(new PremiumChannelsFragment.OnSelectChannelListener() {
			@Override
			public void select(String channelName) {
				loadPremiumChannelCategories(channelName, true);
			}
		});

		replaceFragment(R.id.fragment_container, pFragment, PREMIUM_FRAGMENT, false);
	}

	/**
	 * Load purchases list
	 */
	private void loadPurchases() {
		// Passes the request code 708 to the purchase list; the fragment is the tab's root and is
		// not put on the back stack.
		PurchaseListFragment pFragment = new PurchaseListFragment();
		Bundle args = new Bundle();
		args.putInt("request", 708);
		pFragment.setArguments(args);
		replaceFragment(R.id.fragment_container, pFragment, PURCHASES_FRAGMENT, false);
	}

	/**
	 * Load my bookmarks tab
	 */
	private void loadBookmarks() {
		WatchListFragment wFragment = new WatchListFragment();
		replaceFragment(R.id.fragment_container, wFragment, BOOKMARKS_FRAGMENT, false);
	}

	/**
	 * Load movies list based on category selection
	 * 
	 * @param homeCat
	 * @param categoryName
	 * @param sub
	 * @param channelName
	 */
	private void loadMoviesByCategory(boolean homeCat, String categoryName, boolean sub, String channelName) {
		// Finds the "MOV" category by name and flags in the local database and passes its id, name
		// and channel to the list. Only subscription lookups add offerType "SUB". The list goes on
		// the back stack, so Back returns to the pager or category list.
		MovieListFragment movieListFragment = new MovieListFragment();
		Category category = dbAccess.getCategory("MOV", homeCat, sub, channelName, categoryName);
		Bundle args = new Bundle();
		args.putInt("request", MSVConstants.GENERIC_PRODUCT_LIST_REQUEST);
		args.putString("GenericProdID", category.getId());
		args.putString("title", category.getName());

		if (sub) {
			args.putString("offerType", "SUB");
		}

		args.putString("channelName", category.getChannelName());
		movieListFragment.setArguments(args);

		replaceFragment(R.id.fragment_container, movieListFragment, MOVIES_FRAGMENT, true);
	}

	/**
	 * Load tv shows list by category selection
	 * 
	 * @param homeCat
	 * @param categoryName
	 * @param sub
	 * @param channelName
	 */
	private void loadTVShowsByCategory(boolean homeCat, String categoryName, boolean sub, String channelName) {
		TvEpisodeListFragment tvShowsListFragment = new TvEpisodeListFragment();
		// Same as the movies version but for "TVS" categories and the TV episode request code.
		Category category = dbAccess.getCategory("TVS", homeCat, sub, channelName, categoryName);
		Bundle args = new Bundle();
		args.putInt("request", MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST);
		args.putString("GenericProdID", category.getId());
		args.putString("title", category.getName());
		if (sub) {
			args.putString("offerType", "SUB");
		}

		args.putString("channelName", category.getChannelName());
		tvShowsListFragment.setArguments(args);
		replaceFragment(R.id.fragment_container, tvShowsListFragment, TVSHOWS_FRAGMENT, true);
	}

	/**
	 * Loads premium channel categories based on channel selection from previous screen
	 * 
	 * @param channelName
	 * @param homeCat
	 */
	private void loadPremiumChannelCategories(final String channelName, final boolean homeCat) {
		// A sub-category choice reopens this screen for the same channel with homeCat false,
		// pushing one more back-stack entry per level. A leaf choice opens a movie list for "MOV"
		// and a TV list for any other type, and records which one for refreshPremuim.
		PremiumChannelCategoriesFragment pcFragment = new PremiumChannelCategoriesFragment();
		pcFragment.setOnSelectPremiumCategoryListener(new PremiumChannelCategoriesFragment.OnSelectPremiumCategoryListener() {
			@Override
			public void select(final String catType, final String categoryName, final String categoryId,
					final boolean subCat) {
				if (subCat) {
					loadPremiumChannelCategories(channelName, false);
				} else {
					if (catType.equals("MOV")) {
						categoryType = "MOV";
						loadMoviesByCategory(homeCat, categoryName, true, channelName);
					} else {
						categoryType = "TVS";
						loadTVShowsByCategory(homeCat, categoryName, true, channelName);
					}
				}
			}
		});

		Bundle args = new Bundle();
		args.putString("channelName", channelName);
		args.putBoolean("homeCat", homeCat);
		pcFragment.setArguments(args);
		replaceFragment(R.id.fragment_container, pcFragment, PREMIUM_CATEGORY_FRAGMENT, true);
	}

	/**
	 * Page based on Featured and what hot category availability
	 */
	private void setPageCount() {
		// Three pages when the list has at most three categories, otherwise four; e.g. 3
		// categories gives 3 - 3 = 0 and 3 pages, 5 gives 4 pages, and a null list gives 4.
		if (selectedCategoryList != null && (selectedCategoryList.size() - 3) <= 0) {
			PAGE_VIEW_COUNT = 3;
		} else {
			PAGE_VIEW_COUNT = 4;
		}
	}

	/**
	 * Loads root categories list based on tab selection
	 */
	private void loadRootCategories() {

		// Recreated lazily because click nulls it when leaving the pager tabs.
		if (mRefrenceForFragmentMapping == null)
			mRefrenceForFragmentMapping = new HashMap<String, Object>();

		setHeader(launchType);
		mPager.setVisibility(View.VISIBLE);

		if (launchType == LAUNCH_TYPE_TVSHOWS) {
			selectedCategoryList = dbAccess.getCategoryList("TVS", true, false);
		} else {
			selectedCategoryList = dbAccess.getCategoryList("MOV", true, false);
		}

		// Stored root categories count as stale after 24 * 60 * 60 = 86400 units of the check's
		// time measure.
		boolean refreshRequired = dbAccess.isRefreshRequiredForTableData("root_category_data", 24 * 60 * 60L);

		// An empty or stale list triggers a sync rather than showing the cached list; the pager is
		// filled later by RootCategorySyncCompleteReceiver.
		if (selectedCategoryList == null || selectedCategoryList.size() == 0 || refreshRequired) {

			showLoadingListIndicator(true);

			if (CommonUtils.isConnectedToInternet(this)) {
				// The service and the receiver share one action string; the receiver listens in
				// the default category for the completion broadcast.
				startService(new Intent("com.pelvatix.ams.tesla.service.download.action_root_categories_sync").setPackage(getPackageName()));
				IntentFilter filter = new IntentFilter("com.pelvatix.ams.tesla.service.download.action_root_categories_sync");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				// The receiver stays registered until onPause or a switch to a tab without root
				// categories. The flag lets them know they must unregister it.
				registerReceiver(RootCategorySyncCompleteReceiver, filter);
				isReceiverRegistered = true;
			} else {
				CommonUtils.displayNetworkMsg(this);
				showLoadingListIndicator(false);
				showEmptyListIndicator("Categories not available");
			}

		} else {
			// The page count must be set before the adapter is created or notified, since getCount
			// reads it.
			setPageCount();
			showLoadingListIndicator(false);

			if (selectedCategoryList != null && selectedCategoryList.size() != 0) {
				container.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);

				// Reusing the adapter with notifyDataSetChanged works with getItemPosition
				// returning POSITION_NONE, so every page is rebuilt for the new tab.
				if (mAdapter == null) {
					mAdapter = new CategoryDataAdapter(getSupportFragmentManager());
					mPager.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				setTitleStripStyle();

				// Displays very first page which is featured.
				setCurrentItem(FEATURED_PAGE_LOC);
			} else {
				showEmptyListIndicator("Categories not available");
			}
		}

	}

	/**
	 * Created during construction on the main thread, so both handlers run there. removeMessages
	 * drops queued duplicates, and the extra thread only posts to tabLoadHandler, so loadContent
	 * runs in a later main-loop pass after the current callback returns.
	 */
	private final Handler tabInputHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			Thread thread = new Thread() {
				@Override
				public void run() {
					tabLoadHandler.sendEmptyMessage(0);
				}
			};
			thread.start();
		}
	};

	/**
	 * Drops duplicate queued loads so several quick posts cause one loadContent.
	 */
	private final Handler tabLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			loadContent();
		}
	};

	/**
	 * Fires when the root-category sync completes; it stays registered until onPause or a switch
	 * to a non-pager tab, so it can run more than once.
	 */
	private final BroadcastReceiver RootCategorySyncCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			showLoadingListIndicator(false);

			// Re-reads the freshly synced categories for the active pager tab; any launch type
			// other than movies reads TV categories.
			if (launchType == LAUNCH_TYPE_MOVIES) {
				selectedCategoryList = dbAccess.getCategoryList("MOV", true, false);
			} else {
				selectedCategoryList = dbAccess.getCategoryList("TVS", true, false);
			}
			setPageCount();

			// The list is still empty after the sync, so the empty message replaces the loading
			// indicator.
			if (selectedCategoryList == null || selectedCategoryList.size() == 0) {
				showEmptyListIndicator("Categories not available");
			} else {

				if (mAdapter == null) {
					mAdapter = new CategoryDataAdapter(getSupportFragmentManager());
					mPager.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				setTitleStripStyle();

				// Displays very first page which is featured.
				setCurrentItem(FEATURED_PAGE_LOC);
			}
		}
	};

	/**
	 * Fragment transactions
	 * 
	 * @param containerId
	 * @param pFragment
	 * @param tag
	 * @param backStack
	 */
	private void replaceFragment(int containerId, Fragment pFragment, String tag, boolean backStack) {
		// Replaces whatever is in the container under the given tag, which later lookups by tag
		// depend on. Pushed transactions also remove and re-add the listener so it is registered
		// exactly once. The commit is asynchronous, but the view switch to the container happens
		// at once.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(containerId, pFragment, tag);
		if (backStack) {
			fragmentTransaction.addToBackStack(null);
			getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
			getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
		}

		fragmentTransaction.commit();
		container.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.GONE);
	}

	/**
	 * Removes fragment from manager.
	 * 
	 * @param _fragment
	 */
	private void removeFragment(Fragment _fragment) {
		// Removes without adding a back-stack entry and leaves the container visible, ready for
		// the next tab's fragment.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.disallowAddToBackStack();
		fragmentTransaction.remove(_fragment);
		fragmentTransaction.commit();
		mPager.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets fragment stacks
	 */
	private void resetFragmentStack() {
		// popBackStack is asynchronous, so the entry count does not drop inside the loop and one
		// pop is queued per existing entry.
		FragmentManager fMgr = getSupportFragmentManager();
		for (int index = 0; index < fMgr.getBackStackEntryCount(); index++) {
			fMgr.popBackStack();
		}
	}

	/**
	 * When the back stack empties, the tab's root view returns: the pager with its refresh icon
	 * state for movies and TV, the container for the rest, and the tab's header title in every
	 * case.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				FragmentManager manager = getSupportFragmentManager();

				if (manager != null) {
					int backStackEntryCount = manager.getBackStackEntryCount();
					if (backStackEntryCount == 0) {

						if (launchType == LAUNCH_TYPE_MOVIES || launchType == LAUNCH_TYPE_TVSHOWS) {
							container.setVisibility(View.GONE);
							mPager.setVisibility(View.VISIBLE);
							setRefreshIcon();
						} else {
							container.setVisibility(View.VISIBLE);
							mPager.setVisibility(View.GONE);
						}

						setHeader(launchType);
					}
				}
			}
		};

		return result;
	}

	/**
	 * The header refresh button reaches whatever the active tab is showing; bookmarks and
	 * purchases look up their root fragment by tag.
	 */
	private void RefreshList() {
		if (launchType == LAUNCH_TYPE_PREMIUM) {
			refreshPremuim();
		} else if (launchType == LAUNCH_TYPE_BOOKMARKS) {
			WatchListFragment watchListFragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag(
					BOOKMARKS_FRAGMENT);
			watchListFragment.refreshList();
		} else if (launchType == LAUNCH_TYPE_PURCHASES) {
			PurchaseListFragment purchaseFragment = (PurchaseListFragment) getSupportFragmentManager().findFragmentByTag(PURCHASES_FRAGMENT);
			purchaseFragment.refreshList();
			
		} else if (launchType == LAUNCH_TYPE_MOVIES) {
			refreshMovieList();
		} else if (launchType == LAUNCH_TYPE_TVSHOWS) {
			refreshTVShowsList();
		}
	}

	// Set custom attributes for Page titles!
	private void setTitleStripStyle() {
		// Relies on the title strip's three child text views being left, centre and right at
		// indices 0, 1 and 2.
		PagerTitleStrip pagerTitle = (PagerTitleStrip) findViewById(R.id.pagerTitle);

		final TextView center_textView = (TextView) pagerTitle.getChildAt(1);
		center_textView.setPadding(80, 0, 80, 0);

		final TextView left_textView = (TextView) pagerTitle.getChildAt(0);
		final TextView right_textView = (TextView) pagerTitle.getChildAt(2);

		/*
		 * Get the default text color for text view and make it semi-transparent.
		 */
		int transparentColor = left_textView.getTextColors().getDefaultColor();
		// Keeps the RGB of the default colour and sets alpha to 0x66, about 40 percent; e.g.
		// 0xFFFFFFFF becomes 0x66FFFFFF.
		transparentColor = 0x66000000 | (0xFFFFFF & transparentColor);
		left_textView.setTextColor(transparentColor);
		right_textView.setTextColor(transparentColor);

		// Tapping a side title jumps to that page by matching its text.
		left_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mTitle = left_textView.getText().toString();
				setCurrentItemOnTapofLabel(mTitle);
			}
		});

		right_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mTitle = right_textView.getText().toString();
				setCurrentItemOnTapofLabel(mTitle);
			}
		});

	}

	/**
	 * Titles must match the strings returned by getPageTitle; unknown titles or null are ignored.
	 */
	private void setCurrentItemOnTapofLabel(String _title) {
		if (_title != null) {
			if (_title.equalsIgnoreCase("Featured")) {
				setCurrentItem(FEATURED_PAGE_LOC);
			} else if (_title.equalsIgnoreCase("What's Hot")) {
				setCurrentItem(WHATSHOT_PAGE_LOC);
			} else if (_title.equalsIgnoreCase("Collections")) {
				setCurrentItem(MORE_PAGE_LOC);
			} else if (_title.equalsIgnoreCase("By Genre")) {
				setCurrentItem(BYGENRE_PAGE_LOC);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds pager pages for the tab that is active when each page is created.
	 */
	public class CategoryDataAdapter extends FragmentStatePagerAdapter {

		public CategoryDataAdapter(FragmentManager fm) {
			super(fm);
		}

		//Disable the resource reusability from fragment caches. This way, 
		//data is loaded everytime the fragment appears.
		@Override
		public int getItemPosition(Object object){
		    return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return PAGE_VIEW_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// Any launch type other than movies builds TV pages.
			if (launchType == LAUNCH_TYPE_MOVIES) {
				return getItemMovies(position);

			} else {
				return getItemTVShows(position);
			}
		}

		/**
		 * Featured and What's Hot are product lists for the matching category, recorded in the map
		 * as "MOV0" and "MOV1" for refresh, and What's Hot also disables sorting. The Collections
		 * and genre pages open a movie list on the back stack when an entry is chosen. Other
		 * positions get an empty ListFragment.
		 */
		private Fragment getItemMovies(int position) {
			ListFragment fragment = null;
			if (position == FEATURED_PAGE_LOC) {
				MovieListPagerFragment pagerFrag = new MovieListPagerFragment();
				fragment = pagerFrag;
				Category category = getCategory("Featured");
				Bundle args = new Bundle();
				args.putInt("request", MSVConstants.GENERIC_PRODUCT_LIST_REQUEST);
				args.putString("GenericProdID", category.getId());
				args.putString("title", category.getName());
				pagerFrag.setArguments(args);
				mRefrenceForFragmentMapping.put(("MOV" + FEATURED_PAGE_LOC), fragment);
			} else if (position == WHATSHOT_PAGE_LOC) {
				MovieListPagerFragment pagerFrag = new MovieListPagerFragment();
				fragment = pagerFrag;
				Category category = getCategory("What's Hot");
				Bundle args = new Bundle();
				args.putInt("request", MSVConstants.GENERIC_PRODUCT_LIST_REQUEST);
				args.putString("GenericProdID", category.getId());
				args.putString("title", category.getName());
				args.putBoolean("disableSort", true);
				pagerFrag.setArguments(args);
				mRefrenceForFragmentMapping.put(("MOV" + WHATSHOT_PAGE_LOC), fragment);
			} else if (position == MORE_PAGE_LOC) {
				HomeCategoryListFragment categoryListFragment = new HomeCategoryListFragment();
				categoryListFragment.setOnSelectCategoryListener(new HomeCategoryListFragment.OnSelectCategoryListener() {
					@Override
					public void select(String categoryName) {
						loadMoviesByCategory(true, categoryName, false, null);
					}
				});
				Bundle args = new Bundle();
				args.putString("HomeCategoryType", "MOVIES_HOME_CATEGORY");
				categoryListFragment.setArguments(args);
				fragment = categoryListFragment;
			} else if (position == BYGENRE_PAGE_LOC) {
				GenreListFragment genreListFragment = new GenreListFragment();
				genreListFragment.setOnSelectGenreListener(new GenreListFragment.OnSelectGenreListener() {
					@Override
					public void select(String categoryName) {
						loadMoviesByCategory(false, categoryName, false, null);
					}
				});

				Bundle args = new Bundle();
				args.putString("GenreType", "MOVIES_GENRE");
				genreListFragment.setArguments(args);
				fragment = genreListFragment;
			} else {
				fragment = new ListFragment();
			}

			return fragment;
		}

		/**
		 * Mirrors getItemMovies for TV, with map keys "TVS0" and "TVS1" and the TV home-category
		 * and genre list types.
		 */
		private Fragment getItemTVShows(int position) {
			ListFragment fragment = null;
			if (position == FEATURED_PAGE_LOC) {
				TvEpisodeListPagerFragment pagerFrag = new TvEpisodeListPagerFragment();
				fragment = pagerFrag;
				Category category = getCategory("Featured");
				Bundle args = new Bundle();
				args.putInt("request", MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST);
				args.putString("GenericProdID", category.getId());
				args.putString("title", category.getName());
				pagerFrag.setArguments(args);
				mRefrenceForFragmentMapping.put(("TVS" + FEATURED_PAGE_LOC), fragment);
			} else if (position == WHATSHOT_PAGE_LOC) {
				TvEpisodeListPagerFragment pagerFrag = new TvEpisodeListPagerFragment();
				fragment = pagerFrag;
				Category category = getCategory("What's Hot");
				Bundle args = new Bundle();
				args.putInt("request", MSVConstants.GENERIC_TVEPISODES_PRODUCTS_REQUEST);
				args.putString("GenericProdID", category.getId());
				args.putString("title", category.getName());
				args.putBoolean("disableSort", true);
				pagerFrag.setArguments(args);
				mRefrenceForFragmentMapping.put(("TVS" + WHATSHOT_PAGE_LOC), fragment);

			} else if (position == MORE_PAGE_LOC) {
				HomeCategoryListFragment categoryListFragment = new HomeCategoryListFragment();
				categoryListFragment.setOnSelectCategoryListener(new HomeCategoryListFragment.OnSelectCategoryListener() {
					@Override
					public void select(String categoryName) {
						loadTVShowsByCategory(true, categoryName, false, null);
					}
				});
				Bundle args = new Bundle();
				args.putString("HomeCategoryType", "TVSHOWS_HOME_CATEGORY");
				categoryListFragment.setArguments(args);
				fragment = categoryListFragment;
			} else if (position == BYGENRE_PAGE_LOC) {
				GenreListFragment genreListFragment = new GenreListFragment();
				genreListFragment.setOnSelectGenreListener(new GenreListFragment.OnSelectGenreListener() {
					@Override
					public void select(String categoryName) {
						loadTVShowsByCategory(false, categoryName, false, null);
					}
				});
				Bundle args = new Bundle();
				args.putString("GenreType", "TVSHOWS_GENRE");
				genreListFragment.setArguments(args);
				fragment = genreListFragment;

			} else {
				fragment = new ListFragment();
			}

			return fragment;
		}

		/**
		 * Also updates the refresh icon, since titles are requested as the pager moves; positions
		 * outside the four known pages get an empty title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			setRefreshIcon();

			if (position == FEATURED_PAGE_LOC) {
				return "Featured";
			} else if (position == WHATSHOT_PAGE_LOC) {
				return "What's Hot";
			} else if (position == MORE_PAGE_LOC) {
				return "Collections";
			} else if (position == BYGENRE_PAGE_LOC) {
				return "By Genre";
			}
			return "";
		}
	}

	private void setCurrentItem(int position) {
		mPager.setCurrentItem(position);
	}

	/**
	 * Showing the spinner hides the empty-list text; hiding the spinner leaves that text as it is.
	 */
	private void showLoadingListIndicator(boolean flgShow) {
		if (flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	private void showEmptyListIndicator(String msg) {
		loadingAnimation.setVisibility(View.GONE);
		txtListIsEmpty.setVisibility(View.VISIBLE);
		txtListIsEmpty.setText(msg);
	}

	/**
	 * Returns the first category whose name starts with the given prefix, e.g. a name "Featured
	 * Movies" matches "Featured"; returns null when none matches.
	 */
	private Category getCategory(String catName) {
		Category category = null;
		for (Category cat : selectedCategoryList) {
			if (cat.getName().startsWith(catName)) {
				category = cat;
				break;
			}
		}

		return category;
	}

	public AppHeader getAppHeaderInstance() {
		return appHeader;
	}

	/**
	 * Refresh is offered only on the Featured and What's Hot pages; the other pages show it as
	 * INVISIBLE, which keeps its space.
	 */
	private void setRefreshIcon() {
		if (mPager.getCurrentItem() == FEATURED_PAGE_LOC || mPager.getCurrentItem() == WHATSHOT_PAGE_LOC) {
			appHeader.setRefreshIconVisibility(View.VISIBLE);
		} else {
			appHeader.setRefreshIconVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pager pages are found through the fragment map by key, e.g. "MOV1" on What's Hot; any other
	 * page refreshes the pushed movie list found by tag, and a missing fragment does nothing.
	 */
	private void refreshMovieList() {
		if (mPager.getCurrentItem() == FEATURED_PAGE_LOC) {
			MovieListFragment mlfrag  = (MovieListFragment) mRefrenceForFragmentMapping.get("MOV"+ mPager.getCurrentItem());
			if(mlfrag != null)
				mlfrag.refreshMovieListFromOutside();
		} else if (mPager.getCurrentItem() == WHATSHOT_PAGE_LOC) {
			MovieListFragment mlfrag  = (MovieListFragment) mRefrenceForFragmentMapping.get("MOV"+ mPager.getCurrentItem());
			if(mlfrag != null)
				mlfrag.refreshMovieListFromOutside();
		} else {
			MovieListFragment mlfrag = (MovieListFragment) getSupportFragmentManager().findFragmentByTag(MOVIES_FRAGMENT);
			if (mlfrag != null)
				mlfrag.refreshMovieListFromOutside();
		}
	}

	/**
	 * Same lookup as refreshMovieList using "TVS" keys and the TV list tag.
	 */
	private void refreshTVShowsList() {
		if (mPager.getCurrentItem() == FEATURED_PAGE_LOC) {
			TvEpisodeListFragment tvFrag = (TvEpisodeListFragment)mRefrenceForFragmentMapping.get("TVS"+mPager.getCurrentItem());
			if(tvFrag != null)
				tvFrag.refreshTVEpisodeListFromOutside();
			
		} else if (mPager.getCurrentItem() == WHATSHOT_PAGE_LOC) {
			TvEpisodeListFragment tvFrag = (TvEpisodeListFragment)mRefrenceForFragmentMapping.get("TVS"+mPager.getCurrentItem());
			if(tvFrag != null)
				tvFrag.refreshTVEpisodeListFromOutside();
		} else {
			TvEpisodeListFragment mlfrag = (TvEpisodeListFragment) getSupportFragmentManager().findFragmentByTag(TVSHOWS_FRAGMENT);
			if (mlfrag != null)
				mlfrag.refreshTVEpisodeListFromOutside();
		}
	}

	/**
	 * Before any premium category is chosen, categoryType is empty, so the TV branch runs and does
	 * nothing unless a TV list is present.
	 */
	private void refreshPremuim() {
		if (categoryType.equalsIgnoreCase("MOV")) {
			MovieListFragment mlfrag = (MovieListFragment) getSupportFragmentManager().findFragmentByTag(MOVIES_FRAGMENT);
			if (mlfrag != null)
				mlfrag.refreshMovieListFromOutside();
		} else {
			TvEpisodeListFragment mlfrag = (TvEpisodeListFragment) getSupportFragmentManager().findFragmentByTag(TVSHOWS_FRAGMENT);
			if (mlfrag != null)
				mlfrag.refreshTVEpisodeListFromOutside();
		}
	}
}
