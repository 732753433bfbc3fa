/*
 * Shows one album's audio tracks in a list fetched page by page from the server, and lets the user
 * play them, add them to the play queue, or queue them for download. A ScrollMonitor asks for
 * pages; each FetchTask calls AudioService.getAudioItems in the background, stores the result in
 * trackList, and on completion copies it into the shared FVApplication.audio.items list that
 * AudioItemAdapter draws. Download state comes from QueueDataManager rows held in itemList, which
 * the row views and the context menu look up by track id. Download requests go out as broadcasts,
 * and after any context-menu action refreshTimer starts reloading itemList off the UI thread so
 * row status labels stay current.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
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
 * available actions -> Action bar: sort by, refresh, home, now playing context menu: play, queue (download)
 */
public class AudioItemList extends ProtectedActivity implements AdapterView.OnItemClickListener
{
    private ListView                                                list;                       // this view displays the list of
                                                                                                 // audio items
    private AudioItemAdapter                                        adapter;                    // this adapter provides the data for
                                                                                                 // the list view
    private BitmapCache                                             cache;                      // this provides async loaded bitmap
                                                                                                 // images for thumbnails
    private Header                                                  header;                     // this is the custom banner (title,
                                                                                                 // now-playing, home, refresh)
    private ScrollMonitor                                           scrollMonitor;              // watches for a scroll-to-end event
                                                                                                 // to asynchronously load next list
                                                                                                 // of items
    private TextView                                                txtListIsEmpty;
    /**
     * Holds the launching intent, which supplies the album title and album id extras read in
     * onCreate.
     */
    private Intent                                                  starter;

    private ArrayList<QueueItem>                                    itemList;                   // stores the list of queue items
    /**
     * Opened in onCreate and closed in onDestroy; loadQueueData reads download rows through it.
     */
    private QueueDataManager                                        dataMgr;

    /**
     * Defaults used only when no sort choice was saved; loadAudioItemListSettings overwrites both
     * from preferences.
     */
    private String                                                  audioItemListSortBy         = "UploadDate";
    private String                                                  audioItemListOrderBy        = "DESC";
    private AlertUtil                                               alert                       = null;

    /**
     * Passed to every FetchTask and to getItemsForAlbumId, and copied into each QueueItem built
     * for a download.
     */
    private String                                                  albumId                     = null;
    private String                                                  albumTitle                  = "";
    /**
     * Holds the last page returned by FetchTask.doInBackground; the add-all and download-all
     * actions work on this page rather than on the shared list.
     */
    private ArrayList<AudioItem>                                    trackList;  
    private WifiManager                                             lWifiManager;
    /**
     * True when the Wi-Fi-only preference is on and no Wi-Fi connection is up; getView then labels
     * queued items "Queued (No Wi-Fi)".
     */
    private boolean                                                 wifiWaitStatus              = false;
    /**
     * Remember the page and page size last asked for by the scroll monitor, so a sort change can
     * re-fetch the same page; until the monitor first asks they stay 1 and 0.
     */
    private int mPage = 1;
    private int mPageSize = 0;

    /**
     * Text shown in the progress dialog that onCreateDialog builds while a page is loading.
     */
    static public final String                                      LOADING_TRACKS = "Loading Music Tracks...";
    private static final int                                        DIALOG_PROGRESS             = 0;                                                                               // dialog id

    private static final String                                     AUDIO_ITEM_LIST_NEWEST      = "UploadDate";
    private static final String                                     AUDIO_ITEM_LIST_ALPHABETICALLY = "MediaTitle";

    /**
     * Keys under which the sort column and direction are stored in the user-settings preference
     * file.
     */
    private static final String                                     SHARED_PREFERENCE_AUDIO_ITEM_LIST_SORTBY  = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ITEM_LIST_SORTBY";
    private static final String                                     SHARED_PREFERENCE_AUDIO_ITEM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_AUDIO_ITEM_LIST_ORDERBY";


