/*
 * Shows the user's music playlists in a list backed by the shared FVApplication.audio.albums
 * collection, which FetchTask refills with the albums from AudioService after inserting a local
 * "Downloaded Music" row at position 0. A fetch starts from onValidated when CacheManager says the
 * static LAST_REFRESHED time is stale, or from a sort or refresh choice in the options menu. Row
 * clicks go to the registered OnSelectAudioAlbumListener or, for row 0, to the download queue
 * screen. The context menu plays an album or appends it to the play queue through
 * AddToPlayQueueTask, or, after a Yes in a confirmation dialog, broadcasts up to
 * MAX_DOWNLOAD_COUNT tracks for download through DownloadItemsTask. Sort choices are saved in
 * shared preferences and read back in onCreate before any fetch uses them.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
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
import java.util.Iterator;

/**
 * Fetching begins in the onValidated and onValidationFailed overrides rather than in a lifecycle
 * method, so nothing is loaded until ProtectedFragment reports one of them.
 */
public class AudioAlbumListFragment extends ProtectedFragment implements AdapterView.OnItemClickListener {

	private static final int MENU_HOME = 0;
	private static final int MENU_SEARCH = 2;
	private static final int MENU_REFRESH = 3;
	private static final int MENU_SORT_BY = 4;
	/**
	 * Both sort entries share this id, so onOptionsItemSelected tells them apart by their menu
	 * titles.
	 */
	private static final int MENU_SORT_BY_ITEMS = 5;
	private static final int MENU_HELP = 6;
	private static final int MENU_DOWNLOAD = 7;
	private static final int MENU_ADD_TO_PLAY_QUEUE = 8;
	private static final int MENU_PLAY = 9;
	private static final int MENU_PLAY_QUEUE = 10;

	/**
	 * Static, so it is shared by every instance in the process; it stays 0 until the first
	 * successful FetchTask and is what CacheManager.shouldRefresh is given.
	 */
	private static long LAST_REFRESHED = 0;

	/**
	 * Ids passed to onCreateDialog and to showDialog or dismissDialogSafe by the tasks.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_DOWNLOAD_CONFIRM = 1;

	public static final String LOADING_ALBUMS = "Loading Music Playlists...";
	/**
	 * These sort keys are sent to AudioService unchanged and are compared in onPrepareOptionsMenu
	 * to decide which sort entry gets the check mark.
	 */
	private static final String AUDIO_ALBUM_LIST_ALPHABETICALLY = "Title";
	private static final String AUDIO_ALBUM_LIST_NEWEST = "UploadDate";
	/**
	 * Keys inside the "M3_USER_SETTINGS" preferences file used by loadAudioAlbumListSettings and
	 * saveAudioAlbumListSettings.
	 */
	private static final String SHARED_PREFERENCE_AUDIO_ALBUM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ALBUM_LIST_SORTBY";
	private static final String SHARED_PREFERENCE_AUDIO_ALBUM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ALBUM_LIST_ORDERBY";
	/**
	 * Caps both the disk-space sum and the download list to the first 30 positions of the fetched
	 * page; with 50 tracks only indices 0 to 29 are looked at, and already recorded ones among
	 * them are skipped.
	 */
	private static final int MAX_DOWNLOAD_COUNT = 30;

	private LinearLayout loadingAnimation;
	private ListView list;
	private TextView statusText;
	private TextView txtListIsEmpty;
	private AudioAlbumAdapter adapter;
	private BitmapCache cache;
	private OnSelectAudioAlbumListener onSelectAudioAlbumListener = null;	
	/**
	 * Defaults used only when no saved preference exists; loadAudioAlbumListSettings overwrites
	 * them in onCreate.
	 */
	private String audioAlbumListSortBy = AUDIO_ALBUM_LIST_ALPHABETICALLY;
	private String audioAlbumListOrderBy = "ASC";
	/**
	 * Track ordering for play, queue and download fetches; nothing in this class changes it.
	 */
	private String audioItemListSortBy = "UploadDate";
	private String audioItemListOrderBy = "DESC";
	/**
	 * Static so the album chosen in onContextItemSelected is still known when the confirmation
	 * dialog's Yes button runs later.
	 */
	private static String selected_album_id = "";
	private static String selected_album_title = "";
	private QueueDataManager dataMgr;
	private AlertUtil alert = null;
	
