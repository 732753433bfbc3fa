/*
 * Shows the audio tracks of one album as a list, marking each row with the download state of its
 * queue entry. A page of tracks is fetched in FetchTask when the scroll monitor's requestItems
 * callback runs, or when the sort order changes. The result is copied into the shared
 * FVApplication.audio.items, which the adapter reads directly. Download state comes from
 * QueueDataManager into itemList, and refreshTimer reloads it on a worker thread while dataMgr is
 * locked. Context-menu actions send package-restricted broadcasts to start or delete downloads, or
 * change the shared play queue, and then schedule such a reload.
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
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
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
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.queue.QueueDataManager;
import com.pelvatix.mediamanager.queue.QueueItem;
import com.pelvatix.mediamanager.service.AudioService;
import com.pelvatix.sso.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the click listener for its own list, so only rows the adapter reports as enabled start
 * playback.
 */
public class AudioItemListFragment extends ProtectedFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Also serves as the lock that orders onDestroy against the background refresh thread; it is
	 * closed in onDestroy.
	 */
	private QueueDataManager dataMgr;
	/**
	 * Written and read only while dataMgr is locked, so a refresh thread that starts after
	 * destruction returns before touching the closed manager.
	 */
	private boolean destroyed = false;
	/**
	 * Download-queue entries for this album; replaced wholesale by loadQueueData and searched
	 * linearly by getQueueItem.
	 */
	private ArrayList<QueueItem> itemList;
	private LinearLayout loadingAnimation;
	
	private static final int MENU_HOME = 0;
	private static final int MENU_ENQUEUE = 1;
	private static final int MENU_SORT_BY = 6;
	/**
	 * Both sort entries share this id, so the selection handler tells them apart by their titles.
	 */
	private static final int MENU_SORT_BY_ITEMS = 7;
	public static final String LOADING_TRACKS = "Loading Music Tracks...";
	
	private static final int MENU_DOWNLOAD_INIT = 8;
	private static final int MENU_DOWNLOAD_RETRY = 9;
	private static final int MENU_DOWNLOAD_CLEAR = 10;
	private static final int MENU_DOWNLOAD_DELETE = 11;
	private static final int MENU_HELP = 12;
	private static final int MENU_DOWNLOAD_ALL = 13;
	private static final int MENU_ADD_ALL_TO_PLAYQUEUE = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PLAY_QUEUE = 16;
	
	
	private static final int MENU_SEARCH = 3;
	private static final int MENU_REFRESH = 4;
	private static final int MENU_CLEARANDENQUEUE = 5;


	private static final String SHARED_PREFERENCE_AUDIO_ITEM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ITEM_LIST_SORTBY";
	private static final String SHARED_PREFERENCE_AUDIO_ITEM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ITEM_LIST_ORDERBY";
	/**
	 * These values and "ASC"/"DESC" are passed as the sortBy and sortOrder of each fetch; the
	 * defaults give newest first.
	 */
	private static final String AUDIO_ITEM_LIST_NEWEST = "UploadDate";
	private static final String AUDIO_ITEM_LIST_ALPHABETICALLY = "MediaTitle";
	private String audioItemListSortBy = AUDIO_ITEM_LIST_NEWEST;
	private String audioItemListOrderBy = "DESC";

	
	private static final int DIALOG_PROGRESS = 0;

	
	/**
	 * Last page fetched, assigned on the worker thread; "Download All" and "Add All" walk this
	 * list rather than the shared items list.
	 */
	private ArrayList<AudioItem> trackList;
	private AudioItemAdapter adapter;
	private ListView list;
	private TextView statusText;
	private TextView txtListIsEmpty;
	private ScrollMonitor scrollMonitor;
	private AlertUtil alert = null;
	
	private BitmapCache cache;
	private String albumId = null;
	private String albumTitle = "";
	
	/**
	 * Five seconds between queue reloads; the first reload comes two seconds after refreshData.
	 */
	private static final long REFRESH_INTERVAL = 1000 * 5;
	private static final long REFRESH_DELAY = 1000 * 2;
	
	/**
	 * True when downloads are restricted to Wi-Fi and Wi-Fi has no address; rows then show "Queued
	 * (No Wi-Fi)".
	 */
	private boolean wifiWaitStatus = false;
	private WifiManager lWifiManager;
	
	/**
	 * One-based page and page size of the last scroll request, reused when a sort change
	 * re-fetches; the size stays 0 until the first request.
	 */
	private int mPage = 1;
	private int mPageSize = 0;

	/**
	 * Page size for the scroll monitor, taken from "listPagingPref", with 250 when the key is
	 * absent.
	 */
	private int GetListPreferencePagingSize() {
		SharedPreferences settings = getActivity().getApplicationContext().
				getSharedPreferences("mmshared_prefs", Context.MODE_PRIVATE);
		return settings.getInt("listPagingPref", 250);
	}
	
	@Override
    public void onCreate(Bundle savedState)
    {
		setRequiresPreValidation(true);
    	super.onCreate(savedState);
    	setHasOptionsMenu(true);
    	getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		// The shared list is emptied so the adapter reports no rows until this album's first fetch
		// completes.
		FVApplication.audio.items.clear();
		
		// Loaded before the scroll monitor exists, so its first request already uses the saved
		// sort.
		loadAudioItemListSettings();
		
		lWifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);

		// Computed once here and recomputed on every refresh tick.
		wifiWaitStatus = waitOnWifi();
		
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		scrollMonitor = new ScrollMonitor(GetListPreferencePagingSize()) 
		{
			@Override
			public void requestItems(int offset, int count, Boolean forceRefresh) 
			{
				// offset + 1 becomes the page number, so offset 0 requests page 1; the values are
				// kept for a later re-sort.
				mPage = offset + 1;
				mPageSize = count;
				
				// Without authentication nothing is fetched and the list stays as it is.
				if(isAuthenticated())
              	{
					new FetchTask(albumId, offset + 1, count, audioItemListSortBy, audioItemListOrderBy, forceRefresh).execute();
              	}
			}
		};
		
		// The callback reads albumId when it runs, so albumId only has to be set before the first
		// request.
		albumTitle = getArguments().getString("title");
		albumId = getArguments().getString("albumId");
	
		cache = new BitmapCache(getActivity(), R.drawable.itemthumb_audio);
		adapter = new AudioItemAdapter();
		dataMgr = new QueueDataManager(getActivity());
		// Needs dataMgr and albumId set just above.
		loadQueueData();
		
		// When a thumbnail arrives later, the list is redrawn so the placeholder is replaced.
		cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {
			@Override
			public void updated() {
				adapter.notifyDataSetChanged();
			}
		});
		
		Tracker.trackPageView(getActivity());		

		
		alert = new AlertUtil();

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View view = inflater.inflate(R.layout.list_no_head, container, false);
		
		loadingAnimation = (LinearLayout) view.findViewById(R.id.layout_HttpProgress);
		
		txtListIsEmpty = (TextView)view.findViewById(R.id.txt_list_empty);
		txtListIsEmpty.setText(getResources().getText(R.string.empty_music));
		statusText = (TextView)view.findViewById(R.id.status_text);
		statusText.setText(getResources().getText(R.string.loading_music_items));
		list = (ListView)view.findViewById(R.id.list); 
		

		list.setOnCreateContextMenuListener(this);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		list.setOnScrollListener(scrollMonitor);
		list.setAdapter(adapter);
		
		return view;
	}
	

	/**
	 * Changes nothing while the loading view is visible, so callers hide that first, as
	 * onPostExecute does.
	 */
	private void showEmptyListIndicator()
	{
		if(loadingAnimation.getVisibility() != View.VISIBLE) {
			if(FVApplication.audio.items.size() <= 0) {
				txtListIsEmpty.setVisibility(View.VISIBLE);
			}
			else {
				txtListIsEmpty.setVisibility(View.GONE);
			}
		}
	}
	
	private void showLoadingListIndicator(boolean flgShow) {
		if(flgShow) {
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		} else {
			loadingAnimation.setVisibility(View.GONE);
		}
	}
	
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	// Pending ticks are dropped, then the flag is set under the lock so a running reload
    	// finishes before close or sees destroyed and stops.
    	refreshTimer.removeMessages(0);
    	synchronized (dataMgr) {
    		destroyed = true;
    		dataMgr.close();
    	}
    }
    


    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRESS:
            dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, "Loading Music Tracks...");
                    break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	((MainMMOLContainer)getActivity()).setHeaderInfo(albumTitle);
    }

	/**
	 * The whole shared list becomes the play queue starting at the tapped row, then the play
	 * service and the player screen are started.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FVApplication.audio.setQueue(FVApplication.audio.items, position);
		getActivity().startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getActivity().getPackageName()));
		getActivity().startActivity(new Intent(getActivity(), AudioPlayer.class));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared; removing group 0 first stops entries from
		// piling up.
		menu.removeGroup(0);
		
		if (!isPlayQueueEmpty()) {
			menu.add(0, MENU_PLAY_QUEUE, 0, "Play Queue").setIcon(R.drawable.option_icon_list_med);
		}
		
		int sortByGroupId = 0;
		SubMenu subMenuSortBy = menu.addSubMenu(0, MENU_SORT_BY, sortByGroupId, "Sort By").setIcon(android.R.drawable.ic_menu_sort_by_size);
		
		// Both entries use MENU_SORT_BY_ITEMS; their titles must stay equal to the strings tested
		// in onOptionsItemSelected.
		MenuItem subMenuItemAlphabetically = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, sortByGroupId, "Alphabetically");
		MenuItem subMenuItemNewest = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, sortByGroupId, "Newest");
		
		
		// Only the entry matching the saved sort is made checkable and checked.
		if (audioItemListSortBy.equals(AUDIO_ITEM_LIST_ALPHABETICALLY)) {
			subMenuItemAlphabetically.setCheckable(true);
			subMenuItemAlphabetically.setChecked(true);
		} else if (audioItemListSortBy.equals(AUDIO_ITEM_LIST_NEWEST)) {
			subMenuItemNewest.setCheckable(true);
			subMenuItemNewest.setChecked(true);
		}
		menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		switch(item.getItemId()) {
		case MENU_SEARCH:
			getActivity().onSearchRequested();
			break;
		case MENU_REFRESH:
			// The shared list is emptied and redrawn before the scroll monitor reloads.
			FVApplication.audio.items.clear();
			adapter.notifyDataSetChanged();
			scrollMonitor.Refresh();
			break;
		case MENU_HOME: 
			Intent home = new Intent(getActivity(), FVApplication.MAIN_ACTIVITY_CLASS);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			getActivity().finish();
			break;
		case MENU_HELP:
    		Intent intent = new Intent(getActivity(), HelpActivity.class);
    		intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_music.htm");
    		startActivity(intent);
    		
    		break;
		case MENU_PLAY_QUEUE:
			Intent i = new Intent(getActivity(), AudioQueue.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			break;
		case MENU_SORT_BY_ITEMS:
			// For example "Alphabetically" gives MediaTitle with ASC, "Newest" gives UploadDate
			// with DESC; any other title leaves the sort unchanged.
			if (item.getTitle().equals("Alphabetically")) {
				audioItemListSortBy = AUDIO_ITEM_LIST_ALPHABETICALLY;
				audioItemListOrderBy = "ASC";
			} else if (item.getTitle().equals("Newest")) {
				audioItemListSortBy = AUDIO_ITEM_LIST_NEWEST;
				audioItemListOrderBy = "DESC";
			}
			
			// The choice is saved, the list emptied, and the stored page refetched with
			// forceRefresh true.
			saveAudioItemListSettings();
			FVApplication.audio.items.clear();
			adapter.notifyDataSetChanged();

			if (isAuthenticated()) {
				new FetchTask(albumId, mPage, mPageSize, audioItemListSortBy, audioItemListOrderBy, true).execute();
			}
			break;
		}

		

		// Returns true for every id, including ones with no case.
		return true;
	}
	
	private boolean isPlayQueueEmpty() {
		if (FVApplication.audio.queue == null || FVApplication.audio.queue.isEmpty()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.position indexes the shared items list through the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		

		menu.add(Menu.NONE, MENU_PLAY, Menu.NONE, "Play");
		menu.add(Menu.NONE, MENU_ENQUEUE, Menu.NONE, "Add Item to Queue");
		menu.add(Menu.NONE, MENU_CLEARANDENQUEUE, Menu.NONE, "Clear Queue and Add Item");
		
		AudioItem audioItem = adapter.getItem(info.position);
		QueueItem qItem = getQueueItem(audioItem.id);

		// No queue entry offers a download; status 5, shown as "Retry in 5 min", offers retry or
		// cancel; status 2, shown as "Downloaded", offers delete; other statuses add no download
		// entry.
		if(qItem == null) {
			menu.add(Menu.NONE, MENU_DOWNLOAD_INIT, Menu.NONE, "Download Item");
		}
		else if(qItem.status == 5L) {
			menu.add(Menu.NONE, MENU_DOWNLOAD_RETRY, Menu.NONE, "Retry");
			menu.add(Menu.NONE, MENU_DOWNLOAD_CLEAR, Menu.NONE, "Cancel");
		}
		else if(qItem.status == 2L) {
			menu.add(Menu.NONE, MENU_DOWNLOAD_DELETE, Menu.NONE, "Delete");
		}
		
		menu.add(Menu.NONE, MENU_ADD_ALL_TO_PLAYQUEUE, Menu.NONE, "Add All to Play Queue");
		menu.add(Menu.NONE, MENU_DOWNLOAD_ALL, Menu.NONE, "Download All");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		AudioItem track = adapter.getItem(info.position);

		Intent i = null;
		
		switch(item.getItemId()) 
		{
		case MENU_ENQUEUE:
			FVApplication.audio.enqueue(track);
			break;

		case MENU_CLEARANDENQUEUE:
			// Replaces the play queue with this one track and starts playback without opening the
			// player screen.
			FVApplication.audio.setQueue(track);
			getActivity().startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getActivity().getPackageName()));
			break;
		case MENU_PLAY:
			FVApplication.audio.setQueue(FVApplication.audio.items, info.position);
			getActivity().startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getActivity().getPackageName()));
			getActivity().startActivity(new Intent(getActivity(), AudioPlayer.class));
			break;
			
		case MENU_DOWNLOAD_INIT:
			// Builds a new queue entry from the row's track and broadcasts it as a one-element
			// list, restricted to this package.
			i = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getActivity().getPackageName());
			AudioItem aItem = adapter.getItem(info.position);

			QueueItem qItem = new QueueItem();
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


			ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
			qList.add(qItem);
			

			i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
			
			getActivity().sendBroadcast(i);
			break;
		
        case MENU_DOWNLOAD_RETRY:
        	i = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getActivity().getPackageName());
        	aItem = adapter.getItem(info.position);
			
        	// Reuses the existing entry, with status and progress reset to 0, which rows show as
        	// "Queued" at 0%.
        	qItem = getQueueItem(aItem.id);
			qItem.status = 0L;
			qItem.progress = 0;
        	qList = new ArrayList<QueueItem>();
			qList.add(qItem);
			i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
			getActivity().sendBroadcast(i);
			break;
        case MENU_DOWNLOAD_CLEAR:
        	// Cancel and Delete send the same delete action with the row's existing queue entry.
        	i = new Intent("com.pelvatix.mediamanager.action_queue_download_delete").setPackage(getActivity().getPackageName());
        	aItem = adapter.getItem(info.position);
			
        	qItem = getQueueItem(aItem.id);
        	qList = new ArrayList<QueueItem>();
			qList.add(qItem);
			i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
			getActivity().sendBroadcast(i);
			break;
        case MENU_DOWNLOAD_DELETE:
        	i = new Intent("com.pelvatix.mediamanager.action_queue_download_delete").setPackage(getActivity().getPackageName());
        	aItem = adapter.getItem(info.position);
			
        	qItem = getQueueItem(aItem.id);
        	qList = new ArrayList<QueueItem>();
			qList.add(qItem);
			i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
			getActivity().sendBroadcast(i);
			break;
		case MENU_DOWNLOAD_ALL:
			downloadAllTracks();
    		break;
		case MENU_ADD_ALL_TO_PLAYQUEUE:
			addAllTracksToPlayQueue();
		}
		
		// Every context action schedules a queue reload after two seconds, so row states pick up
		// the change.
		refreshData();

		return true;	
	}
	
	/**
	 * Enqueues every track of the last fetched page, in fetch order.
	 */
	private void addAllTracksToPlayQueue() {
		for (int trackIdx = 0; trackIdx < trackList.size(); trackIdx++) {
			FVApplication.audio.enqueue(trackList.get(trackIdx));
		}
	}

	/**
	 * Only tracks without a queue entry are sent, in one broadcast; if every track already has
	 * one, an empty list is still sent. Failing the space check shows alert 2322 and sends
	 * nothing.
	 */
	private void downloadAllTracks() {

		boolean hasSpace = checkForDiskDiskSpace();
		if (hasSpace) {
			ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
	    	Intent i = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getActivity().getPackageName());
			for (int trackIdx = 0; trackIdx < trackList.size(); trackIdx++) {
				QueueItem qItem = getQueueItem(trackList.get(trackIdx).id);
	
				if (qItem == null) {
	
					AudioItem aItem = trackList.get(trackIdx);
	
					qItem = new QueueItem();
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
	
			i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
	
			getActivity().sendBroadcast(i);
		}
		else {
			alert.showMMOLAlert(2322, getActivity());
		}
	}
	

	/**
	 * Sums fileSize of the tracks not yet queued; each must parse as a decimal long, otherwise
	 * NumberFormatException reaches the caller.
	 */
	private boolean checkForDiskDiskSpace() {
		long requiredSpace = 0;
		for (int trackIdx = 0; trackIdx < trackList.size(); trackIdx++) {
			QueueItem qItem = getQueueItem(trackList.get(trackIdx).id);
			
			if (qItem == null) {
				AudioItem aItem = trackList.get(trackIdx);
				requiredSpace += Long.parseLong(aItem.fileSize);
			}			
		}
		return FileUtilities.hasEnoughDiskSpace(getActivity().getApplicationContext(), requiredSpace);
	}


	/**
	 * Returns the first entry whose itemId equals id, or null; id must not be null, as it receives
	 * the equals call.
	 */
	private QueueItem getQueueItem(String id) {		
		Iterator<QueueItem> i = itemList.iterator();
		while(i.hasNext()) {
			QueueItem item = i.next();
			if(id.equals(item.itemId)) {
				return item;
			}
		}
		return null;
	}
	
	private void loadQueueData() {
		itemList = dataMgr.getItemsForAlbumId(1L, albumId);
	}

	/**
	 * Reads the shared items list on each call, so it must be notified after every change to that
	 * list.
	 */
	private class AudioItemAdapter extends BaseAdapter 
	{
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Only items with status "C" are enabled; getView draws the rest grey and italic.
		 */
		@Override
		public boolean isEnabled(int position) {
			AudioItem item = getItem(position);
			if(item != null && item.status != null && item.status.equals("C")) {
				return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			return FVApplication.audio.items.size();
		}

		@Override
		public AudioItem getItem(int index) {
			return FVApplication.audio.items.get(index);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup group) 
		{
			AudioItem item = getItem(index);
	
			if(view == null) {
				// Inflates a row only when no recycled view is offered.
				view = getActivity().getLayoutInflater().inflate(R.layout.audiolistitem, null);
			}

			TextView artistView = (TextView)view.findViewById(android.R.id.text2);
			TextView qStatusView = (TextView)view.findViewById(R.id.queueitem_status);
			TextView qProgView = (TextView)view.findViewById(R.id.queueitem_progresslabel);
			
			TextView titleView = (TextView)view.findViewById(android.R.id.text1);
			ImageView imageView = (ImageView)view.findViewById(R.id.thumb);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
			// Any decoding failure, including a null title, shows "Unknown".
			try {
				titleView.setText(URLDecoder.decode(item.title));
			} catch (Exception e) {
				titleView.setText("Unknown");
			}
			
			// Artist and album are joined as "Artist - Album"; a null artist leaves just the
			// album, and an album titled "Unknown" is left out.
			String strArtistText = "";
			if(item.artist != null)
	    		strArtistText = item.artist;
			
			if((item.albumTitle != null) && (!item.albumTitle.equalsIgnoreCase("Unknown")))
	    	{
				if(strArtistText.length() > 0)
					strArtistText += " - ";
				strArtistText += item.albumTitle;
	    	}
			artistView.setText(strArtistText);
			
			if(item.thumbUrl != null) {
				String url = UrlBuilder.getUrl(item.thumbUrl);
				// A null bitmap shows the placeholder; the cache listener redraws once the
				// thumbnail is available.
				Bitmap bmp = cache.getThumb(url, item.id);
				
				if(bmp != null) {
					imageView.setImageBitmap(bmp);
				} else {
					imageView.setImageResource(R.drawable.itemthumb_audio);
				}
			}
			else {
				imageView.setImageResource(R.drawable.itemthumb_audio);
			}
			
			// Both labels are hidden first because a recycled row may still show the previous
			// track's state.
			qStatusView.setVisibility(View.GONE);
			qProgView.setVisibility(View.GONE);
			
			QueueItem qItem = getQueueItem(item.id);
			
			if(qItem != null) {
				qStatusView.setVisibility(View.VISIBLE);
				qProgView.setVisibility(View.VISIBLE);

				if(qItem.status == 0L) {
					if (wifiWaitStatus)
						qStatusView.setText("Queued (No Wi-Fi)");
					else
						qStatusView.setText("Queued");
					qProgView.setText("(0%)");
				}
				else if(qItem.status == 1L) {
					qStatusView.setText("Downloading...");
					qProgView.setText("(" + qItem.progress + "%)");
				}
				else if(qItem.status == 2L) {
					qStatusView.setText("Downloaded ");
					// Size in bytes shown in megabytes, for example 5242880 gives "5.00MB".
					qProgView.setText(String.format("%.2fMB", 1.0f * qItem.size / (1024*1024)));
				}
				else if(qItem.status == 5L) {
					qStatusView.setText("Retry in 5 min");
					qProgView.setText("(0%)");
				}
				else if(qItem.status == 3L) {
					qStatusView.setText("Download Error");
					// Error rows show only the status label.
					qProgView.setVisibility(View.GONE);
				}
			}
	
			if(item!=null && item.status!=null&&item.status.equals("C")){
					titleView.setTextColor(Color.BLACK);
					titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
					imageView.setColorFilter(null);
			}
			else{
				titleView.setTextColor(Color.LTGRAY);
				titleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
				imageView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
				
			}
			
			return view;
		}
	}
	

	
	private void loadAudioItemListSettings() {
		SharedPreferences settings = getActivity().getApplicationContext().
    			getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);	
		// The current field values act as defaults when nothing is stored.
		audioItemListSortBy = settings.getString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_SORTBY, audioItemListSortBy);
		audioItemListOrderBy = settings.getString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_ORDERBY, audioItemListOrderBy);
	}
	
	private void saveAudioItemListSettings() {
		SharedPreferences settings = getActivity().getApplicationContext().
    			getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_SORTBY, audioItemListSortBy);
    	editor.putString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_ORDERBY, audioItemListOrderBy);
    	
    	// commit writes synchronously before the re-fetch starts.
    	editor.commit();
	}
	
	// Reloads the queue state in the background and reschedules itself
	private final Handler refreshTimer = new Handler() 
	{
		@Override
		public synchronized void handleMessage(Message msg) 
		{
			// Clearing pending ticks first leaves only the one scheduled below, so repeated
			// refreshData calls do not stack timers. Each tick starts a new thread, and ticks
			// continue every five seconds until onDestroy removes them.
			removeMessages(0);
				Thread t = new Thread() {
					@Override
					public void run() {
						// Shares the lock with onDestroy so the data manager is not used after it
						// is closed.
						synchronized (dataMgr) {
							if (destroyed) {
								return;
							}
		    				wifiWaitStatus = waitOnWifi();
							loadQueueData();
						}
						// The redraw is posted to mHandler so notifyDataSetChanged runs on that
						// handler's thread instead of the worker.
						mHandler.post(mUpdateResults);
					}
				};
				t.start();				
			sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
		}
	};
	
	private void refreshData() {
		try {
			// Exceptions from scheduling are ignored.
			refreshTimer.sendEmptyMessageDelayed(0, REFRESH_DELAY);
		} catch (Exception e){}
	}
	
	/**
	 * Posts the redraw to the thread whose looper this handler was created on.
	 */
	final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
	
	private boolean waitOnWifi() {
		// True only when the Wi-Fi-only preference is set and Wi-Fi is not connected.
		if ( (getWifiOnlyPreference()) &&  (!isWifiEnabled()))
			return true;
		else
			return false;
	}
	
	private boolean isWifiEnabled() {
		// Counts as connected only when Wi-Fi is enabled, connection info exists and an IP address
		// is assigned.
		if ( (lWifiManager.isWifiEnabled() == true) && (lWifiManager.getConnectionInfo() != null))
		{
			if (lWifiManager.getConnectionInfo().getIpAddress() != 0) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean getWifiOnlyPreference() {
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("mmshared_prefs", Context.MODE_PRIVATE);
		// 0, which is also the default when unset, means Wi-Fi only; any other value, such as 1,
		// returns false.
		int wifiOnlyPref = settings.getInt("wifiOnlyPref", 0);
	      
		boolean downloadOnlyOverWifi = true;
		if(wifiOnlyPref == 0)
			downloadOnlyOverWifi = true;
		else
			downloadOnlyOverWifi = false;
		

		return downloadOnlyOverWifi;
	}

    
    /**
     * Holds the request's parameters from when it was built, so a later sort change does not alter
     * a fetch already running.
     */
    public class FetchTask extends AsyncWorker
	{
		private String albumId;
		private int pageNo;
		private int pageSize;
		private String sortBy;
		private String sortOrder;
		private Boolean forceRefresh;

		public FetchTask(String albumId, int pageNo, int pageSize, String sortBy, String sortOrder, Boolean forceRefresh)
		{
			this.albumId = albumId;
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
			this.forceRefresh = forceRefresh;
		}
		
		@Override
		public void onPreExecute()
		{
			showLoadingListIndicator(true);
		}

		@Override
		public void doInBackground() throws Exception
		{
			// The time token is checked and refreshed before the service call.
			FVApplication.checkAndRefreshTimeToken();
			
			// trackList is replaced even when paused, but the shared items list is only replaced
			// once the fragment is resumed, so the two can differ until then.
			trackList = AudioService.getAudioItems(albumId, pageNo, pageSize, sortBy, sortOrder, forceRefresh);
		}

		@Override
		public void onPostExecute()
		{
			if ( !isPaused() )
			{
				// Replaced on the main thread, where the list reads it, right before it is told.
				FVApplication.audio.items.clear();
				FVApplication.audio.items.addAll(trackList);
				// Queue info is synced from the current download entries after the new items are
				// in place.
				FVApplication.audio.syncQueueInfo(itemList);
				adapter.notifyDataSetChanged();
				showLoadingListIndicator(false);
				showEmptyListIndicator();
				// An empty result also shows alert 2049, after the empty indicator is set.
				if(FVApplication.audio.items.size() <=0){
				alert.showMMOLAlert(2049, getActivity(),true);
				}
			}
			else
			{
				showWhenResumed(this);
			}
		}
		@Override
		public void onException(Exception ex)
		{
			// The loading view and the activity's progress spinner are hidden before any alert is
			// shown.
			showLoadingListIndicator(false);
			getActivity().setProgressBarIndeterminateVisibility(false);
			// For I/O errors the alert depends on device state: airplane mode first, then no
			// network, else generic alert 100, which every other exception also gets.
			if(ex instanceof IOException) {
				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
				boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());
    			if (airPlaneMode) {
    				alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity());
    			}
    			else if (!hasNetwork) {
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
}