    // Menu Options
    private static final int                                        MENU_HOME                   = 0;
    /**
     * MENU_ENQUEUE through MENU_PLAY_QUEUE are the item ids matched in onOptionsItemSelected and
     * onContextItemSelected; both sort choices share MENU_SORT_BY_ITEMS and are told apart by
     * title.
     */
    private static final int                                        MENU_ENQUEUE                = 1;
    private static final int                                        MENU_SEARCH                 = 3;
    private static final int                                        MENU_REFRESH                = 4;
    private static final int                                        MENU_CLEARANDENQUEUE        = 5;
    private static final int                                        MENU_SORT_BY                = 6;
    private static final int                                        MENU_SORT_BY_ITEMS          = 7;

    private static final int                                        MENU_DOWNLOAD_INIT          = 8;
    private static final int                                        MENU_DOWNLOAD_RETRY         = 9;
    private static final int                                        MENU_DOWNLOAD_CLEAR         = 10;
    private static final int                                        MENU_DOWNLOAD_DELETE        = 11;
    private static final int                                        MENU_HELP                   = 12;
    private static final int                                        MENU_DOWNLOAD_ALL           = 13;
    private static final int                                        MENU_ADD_ALL_TO_PLAYQUEUE   = 14;
    private static final int                                        MENU_PLAY                   = 15;
    private static final int                                        MENU_PLAY_QUEUE             = 16;

    /** Used to keep updating the view */
    static final private long                                       REFRESH_INTERVAL            = 5000;
    /**
     * Delay before the first refreshTimer tick after a context-menu action; later ticks follow
     * every REFRESH_INTERVAL milliseconds.
     */
    static final private long                                       REFRESH_DELAY               = 2000;

        /**
    * Retrieve from shared preferences the list paging preference
    * The default value is 250.
    * @return page size
    */
   private int GetListPreferencePagingSize()
   {
       // Same preference file that getWifiOnlyPreference reads, separate from the file that holds
       // the sort settings.
       SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("mmshared_prefs", MODE_PRIVATE);
       return sharedPref.getInt("listPagingPref", 250);
   }   
    