	/** Array containing the download queue items from the data store that matches the selected album */
	private ArrayList<QueueItem> queueItems;
	
	/**
	 * Receives the id, title and item count of the tapped album row, for rows other than 0.
	 */
	public static interface OnSelectAudioAlbumListener {
		public void select(String albumId, String albumTitle, int itemCount);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);

		getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);

		// Runs before any FetchTask can be created, so the first fetch already uses the saved sort
		// key and order.
		loadAudioAlbumListSettings();
		
		// Opened here and closed in onDestroy; it supplies the Downloaded Music count and the
		// records used to skip tracks already queued for download.
		dataMgr = new QueueDataManager(getActivity());
		
		alert = new AlertUtil();

		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		adapter = new AudioAlbumAdapter();
		// The drawable passed here serves as the default bitmap for rows without a thumbnail URL.
		cache = new BitmapCache(getActivity(), R.drawable.albumthumb_audio);

		Tracker.trackPageView(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_no_head, container, false);

		loadingAnimation = (LinearLayout) view.findViewById(R.id.layout_HttpProgress);
		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);
		txtListIsEmpty.setText(getResources().getText(R.string.empty_music));
		statusText = (TextView) view.findViewById(R.id.status_text);
		statusText.setText(getResources().getText(R.string.loading_music_albums));

		list = (ListView) view.findViewById(R.id.list);
		// Registering the fragment makes a long press on a row call onCreateContextMenu.
		list.setOnCreateContextMenuListener(this);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		list.setAdapter(adapter);
		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty); 

		return view;
	}

	/**
	 * Showing the spinner hides the empty message, but hiding it leaves that message alone so
	 * showEmptyListIndicator can decide whether it appears.
	 */
	private void showLoadingListIndicator(boolean flgShow) {
		if (flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing while the spinner is visible. With an empty album list it picks sign-in text
	 * when there is no valid SSO cookie, otherwise the empty-music text when dataFetched is true
	 * or the profile-failure text when false. After a successful fetch the list holds at least the
	 * Downloaded Music row, so the message is hidden.
	 */
	private void showEmptyListIndicator(boolean dataFetched) {
		if (loadingAnimation.getVisibility() != View.VISIBLE) {
			if (FVApplication.audio.albums.size() <= 0) {
				if (!SsoService.hasValidCookie(getActivity().getApplicationContext())) {
					Logger.d("user was shown 'required signin' message");
					txtListIsEmpty.setText(getString(R.string.signin_reqd_music));					
				}
				else {
					if (dataFetched)
					{
						txtListIsEmpty.setText(getString(R.string.empty_music));
					}
					else {
						txtListIsEmpty.setText(getString(R.string.profileFail));
						Logger.d("user was shown profileFail error message");
					}
				}
				txtListIsEmpty.setVisibility(View.VISIBLE);
			} else {
				txtListIsEmpty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike showEmptyListIndicator, this shows the sign-in text whatever the list or spinner
	 * state.
	 */
	public void showEmptyListMessage() {
		txtListIsEmpty.setText(getString(R.string.signin_reqd_music));
		txtListIsEmpty.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onValidated() {
		Logger.d("Audio album list onValidated.");
		// When no refresh is due the albums already in FVApplication.audio.albums are shown again
		// and the empty message is chosen as if data had been fetched.
		if (CacheManager.shouldRefresh(LAST_REFRESHED)) {
			new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
		} else {
			showEmptyListIndicator(true);
			list.setAdapter(adapter);
		}
	}

	@Override
	protected void onValidationFailed() {
		Logger.d("validation fail received in audio album");
		// Passing false yields the profile-failure text, or the sign-in text when there is no
		// valid cookie, but only if the album list is empty.
		showEmptyListIndicator(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Balances the QueueDataManager created in onCreate.
		dataMgr.close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Row 0's count is re-read from the download records with the same arguments FetchTask
		// uses, so downloads done elsewhere show up on return; this assumes row 0 is the
		// Downloaded Music entry.
		if (FVApplication.audio.albums != null && FVApplication.audio.albums.size() > 0)
		{
			AudioAlbum album = FVApplication.audio.albums.get(0);
			album.itemCount = dataMgr.getItemCount(1, 2);
			adapter.notifyDataSetChanged();
		}
		
		((MainMMOLContainer)getActivity()).setHeaderInfo("Music Playlists");		
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// setOnSelectAudioAlbumListener must be called before any row can be clicked, since the
		// listener is used without a null check.
		// Position 0 is the local "Downloaded Music" entry, which opens the download queue list.
		if (position == 0) {
			downloadedContent();
			return;
		}
		// Rows from 1 on are server albums in the order AudioService returned them.
		AudioAlbum album = (AudioAlbum)adapter.getItem(position);
		onSelectAudioAlbumListener.select(album.id, album.title, album.itemCount);
	}

	public void setOnSelectAudioAlbumListener(OnSelectAudioAlbumListener onSelectAudioAlbumListener) {
		this.onSelectAudioAlbumListener = onSelectAudioAlbumListener;
	}

	/**
	 * Holds no data of its own: count and rows are read live from FVApplication.audio.albums, so
	 * whoever changes that list must call notifyDataSetChanged or set the adapter again.
	 */
	private class AudioAlbumAdapter extends BaseAdapter {

		@Override
		public View getView(int index, View view, ViewGroup group)
		{
			// A recycled row is reused, so every field below is set again for each position.
			if(view == null)
				view = getActivity().getLayoutInflater().inflate(R.layout.listitem, null);

			AudioAlbum album = (AudioAlbum)getItem(index);

			TextView tv1 = (TextView)view.findViewById(android.R.id.text1);
			TextView tv2 = (TextView)view.findViewById(android.R.id.text2);

			ImageView imageView = (ImageView)view.findViewById(R.id.thumb);
			imageView.setScaleType(ScaleType.CENTER_CROP);

			String thumbURL = album.normalThumbUrl();

			// With a URL the bitmap comes from the cache keyed by album id; without one the
			// cache's default album thumbnail is used.
			if (thumbURL != null)
			{
				imageView.setImageBitmap(cache.getThumb(thumbURL, album.id));
			}else{
				imageView.setImageBitmap(cache.getDefaultBitmap());
			}

			tv1.setText(album.title);
			// An itemCount of 12 gives "12 songs".
			tv2.setText(String.format("%d songs", album.itemCount));

			return view;
		}

		@Override
		public int getCount() {
			return FVApplication.audio.albums.size();
		}

		@Override
		public Object getItem(int index) {
			return FVApplication.audio.albums.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers use the position instead.
			return 0;
		}
	}
	
	/**
	 * Builds a new dialog on every call. The progress dialog's cancel shows the empty indicator
	 * with false, and the download confirmation starts the download for the album saved in the
	 * static fields.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		switch (id) {

        case DIALOG_PROGRESS:			
			progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, LOADING_ALBUMS);
			progressDialog.setOnCancelListener(new OnCancelListener() { 

			public void onCancel(DialogInterface dialog) { 
			    Logger.d("User clicked cancel while fetching data");
		        showEmptyListIndicator(false);	
			}});
	
			return progressDialog;
	
        case DIALOG_DOWNLOAD_CONFIRM:
         	builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setTitle("Alert");
	        View layout;
			layout = AlertUtil.getDialogView(getActivity(), getString(R.string.queue_download_confirm));

			builder.setView(layout).setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			   			   // Must run before the task starts, because DownloadItemsTask filters
			   			   // tracks through getQueueItem, which iterates queueItems.
			   			   loadDownloadQueueData(selected_album_id);
						   // Only page 1 is fetched, sized by the list paging preference.
						   new DownloadItemsTask(selected_album_id, selected_album_title, 1, getListPreferencePagingSize(), audioItemListSortBy, audioItemListOrderBy)
							   .execute();
			           }})   
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }});     
			alertDialog = builder.create();
			return alertDialog;
				
	    }
		
		// Any other id yields no dialog.
		return null;
	}
	
	/**
	 * Play and Add to Play Queue are offered on every row; Download is left out for row 0, which
	 * already lists local content.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.add(0, MENU_PLAY, 0, "Play");
	    menu.add(0, MENU_ADD_TO_PLAY_QUEUE, 0, "Add to Play Queue");
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int position = info.position;

	    if (position != 0)
	    {
	    	menu.add(0, MENU_DOWNLOAD, 0, "Download");	    	
	    }
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		AudioAlbum album = (AudioAlbum) adapter.getItem(info.position);
		// Saved before the switch so the download confirmation, shown later, still knows which
		// album was long-pressed.
		selected_album_id = album.id;
		selected_album_title = album.title;

		switch (item.getItemId()) {
	    
	    case MENU_ADD_TO_PLAY_QUEUE:
	    	// Position 0 queues the local download records, as AudioAlbumList does.
	    	if (info.position == 0) {
	    		// The tracks to enqueue are read from FVApplication.audio.items after this call;
	    		// when that list is empty alert 2049 is shown and the loop adds nothing.
	    		AudioAlbumList.loadQueueData(dataMgr);
	    		if (FVApplication.audio.items.isEmpty())
	    			alert.showMMOLAlert(2049, getActivity());
	    		for (AudioItem aItem : FVApplication.audio.items)
	    			FVApplication.audio.enqueue(aItem);
	    		break;
	    	}
	    	new AddToPlayQueueTask(album.id, album.title, 1, getListPreferencePagingSize(), audioItemListSortBy, audioItemListOrderBy, false)
	    	.execute();
	    	break;

	    case MENU_PLAY:
	    	// Row 0 plays local content: the queue is replaced with the loaded items starting at
	    	// index 0, the playback service is started through a package-scoped action intent and
	    	// the player screen opens; an empty list only shows the alert.
	    	if (info.position == 0) {
	    		AudioAlbumList.loadQueueData(dataMgr);
	    		if (FVApplication.audio.items.isEmpty()) {
	    			alert.showMMOLAlert(2049, getActivity());
	    			break;
	    		}
	    		FVApplication.audio.setQueue(FVApplication.audio.items, 0);
	    		getActivity().startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getActivity().getPackageName()));
	    		startActivity(new Intent(getActivity(), AudioPlayer.class));
	    		break;
	    	}
	    	// Other rows fetch the album's first page of tracks and start playing from its first
	    	// track.
	    	new AddToPlayQueueTask(album.id, album.title, 1, getListPreferencePagingSize(), audioItemListSortBy, audioItemListOrderBy, true)
	    	.execute();	    	
	    	break;
	    	
	    case MENU_DOWNLOAD:
	    	// The dialog is built and shown here directly rather than through showDialog.
	    	onCreateDialog(DIALOG_DOWNLOAD_CONFIRM).show();
	    	break;
		}
		// Returns true for every item, so the selection counts as handled even for ids the switch
		// ignores.
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is prepared again each time it is shown, so group 0 is cleared first to keep
		// entries from being added twice.
		menu.removeGroup(0);

		// Play Queue
		if (!isPlayQueueEmpty()) {
			MenuItem item;

			item = menu.add(0, MENU_PLAY_QUEUE, 0, "Play Queue");
			item.setIcon(R.drawable.option_icon_list_med);
		}
		
		SubMenu subMenuSortBy = menu.addSubMenu(0, MENU_SORT_BY, 0, "Sort By");
		subMenuSortBy.setIcon(android.R.drawable.ic_menu_sort_by_size);

		MenuItem subMenuItemAlphabetically = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Alphabetically");
		MenuItem subMenuItemNewest = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Newest");
		
		// Only the entry matching the current sort key is checked; a saved key matching neither
		// leaves both unchecked.
		if (audioAlbumListSortBy.equals(AUDIO_ALBUM_LIST_ALPHABETICALLY)) {
			subMenuItemAlphabetically.setCheckable(true);
			subMenuItemAlphabetically.setChecked(true);
		}
		else if (audioAlbumListSortBy.equals(AUDIO_ALBUM_LIST_NEWEST)) {
			subMenuItemNewest.setCheckable(true);
			subMenuItemNewest.setChecked(true);
		}

		menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case MENU_HOME:
				Intent home = new Intent(getActivity(), FVApplication.MAIN_ACTIVITY_CLASS);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				getActivity().finish();
				break;

			
			case MENU_SEARCH:
				getActivity().onSearchRequested();
				break;

			
			case MENU_REFRESH:
				new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
				break;
				
			case MENU_SORT_BY_ITEMS:
				// Titles decide the pair, for example "Newest" gives UploadDate with DESC, which
				// is saved before the refetch so the next onCreate restores it.
				if (item.getTitle().equals("Alphabetically")) {
					audioAlbumListSortBy = "Title"; 
					audioAlbumListOrderBy = "ASC";
				}
				else if (item.getTitle().equals("Newest")) {
					audioAlbumListSortBy = "UploadDate"; 
					audioAlbumListOrderBy = "DESC";
				}
				
				saveAudioAlbumListSettings();

				new FetchTask(audioAlbumListSortBy, audioAlbumListOrderBy).execute();
				break;

			case MENU_HELP:
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				// The help page is passed as an asset URL in EXTRA_STREAM.
				intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_music.htm");
				startActivity(intent);
				break;

			case MENU_PLAY_QUEUE:
				Intent i = new Intent(getActivity(), AudioQueue.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		}

		return true;
	}

	/**
	 * A null queue counts as empty, which keeps onPrepareOptionsMenu from offering Play Queue.
	 */
	private boolean isPlayQueueEmpty() {
		if (FVApplication.audio.queue == null || FVApplication.audio.queue.isEmpty())
			return true;

		return false;
	}
	
	private void loadAudioAlbumListSettings() {
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
		// The current field values are the fallbacks, so the Title and ASC defaults apply on first
		// use.
		audioAlbumListSortBy =  settings.getString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_SORTBY, audioAlbumListSortBy);
		audioAlbumListOrderBy = settings.getString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_ORDERBY, audioAlbumListOrderBy);
	}
	
	private void saveAudioAlbumListSettings() {
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_SORTBY, audioAlbumListSortBy);
		editor.putString(SHARED_PREFERENCE_AUDIO_ALBUM_LIST_ORDERBY, audioAlbumListOrderBy);
		// commit writes synchronously before returning; its result is not checked.
		editor.commit();
	}
	
	private void downloadedContent() {
		Intent intent = new Intent(getActivity(), QueueDownloadItemList.class);
		// The extra carries the title the download queue screen shows.
		intent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Downloaded Music");
		startActivity(intent);
	}
	
	/**
	 * onPreExecute shows the spinner, doInBackground builds the new album list, and onPostExecute
	 * swaps it into the shared list, records LAST_REFRESHED and updates the empty indicator.
	 */
	public class FetchTask extends AsyncWorker {

		private String sortBy;
		private String sortOrder;
		
		private ArrayList<AudioAlbum> fetchedAlbums;

		public FetchTask(String sortBy, String sortOrder) {
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
		}

		@Override
		public void onPreExecute()	{
			showLoadingListIndicator(true);
		}

		@Override
		public void doInBackground() throws Exception {
			// The time token is checked and refreshed before the album request is made.
			FVApplication.checkAndRefreshTimeToken();
			ArrayList<AudioAlbum> albums = AudioService.getAudioAlbums(sortBy, sortOrder);
			
			// This local entry has no id; putting it at index 0 is what the position-0 checks in
			// onItemClick, onResume and the context menu rely on.
			AudioAlbum album = new AudioAlbum();
			album.title = "Downloaded Music";
			album.strThumbnailURL = "";
			album.itemCount = dataMgr.getItemCount(1, 2);
			albums.add(0, album);
			
			// Kept in a field so the shared list is changed only in onPostExecute.
			fetchedAlbums = albums;
		}

		@Override
		public void onPostExecute() {
			// Clearing and refilling the same list object keeps the adapter, which reads it
			// directly, in step.
			FVApplication.audio.albums.clear();
			FVApplication.audio.albums.addAll(fetchedAlbums);
			showLoadingListIndicator(false);
			list.setAdapter(adapter);
			// Set only on success, so a failed fetch leaves the next shouldRefresh decision based
			// on the earlier time.
			LAST_REFRESHED = System.currentTimeMillis();
			showEmptyListIndicator(true);			
			showLoadingListIndicator(false);

			if (FVApplication.audio.albums.size() <= 0)
			{
				alert.showMMOLAlert(2048, getActivity(), true);
			}
		}

		@Override
		public void onException(Exception ex) {
			// IOExceptions are told apart by airplane mode first, then missing network, and
			// otherwise fall back to alert 100 like every other exception.
			showLoadingListIndicator(false);
            if (ex instanceof IOException) {
            	boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
            	boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());
            	if (airPlaneMode) {
            		alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity(), true);
            	}
            	else if(!hasNetwork) {
            		alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity(), true);
            	}
            	else {
            		alert.showAlert(100, getActivity(), true);
            	}
            }
            else {
            	alert.showAlert(100, getActivity(), true);
            }
		}
	}
	
	/**
	 * Fetches one page of an album's tracks; with startPlay the shared item list and queue are
	 * replaced and playback starts, otherwise the tracks are appended to both.
	 */
	public class AddToPlayQueueTask extends AsyncWorker {

		private String albumId;
		private String albumTitle;
		private int pageNo;
		private int pageSize;
		private String sortBy;
		private String sortOrder;
		private ArrayList<AudioItem> itemList;
		private boolean startPlay;

		public AddToPlayQueueTask(String albumId, String albumTitle, int pageNo, int pageSize, String sortBy, String sortOrder,
				boolean startPlay) {
			this.albumId = albumId;
			this.albumTitle = albumTitle;
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
			this.startPlay = startPlay;
		}

		@Override
		public void onPreExecute() {
			getActivity().showDialog(DIALOG_PROGRESS);
		}

		@Override
		public void doInBackground() throws Exception {
			itemList = AudioService.getAudioItems(albumId, pageNo, pageSize, sortBy, sortOrder, false);
		}

		@Override
		public void onPostExecute() {
			dismissDialogSafe(DIALOG_PROGRESS);

			// An empty page shows alert 2049 and leaves the queue unchanged.
			if (itemList.size() <= 0)
			{
				alert.showMMOLAlert(2049, getActivity());
			}
			else if (startPlay)
			{
				// Clearing first means the queue starts at this album's first track, index 0,
				// instead of earlier items.
				FVApplication.audio.items.clear();
				FVApplication.audio.items.addAll(itemList);
				FVApplication.audio.setQueue(FVApplication.audio.items, 0);
				
				getActivity().startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getActivity().getPackageName()));
				
				Intent queue = new Intent(getActivity(), AudioPlayer.class);
				startActivity(queue);
			}
			else {
				// Appends to the browsing list and enqueues each track in the fetched order.
				FVApplication.audio.items.addAll(itemList);
				
				for (int trackIdx=0; trackIdx<itemList.size(); trackIdx++) {
					FVApplication.audio.enqueue(itemList.get(trackIdx));
				}
			}
		}

		@Override
		public void onException(Exception ex) {
			dismissDialogSafe(DIALOG_PROGRESS);
			getActivity().setProgressBarIndeterminateVisibility(false);
			if (ex instanceof IOException) {
            	boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
            	boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());
            	if (airPlaneMode) {
            		alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity());
            	}
            	else if(!hasNetwork) {
            		alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity());
            	}
            	else {
            		alert.showAlert(100, getActivity());
            	}
            }
            else {
            	alert.showAlert(100, getActivity());
            }		
		}
	}

	/**
	 * Fetches a page, checks disk space for the tracks not yet recorded, then broadcasts those
	 * tracks as new download entries; a space shortfall sets spaceAvailable so onPostExecute can
	 * report it.
	 */
	public class DownloadItemsTask extends AsyncWorker {

		private String albumId;
		private String albumTitle;
		private int pageNo;
		private int pageSize;
		private String sortBy;
		private String sortOrder;
		private ArrayList<AudioItem> itemList;
		private boolean spaceAvailable = true;

		public DownloadItemsTask(String albumId, String albumTitle, int pageNo, int pageSize, String sortBy, String sortOrder) {
			this.albumId = albumId;
			this.albumTitle = albumTitle;
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
		}

		@Override
		public void onPreExecute() {
			getActivity().showDialog(DIALOG_PROGRESS);
		}

		@Override
		public void doInBackground() throws Exception {
			itemList = AudioService.getAudioItems(albumId, pageNo, pageSize, sortBy, sortOrder, false);
			
			if (itemList.size() > 0)
			{
				// When space is short nothing is broadcast and only the flag is set.
				if (checkForDiskDiskSpace()) {
					ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
					Intent i = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getActivity().getPackageName());
	
					// Same bounds and skip test as checkForDiskDiskSpace, so the tracks queued
					// match the space counted; with 40 tracks and 5 of the first 30 already
					// recorded, 25 are sent.
					for (int trackIdx=0; trackIdx<itemList.size() && trackIdx<MAX_DOWNLOAD_COUNT; trackIdx++) {
						
						// Compared against queueItems, which the confirmation dialog loaded for
						// this album before starting the task.
						if (getQueueItem(itemList.get(trackIdx).id) == null){
							AudioItem aItem = itemList.get(trackIdx);
							
							QueueItem qItem = new QueueItem();
							qItem.action = 1;
							qItem.albumId = albumId;
							qItem.albumTitle = aItem.albumTitle;
							qItem.itemArtist = aItem.artist;
							qItem.itemId = aItem.id;
							qItem.itemTitle = aItem.title;
							qItem.itemType = 3;
							qItem.loc = "";
							qItem.url = aItem.mediaUrl;
							qItem.size = aItem.getSize();
							qItem.duration = aItem.getDuration();
				
							qList.add(qItem);
						}
					}
					// The broadcast is sent even when every track was already recorded and qList
					// is empty.
					i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
					// setPackage on the intent limits delivery to this app's own package.
					getActivity().sendBroadcast(i);
				}
				else {
					spaceAvailable = false;
				}
			}
		}

		@Override
		public void onPostExecute() {
			dismissDialogSafe(DIALOG_PROGRESS);

			// Empty page gives alert 2049, a space shortfall gives 2050, and otherwise no message
			// is shown.
			if (itemList==null || itemList.size() <= 0)
			{
				alert.showMMOLAlert(2049, getActivity());
			}
			else if (!spaceAvailable) {
				alert.showMMOLAlert(2050, getActivity());			
			}
		}
		
		/**
		 * This sums fileSize over every track not already queued, within the first MAX_DOWNLOAD_COUNT
		 * positions of the fetched page. A
		 * fileSize that is not numeric makes Long.parseLong throw NumberFormatException, which
		 * ends in onException's generic alert.
		 */
		private boolean checkForDiskDiskSpace() {
			long requiredSpace = 0;
			
			for (int trackIdx=0; trackIdx<itemList.size() && trackIdx<MAX_DOWNLOAD_COUNT; trackIdx++) {
				if (getQueueItem(itemList.get(trackIdx).id) == null){
					AudioItem aItem = itemList.get(trackIdx);
					requiredSpace += Long.parseLong(aItem.fileSize);
				}
			}
			
			// The summed fileSize values go to FileUtilities.hasEnoughDiskSpace; when every track
			// is already recorded the total is 0.
			return FileUtilities.hasEnoughDiskSpace(getActivity().getApplicationContext(), requiredSpace);
		}

		@Override
		public void onException(Exception ex) {
			dismissDialogSafe(DIALOG_PROGRESS);
			getActivity().setProgressBarIndeterminateVisibility(false);
			if (ex instanceof IOException) {
            	boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
            	boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());
            	if (airPlaneMode) {
            		alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity());
            	}
            	else if(!hasNetwork) {
            		alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity());
            	}
            	else {
            		alert.showAlert(100, getActivity());
            	}
            }
            else {
            	alert.showAlert(100, getActivity());
            }		
		}
	}

	/**
	 * Read from "mmshared_prefs", falling back to 250 when the key is absent; callers always ask
	 * for page 1 of this size.
	 */
	private int getListPreferencePagingSize()
	{
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("mmshared_prefs",
				Context.MODE_PRIVATE);
		return settings.getInt("listPagingPref", 250);
	}
	
	/**
	 * Replaces queueItems with the stored download records for the given album.
	 */
	private void loadDownloadQueueData(String albumId) {
		queueItems = dataMgr.getItemsForAlbumId(1, albumId);
	}
	
	/**
	 * Linear search by itemId that returns the first match or null; id must be non-null since
	 * equals is called on it.
	 */
	private QueueItem getQueueItem(String id) {
		for (Iterator<QueueItem> iterator = queueItems.iterator(); iterator.hasNext();) {
			QueueItem item = iterator.next();
			
			if (id.equals(item.itemId)) {
				return item;
			}
		}

		return null;
	}		

}
