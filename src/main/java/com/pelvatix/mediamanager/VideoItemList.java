/*
 * Shows a paged list of the videos in one album and opens the player for a tapped item. The album
 * title and id come from the starting intent, and the id is looked up by title when the intent
 * lacks it. A ScrollMonitor subclass asks for pages. Each request, when the user is authenticated,
 * starts a FetchTask that loads videos in the background with the current sort field and order.
 * The task then replaces the contents of the shared FVApplication.video.items list, which the
 * adapter reads directly. The sort choice is saved in shared preferences and loaded again on
 * create.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.VideoItem;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;

import java.io.IOException;
import java.util.ArrayList;

public class VideoItemList extends ProtectedActivity implements AdapterView.OnItemClickListener {
    /**
     * Public text given to the progress dialog built in onCreateDialog.
     */
    public static final String LOADING_VIDEOS = "Loading Videos ...";
    
    /**
     * Id passed to showDialog and dismissDialogSafe by FetchTask and matched in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 0;
    
    private static final int MENU_HOME = 0;
    private static final int MENU_REFRESH = 2;
    private static final int MENU_SORT_BY = 3;
    /**
     * Both sort choices share this id, so onOptionsItemSelected tells them apart by their title
     * text.
     */
    private static final int MENU_SORT_BY_ITEMS = 4;
    private static final int MENU_HELP = 5;
    
    /**
     * Sent as the sort field of a fetch; onPrepareOptionsMenu compares the current field with
     * these to decide which choice gets a check mark.
     */
    private static final String VIDEO_ITEM_LIST_ALPHABETICALLY = "Title";
    private static final String VIDEO_ITEM_LIST_NEWEST = "UploadDate";
    
    // settings
    private static final String SHARED_PREFERENCE_VIDEO_ITEM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ITEM_LIST_SORTBY";
    /**
     * Both keys live in the "M3_USER_SETTINGS" preferences file, apart from the "mmshared_prefs"
     * file that holds the paging size.
     */
    private static final String SHARED_PREFERENCE_VIDEO_ITEM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ITEM_LIST_ORDERBY";
    
    /**
     * Defaults give newest first; loadVideoItemListSettings passes them as fallbacks, so they stay
     * in force until a choice has been saved.
     */
    private String videoItemListSortBy = "UploadDate";
    private String videoItemListOrderBy = "DESC";    
    
    private ListView list;
    private VideoItemAdapter adapter;
    private BitmapCache cache;
    private Intent starter;
    private String albumId = null;
    private String albumTitle = "";
    private AlertUtil alert = null;
	private ScrollMonitor scrollMonitor;
	/**
	 * mPage and mPageSize hold the last page requested by the scroll monitor; a sort change
	 * refetches with them, and they stay 1 and 0 until the first request.
	 */
	private int mPage = 1;
    private int mPageSize = 0;
	private Header header;

    private TextView txtListIsEmpty;
    
    /**
     * Page size for the scroll monitor, 250 when the preference has never been written.
     */
    private int GetListPreferencePagingSize(){
		Context ctx = getApplicationContext();
		SharedPreferences settings = ctx.getSharedPreferences("mmshared_prefs", Context.MODE_PRIVATE);
		return settings.getInt("listPagingPref", 250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the flag is already in place when ProtectedActivity's
    	// onCreate runs.
    	setRequiresPreValidation(true);
        super.onCreate(savedInstanceState);
        Logger.d("still running video item list stuff");
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list);
               
        // setup list sorting preferences
        loadVideoItemListSettings();

        alert = new AlertUtil();
		header = new Header(this);
        
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        starter = getIntent();
        albumTitle = starter.getStringExtra("com.pelvatix.mediamanager.extra_title");
        
        header.setTitleText(albumTitle);
        header.setRefreshVisibility(View.VISIBLE);
        header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Reads the scrollMonitor field when clicked, so it reaches the instance assigned
        		// just below.
        		scrollMonitor.Refresh();
        	}
        });
        
        // The paging size is read once here; a later change to the preference applies only to a
        // new activity.
        scrollMonitor = new ScrollMonitor(GetListPreferencePagingSize()){
        	@Override
        	public void requestItems(int pos, int pageSize, Boolean refresh) {
    				// Turns the monitor's zero-based position into a one-based page, e.g. pos 0
    				// requests page 1 and pos 2 requests page 3.
    				mPage = pos + 1;
    				mPageSize = pageSize;
    				// When not authenticated, nothing is fetched and no progress dialog appears.
    				if (isAuthenticated()) {
    					new FetchTask(albumId, mPage, mPageSize, videoItemListSortBy, videoItemListOrderBy, refresh).execute();
    				}
        	}
        };
        
        header.setOnHomeClickListener(new Header.OnHomeClickListener() {
        	@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity forward and closes the
				// activities above it; finish also removes this one.
				startActivity(new Intent(VideoItemList.this, FVApplication.MAIN_ACTIVITY_CLASS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});
        
        albumId = starter.getStringExtra("com.pelvatix.mediamanager.extra_id");
        // The lookup runs on this thread during onCreate; if it throws, the trace is printed and
        // albumId stays null.
        if(albumId == null) {
            fetchAlbumId();
        }

        cache = new BitmapCache(this, R.drawable.itemthumb_video);

        adapter = new VideoItemAdapter();
        list = (ListView) findViewById(R.id.list);
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        list.setFastScrollEnabled(true);
        list.setOnScrollListener(scrollMonitor);
        // The cache calls back when a thumbnail changes, and a full adapter refresh lets rows
        // drawn earlier pick it up.
        cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {
			@Override
			public void updated() {
				adapter.notifyDataSetChanged();
			}
		});

        // The item list is shared application state, so entries left by an earlier screen are
        // cleared before the adapter is attached.
        FVApplication.video.items.clear();
        list.setAdapter(adapter);
        
        txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);
        
        // Registered here and unregistered in onDestroy; the same receiver object from header must
        // be used for both calls.
        VideoItemList.this.registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());

        Tracker.trackPageView(this);
        startService(new Intent(this,VideoPlayerService.class));
	}
    
    /**
     * Driven only by the shared item count; FetchTask calls it after each successful load.
     */
    private void showEmptyListIndicator() {
        if (FVApplication.video.items.size() > 0) {
        	txtListIsEmpty.setVisibility(View.GONE);
        } else {
        	txtListIsEmpty.setVisibility(View.VISIBLE);
        }        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(header.getNowPlayingReceiver());
    }

    private void fetchAlbumId() {
        Logger.log("get album id");

        try {
            albumId = VideoService.getVideoAlbumID(this.albumTitle);
        } catch(Exception err) {
            err.printStackTrace();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRESS: {
            Activity ctx = this;

            // Built on first showDialog with this id; Activity keeps the dialog and reuses it on
            // later calls.
            dialog = new ProgressDialog(ctx, android.R.style.Theme_Translucent_NoTitleBar, LOADING_VIDEOS);

            break;
        }
        default: {
            dialog = null;
        }
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is stored in the shared state before currItem() is read.
        FVApplication.video.index = position;

        try {
            VideoItem item = FVApplication.video.currItem();

            String vURIStr = item.mediaMobileUrl;
            String vWifiURIStr = item.mediaWifiUrl;
            // Both the mobile and the Wi-Fi URL must be present and non-empty; with a mobile URL
            // but an empty Wi-Fi URL, an alert is shown instead of the player.
            if(vURIStr != null && !vURIStr.equals("") && vWifiURIStr != null && !vWifiURIStr.equals("")) {
                Intent vIntent = new Intent(this, VideoPlayer.class);
                vIntent.putExtra("com.pelvatix.mediamanager.extra_mobile_url", vURIStr);
                vIntent.putExtra("com.pelvatix.mediamanager.extra_mobile_wifi_url", vWifiURIStr);
                startActivity(vIntent);
            }
            else {
                alert.showMMOLAlert(2097, this);
            }
        } catch(Exception err) {
            // Any failure while reading the item or starting the player is printed and not shown
            // to the user.
            err.printStackTrace();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    // Displays menu options
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	// Android calls this each time the menu opens, so every item in group NONE is removed
    	// first to stop the sort and help entries being added twice.
    	menu.removeGroup(Menu.NONE);
    	
        SubMenu subMenuSortBy = menu.addSubMenu(Menu.NONE, MENU_SORT_BY, Menu.NONE, "Sort By");
        subMenuSortBy.setIcon(android.R.drawable.ic_menu_sort_by_size);

        MenuItem subMenuItemAlphabetically = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Alphabetically");
        MenuItem subMenuItemNewest = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Newest");
        
        // Only the choice matching the current sort field is made checkable and checked; an
        // unknown saved value leaves both unchecked.
        if (videoItemListSortBy.equals(VIDEO_ITEM_LIST_ALPHABETICALLY) == true){
            subMenuItemAlphabetically.setCheckable(true);
            subMenuItemAlphabetically.setChecked(true);
        }
        else if (videoItemListSortBy.equals(VIDEO_ITEM_LIST_NEWEST) == true){
            subMenuItemNewest.setCheckable(true);
            subMenuItemNewest.setChecked(true);
        }
    	
        // help
    	menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help").setIcon(android.R.drawable.ic_menu_help);

        return super.onPrepareOptionsMenu(menu);
    }
    
    // Responds to user selection of an Options Menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_HOME:
            Intent home = new Intent(VideoItemList.this, FVApplication.MAIN_ACTIVITY_CLASS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoItemList.this.startActivity(home);
            VideoItemList.this.finish();
            break;
        case MENU_REFRESH:
            // refresh
            FVApplication.video.items.clear();
            adapter.notifyDataSetChanged();
            scrollMonitor.Refresh();
            break;
        case MENU_SORT_BY_ITEMS:
            // Compared with the titles added in onPrepareOptionsMenu; renaming one place without
            // the other makes the click do nothing but save and refetch.
            if (item.getTitle().equals("Alphabetically")){
                videoItemListSortBy = VIDEO_ITEM_LIST_ALPHABETICALLY;
                videoItemListOrderBy = "ASC";
            }
            else if (item.getTitle().equals("Newest")){
                videoItemListSortBy = VIDEO_ITEM_LIST_NEWEST;
                videoItemListOrderBy = "DESC";
            }
            // Saved before the fetch so the choice survives even if the fetch fails.
            saveVideoItemListSettings();            
            
            FVApplication.video.items.clear();
            adapter.notifyDataSetChanged();
            if (isAuthenticated()) {
				// Refreshes with the last requested page and size, which stay 1 and 0 if the
				// scroll monitor has not asked for anything yet.
				new FetchTask(albumId, mPage, mPageSize, videoItemListSortBy, videoItemListOrderBy, true).execute();
            }
            break;
        case MENU_HELP:
            Intent intent = new Intent(VideoItemList.this, HelpActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_videos.htm");
            startActivity(intent);
            break;    
        }
        // Reports every selection as handled, including ids not matched above.
        return true;
    }
    
	private void loadVideoItemListSettings() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
		videoItemListSortBy = settings.getString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_SORTBY, videoItemListSortBy);
		videoItemListOrderBy = settings.getString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_ORDERBY, videoItemListOrderBy);
	}

	private void saveVideoItemListSettings() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		
		editor.putString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_SORTBY, videoItemListSortBy);
		editor.putString(SHARED_PREFERENCE_VIDEO_ITEM_LIST_ORDERBY, videoItemListOrderBy);
		editor.commit();		
	}

    /**
     * Reads FVApplication.video.items directly and keeps no copy, so each change to that list is
     * followed by notifyDataSetChanged.
     */
    private class VideoItemAdapter extends BaseAdapter {
        
    	@Override
    	public boolean areAllItemsEnabled() {
            // False because isEnabled varies by row.
            return false;
        }
        
        @Override
        public boolean isEnabled(int position) {
            // Only rows whose status is "C" can be clicked; positions past the end are disabled
            // rather than read.
            if (position < getCount()) {
                VideoItem item = getItem(position);
                return (item.status.equals("C"));
            } else {
                return false;
            }
        }
        
        @Override
        public int getCount() {
            return FVApplication.video.items.size();
        }

        @Override
        public VideoItem getItem(int i) {
            return FVApplication.video.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            VideoItem item = getItem(i);

            // Rows are recycled, so the status branch below sets colour, typeface and filter both
            // ways to clear what an earlier item left behind.
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem, null);
            }
            
            TextView titleView = (TextView)view.findViewById(android.R.id.text1);
            TextView artistView = (TextView)view.findViewById(android.R.id.text2);
            ImageView imageView = (ImageView)view.findViewById(R.id.thumb);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            titleView.setText(item.title);
            artistView.setText(item.artist);
            
            String url = UrlBuilder.getUrl(item.thumbUrl);
            Bitmap bmp = cache.getThumb(url, item.id);
            
            // A null thumbnail leaves the image view as it is; the cache's update listener later
            // refreshes the whole list.
            if(bmp != null) {
                imageView.setImageBitmap(bmp);
            }

            if(!item.status.equals("C")) {
                titleView.setTextColor(Color.LTGRAY);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                imageView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
            }
            else {
                titleView.setTextColor(Color.BLACK);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
                imageView.setColorFilter(null);
            }
            
            return view;
        }
    }

    /**
     * Copies every request parameter at construction, so later changes to the activity's sort
     * fields or page do not affect a fetch already running. The progress dialog is shown before
     * the background call and dismissed on both the success and the error path.
     */
    public class FetchTask extends AsyncWorker {
        private String pAlbumId;
        private int pPageNo;
        private int pPageSize;
        private String pSortBy;
        private String pSortOrder;
        private Boolean pForceRefresh;
        private ArrayList<VideoItem> pVideos;
        
        public FetchTask(String pvAlbumId, int pvPageNo, int pvPageSize, String pvSortBy, String pvSortOrder, Boolean pvForceRefresh) {
            pAlbumId = pvAlbumId;
            pPageNo = pvPageNo;
            pPageSize = pvPageSize;
            pSortBy = pvSortBy;
            pSortOrder = pvSortOrder;
            pForceRefresh = pvForceRefresh;
        }
        
        @Override
        public void onPreExecute() {
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        public void doInBackground()throws Exception {

                // The time token is checked and refreshed before the service call that needs it.
                FVApplication.checkAndRefreshTimeToken();
            	pVideos = VideoService.getVideoItems(pAlbumId, pPageNo, pPageSize, pSortBy, pSortOrder, pForceRefresh);
        }

        @Override
        public void onPostExecute() {
            dismissDialogSafe(DIALOG_PROGRESS);
            // UI work waits while paused, until onResume. Each fetch replaces the whole list
            // instead of appending.
            if(!isPaused()) {
                FVApplication.video.items.clear();
                // If the service returns null, addAll throws here.
                FVApplication.video.items.addAll(pVideos);
                adapter.notifyDataSetChanged();
                showEmptyListIndicator();   
                // The empty-list indicator is updated first, and then an alert is also raised for
                // an empty result.
                if (FVApplication.video.items.size() <= 0) {
                	alert.showMMOLAlert(2096, (Activity)VideoItemList.this, true);
                }
            } else {
                showWhenResumed(this);
            }
        }

        @Override
        public void onException(Exception e) {
            dismissDialogSafe(DIALOG_PROGRESS);
            // Hides the title bar progress indicator.
            VideoItemList.this.setProgressBarIndeterminateVisibility(false);
            // Only I/O errors are sorted further: airplane mode is checked first, then network
            // availability, then a general alert. With airplane mode on and no network, the
            // airplane alert wins. Other exceptions get the general alert straight away.
            if (e instanceof IOException) {
                boolean isAirplaneMode = SystemUtilities.isAirplaneModeON(VideoItemList.this.getApplicationContext());
                boolean isNetworkAvailable = SystemUtilities.isNetworkAvailable(VideoItemList.this.getApplicationContext());
                
                if (isAirplaneMode) {
                    alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, VideoItemList.this, true);
                }
                else if (!isNetworkAvailable) {
                    alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, VideoItemList.this, true);
                }
                else {
               		alert.showAlert(100, VideoItemList.this, true);
                }
            }
            else 
           		alert.showAlert(100, VideoItemList.this, true);
        }
    }
}