    /**
     * initialize the UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the flag is already in place while ProtectedActivity's own
        // onCreate runs.
        setRequiresPreValidation(true);

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        setContentView(R.layout.list);
        // Empties the list shared through FVApplication so rows from an earlier album are not
        // shown before the first page of this one arrives.
        FVApplication.audio.items.clear();
        // Loaded before the scroll monitor exists so the first page request already uses the saved
        // sort column and direction.
        loadAudioItemListSettings();

        lWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiWaitStatus = waitOnWifi();
        header = new Header(this);
 
        header.setRefreshVisibility(View.VISIBLE);
        header.setSearchVisibility(View.VISIBLE);
        // Set the volume control stream type to STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The monitor calls requestItems when more items are needed; its page index is shifted by
        // one, so index 0 requests page 1 and index 2 requests page 3.
        scrollMonitor = new ScrollMonitor(GetListPreferencePagingSize())
        {
            @Override
            public void requestItems(int pageIndex, int pageSize, Boolean forceRefresh)
            {
                mPage = pageIndex+1;
                mPageSize = pageSize;
                // No fetch is started while unauthenticated, and mPage and mPageSize are still
                // updated, so a later sort change re-fetches this page.
                if(isAuthenticated()){
                    new FetchTask(albumId, pageIndex+1, pageSize, audioItemListSortBy, audioItemListOrderBy,
                            forceRefresh).execute();
                }
            }
        };

        starter = getIntent();

        // albumId is read after the monitor is built, which works because requestItems reads the
        // field only when it runs.
        albumTitle = starter.getStringExtra("com.pelvatix.mediamanager.extra_title");
        header.setTitleText(albumTitle);

        albumId = starter.getStringExtra("com.pelvatix.mediamanager.extra_id");

        cache = new BitmapCache(this, R.drawable.itemthumb_audio);
        adapter = new AudioItemAdapter();

        dataMgr = new QueueDataManager(this);
        // itemList must be filled before the adapter is attached, because getView calls
        // getQueueItem, which iterates itemList.
        loadQueueData();

        list = (ListView)findViewById(R.id.list);
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        list.setFastScrollEnabled(true);
        list.setOnScrollListener(scrollMonitor);
        // the BitmapCache will update the UI when a thumbnail is ready
        cache.setOnUpdateListener(new BitmapCache.OnUpdateListener()
        {
            @Override
            public void updated()
            {
                // Redrawing makes getView ask the cache again, and this time it returns the
                // thumbnail that has just finished loading.
                adapter.notifyDataSetChanged();
            }
        });

        header.setOnRefreshClickListener(new Header.OnRefreshClickListener()
        {
            @Override
            public void onClick(View view)
            {
                scrollMonitor.Refresh();
            }

        });

        header.setOnSearchClickListener(new Header.OnSearchClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSearchRequested();
            }

        });

        header.setOnHomeClickListener(new Header.OnHomeClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(AudioItemList.this, FVApplication.MAIN_ACTIVITY_CLASS);
                // CLEAR_TOP closes any activities above an existing main activity instead of
                // stacking a new copy; this list then finishes itself.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }
        });

        txtListIsEmpty = (TextView)findViewById(R.id.txt_list_empty);

        // Paired with unregisterReceiver in onDestroy; the header's receiver keeps its now-playing
        // banner current.
        registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());

        list.setAdapter(adapter);
        
		Tracker.trackPageView(this);
		
		alert = new AlertUtil();
    }
    
	private void showEmptyListIndicator()
	{
		// Reads the shared list, so it is only meaningful after FetchTask.onPostExecute has copied
		// a page into it.
		if(FVApplication.audio.items.size() > 0)
		{
			txtListIsEmpty.setVisibility(View.GONE);
		}
		else
		{
			txtListIsEmpty.setVisibility(View.VISIBLE);
		}
	} 

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(header.getNowPlayingReceiver());
        // Drops pending ticks of the repeating refresh so no reload is scheduled after the
        // activity is gone.
        refreshTimer.removeMessages(0);
        dataMgr.close();
    }

    // display a progress dialog by default
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // FetchTask.onPreExecute calls showDialog with this id; the managed-dialog mechanism
            // calls this method to create the dialog and reuses it on later calls.
            case DIALOG_PROGRESS :
                dialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar, LOADING_TRACKS);
                break;
            default :
                break;
        }
        // Any other id yields null, so no dialog is shown for it.
        return dialog;
    }

    /**
     * this is called upon trackList item click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The whole shared list becomes the play queue, starting at the tapped row; only rows that
        // isEnabled accepts receive taps.
        FVApplication.audio.setQueue(FVApplication.audio.items, position);
        // The explicit package restricts the play action to this application's own service.
        startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
        startActivity(new Intent(this, AudioPlayer.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt every time it is shown, so items added on the last pass in group
        // NONE are removed first to avoid duplicates.
        menu.removeGroup(Menu.NONE);

        // "Play Queue" appears only while the shared play queue exists and has items.
        if (!isPlayQueueEmpty())
            menu.add(Menu.NONE, MENU_PLAY_QUEUE, Menu.NONE, "Play Queue").setIcon(
                    R.drawable.option_icon_list_med);

        // Your dynamic menu items come here

        SubMenu subMenuSortBy = menu.addSubMenu(Menu.NONE, MENU_SORT_BY, Menu.NONE, "Sort By").setIcon(
                android.R.drawable.ic_menu_sort_by_size);

        MenuItem subMenuItemAlphabetically = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Alphabetically");
        MenuItem subMenuItemNewest = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Newest");

        // Only the choice that matches the current sort column is checked; a saved value matching
        // neither constant leaves both unchecked.
        if (audioItemListSortBy.equals(AUDIO_ITEM_LIST_ALPHABETICALLY))
        {
            subMenuItemAlphabetically.setCheckable(true);
            subMenuItemAlphabetically.setChecked(true);
        }
        else if (audioItemListSortBy.equals(AUDIO_ITEM_LIST_NEWEST))
        {
            subMenuItemNewest.setCheckable(true);
            subMenuItemNewest.setChecked(true);
        }

        
        //Help
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help").setIcon(
                  android.R.drawable.ic_menu_help);        
        
        
        // end of dynamic menu items
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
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
                // Empties the list and redraws it before the monitor reloads, so old rows
                // disappear right away.
                FVApplication.audio.items.clear();
                adapter.notifyDataSetChanged();
                 
                scrollMonitor.Refresh();
                break;

            case MENU_PLAY_QUEUE :
                Intent i1 = new Intent(this, AudioQueue.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                break;

            case MENU_SORT_BY_ITEMS :
                // Both sort entries share one id, so the title chooses the column: Alphabetically
                // gives MediaTitle ascending, Newest gives UploadDate descending.
                if (item.getTitle().equals("Alphabetically"))
                {
                    audioItemListSortBy = AUDIO_ITEM_LIST_ALPHABETICALLY;
                    audioItemListOrderBy = "ASC";
                }
                else if (item.getTitle().equals("Newest"))
                {
                    audioItemListSortBy = AUDIO_ITEM_LIST_NEWEST;
                    audioItemListOrderBy = "DESC";
                }
                // Saved before re-fetching so the choice survives a restart even if the fetch
                // fails.
                saveAudioItemListSettings(); // saving sort by preference

                FVApplication.audio.items.clear(); // clearing out playlist 
                adapter.notifyDataSetChanged();
                
                if(isAuthenticated()){
                    // Re-fetches the last page the monitor asked for with forceRefresh set, so the
                    // new order comes from the server rather than a cached copy.
                    new FetchTask(albumId, mPage, mPageSize, audioItemListSortBy, audioItemListOrderBy, true).execute();
                }

                break;
            case MENU_HELP :
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_music.htm");
                startActivity(intent);  
                break;
                
        }
        // Returns true for every id, including ids this switch does not handle.
        return true;
    }

    private boolean isPlayQueueEmpty()
    {
        // A null queue counts as empty, so callers need no separate null check.
        return (FVApplication.audio.queue == null || FVApplication.audio.queue.isEmpty());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        menu.add(0, MENU_PLAY, 0, "Play");
        menu.add(0, MENU_ENQUEUE, 0, "Add Item to Queue");
        menu.add(0, MENU_CLEARANDENQUEUE, 0, "Clear Queue and Add Item");

        // The download entries depend on this row's local queue row: none gives "Download Item",
        // status 5 gives Retry and Cancel, status 2 gives Delete, and any other status adds none
        // of these.
        AudioItem audioItem = adapter.getItem(info.position);
        QueueItem qItem = getQueueItem(audioItem.id);
        if (qItem == null)
        {
            menu.add(0, MENU_DOWNLOAD_INIT, 0, "Download Item");
        }
        else
        {
            if (qItem.status == 5)
            {
                menu.add(0, MENU_DOWNLOAD_RETRY, 0, "Retry");
                menu.add(0, MENU_DOWNLOAD_CLEAR, 0, "Cancel");
            }
            else if (qItem.status == 2)
            {
                menu.add(0, MENU_DOWNLOAD_DELETE, 0, "Delete");
            }
        }
        menu.add(0, MENU_ADD_ALL_TO_PLAYQUEUE, 0, "Add All to Play Queue");
        menu.add(0, MENU_DOWNLOAD_ALL, 0, "Download All");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The menu info carries the list position of the long-pressed row, which indexes the
        // shared list through the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        AudioItem track = adapter.getItem(info.position);

        switch (item.getItemId())
        {
            case MENU_ENQUEUE :
                FVApplication.audio.enqueue(track);
                break;
            case MENU_CLEARANDENQUEUE :
                // Replaces the play queue with just this track and starts playback without opening
                // the player screen.
                FVApplication.audio.setQueue(track);
                startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
                break;
            case MENU_PLAY :
                FVApplication.audio.setQueue(FVApplication.audio.items, info.position);
                startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
                startActivity(new Intent(this, AudioPlayer.class));
                break;
            case MENU_DOWNLOAD_INIT :
                Intent intent = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getPackageName());

                AudioItem aItem = adapter.getItem(info.position);

                // action 1 and itemType 3 are the same values downloadAllTracks sets, and action 1
                // also matches the first argument of getItemsForAlbumId in loadQueueData.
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

                ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
                qList.add(qItem);

                // The receiver gets a one-element list under the same extra key that
                // downloadAllTracks uses for many items.
                intent.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
                sendBroadcast(intent);

                break;
            case MENU_DOWNLOAD_RETRY :
                intent = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getPackageName());

                aItem = adapter.getItem(info.position);
                // Reuses the stored queue row and resets its status and progress to 0, the status
                // getView shows as "Queued".
                QueueItem eItem = getQueueItem(aItem.id);
                eItem.status = 0;
                eItem.progress = 0;
                
                ArrayList<QueueItem> list = new ArrayList<QueueItem>();
                list.add(eItem);

                intent.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", list);
                sendBroadcast(intent);
                break;
            case MENU_DOWNLOAD_CLEAR :
                // Cancel (status 5) and Delete (status 2) send the same delete broadcast with the
                // row's stored queue item.
                intent = new Intent("com.pelvatix.mediamanager.action_queue_download_delete").setPackage(getPackageName());
                
                list = new ArrayList<QueueItem>();
                aItem = adapter.getItem(info.position);
                list.add(getQueueItem(aItem.id));
                intent.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", list);
                
                sendBroadcast(intent);
                break;
            case MENU_DOWNLOAD_DELETE :
                intent = new Intent("com.pelvatix.mediamanager.action_queue_download_delete").setPackage(getPackageName());
                
                list = new ArrayList<QueueItem>();
                aItem = adapter.getItem(info.position);
                list.add(getQueueItem(aItem.id));
                intent.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", list);
                
                sendBroadcast(intent);
                break;
            case MENU_DOWNLOAD_ALL :
                downloadAllTracks();
                break;
                
            case MENU_ADD_ALL_TO_PLAYQUEUE :
                addAllTracksToPlayQueue();
                break;
        }
        // Each context action starts the repeating reload, so status changes from the broadcasts
        // appear in the rows within a few seconds.
        refreshData();
        return true;
    }    
    
	private void addAllTracksToPlayQueue()
	{
		// Walks trackList, the last fetched page, and adds each track to the play queue in page
		// order.
		for (int trackIdx = 0; trackIdx < trackList.size(); trackIdx++)		
		{
			FVApplication.audio.enqueue(trackList.get(trackIdx));
		}
	}
	
	private void downloadAllTracks()
	{
		// Builds and sends the broadcast only when the space check passes; otherwise alert 2322 is
		// shown and nothing is queued.
		if(checkForDiskDiskSpace()){
      		ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
	        Intent i = new Intent("com.pelvatix.mediamanager.action_queue_download_init").setPackage(getPackageName());
	        // Tracks already present in itemList are skipped, so tracks queued or downloaded
	        // earlier are not requested again.
	        for (int trackIdx = 0; trackIdx < trackList.size(); trackIdx++)		
	        	if(getQueueItem(trackList.get(trackIdx).id) == null){
	        		AudioItem aItem = trackList.get(trackIdx);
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
	        // A single broadcast carries every new item; when all tracks are already queued the
	        // list sent is empty.
	        i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
	        sendBroadcast(i);
		}
		else
			alert.showMMOLAlert(2322, this);		
		
	}  
	
	private boolean checkForDiskDiskSpace(){
		long requiredSpace = 0; 
  		// Sums fileSize only for tracks not yet in itemList, the same set downloadAllTracks would
  		// queue; two such tracks with sizes "1000" and "2500" require 3500.
  		for (int trackIdx = 0; trackIdx < trackList.size(); trackIdx++)
        	if(getQueueItem(trackList.get(trackIdx).id) == null){
        		AudioItem aItem = trackList.get(trackIdx);
        		// fileSize is a string parsed with Long.parseLong, which throws
        		// NumberFormatException for null or non-numeric text.
        		requiredSpace += Long.parseLong(aItem.fileSize);
        	}			
		return FileUtilities.hasEnoughDiskSpace(getApplicationContext(), requiredSpace);
	}
	
    private QueueItem getQueueItem(String id)
    {
        QueueItem item;
        // Linear scan returning the first row whose itemId equals id, or null; id itself must not
        // be null, since equals is called on it.
        for (Iterator<QueueItem> i = itemList.iterator(); i.hasNext();)
        {
            item = i.next();
            if (id.equals(item.itemId)){
                return item;
            }        
        }
        return null;
    }

    private void loadQueueData()
    {
        // Replaces itemList with a new list each time; refreshTimer's worker thread also calls
        // this, so row lookups see the newest snapshot after the next redraw.
        itemList = dataMgr.getItemsForAlbumId(1, albumId);
    }


    /**
     * retrieve the audio playlist sorting order from the preferences.
     * 
     */
    private void loadAudioItemListSettings()
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
        // The current field values act as defaults, so without saved values the sort stays
        // UploadDate DESC.
        audioItemListSortBy = settings.getString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_SORTBY, audioItemListSortBy);
        audioItemListOrderBy = settings.getString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_ORDERBY, audioItemListOrderBy);
    }

    /**
     * save the audio playlist sorting order to the preferences.
     */
    private void saveAudioItemListSettings()
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // save the configuration settings
        editor.putString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_SORTBY, audioItemListSortBy);
        editor.putString(SHARED_PREFERENCE_AUDIO_ITEM_LIST_ORDERBY, audioItemListOrderBy);
        // commit writes synchronously on the calling thread, here the UI thread in
        // onOptionsItemSelected.
        editor.commit();
    }

    /**
     * Bound to the main looper because it is created with the activity; the worker thread posts
     * mUpdateResults here, since adapter changes must be announced on the UI thread.
     */
    final Handler         mHandler       = new Handler();
    // Create runnable for posting
    final Runnable        mUpdateResults = new Runnable()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 adapter.notifyDataSetChanged();
                                             }
                                         };

    /**
     * notify the list view of data changes if necessary
     */
    private final Handler refreshTimer   = new Handler()
                                         {
                                             @Override
                                             public synchronized void handleMessage(Message msg)
                                             {
                                                 // Clears any other pending tick first, so repeated
                                                 // refreshData calls leave one chain of ticks rather
                                                 // than several.
                                                 removeMessages(0);

                                                 // reload the queue status off the UI thread, then refresh the list
                                                 Thread t = new Thread()
                                                 {
                                                     @Override
                                                     public void run()
                                                     {
                                                         // Wi-Fi state and queue rows are re-read on a new
                                                         // thread each tick, and the redraw is then posted
                                                         // back to the main thread.
                                                         wifiWaitStatus = waitOnWifi();
                                                         loadQueueData();

                                                         mHandler.post(mUpdateResults);

                                                     }
                                                 };
                                                 t.start();
                                                 // Schedules the next tick 5000 ms later; the chain
                                                 // keeps running until onDestroy removes message 0.
                                                 sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
                                             }
                                         };

    private class AudioItemAdapter extends BaseAdapter
    {
        /**
         * Returning false makes the ListView call isEnabled per row, which accepts only items
         * whose status is "C".
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            AudioItem item = getItem(position);
            return item != null && item.status != null && item.status.equals("C");
        }

        @Override
        public View getView(int index, View view, ViewGroup viewgroup)
        {
            AudioItem item = getItem(index);

            // A recycled row view is reused as is, so every field below is set on each call to
            // clear values from its previous item.
            if (view == null)
            {                
                view = getLayoutInflater().inflate(R.layout.audiolistitem, null);
            }

            TextView titleView = (TextView)view.findViewById(android.R.id.text1);
            TextView artistView = (TextView)view.findViewById(android.R.id.text2);
            TextView qStatusView = (TextView)view.findViewById(R.id.queueitem_status);
            TextView qProgView = (TextView)view.findViewById(R.id.queueitem_progresslabel);
            ImageView imageView = (ImageView)view.findViewById(R.id.thumb);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            try
            {
                // Any failure while decoding, including a null title, shows "Unknown" instead.
                titleView.setText(URLDecoder.decode(item.title));
            }
            catch (Exception e)
            {
                titleView.setText("Unknown");
            }

            String strArtistText = "";

            if (item.artist != null)
            {
                strArtistText = item.artist;
            }
            // Album titles equal to "Unknown" in any case are left out; artist "A" with album "B"
            // gives "A - B", and no artist with album "B" gives "B".
            if ((item.albumTitle != null) && (!item.albumTitle.equalsIgnoreCase("Unknown")))
            {
                if (strArtistText.length() > 0)
                    strArtistText += " - ";

                strArtistText += item.albumTitle;
            }
            artistView.setText(strArtistText);            

            if (item.thumbUrl != null)
            {
                String url = UrlBuilder.getUrl(item.thumbUrl);
                // a null bitmap means the thumbnail is not available yet,
                // so the default image is shown meanwhile
                Bitmap bmp = cache.getThumb(url, item.id);
                if (bmp != null)
                {
                    imageView.setImageBitmap(bmp);
                }
                else
                {
                    imageView.setImageResource(R.drawable.itemthumb_audio);
                }
            }
            else
            {
                imageView.setImageResource(R.drawable.itemthumb_audio);
            }

            // Both status labels are hidden first because recycled views may still show a previous
            // item's queue state.
            qStatusView.setVisibility(View.GONE);
            qProgView.setVisibility(View.GONE);
            // check for a queue item in local queue and update the UI status accordingly
            QueueItem qItem = getQueueItem(item.id);
            if (qItem != null)
            {
            	qStatusView.setVisibility(View.VISIBLE);
            	qProgView.setVisibility(View.VISIBLE);
                // Status codes map to labels: 0 Queued, 1 Downloading with percent, 2 Downloaded
                // with size, 5 Retry in 5 min, 3 Download Error; any other status shows both
                // labels with leftover text.
                if (qItem.status == 0)
                {
                	if (wifiWaitStatus)
                	{
                		qStatusView.setText("Queued (No Wi-Fi)");
                	}
                	else
                	{
                		qStatusView.setText("Queued");
                	}

                    qProgView.setText("(0%)");
                }
                else if (qItem.status == 1)
                {
                	qStatusView.setText("Downloading...");
                    qProgView.setText("(" + qItem.progress + "%)");
                }
                else if (qItem.status == 2)
                {
                    qStatusView.setText("Downloaded ");	

                    // Converts bytes to megabytes with two decimals; a size of 5242880 shows
                    // "5.00MB".
                    qProgView.setText(String.format("%.2fMB", qItem.size / (1024.0f * 1024f)));
                }
                else if (qItem.status == 5)
                {
                	qStatusView.setText("Retry in 5 min");
                    qProgView.setText("(0%)");                	
                }
                else if (qItem.status == 3)
                {
                	qStatusView.setText("Download Error");
                	qProgView.setVisibility(View.GONE); 
                }			        
            }

            // grey out items that are not available
            if ((item != null) && (item.status != null) && (item.status.equals("C")))
            {
                titleView.setTextColor(Color.BLACK);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
                imageView.setColorFilter(null);
            }
            else
            {
                titleView.setTextColor(Color.LTGRAY);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                imageView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
            }

            return view;
        }

        @Override
        public long getItemId(int index)
        {
            // Every row reports id 0, so nothing may depend on row ids; positions are used
            // instead.
            return 0;
        }

        @Override
        public AudioItem getItem(int index)
        {
            // Reads the shared list directly, so it must only change on the main thread followed
            // by notifyDataSetChanged.
            return FVApplication.audio.items.get(index);
        }

        @Override
        public int getCount()
        {
            return FVApplication.audio.items.size();
        }
    }

    /**
     * FetchTask retrieves a page of audio items for the album from the server
     */
    public class FetchTask extends AsyncWorker
    {
        /**
         * Request parameters are copied at construction, so a later sort change does not alter a
         * fetch already in flight.
         */
        private String   albumId;
        private int      pageNo;
        private int      pageSize;
        private String   sortBy;
        private String   sortOrder;
        private Boolean  forceRefresh;
        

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
            // Shows the progress dialog built by onCreateDialog before the background work starts.
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        public void doInBackground() throws Exception
        {
         
            // Refreshes the time token before the server call, and on the same background thread.
            FVApplication.checkAndRefreshTimeToken();
            
            // Writes the activity's trackList field, which onPostExecute and the add-all and
            // download-all actions later read.
            trackList = AudioService.getAudioItems(albumId, pageNo, pageSize, sortBy, sortOrder, forceRefresh);
        }

        @Override
        public void onPostExecute()
        {
           
            // While the activity is paused the fetched page is not copied into the shared list;
            // onResume shows it instead. trackList is replaced either way.
            if (!isPaused())
            {
                dismissDialogSafe(DIALOG_PROGRESS);
    
                // Replaced on the main thread, where the list reads it, right before it is told.
                FVApplication.audio.items.clear();
                FVApplication.audio.items.addAll(trackList);
                // Matches the new items against the current queue rows in itemList after the
                // shared list is refilled.
                FVApplication.audio.syncQueueInfo(itemList);
                adapter.notifyDataSetChanged();
                
                showEmptyListIndicator();
                
                // An empty page raises alert 2049 after the empty-list label has been shown.
                if(FVApplication.audio.items.size() <= 0){
                    alert.showMMOLAlert(2049, AudioItemList.this, true);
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
            // Always dismissed here, unlike onPostExecute, which waits for a paused activity to resume.
            dismissDialogSafe(DIALOG_PROGRESS);

            // Hides the title-bar spinner as well as the dialog.
            setProgressBarIndeterminateVisibility(false);
            // For an IOException the alert is chosen in order: airplane mode first, then no
            // network, then generic error 100; every other exception also gets error 100.
            if (ex instanceof IOException)
            {
                boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getApplicationContext());
                boolean hasNetwork = SystemUtilities.isNetworkAvailable(getApplicationContext());
                if (airPlaneMode)
                {
                    alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioItemList.this);
                }
                else if (!hasNetwork)
                {
                    alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioItemList.this);
                }
                else
                {
                    alert.showAlert(100, AudioItemList.this);
                }
            }
            else
            {
                alert.showAlert(100, AudioItemList.this);
            }
        }
    }
    
    private void refreshData()
    {
        try
        {
            // Queues the first tick of the repeating reload REFRESH_DELAY ms from now; any
            // exception from sending is ignored.
            refreshTimer.sendEmptyMessageDelayed(0, REFRESH_DELAY);
        }
        catch (Exception e)
        {
        }
    }
    
    private boolean waitOnWifi()
    {
    	// True only when the user wants downloads on Wi-Fi alone and no Wi-Fi connection is
    	// currently up.
    	return (getWifiOnlyPreference() && (!isWifiEnabled()));
    }
    
    private boolean isWifiEnabled()
    {
    	// Wi-Fi counts as up only when the radio is on, connection info exists, and an IP address
    	// is assigned; an IP of 0 means no address yet.
    	return ( ( lWifiManager.isWifiEnabled()) && 
    			 ( lWifiManager.getConnectionInfo() != null) &&
    			 ( lWifiManager.getConnectionInfo().getIpAddress() != 0) );    
    }
    

    private boolean getWifiOnlyPreference()
    {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("mmshared_prefs", MODE_PRIVATE);
        // A stored value of 0, which is also the default, means Wi-Fi only; any other value allows
        // other networks.
        int value = sharedPref.getInt("wifiOnlyPref", 0);
        if (value == 0){
            return true;
        }else{
            return false;
        }
    }    
}
