/*
 * Shows an album's photo thumbnails in a grid and loads them page by page from the photo service.
 * The grid's scroll monitor asks for more items, schduleFetch starts a FetchTask for the page
 * after the monitor's last one, and the task adds the results on the UI thread to the shared
 * FVApplication.photo.items list, which the adapter reads directly. Thumbnails load through a
 * static BitmapManager that exists only between onResume and onPause. Tapping an enabled cell
 * stores its position in shared state and opens the photo viewer.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.PhotoItem;
import com.pelvatix.mediamanager.service.HttpHelper;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.MemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoItemGrid extends ProtectedActivity implements AdapterView.OnItemClickListener{
	
	private static final int DIALOG_PROGRESS = 0;
	private static final int MENU_HOME = 0;
	private static final int MENU_REFRESH = 1;
	private static final int MENU_HELP = 2;
	
	private GridView grid;
	private LayoutInflater inflater;
	private PhotoItemAdapter adapter;	
	private Intent starter;	
	private String albumId = null;
	private String albumName = null;
	private Header header;
	/**
	 * Static, so every instance of this activity shares it. onPause shuts it down and sets it to
	 * null, and onResume builds a new one, so thumbnails load only while the screen is in the
	 * foreground.
	 */
	private static BitmapManager bitmapManager;	
	/**
	 * Cleared on low memory only when it has been set.
	 */
	private static MemoryCache memCache;
	private Handler mHandler;
	private ScrollMonitor scrollMonitor;
    private Boolean loadScheduled = false;
    private Boolean adapterChangeScheduled = false;    
    private Boolean firstAdapterChange = true;
    private TextView txtListIsEmpty;
    private AlertUtil alert;
    
    /**
     * Opens the thumbnail stream for BitmapManager, turning the item's thumbnail url into a full
     * address through UrlBuilder before the GET.
     */
    private BitmapLoader loader = 
			new BitmapLoader() {
		@Override
		public InputStream load(String url) throws Exception {
			return HttpHelper.doGetReq(UrlBuilder.getUrl(url),
			8000, // connection timeout
			10000);// read timeout
		}
	};
	
	/**
	 * Reads the page size from the app's private preferences, or 250 when none is saved. It is
	 * read once, when the scroll monitor is built, so a changed preference applies only to a newly
	 * created screen.
	 */
	private int GetListPreferencePagingSize()
	{
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("mmshared_prefs", MODE_PRIVATE);
    	return prefs.getInt("listPagingPref", 250);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequiresPreValidation(true);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		setContentView(R.layout.photogrid);	
		
		inflater = getLayoutInflater();
		mHandler = new Handler(getMainLooper());
		
		header = new Header(this);
		header.setRefreshVisibility(View.VISIBLE);
		header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollMonitor.Refresh();			
			}
		});
		
		header.setOnHomeClickListener(new Header.OnHomeClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhotoItemGrid.this, FVApplication.MAIN_ACTIVITY_CLASS)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();			
			}
		});
		
		// The arguments given to requestItems are not used. schduleFetch reads the page number,
		// size and force flag from the monitor's own fields instead.
		scrollMonitor = new ScrollMonitor(GetListPreferencePagingSize()){
			
			@Override
			public void requestItems(int pageNo, int pageSize, Boolean forceRefresh) {
				
				schduleFetch();
				
			}
		};
		
		starter = getIntent();
		albumName = starter.getStringExtra("title");
		albumId = starter.getStringExtra("albumId");
		
		// When the launching intent carries no album id, the id is looked up by title. If that
		// lookup throws, the fetch task looks it up again before requesting a page.
		if (albumId==null)
			fetchAlbumId();

		header.setTitleText(albumName);
		// The item list is shared application state, so it is emptied before the adapter first
		// reads it, which keeps another album's photos out of this grid.
		FVApplication.photo.items.clear();
		grid = (GridView) findViewById(R.id.gridview);
		grid.setOnItemClickListener(this);
		grid.setOnScrollListener(scrollMonitor);
		txtListIsEmpty = (TextView)findViewById(R.id.txt_list_empty);		
		
		// Paired with the unregisterReceiver call in onDestroy, so the receiver lives as long as
		// the activity.
		registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
		
		adapter = new PhotoItemAdapter();
		grid.setAdapter(adapter);
		Tracker.trackPageView(this);
		
		alert = new AlertUtil();
	}
	
	private void showEmptyListIndicator() {
		
		if (FVApplication.photo.items.size() <= 0)
			txtListIsEmpty.setVisibility(View.VISIBLE);
		else
			txtListIsEmpty.setVisibility(View.GONE);
	}	
	
	/**
	 * Scehdule call to retrieve list items from network.
	 */
	public void schduleFetch() {
		
		// Nothing is fetched while the user is not authenticated. Otherwise the page asked for is
		// lastPage + 1. With lastPage 0 the task asks for page 1, which replaces the list in
		// onPostExecute. With lastPage 2 it asks for page 3, which is appended.
		if (!isAuthenticated())
			return;
		
		// Make a Fetch Call
		new FetchTask(scrollMonitor.lastPage + 1, scrollMonitor.pageSize, scrollMonitor.isLastForced).execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(header.getNowPlayingReceiver());	
		
	}
	
	private void fetchAlbumId() {
		
		try {
			albumId = PhotoService.getPhotoAlbumID(albumName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
	        case DIALOG_PROGRESS:
	            dialog = new ProgressDialogAnimOnly(this,android.R.style.Theme_Translucent_NoTitleBar);
	            break;

	        default:
	            dialog = null;
	    }
	    return dialog;
	}	
	
	@Override
	protected void onPause() {		
		if (bitmapManager != null){
			Logger.d("bitmapmanager shutdown and cleaned up.");			
			// After shutdown the field is null, so getView leaves cells blank until onResume
			// creates a new manager.
			bitmapManager.shutdownNow();
			bitmapManager = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {	
		if (bitmapManager == null) {
			Logger.d("creating and initializing bitmapmanager instance");
			bitmapManager = new BitmapManager(this, 4,
					31536000000L);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {	
		super.onStop();
	}
	
	@Override
	public void onLowMemory() {
		if (memCache != null)
			memCache.clear();
		super.onLowMemory();
	}
	
	//Grid onclick event
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// The tapped position goes into shared application state rather than the intent; only the
		// album name travels as an extra.
		FVApplication.photo.index = position;
		Intent i = new Intent(this, PhotoItemViewFast.class);
		i.putExtra("albumName", albumName);		
		startActivity(i);
	}	
	
	//Grid Adapter
	private class PhotoItemAdapter extends BaseAdapter{
		
		/**
		 * Caches the cell's image view on the inflated cell's tag, so a recycled cell needs no new
		 * lookup.
		 */
		private class ViewHolder {
			ImageView icon;
		}
		
			@Override
			public boolean areAllItemsEnabled() {			
				// Returns false because isEnabled decides for each cell, so the grid asks about
				// every position.
				return false;
			}	
			
			@Override
			public boolean isEnabled(int position) {			
				PhotoItem item =  getItem(position);
				// Only items whose status is "C" can be tapped; getView also draws the others
				// lightened.
				return item.status.equals("C");				
			}
			
			@Override
			public int getCount() {			
				return FVApplication.photo.items.size();
			}
			
			@Override
			public PhotoItem getItem(int i) {			
				return FVApplication.photo.items.get(i);
			}

			@Override
			public long getItemId(int position) {			
				// Uses the position as the id, so an id names a slot in the shared list rather
				// than a photo.
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v;
				 
				if (convertView != null) {
					v = convertView;
				}
				else {
					v = makeView(position);
				}
				
				final PhotoItem item =  FVApplication.photo.items.get(position);					
				ViewHolder holder = (ViewHolder)v.getTag();
				
				// A recycled cell still shows its previous item's thumbnail, so the bitmap is
				// cleared before the new load starts. With no manager or a null url, the cell
				// stays blank.
				holder.icon.setImageBitmap(null);
				if (bitmapManager != null){					
					if (item.thumbUrl != null)
						bitmapManager.setBitmap(holder.icon, loader, item.thumbUrl);
					else 
						Logger.d("Skipping image load as thumburl is null for id:" + item.id);
				}
					
				
				// The filter is set or cleared on every call because a recycled cell keeps its
				// last item's filter. LIGHTEN with light gray washes out items whose status is not
				// "C".
				if (!item.status.equals("C")){
					holder.icon.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.LIGHTEN);				
				}else{
					holder.icon.setColorFilter(null);
				}				
				
				return v;
			}
			
			private View makeView(int position) {
				
				ViewGroup root = (ViewGroup)inflater.inflate(R.layout.photogriditem, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView)root.findViewById(R.id.thumb);	
				root.setTag(holder);
				
				return root;
			}			
	}		
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);

	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case MENU_HOME:
	    {
		    Intent homeIntent = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);			
			finish();
	    }
	    	break;
	    case MENU_HELP:
	    {
	    	Intent intent = new Intent(this, HelpActivity.class);
			// Passes the help page from the app's assets to HelpActivity as the EXTRA_STREAM
			// extra.
			intent.putExtra(Intent.EXTRA_STREAM,"file:///android_asset/help_photos.htm");	
			startActivity(intent);
	    }	    	
	    	break;
	    case MENU_REFRESH:    
	    	FVApplication.photo.items.clear();
	    	scrollMonitor.Refresh();
	    	break;
	    }
	    
	    return true;
	}
	
	/**
	 * Fetches one page. The progress dialog shows before the request, the service call runs in
	 * doInBackground, and the result is applied in onPostExecute, while errors are reported in
	 * onException.
	 */
	public class FetchTask extends AsyncWorker {
		private int pageNo, pageSize;	
		private Boolean forceRefresh = false;
		private ArrayList<PhotoItem> photos;
		
		public FetchTask(int pageNo, int pageSize, Boolean forceRefresh) {			
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			this.forceRefresh = forceRefresh;
		}

		@Override
		public void onPreExecute() {
			showDialog(DIALOG_PROGRESS);			
		}

		@Override
		public void doInBackground() throws Exception 
		{
			// The time token is checked, and refreshed if needed, before any service call in this
			// task.
			FVApplication.checkAndRefreshTimeToken();
			if (albumId == null)
				albumId = PhotoService.getPhotoAlbumID(albumName);
			photos =
					PhotoService.getPhotoItems(albumId, pageNo, pageSize, forceRefresh);
		}

		@Override
		public void onPostExecute() {
			dismissDialogSafe(DIALOG_PROGRESS);
			// If the screen was paused during the request, the results wait for onResume.
			if (!isPaused()) {
				// A page number of 1 or lower replaces the shared list, and later pages are
				// appended. When the list is still empty afterwards, the empty message shows and
				// an alert is raised.
				if (pageNo <= 1)
					FVApplication.photo.items.clear();
				
				FVApplication.photo.items.addAll(photos);
				adapter.notifyDataSetChanged();
				showEmptyListIndicator();
				
				if (FVApplication.photo.items.size() <= 0)
					alert.showMMOLAlert(2082, PhotoItemGrid.this, true);
			} else {
				showWhenResumed(this);
			}
		}

		@Override
		public void onException(Exception ex) {			
			dismissDialogSafe(DIALOG_PROGRESS);			
		
			// Sign-on errors are only logged. I/O errors are checked for airplane mode first, then
			// for lost network, and fall back to the general alert. Any other exception also gets
			// the general alert.
			if (ex instanceof SsoException)
				ex.printStackTrace();					
			else if ( ex instanceof IOException)
			{
				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getApplicationContext());
	    		boolean hasNetwork = SystemUtilities.isNetworkAvailable(getApplicationContext());
	    		
	    		if (airPlaneMode)
	    			alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, PhotoItemGrid.this, true); 
	    		else if (!hasNetwork)
	    			alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, PhotoItemGrid.this, true); 
	    		else 
	    			alert.showAlert(100, PhotoItemGrid.this, true);
			}
			else{
				alert.showAlert(100, PhotoItemGrid.this, true);
			}
		}
	};
}
