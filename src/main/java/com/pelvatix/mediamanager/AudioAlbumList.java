/*
 * Shows the user's music playlists, fetched from the server, in a list with a local "Downloaded
 * Music" entry always put at position 0 that counts rows in the local queue database. FetchTask
 * loads albums in the background, puts the local entry first, and on the UI thread replaces the
 * shared FVApplication.audio.albums list, which AudioAlbumAdapter reads directly. Context menu
 * actions play, enqueue or download an album: position 0 draws tracks from the queue database
 * through loadQueueData, and other positions fetch tracks through AddToPlayQueueTask or
 * DownloadItemsTask. The download path must call loadDownloadQueueData before its task runs,
 * because getQueueItem scans queueItems to skip tracks already queued.
 */
package com.pelvatix.mediamanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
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
import com.pelvatix.mediamanager.data.AudioAlbum;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.queue.QueueDataManager;
import com.pelvatix.mediamanager.queue.QueueDownloadItemList;
import com.pelvatix.mediamanager.queue.QueueItem;
import com.pelvatix.mediamanager.service.AudioService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loading waits for the onValidated callback instead of running in onCreate; onValidationFailed
 * only sets the empty-list message.
 */
public class AudioAlbumList extends ProtectedActivity implements AdapterView.OnItemClickListener {
	
	private BitmapCache cache;
	private ListView list;
	private Intent starter;
	private TextView txtListIsEmpty;
	public static final String LOADING_ALBUMS = "Loading Music Playlists...";

	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_DOWNLOAD_CONFIRM = 1;
	/**
	 * Static, so it outlives one instance of this screen; FetchTask.onPostExecute sets it, and
	 * onValidated passes it to CacheManager.shouldRefresh to choose between fetching again and
	 * reusing the albums already held in FVApplication.audio.albums.
	 */
	private static long LAST_REFRESHED = 0; 
	private AudioAlbumAdapter adapter;
	private static final int MENU_HOME = 0;
	private static final int MENU_SEARCH = 2;
	private static final int MENU_REFRESH = 3;
	private static final int MENU_SORT_BY = 4;
	private static final int MENU_SORT_BY_ITEMS = 5;
	private static final int MENU_HELP = 6;
	private static final int MENU_DOWNLOAD = 7;
	private static final int MENU_ADD_TO_PLAY_QUEUE = 8;
	private static final int MENU_PLAY = 9;
	private static final int MENU_PLAY_QUEUE = 10;
	
	/**
	 * These values go to the server as sort fields, and onPrepareOptionsMenu compares against them
	 * to pick the checked submenu item.
	 */
	private static final String AUDIO_ALBUM_LIST_ALPHABETICALLY = "Title";
	private static final String AUDIO_ALBUM_LIST_NEWEST = "UploadDate";
	private static final String SHARED_PREFERENCE_AUDIO_ALBUM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ALBUM_LIST_SORTBY"; 
	private static final String SHARED_PREFERENCE_AUDIO_ALBUM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ALBUM_LIST_ORDERBY";
	/**
	 * Album list defaults to Title ASC until loadAudioAlbumListSettings overrides it; the item
	 * sort below stays UploadDate DESC and goes to every getAudioItems call.
	 */
	private String audioAlbumListSortBy = AUDIO_ALBUM_LIST_ALPHABETICALLY;
	private String audioAlbumListOrderBy = "ASC";
	private String audioItemListSortBy = AUDIO_ALBUM_LIST_NEWEST;
	private String audioItemListOrderBy = "DESC";
	private Header header;
	private QueueDataManager dataMgr;
	private ArrayList<QueueItem> queueItems;
	/**
	 * Static fields set in onContextItemSelected before showDialog; the confirmation dialog is
	 * built once by onCreateDialog and reused, so its Yes handler reads these fields at click time
	 * to act on the latest selected album.
	 */
	private static String selected_album_id = "";
	private static String selected_album_title = "";
	private AlertUtil alert = null;
	
	/**
	 * Caps how many tracks of one fetched page are considered for download; the queuing loop and
	 * the disk space sum both stop at 30.
	 */
	private static final int MAX_DOWNLOAD_COUNT = 30;
	
