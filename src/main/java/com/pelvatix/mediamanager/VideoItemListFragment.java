/*
 * Shows one album's videos as a list, fetching pages from VideoService in the background and
 * letting the user sort, refresh and play them. A page request comes from the list's ScrollMonitor
 * or from a sort choice and runs as a FetchTask, which replaces the application-wide
 * FVApplication.video.items list. VideoItemAdapter and onItemClick both read that shared list
 * directly, so any code that clears it also empties the visible rows. The sort field and direction
 * are kept in shared preferences, loaded in onCreate and saved whenever the user picks a sort.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.VideoItem;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;

import java.io.IOException;
import java.util.ArrayList;

public class VideoItemListFragment extends ProtectedFragment implements
		AdapterView.OnItemClickListener {

	private VideoItemAdapter adapter;
	private ListView list;
	private ScrollMonitor scrollMonitor;
	private BitmapCache cache;

	private TextView statusText = null;
	private TextView txtListIsEmpty = null;
	private LinearLayout loadingAnimation = null;

	/**
	 * Ids are offsets from Menu.NONE (0), so MENU_HOME is 0 and onOptionsItemSelected treats any
	 * item with id 0 as the home command.
	 */
	private static final int MENU_HOME = Menu.NONE;
	private static final int MENU_REFRESH = MENU_HOME + 2;
	private static final int MENU_SORT_BY = MENU_HOME + 3;
	private static final int MENU_SORT_BY_ITEMS = MENU_HOME + 4;
	private static final int MENU_HELP = MENU_HOME + 5;
	
	/**
	 * Keys in the "M3_USER_SETTINGS" preference file; when a key is absent the field initialisers
	 * below act as defaults.
	 */
	private static final String SHARED_PREFERENCE_VIDEO_ITEM_LIST_SORTBY 	= "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ITEM_LIST_SORTBY"; 
	private static final String SHARED_PREFERENCE_VIDEO_ITEM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ITEM_LIST_ORDERBY"; 

	private static final String VIDEO_ITEM_LIST_ALPHABETICALLY = "Title";
	private static final String VIDEO_ITEM_LIST_NEWEST 				   = "UploadDate";
	/**
	 * Newest first by default; the two strings are passed as-is to VideoService as sort field and
	 * order.
	 */
	private String videoItemListSortBy  = VIDEO_ITEM_LIST_NEWEST;	 
	private String videoItemListOrderBy = "DESC";
	
	/**
	 * Comes from the "albumId" argument or, when that is null, from a lookup by album title.
	 */
	private String albumId = null;
	private String albumTitle = "";
	private static final int DIALOG_PROGRESS = 0;	
	public static final String LOADING_VIDEOS = "Loading Videos ...";
	private AlertUtil alert = null;
	/**
	 * Last page and size requested by the scroll monitor; a sort change refetches with these, so
	 * before any scroll request they are 1 and 0.
	 */
	private int mPage = 1;
	private int mPageSize = 0;
	
	/**
	 * Read only once, when the scroll monitor is built in onCreate, so a changed preference
	 * applies to the next fragment instance; 250 when unset.
	 */
	private int GetListPreferencePagingSize() {
		SharedPreferences settings = this.getActivity().getApplicationContext()
				.getSharedPreferences("mmshared_prefs",0);

		return settings.getInt("listPagingPref", 250); //DEFAULT to 250
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setRequiresPreValidation(true);
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Load persisted settings
		loadVideoItemListSettings();
		alert = new AlertUtil();

		getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		
		scrollMonitor = new ScrollMonitor(GetListPreferencePagingSize()) {
			@Override
			public void requestItems(int requestedPage, int requestedPageSize,Boolean forceRefresh) {

				// The monitor's page number is shifted by one before it reaches the service, e.g.
				// page 0 is fetched as page 1.
				mPage = requestedPage + 1;
				mPageSize = requestedPageSize;

				// The page fields are updated even when the user is not authenticated, but no
				// fetch starts.
				if (isAuthenticated())
					new FetchTask(albumId, mPage, mPageSize, videoItemListSortBy, videoItemListOrderBy, forceRefresh).execute();

			}
		};

		// The fragment must be created with arguments; a null Bundle would throw here.
		Bundle args = getArguments();
		albumTitle = args.getString("title");
        albumId = args.getString("albumId");
        // The lookup runs on the calling thread; if it fails, albumId stays null and FetchTask
        // tries the same lookup again in the background.
        if(albumId == null){
		    fetchAlbumId();
        }
		cache = new BitmapCache(getActivity(), R.drawable.itemthumb_video);

		adapter = new VideoItemAdapter();
		// Any thumbnail arriving in the cache redraws the whole list, so rows showing the
		// placeholder pick up their bitmap.
		cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {
			@Override
			public void updated() {
				adapter.notifyDataSetChanged();

			}
		});
		// The list is shared across screens, so it is emptied to keep another album's items from
		// showing before this album's first page arrives.
		FVApplication.video.items.clear();
		Tracker.trackPageView(getActivity());

		getActivity().startService(new Intent(getActivity(), VideoPlayerService.class));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_no_head, container, false);

		loadingAnimation = (LinearLayout) view.findViewById(R.id.layout_HttpProgress);
		txtListIsEmpty   = (TextView) view.findViewById(R.id.txt_list_empty);
		txtListIsEmpty.setText(this.getResources().getText(R.string.empty_list_for_my_content));
		
		statusText = (TextView) view.findViewById(R.id.status_text);
		statusText.setText(this.getResources().getText(R.string.loading_video_items));
		
		list = (ListView) view.findViewById(R.id.list);
		list.setOnCreateContextMenuListener(this);

		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		list.setOnScrollListener(scrollMonitor);
		list.setAdapter(adapter);
		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);

		return view;
	}
	
	/**
	 * Driven by the shared list's size, so it must run after that list has been updated.
	 */
	private void showEmptyListIndicator(){
		  if (FVApplication.video.items.size() <= 0) {
		   txtListIsEmpty.setVisibility(View.VISIBLE);
		  } else {
		   txtListIsEmpty.setVisibility(View.GONE);
		  }
	}
	
	/**
	 * Hiding the spinner does not bring back the empty-list text; callers follow it with
	 * showEmptyListIndicator when needed.
	 */
	private void showLoadingListIndicator(boolean flgShow){
		  if(flgShow){
			  loadingAnimation.setVisibility(View.VISIBLE);
			  txtListIsEmpty.setVisibility(View.GONE);
		  }else{
			  loadingAnimation.setVisibility(View.GONE);
		  }
	  }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Errors are only printed, so callers must cope with albumId still being null.
	 */
	private void fetchAlbumId(){
		 Logger.log("get album id");
		 try{
			 albumId = VideoService.getVideoAlbumID(albumTitle);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}

	/**
	 * Only DIALOG_PROGRESS builds a dialog; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			String message = LOADING_VIDEOS;
			dialog = new ProgressDialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar, message);

			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainMMOLContainer) getActivity()).setHeaderInfo(albumTitle);

	}

	/**
	 * The position is stored as the shared index so currItem() returns the clicked row; rows whose
	 * status is not "C" are disabled by the adapter and so never arrive here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VideoItem item = null;
		FVApplication.video.index = position;
		try{
			item = FVApplication.video.currItem();
			
			String vURIStr =  item.mediaMobileUrl;
			String vWifiURIStr = item.mediaWifiUrl;
			
			// Both the mobile and the Wi-Fi URL must be non-empty, otherwise alert 2097 is shown
			// and no player starts.
			if(vURIStr==null || vURIStr.equals("") 
			||	vWifiURIStr==null || vWifiURIStr.equals("")){
				alert.showMMOLAlert(2097, getActivity());
				return;
			}
				
			Intent vIntent = new Intent(getActivity(), VideoPlayer.class);
			vIntent.putExtra("com.pelvatix.mediamanager.extra_mobile_url", vURIStr);
			vIntent.putExtra("com.pelvatix.mediamanager.extra_mobile_wifi_url", vWifiURIStr);
			startActivity(vIntent);
			
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Removing group 0 drops the items added on the previous call, so entries are not
		// duplicated each time the menu is shown.
		menu.removeGroup(0);


		SubMenu subMenuSortBy = menu.addSubMenu(Menu.NONE,
			     MENU_SORT_BY, Menu.NONE, "Sort By"
			     ).setIcon(android.R.drawable.ic_menu_sort_by_size);
		
		// Both entries share MENU_SORT_BY_ITEMS, so onOptionsItemSelected tells them apart by
		// title; those titles must match the strings checked there.
		MenuItem subMenuItemAlphabetically = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Alphabetically");
		MenuItem subMenuItemNewest         = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Newest");

		// Only the active choice is made checkable and checked; a saved value matching neither
		// constant leaves both unchecked.
		if(videoItemListSortBy.equals(VIDEO_ITEM_LIST_ALPHABETICALLY))
     	{
			subMenuItemAlphabetically.setCheckable(true);
            subMenuItemAlphabetically.setChecked(true);
     				     			 
     	}
        else 
        if(videoItemListSortBy.equals(VIDEO_ITEM_LIST_NEWEST) )
     	{
     		subMenuItemNewest.setCheckable(true);
            subMenuItemNewest.setChecked(true);
     	}
        
        
		menu.add(Menu.NONE,MENU_HELP, Menu.NONE, "Help").setIcon(android.R.drawable.ic_menu_help);		 
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {


		case MENU_HOME:
			Intent home = new Intent(getActivity(),
					FVApplication.MAIN_ACTIVITY_CLASS);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			getActivity().finish();
			break;
		
		// Empties the shared list and hands paging back to the scroll monitor.
		case MENU_REFRESH:
			
				FVApplication.video.items.clear();
				scrollMonitor.Refresh();
				
		
			break;
			
		// Alphabetical sorts ascending and newest sorts descending; the choice is saved before the
		// refetch so it survives a restart.
		case MENU_SORT_BY_ITEMS:
			
			if(item.getTitle().equals("Alphabetically"))
			{
				videoItemListSortBy = VIDEO_ITEM_LIST_ALPHABETICALLY;
				videoItemListOrderBy = "ASC";
			}else if(item.getTitle().equals("Newest")){
				videoItemListSortBy = VIDEO_ITEM_LIST_NEWEST;
				videoItemListOrderBy = "DESC";
			}
				
			saveVideoItemListSettings();
			
			FVApplication.video.items.clear();
			// Refetches the last requested page with forceRefresh set, e.g. after scrolling to
			// page 0 this fetches page 1 of the new order.
			if(isAuthenticated())
				new FetchTask(albumId, mPage, mPageSize, videoItemListSortBy, videoItemListOrderBy, true).execute();
			break;
			
		case MENU_HELP:
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_videos.htm");
			startActivity(intent);
		    break;
		}
		return true;
	}
	
	/**
	 * The current field values serve as defaults, so the initialisers apply until a sort has been
	 * saved.
	 */
	private void loadVideoItemListSettings() 
	{
		SharedPreferences settings = this.getActivity().getApplicationContext()
				.getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS",0);
				

		// Load the settings from the shared preferences, using the defaults
		videoItemListSortBy  = settings.getString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_SORTBY, videoItemListSortBy);
		videoItemListOrderBy = settings.getString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_ORDERBY, videoItemListOrderBy);
		 
		return;
	}
	
	private void saveVideoItemListSettings()
	{
  	  // Save settings to persistence
  	  SharedPreferences settings         = this.getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS",0);
  	  SharedPreferences.Editor editor    = settings.edit();
  	
  	  
  	  editor.putString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_SORTBY, videoItemListSortBy);
  	  editor.putString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_ORDERBY, videoItemListOrderBy);

  
  	  // commit() writes synchronously and returns only after the values are stored.
  	  editor.commit();
  	
		return;	
	}


	/**
	 * Carries a snapshot of one request; onPreExecute shows the spinner, doInBackground loads the
	 * page, and onPostExecute or onException updates the screen.
	 */
	public class FetchTask extends AsyncWorker {
		private String albumId;
		private int pageNo;
		private int pageSize;
		private String sortBy;
		private String sortOrder;
		private Boolean forceRefresh;
		private ArrayList<VideoItem> videos;

		public FetchTask(String albumId, int pageNo, int pageSize, String sortBy, String sortOrder, Boolean forceRefresh) {
			this.albumId   	   = albumId;
			this.pageNo    	   = pageNo;
			this.pageSize      = pageSize;
			this.sortBy  	   = sortBy;
			this.sortOrder     = sortOrder;
			this.forceRefresh  = forceRefresh;

		}

		public void onPreExecute() {
			showLoadingListIndicator(true);
		}

		public void doInBackground() throws Exception {

			// The time token is checked before any service call in this fetch.
			FVApplication.checkAndRefreshTimeToken();

			// A missing album id is resolved here and written back to the fragment, so later
			// fetches skip the lookup.
			if (albumId == null) {
				albumId = VideoService.getVideoAlbumID(albumTitle);
				VideoItemListFragment.this.albumId = albumId;
			}

			videos = VideoService.getVideoItems(albumId,
					pageNo, pageSize, sortBy, sortOrder, forceRefresh);
		}

		/**
		 * The shared list is replaced, not appended to, so after scrolling it holds only the
		 * newest page.
		 */
		public void onPostExecute() {
			// The shared list is replaced, not appended to, so it holds only the latest fetched
			// page. Results that arrive while paused wait for onResume.
			if (!isPaused()) {
				FVApplication.video.items.clear();
				FVApplication.video.items.addAll(videos);
				adapter.notifyDataSetChanged();
				showLoadingListIndicator(false);
                showEmptyListIndicator();
				if(FVApplication.video.items.size() <= 0 ){
					// An empty result shows alert 2096 in addition to the empty-list text.
					alert.showMMOLAlert(2096,getActivity(), true);
				}
			} else {
				showWhenResumed(this);
			}
		}

		/**
		 * Clears both the list spinner and the activity's title-bar progress before any alert is
		 * shown.
		 */
		public void onException(Exception ex) {
			
			showLoadingListIndicator(false);
			
			getActivity().setProgressBarIndeterminateVisibility(false);
			if( ex instanceof IOException ){

				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
				boolean hasNetwork   = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());

				// Airplane mode is checked first, so it takes precedence over the no-network
				// message when both hold; other IO failures and every non-IO exception get alert
				// 100.
				if( airPlaneMode){
					alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity(), true);
				}else if( ! hasNetwork ){
					alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity(), true);	
				}else{
				    alert.showAlert(100, getActivity(), true);	
				}
				
		    }else{
		    	alert.showAlert(100, getActivity(), true);	
		    }

		}

	}

	/**
	 * Has no list of its own: count, items and rows all come from the shared
	 * FVApplication.video.items, and every item id is 0.
	 */
	private class VideoItemAdapter extends BaseAdapter {
		public View getView(int index, View view, ViewGroup group) {
			VideoItem item = getItem(index);

			// A recycled row is reused, so every style set below must be set on both branches.
			if (view == null)
				view = getActivity().getLayoutInflater().inflate(
						R.layout.listitem, null);

			TextView titleView = (TextView) view.findViewById(android.R.id.text1);
			TextView artistView = (TextView) view.findViewById(android.R.id.text2);
			ImageView imageView = (ImageView) view.findViewById(R.id.thumb);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			titleView.setText(item.title);
			artistView.setText(item.artist);

			// A cache miss shows the placeholder; the cache's update listener redraws the row once
			// the bitmap arrives.
			String url = UrlBuilder.getUrl(item.thumbUrl);
			Bitmap bmp = cache.getThumb(url, item.id);
			if (bmp != null)
				imageView.setImageBitmap(bmp);
			else
				imageView.setImageResource(R.drawable.itemthumb_video);

			// Items whose status is not "C" are greyed, italic and disabled through isEnabled,
			// matching the rule used for clicks.
			if (!item.status.equals("C")) {
				titleView.setTextColor(Color.LTGRAY);
				titleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC),
						Typeface.ITALIC);
				imageView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
			} else {
				titleView.setTextColor(Color.BLACK);
				titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL),
						Typeface.NORMAL);
				imageView.setColorFilter(null);
			}
			return view;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Positions past the end of the shared list, which can shrink when it is cleared,
			// report disabled rather than throwing.
			if (position < getCount()) {
				VideoItem item = getItem(position);
				if (item.status.equals("C"))
					return true;
			}
			return false;
		}

		public int getCount() {
			return FVApplication.video.items.size();
		}

		public VideoItem getItem(int i) {
			return FVApplication.video.items.get(i);
		}

		public long getItemId(int i) {
			return 0;
		}

	}

}