	final private boolean forceLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// typed keys start a local search
		this.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		
		//load the sort state here. 
		loadAudioAlbumListSettings();
		// Closed in onDestroy; every database call here goes through this instance.
		dataMgr = new QueueDataManager(this);
		alert = new AlertUtil();
		header = new Header(this);
		header.setTitleText("Music Playlists");
		header.setSearchVisibility(View.VISIBLE);
		header.setRefreshVisibility(View.VISIBLE);

		header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh from the header runs only for an authenticated user; the menu refresh
				// below does not check.
				if(isAuthenticated()) {
					new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
				}				
			}
		});

		header.setOnSearchClickListener(new Header.OnSearchClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		header.setOnHomeClickListener(new Header.OnHomeClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AudioAlbumList.this, FVApplication.MAIN_ACTIVITY_CLASS);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});

		//make hard buttons control music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		starter = getIntent();
		
		// setup list stuff
		list = (ListView)findViewById(R.id.list);
		adapter = new AudioAlbumAdapter();
		cache = new BitmapCache(this, R.drawable.albumthumb_audio);
		list.setOnCreateContextMenuListener(this);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		
		txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);
		
		Tracker.trackPageView(this);
		// Registered here and unregistered in onDestroy with the same receiver object, so the two
		// calls must stay paired.
		registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
		
	}
	
	/**
	 * Picks the empty-list message in priority order: no valid SSO cookie wins, then dataFetched
	 * true gives the empty-music text, otherwise the profile failure text. Because FetchTask
	 * always prepends the local entry, the list is non-empty after any successful fetch, so the
	 * message appears only while nothing has filled the shared list.
	 */
	private void showEmptyListIndicator(boolean dataFetched) {
		if(FVApplication.audio.albums.size() <= 0){		
			if (SsoService.hasValidCookie(this.getApplicationContext()) == false) {
				Logger.d("user was shown 'required signin' message");
				txtListIsEmpty.setText(getString(R.string.signin_reqd_music));
			} else if (dataFetched) {
				txtListIsEmpty.setText(getString(R.string.empty_music));
			} else {				
				txtListIsEmpty.setText(getString(R.string.profileFail));
				Logger.d("user was shown profileFail error message");
			}
			txtListIsEmpty.setVisibility(View.VISIBLE);
		} else {
			txtListIsEmpty.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onValidated() {
		Logger.d("Audio album list onValidated.");
		// A stale timestamp starts a new fetch; otherwise the shared list from an earlier fetch is
		// reused and only the adapter is attached.
		if (CacheManager.shouldRefresh(LAST_REFRESHED))
		{
			new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
		} else {
			showEmptyListIndicator(true);
			list.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onValidationFailed() {
		Logger.d("validation fail received in audio album");
		showEmptyListIndicator(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(header.getNowPlayingReceiver());
		dataMgr.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Index 0 is the local entry that FetchTask prepends, so its count is re-read from the
		// database each time the screen returns, with the same 1L, 2L arguments FetchTask uses.
		if (FVApplication.audio.albums != null && FVApplication.audio.albums.size() > 0) {
			AudioAlbum album = FVApplication.audio.albums.get(0);
			album.itemCount = dataMgr.getItemCount(1L, 2L);
			adapter.notifyDataSetChanged();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		AudioAlbum album = (AudioAlbum) adapter.getItem(position);
		// Position 0 opens the local downloaded queue; every other row opens AudioItemList with
		// the album id, title and item count as extras.
		if (position == 0) {
			Intent i = new Intent(this, QueueDownloadItemList.class); 
			i.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Downloaded Music");
			startActivity(i);
		} else {
			Intent i = new Intent(this, AudioItemList.class);
			i.putExtra("com.pelvatix.mediamanager.extra_id", album.id);
			i.putExtra("com.pelvatix.mediamanager.extra_title", album.title);
			i.putExtra("com.pelvatix.mediamanager.extra_item_count", album.itemCount);
			startActivity(i);			
		}
	}

	/**
	 * Creates various alert types for user messages
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		switch (id) {
			//progress alerts
			case DIALOG_PROGRESS:
				dialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar, LOADING_ALBUMS);
				// Cancelling the progress dialog shows the empty-list state with dataFetched
				// false, so the user sees the profile failure text if nothing was loaded.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {						
					@Override
					public void onCancel(DialogInterface paramDialogInterface) {
						Logger.d("User clicked cancel while fetching data");
						showEmptyListIndicator(false);
					}
				});
				break;
			case DIALOG_DOWNLOAD_CONFIRM :
			      AlertDialog.Builder builder = new AlertDialog.Builder(this);
			      builder.setIcon(R.drawable.alert_dialog_icon);
			      builder.setTitle("Alert");
			      builder.setView(AlertUtil.getDialogView(this, getString(R.string.queue_download_confirm))).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			               	// Loads the album's already-queued rows first because
			               	// DownloadItemsTask calls getQueueItem, which iterates queueItems; the
			               	// task fetches page 1 with the stored paging size.
			               	loadDownloadQueueData(selected_album_id);
			       			new DownloadItemsTask(selected_album_id, selected_album_title, 1, getListPreferencePagingSize(), audioItemListSortBy, audioItemListOrderBy).execute();
			               }
			          })
			          .setNegativeButton("No", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			          });
			      dialog = builder.create();
				break;				
		}
		return dialog;
	}
	
	/**
	 * Setup for context menu when item is pressed/held
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_PLAY, 0, "Play");
		menu.add(0, MENU_ADD_TO_PLAY_QUEUE, 0, "Add to Play Queue");
		// Position 0, the local entry, offers only Play and Add to Play Queue; Download is added
		// for server albums only.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		if (position != 0) {
			menu.add(0, MENU_DOWNLOAD, 0, "Download");
		}
	}

	/**
	 * When context menu item is selected,
	 * go to the proper handler
	 */
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		AudioAlbum album = (AudioAlbum) adapter.getItem(info.position);
		// Stored in static fields so the download confirmation dialog can read the album after
		// showDialog returns.
		selected_album_id = album.id;
		selected_album_title = album.title;
		switch(item.getItemId()) {
		
			case MENU_PLAY :
				if (info.position == 0) {
					// Rebuilds FVApplication.audio.items from the local queue, makes it the play
					// queue starting at index 0, starts the playback service with an action intent
					// limited to this package, then opens the player.
					loadQueueData(dataMgr);
					FVApplication.audio.setQueue(FVApplication.audio.items, 0);
					startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
					startActivity(new Intent(this, AudioPlayer.class));
				} else {					
					new AddToPlayQueueTask(album.id, album.title, 1, getListPreferencePagingSize(), audioItemListSortBy, audioItemListOrderBy, true).execute();
				}
				break;
				
			case MENU_ADD_TO_PLAY_QUEUE:
				if (info.position == 0) {
					loadQueueData(dataMgr);
					// Appends each local track to the current queue one at a time, leaving what is
					// already queued in place.
					for(int trackIdx = 0; trackIdx < FVApplication.audio.items.size(); trackIdx++) {
						FVApplication.audio.enqueue(FVApplication.audio.items.get(trackIdx));
					}
				} else {					
					new AddToPlayQueueTask(album.id, album.title, 1, getListPreferencePagingSize(), audioItemListSortBy, audioItemListOrderBy, false).execute();					
				}
				break;
				
			case MENU_DOWNLOAD :
				showDialog(DIALOG_DOWNLOAD_CONFIRM);
			break;
		}
		return true;
	}
	
	/**
	 * Replaces FVApplication.audio.items with AudioItem copies of the queue rows stored under
	 * action 1L, copying fields one by one; no rows leaves the list empty.
	 */
	static void loadQueueData(QueueDataManager dataMgr) {
		ArrayList<QueueItem> tempListDownload = dataMgr.getItems(1L);
		FVApplication.audio.items.clear();
		for (QueueItem qItem : tempListDownload) {
		    AudioItem aItem = new AudioItem();
		    aItem.id = qItem.itemId;
		    aItem.loc = qItem.loc;
		    aItem.storage = qItem.storage;
		    aItem.title = qItem.itemTitle;
		    aItem.size = qItem.size;
		    aItem.artist = qItem.itemArtist;
		    aItem.albumTitle = qItem.albumTitle;
		    aItem.durationMsec = qItem.duration;
		    FVApplication.audio.items.add(aItem);
		}		
	}

	/**
	 * Display and handle the options(overflow) menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu opens, so group 0 is removed before being
		// added again; without this the items would pile up on every opening.
		menu.removeGroup(0);
		
		// play queue
		if(isPlayQueueEmpty() == false) {
			// Play Queue shows only when isPlayQueueEmpty reports a non-null, non-empty queue.
			menu.add(0, MENU_PLAY_QUEUE, 0, "Play Queue")
			.setIcon(R.drawable.option_icon_list_med);
		}
		//sort by 
		SubMenu subMenuSortBy = menu.addSubMenu(0, MENU_SORT_BY, 0, "Sort By").setIcon(android.R.drawable.ic_menu_sort_by_size);
		// Both sort items share the id MENU_SORT_BY_ITEMS, and onOptionsItemSelected tells them
		// apart by title, so these titles must match the strings compared there.
		MenuItem subMenuItemAlphabetically = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Alphabetically");
		MenuItem subMenuItemNewest = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Newest");
		// Only the current sort is checked; a stored value matching neither constant leaves both
		// unchecked.
		if (audioAlbumListSortBy.equals(AUDIO_ALBUM_LIST_ALPHABETICALLY)) {
			subMenuItemAlphabetically.setCheckable(true);
			subMenuItemAlphabetically.setChecked(true);
		} else if (audioAlbumListSortBy.equals(AUDIO_ALBUM_LIST_NEWEST)) {
			subMenuItemNewest.setCheckable(true);
			subMenuItemNewest.setChecked(true);
		}			
		
		//help
		menu.add(0, MENU_HELP, 0, "Help")
		.setIcon(android.R.drawable.ic_menu_help);		
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handle selected option(overflow) menu item
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {

			case MENU_HOME :
				Intent i = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;

			case MENU_SEARCH :
				onSearchRequested();
				break;

			case MENU_REFRESH :
				new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
				break;
				
			case MENU_SORT_BY_ITEMS:
				
				// Alphabetically maps to Title ASC and Newest to UploadDate DESC; the choice is
				// saved before the new fetch so it holds on the next onCreate.
				if (item.getTitle().equals("Alphabetically")) {
					audioAlbumListSortBy = AUDIO_ALBUM_LIST_ALPHABETICALLY;
					audioAlbumListOrderBy = "ASC";
				} else if (item.getTitle().equals("Newest")){
					audioAlbumListSortBy = AUDIO_ALBUM_LIST_NEWEST;
					audioAlbumListOrderBy = "DESC";
				} 
				
				saveAudioAlbumListSettings();
				
				new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
				break;
				
			case MENU_HELP : 
				Intent intent = new Intent(this, HelpActivity.class); 
				intent.putExtra("android.intent.extra.STREAM", "file:///android_asset/help_music.htm");
				startActivity(intent);
				break;	
				
			case MENU_PLAY_QUEUE : 
				Intent j = new Intent(this, AudioQueue.class);
				j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(j);
			
			default : 
		}
		return true;
	}
	
	/**
	 * A null queue counts as empty, the same as a queue with no items.
	 */
	private boolean isPlayQueueEmpty() {
		boolean isEmpty = true;
		if(FVApplication.audio.queue != null && FVApplication.audio.queue.isEmpty() == false) {
			isEmpty = false;
		}
		return isEmpty;
	}	
	
	/**
	 * Reads the shared FVApplication.audio.albums list on every call, so replacing its contents
	 * and then calling setAdapter or notifyDataSetChanged is enough to show new data.
	 */
	private class AudioAlbumAdapter extends BaseAdapter {
		public int getCount() {
			return FVApplication.audio.albums.size();
		}
		public Object getItem(int index) {
			return FVApplication.audio.albums.get(index);
		}
		public long getItemId(int position) {
			// Rows carry no stable id; every position reports 0.
			return 0;
		}
		public View getView(int index, View view, ViewGroup group) {
			// Inflates a row only when no recycled view is passed in; recycled rows get every
			// field reset below.
			if ( view == null ) {
				view = getLayoutInflater().inflate(R.layout.listitem, null);
			}
			AudioAlbum album = (AudioAlbum) getItem(index);
			final TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
			final TextView tv2 = (TextView) view.findViewById(android.R.id.text2);
			final ImageView imageView = (ImageView) view.findViewById(R.id.thumb);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// A null thumbnail URL falls back to the cache's default bitmap; otherwise BitmapCache
			// is asked for the thumb keyed by URL and album id.
			String thumbURL = album.normalThumbUrl();
			if ( thumbURL != null ) {
				imageView.setImageBitmap(cache.getThumb(thumbURL, album.id));
			} else {
				imageView.setImageBitmap(cache.getDefaultBitmap());
			}
			tv1.setText(album.title);
			// Singular only for exactly one: 0 gives "0 songs", 1 gives "1 song", 5 gives "5
			// songs".
			if(album.itemCount != 1){
				tv2.setText(String.format("%d songs", album.itemCount));
			}
			else{
				tv2.setText(String.format("%d song", album.itemCount));
			}
				 
			return view;
		}
	}

	/**
	 * Fetch data from the server to populate list
	 */
	public class FetchTask extends AsyncWorker {
		private String sortBy; 
		private String sortOrder;
		private ArrayList<AudioAlbum> albums;

		public FetchTask(String sortBy, String sortOrder) {
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
		}
		
		public void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}
		
		/**
		 * Runs off the UI thread: refreshes the time token, fetches albums with the chosen sort,
		 * then builds the local entry in the same list.
		 */
		public void doInBackground() throws Exception {
			
			// refresh time token before hitting the service
			FVApplication.checkAndRefreshTimeToken();			
			
			albums = AudioService.getAudioAlbums(sortBy, sortOrder);
			AudioAlbum album = new AudioAlbum();
			album.title = "Downloaded Music";
			album.strThumbnailURL = "";
		    // Counts local queue rows with the same 1L, 2L arguments that onResume uses, so both
		    // places show the same number.
		    album.itemCount = dataMgr.getItemCount(1L, 2L);
		    albums.add(0, album);
			// The new list is built fully before the shared list is replaced on the UI thread. If
			// getAudioAlbums throws, the previously shown albums stay as they were.
		}

		/**
		 * Order matters: the dialog is dismissed, the shared list is replaced, the adapter
		 * attached, the timestamp set, and only then the empty-list indicator evaluated against
		 * the new contents.
		 */
		public void onPostExecute() {
			dismissDialogSafe(DIALOG_PROGRESS);
			FVApplication.audio.albums.clear();
			FVApplication.audio.albums.addAll(albums);
			list.setAdapter(adapter);
			LAST_REFRESHED = System.currentTimeMillis();
			showEmptyListIndicator(true);
			if (FVApplication.audio.albums.size() <= 0) { 
				alert.showMMOLAlert(2048, AudioAlbumList.this, true);
			}
		}
		
		/**
		 * An IOException is split by device state: airplane mode, then no network, otherwise
		 * generic code 100; any other exception also gives code 100.
		 */
		public void onException(Exception ex) {
			dismissDialogSafe(DIALOG_PROGRESS);
			if(ex instanceof IOException)
			{
				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getApplicationContext());
				boolean hasNetwork = SystemUtilities.isNetworkAvailable(getApplicationContext());
				if(airPlaneMode)
				{
					alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioAlbumList.this, true);
				}
				else if(!hasNetwork)
				{
					alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioAlbumList.this, true);
				}
				else {
					alert.showAlert(100, AudioAlbumList.this, true);
				}
			}
			else {
				alert.showAlert(100, AudioAlbumList.this, true);
			}	
		}
	}
	
	private void loadAudioAlbumListSettings() {
		// Stored values, when present, override the field defaults; an absent key keeps the
		// current field value.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", 0);
		audioAlbumListSortBy = settings.getString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_SORTBY, audioAlbumListSortBy);
		audioAlbumListOrderBy = settings.getString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_ORDERBY, audioAlbumListOrderBy);
	}
	
	private void saveAudioAlbumListSettings() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_SORTBY, audioAlbumListSortBy);
		editor.putString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_ORDERBY, audioAlbumListOrderBy);
		// commit writes synchronously, so the saved sort is stored before the new fetch starts.
		editor.commit();
	}
	
	private void downloadedContent() {
		Intent intent = new Intent(this, QueueDownloadItemList.class); 
		intent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Downloaded Music");
		startActivity(intent);		
	}
	
	private int getListPreferencePagingSize() {
		// Paging size comes from a different preference file than the sort settings, defaulting to
		// 250 tracks per page.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mmshared_prefs", MODE_PRIVATE);
        String keyName = "listPagingPref";
        return sharedPreferences.getInt(keyName, 250);
	}
	
	 /**
	  * Fetches the first page of an album's tracks, checks free space for the new ones, and
	  * broadcasts a download-init intent carrying a list of QueueItems for tracks not yet queued.
	  */
	 public class DownloadItemsTask extends AsyncWorker {
		
		private String albumId;
		private String albumTitle;
		private int    pageNo;
		private int    pageSize;
		private String sortBy;
		private String sortOrder;
		private boolean spaceAvailable = true;
		private ArrayList<AudioItem> itemList;
			
		public DownloadItemsTask(String albumId, String albumTitle, int pageNo, int pageSize, String sortBy, String sortOrder) { 
	        this.albumId = albumId; 
	        this.albumTitle = albumTitle;
	        this.pageNo = pageNo;
	        this.pageSize = pageSize;
	        this.sortBy = sortBy;
	        this.sortOrder = sortOrder;
	    } 
			
		public void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		public void doInBackground() throws Exception {			
			itemList = AudioService.getAudioItems(albumId, pageNo, pageSize, sortBy, sortOrder, false);
			// An empty page sends no broadcast; onPostExecute then shows alert 2049.
			if(itemList.size() > 0) {
				if(checkForDiskDiskSpace() == true) { 
					ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
					Intent i = new Intent("com.pelvatix.mediamanager.action_queue_download_init");
					i.setPackage(getPackageName());
					// Stops at the smaller of the page size and 30 and skips ids already in
					// queueItems; for example 40 tracks with 5 of the first 30 already queued
					// gives 25 new items.
					for(int trackIdx = 0; ((trackIdx < itemList.size()) && (trackIdx < MAX_DOWNLOAD_COUNT)); trackIdx++) {
						if (getQueueItem(itemList.get(trackIdx).id) == null) {
							AudioItem aItem = itemList.get(trackIdx);
							QueueItem qItem = new QueueItem();
							// Action 1L is the value loadQueueData and loadDownloadQueueData query
							// by, so these rows show up there once stored; loc starts empty.
							qItem.action = 1L;
							qItem.albumId = albumId;
							qItem.albumTitle = aItem.albumTitle;
							qItem.itemArtist = aItem.artist;
							qItem.itemId = aItem.id;
							qItem.itemTitle = aItem.title;
							qItem.itemType = 3L;
							qItem.loc = "";
							qItem.url = aItem.mediaUrl;
							qItem.size = aItem.getSize();
							qItem.duration = aItem.getDuration();
							qList.add(qItem);
						}
					}
					// The broadcast is sent even when every track was already queued and qList is
					// empty.
					i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
					sendBroadcast(i);					
				} else {
					// Too little space skips the broadcast; onPostExecute reads this flag to show
					// alert 2050.
					spaceAvailable = false;
				}
			}
		}

		public void onPostExecute() {		
			dismissDialogSafe(DIALOG_PROGRESS);
			// No tracks gives alert 2049, too little space gives 2050, and a successful broadcast
			// shows nothing.
			if ((null == itemList) || (itemList.size() <= 0)) {
				alert.showMMOLAlert(2049, AudioAlbumList.this);
			} else if(spaceAvailable == false) {
				alert.showMMOLAlert(2050, AudioAlbumList.this);
			}
		}
		private boolean checkForDiskDiskSpace() {
			long requiredSpace = 0; 
			for(int trackIdx = 0; ((trackIdx < itemList.size()) && (trackIdx < MAX_DOWNLOAD_COUNT)); trackIdx++) {
				if (getQueueItem(itemList.get(trackIdx).id) == null) {
					AudioItem aItem = itemList.get(trackIdx);
					// Space is summed over the tracks the loop above queues, using its
					// fileSize string parsed as a long.
					requiredSpace = requiredSpace + Long.parseLong(aItem.fileSize);
				}
			}
			// Example: new tracks of 4000000, 5000000 and 6000000 bytes give requiredSpace
			// 15000000 passed to hasEnoughDiskSpace; a fileSize that is not a number makes
			// parseLong throw out of doInBackground.
			return FileUtilities.hasEnoughDiskSpace(getApplicationContext(), requiredSpace);
		}
		
		/**
		 * Same airplane, network and generic branching as FetchTask.onException, called without
		 * the third argument and also hiding the title-bar progress indicator.
		 */
		public void onException(Exception ex) {
			dismissDialogSafe(DIALOG_PROGRESS);
			setProgressBarIndeterminateVisibility(false);
			if ( ex instanceof IOException ) {
				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getApplicationContext());
				boolean hasNetwork = SystemUtilities.isNetworkAvailable(getApplicationContext());
				if ( airPlaneMode ) {					
					alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioAlbumList.this);
				} else if(!hasNetwork) {					
					alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioAlbumList.this);
				} else {					
					alert.showAlert(100, AudioAlbumList.this);
				}
			} else {							
				alert.showAlert(100, AudioAlbumList.this);
			}
		}
	}
	 /**
	  * Fetches the first page of an album's tracks; startPlay true replaces the shared items and
	  * queue and starts playback, false appends them to the existing queue.
	  */
	 public class AddToPlayQueueTask extends AsyncWorker {
			
			private String albumId;
			private String albumTitle;
			private int    pageNo;
			private int    pageSize;
			private String sortBy;
			private String sortOrder;
			private ArrayList<AudioItem> itemList;
			private boolean startPlay;
				
			public AddToPlayQueueTask(String albumId, String albumTitle, int pageNo, int pageSize, String sortBy, String sortOrder, boolean startPlay) { 
		        this.albumId = albumId; 
		        this.albumTitle = albumTitle;
		        this.pageNo = pageNo;
		        this.pageSize = pageSize;
		        this.sortBy = sortBy;
		        this.sortOrder = sortOrder;
		        this.startPlay = startPlay;
		    } 
				
			public void onPreExecute() {
				showDialog(DIALOG_PROGRESS);
			}

			public void doInBackground() throws Exception {			
				itemList = AudioService.getAudioItems(albumId, pageNo, pageSize, sortBy, sortOrder, false);
			}

			public void onPostExecute() {		
				dismissDialogSafe(DIALOG_PROGRESS);
				if (itemList.size() <= 0) {
					alert.showMMOLAlert(2049, AudioAlbumList.this);
				} else {
					if (this.startPlay) {
						// Items are replaced before setQueue so playback starts at the first
						// fetched track rather than at an older item.
						FVApplication.audio.items.clear();
						FVApplication.audio.items.addAll(itemList);
						FVApplication.audio.setQueue(FVApplication.audio.items, 0);
						startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
						startActivity(new Intent(AudioAlbumList.this, AudioPlayer.class));
					} else {
						// Appends to the shared items and enqueues each fetched track in page
						// order behind whatever is already queued.
						FVApplication.audio.items.addAll(itemList);
						for(int trackIdx = 0; trackIdx < itemList.size(); trackIdx++) {
							FVApplication.audio.enqueue(itemList.get(trackIdx));
						}
					}
				}
			}
			
			public void onException(Exception ex) {
				dismissDialogSafe(DIALOG_PROGRESS);
				setProgressBarIndeterminateVisibility(false);
				if ( ex instanceof IOException ) {
					boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getApplicationContext());
					boolean hasNetwork = SystemUtilities.isNetworkAvailable(getApplicationContext());
					if ( airPlaneMode ) {					
						alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioAlbumList.this);
					} else if(!hasNetwork) {					
						alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioAlbumList.this);
					} else {					
						alert.showAlert(100, AudioAlbumList.this);
					}
				} else {							
					alert.showAlert(100, AudioAlbumList.this);
				}
			}
		}
	 /**
	  * Must run before DownloadItemsTask starts, since getQueueItem iterates queueItems to skip
	  * tracks already stored under action 1L for this album.
	  */
	 private void loadDownloadQueueData(String albumId) {
		 queueItems = dataMgr.getItemsForAlbumId(1L, albumId);
	 }
	 
		/**
		 * Linear scan matching itemId; returns null when the id is absent, and calls equals on id,
		 * so id must not be null.
		 */
		private QueueItem getQueueItem(String id) {
			for (QueueItem item : queueItems) {
				if (id.equals(item.itemId)) {
					return item;
				}
			}
			return null;
		}
}
