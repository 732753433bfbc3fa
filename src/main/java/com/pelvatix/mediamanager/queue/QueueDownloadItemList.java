/*
 * Shows the download queue as a list of rows with status, progress and size, and lets the user
 * play an item or retry, cancel or delete items by sending broadcast intents. Each refresh starts
 * on refreshTimer, which starts a worker thread. The worker reads Wi-Fi state and the queue into
 * tempList, pauses, and posts mUpdateResults to the main thread. That runnable swaps tempList into
 * itemList, rebuilds the shared audio list, redraws the rows, and then either schedules the next
 * refresh or broadcasts that the queue is complete. onDestroy sets destroyed and drops pending
 * messages so that the cycle stops.
 */
package com.pelvatix.mediamanager.queue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.AudioPlayer;
import com.pelvatix.mediamanager.Header;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.ProgressDialog;
import com.pelvatix.mediamanager.Tracker;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.sso.R;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Screen for the download queue (queue type 1). While any item is queued, downloading or in error,
 * it reloads the queue every 5 s. Each time the shown list is replaced, FVApplication.audio.items is rebuilt in the same
 * order, so a tapped row position can be used to start playback.
 */
public class QueueDownloadItemList extends Activity implements AdapterView.OnItemClickListener {
    
    /**
     * Ids for the options menu, handled in onOptionsItemSelected; ids 4 to 6 below are used only
     * by the long-press context menu.
     */
    private static final int MENU_HOME 			= 0;
    private static final int MENU_REFRESH 		= 1;
    private static final int MENU_CANCEL_ALL 	= 2;
    private static final int MENU_DELETE_ALL 	= 3;

    private static final int MENU_DOWNLOAD_RETRY 	= 4;
    private static final int MENU_DOWNLOAD_CLEAR 	= 5;
    private static final int MENU_DOWNLOAD_DELETE 	= 6;
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_CANCEL_CONFIRM 	= 0;
    private static final int DIALOG_DELETE_CONFIRM 	= 1;
    private static final int DIALOG_PROGRESS = 2;
    public static final String LOADING_TRACKS = "Loading Music Tracks...";
    /**
     * Delay before the reload that follows a user action; the worker then sleeps another 2 s, so
     * new data appears about 4 s after the action plus load time.
     */
    private static final long REFRESH_DELAY 	= 2000;
    /**
     * With the worker's 2 s sleep, a queue with monitored items is reloaded about every 7 s plus
     * load time.
     */
    private static final long REFRESH_INTERVAL 	= 5000;
    
    public static final String SHOW_HEADER = "SHOW_HEADER";
    
    private ListView list;
    private QueueItemAdapter adapter;
    private QueueDataManager dataMgr;
    private Intent starter;
    
    private Header header;
    private String queueTitle = "";
    private WifiManager lWifiManager;
    private ArrayList<QueueItem> itemList;
    /**
     * Written by the worker thread and read by getView to choose between "Waiting for Wi-Fi" and
     * "Queued".
     */
    private boolean wifiWaitStatus = false;
    
    /**
     * Set in onPrepareDialog when the progress dialog opens, and cleared by mUpdateResults once it
     * has removed that dialog.
     */
    boolean flgShow = false;
    /**
     * Lets mUpdateResults stop rescheduling when a worker that was already running posts after
     * onDestroy.
     */
    private boolean destroyed = false;
    
    /**
     * Holds the result of the latest load; it becomes itemList only on the main thread, in
     * mUpdateResults or onCreate.
     */
    private ArrayList<QueueItem> tempList;
    /**
     * Created with the activity on the main thread, so its posts run on the main looper.
     */
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	
        	// fillAudioItems must run right after the swap so that row positions still index the
        	// shared audio list in onItemClick.
        	itemList = tempList;
        	fillAudioItems();
        	adapter.notifyDataSetChanged();
        	
        	// This is only true when the header refresh button opened the progress dialog.
        	if(flgShow)
        	{
        		removeDialog(DIALOG_PROGRESS);
        		flgShow = false;
        	}
        	// Schedule the next refresh from the data just shown
        	if (destroyed) {
        		return;
        	}
        	// Polling continues while any row is queued, downloading or in error; otherwise
        	// completion is broadcast, once for each refresh that finds none.
        	if (itemsToMonitor()) {
        		refreshTimer.sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
        	}
        	else {
        		broadcast("com.pelvatix.mediamanager.action_queue_download_complete");
        	}
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView.
    	requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    	setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    	
    	starter = getIntent();
    	queueTitle = starter.getStringExtra("com.pelvatix.mediamanager.extra_queue_title");
    	
    	// The value is fixed to true, so the layout with a header is always used.
    	Boolean showHeader =  (Boolean)true;
        if (!showHeader) {
            setContentView(R.layout.list_no_head);
        } else {
        	setContentView(R.layout.list);
            setupHeader();
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        dataMgr = new QueueDataManager(this);
        adapter = new QueueItemAdapter(this);
        
        lWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi state is read before the first load so that queued rows get the right label on
        // first draw.
        wifiWaitStatus = waitOnWifi();
        // The first load runs synchronously on the main thread and is taken straight from
        // tempList, so rows show at once without waiting for the timer.
        loadQueueData();
        itemList = tempList;
        fillAudioItems();
        list = (ListView)findViewById(R.id.list);
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        list.setFastScrollEnabled(true);
        // The adapter is attached after itemList is set, because getCount dereferences itemList.
        list.setAdapter(adapter);    
        
        Tracker.trackPageView(this);
        
        // The first timed refresh is scheduled for 5 s later, whatever the queue holds.
        refreshTimer.sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
        
    }
    
    /**
     * Runs on the main thread from onCreate and on a worker thread from refreshTimer.
     */
    private void loadQueueData() {
    	// Queue type 1: downloads
    	tempList = dataMgr.getItems(1L);
    	showEmptyList();
    }

    /**
     * Runs on the UI thread whenever itemList is set. The shared audio list is built in the same
     * order as itemList, so a position in one matches the other.
     */
    private void fillAudioItems() {
    	// The list is app-wide and used as the playback queue, so it is cleared before refilling
    	// to mirror itemList exactly.
    	FVApplication.audio.items.clear();
    	for(QueueItem qItem : itemList) {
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
    
    private void showEmptyList(){ 
   	 
   	 // tempList is read when the runnable runs, so a later load may already have replaced it.
   	 runOnUiThread(new Runnable() {
			
   		public void run(){
   			TextView txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);
   			// A null or empty load shows the empty text; otherwise the text is hidden but still
   			// keeps its space.
   			if(tempList == null || tempList.size() == 0)
   			{
   				txtListIsEmpty.setVisibility(View.VISIBLE);
   				txtListIsEmpty.setText("Media list is empty");
   			}
   			else
   			{
   				txtListIsEmpty.setVisibility(View.INVISIBLE);
   			}
   		}
   	});
   			
    }
    
    private void setupHeader() {
    	header = new Header(this);
        header.setRefreshVisibility(View.VISIBLE);
        header.setSearchVisibility(View.VISIBLE);
        header.setTitleText(queueTitle);
        
        header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {
            @Override
            public void onClick(View v) {
            	// Show dialog
        		showDialog(DIALOG_PROGRESS);
            	// A zero-delay message; handleMessage first removes every pending refresh, so this
            	// replaces the scheduled one.
            	refreshTimer.sendEmptyMessageDelayed(0, 0);
            		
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
	    		Intent iHome = new Intent(QueueDownloadItemList.this, FVApplication.MAIN_ACTIVITY_CLASS);
		    	iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(iHome);
		    	finish();
			}
        });
        
        // Registered only when the header is built; onDestroy unregisters it under the same null
        // check.
        registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (header != null) {
            unregisterReceiver(header.getNowPlayingReceiver());
        }
        // The flag is set before pending messages are removed; a worker already started still
        // posts, and mUpdateResults then returns early.
        destroyed = true;
        refreshTimer.removeMessages(0);
        dataMgr.close();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	// Android calls this once per id and caches the dialog until removeDialog, so only the
    	// progress dialog, removed in mUpdateResults, is rebuilt each time.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon); 
		builder.setTitle("Alert");
		Dialog retDialog = null;
		switch(id) {
		case DIALOG_CANCEL_CONFIRM:
			builder.setView(AlertUtil.getDialogView(this, getString(R.string.queue_cancel_confirm)))
			.setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                  // Cancel all carries no item list.
	                  Intent i1 = new Intent("com.pelvatix.mediamanager.action_queue_download_cancel");
	          		  sendBroadcast(i1);
	          		  refreshData();
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
			
			retDialog = builder.create();
			break;
		case DIALOG_DELETE_CONFIRM:
			builder.setView(AlertUtil.getDialogView(this, getString(R.string.queue_delete_confirm)))
			.setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   Intent iComp = new Intent("com.pelvatix.mediamanager.action_queue_download_delete");
	          		   // The whole currently shown itemList is sent for deletion.
	          		   iComp.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", itemList);
	          		   sendBroadcast(iComp);
	          		  refreshData();
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
			retDialog = builder.create();
			break;
		case DIALOG_PROGRESS:
			// Any other id leaves retDialog null.
			retDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar,LOADING_TRACKS);
			break;
		}
		return retDialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// onPrepareDialog runs on every showDialog call, so flgShow marks each showing of the
    	// progress dialog.
    	if(id == DIALOG_PROGRESS)
    	{
    		flgShow = true;
    	}
    	super.onPrepareDialog(id, dialog);
    }
 
    /**
     * The id argument is unused; getItemId returns 0 for every row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row position indexes the shared audio list, which fillAudioItems builds in the same
		// order as the shown rows.
		FVApplication.audio.setQueue(FVApplication.audio.items, position);
		
    	// Tell the audio service to start playing the given media item
    	startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
    	// The player screen opens after the play service request is sent.
    	startActivity(new Intent(this, AudioPlayer.class));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Set menu items
        menu.add(0, MENU_HOME, 0, "Home").setIcon(R.drawable.ic_menu_home);
        // Retry, Cancel All and Delete All appear only when the last shown list had rows, because
        // the audio list mirrors itemList.
        if (!FVApplication.audio.items.isEmpty()) {
        	menu.add(0, MENU_REFRESH, 0, "Retry")
	            .setIcon(android.R.drawable.ic_menu_rotate);
	        menu.add(0, MENU_CANCEL_ALL, 0, "Cancel All")
	        	.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	        menu.add(0, MENU_DELETE_ALL, 0, "Delete All")
	        	.setIcon(android.R.drawable.ic_menu_delete);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so these items follow the current list.
        menu.clear();
        onCreateOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
        case MENU_HOME:
        	Intent iHome = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
        	iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(iHome);
        	finish();
        	break;
        case MENU_REFRESH:
            // Retry is broadcast with no item list, then a reload is scheduled.
            Intent iRef = new Intent("com.pelvatix.mediamanager.action_queue_download_retry");
    	   	sendBroadcast(iRef);
    		refreshData();
            break;
        case MENU_CANCEL_ALL:
        	showDialog(DIALOG_CANCEL_CONFIRM);
            break;
        case MENU_DELETE_ALL:
        	showDialog(DIALOG_DELETE_CONFIRM);
            break;
        }

        // Returns true for every item, including unknown ids.
        return true;
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;

		// The long-press position indexes itemList through getItem.
		QueueItem item = adapter.getItem(info.position);		
		// Status 5 rows (shown as "Retry in 5 min") offer Retry and Cancel, and status 2 rows
		// ("Downloaded") offer Delete; other statuses get no entries.
		if (item.status == 5L) {
			menu.add(0, MENU_DOWNLOAD_RETRY, 0, "Retry");
			menu.add(0, MENU_DOWNLOAD_CLEAR, 0, "Cancel");
		}
		else if (item.status == 2L) {
			menu.add(0, MENU_DOWNLOAD_DELETE, 0, "Delete");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
        try {
			switch (item.getItemId()) {
			case MENU_DOWNLOAD_RETRY:
	            Intent i1 = new Intent("com.pelvatix.mediamanager.action_queue_download_init");
	            QueueItem it1 = adapter.getItem(info.position);
	            // The shown item is changed in place to status 0 with 0 progress, then sent alone
	            // in a one-item list with the init action.
	            it1.status = 0L;
				it1.progress = 0;
				ArrayList<QueueItem> list1 = new ArrayList<QueueItem>();
				list1.add(it1);
	    		i1.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", list1);
	    		sendBroadcast(i1);
	            break;
	        case MENU_DOWNLOAD_CLEAR:
				// Cancel and Delete both send the delete action with a one-item list.
				Intent i2 = new Intent("com.pelvatix.mediamanager.action_queue_download_delete");
				QueueItem it2 = adapter.getItem(info.position);
				ArrayList<QueueItem> list2 = new ArrayList<QueueItem>();
				list2.add(it2);
	    		i2.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", list2);
	    		sendBroadcast(i2);
	            break;
	        case MENU_DOWNLOAD_DELETE:
				Intent i3 = new Intent("com.pelvatix.mediamanager.action_queue_download_delete");
				QueueItem it3 = adapter.getItem(info.position);
				ArrayList<QueueItem> list3 = new ArrayList<QueueItem>();
				list3.add(it3);
	    		i3.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", list3);
	    		sendBroadcast(i3);
	            break;
			}
        } catch (Exception e) {
        	// Errors are only logged; the reload below is scheduled either way.
        	Logger.e(e, "Error executing menu option.");
        }
        
        refreshData();
        
		return true;
	}

    private void refreshData() {
    	try {
    		// For example, if a 5 s refresh is pending and the user retries, this 2 s message
    		// fires first and handleMessage removes the 5 s one.
    		refreshTimer.sendEmptyMessageDelayed(0, REFRESH_DELAY);
    	} catch (Exception e) {
    		
    	}
    }
    
    /**
     * Created as a field on the main thread, so its messages are handled on the main looper.
     */
    private final Handler refreshTimer = new Handler() {
    	public synchronized void handleMessage(Message msg) {
    		// Other pending refreshes collapse into this one; each handled message still starts
    		// its own thread, even if an earlier one is still running.
    		removeMessages(0);
		
		// Method to request messages in background and update message adapter
		// after new data is loaded. 
		Thread t = new Thread() {
            public void run() {
        		// Both the Wi-Fi check and the queue read run off the UI thread.
        		wifiWaitStatus = waitOnWifi();
        		loadQueueData();
        		try{Thread.sleep(2000);}catch(InterruptedException e){e.printStackTrace();};
        		// Update data
        		mHandler.post(mUpdateResults);
            }			
        };		
		t.start();
	}};
    
	/**
	 * Statuses 0, 1 and 3 are the ones getView labels Queued, Downloading and Error; an empty list
	 * returns false.
	 */
	private boolean itemsToMonitor() {
		boolean result = false;
		for (QueueItem item : itemList) {
			if (item.status == 0L ||
				item.status == 1L ||
				item.status == 3L) {
				result = true;
				break;
			}
		}
		return result;
	}    
	
	private class QueueItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        public QueueItemAdapter(Context ctx) {
        	inflater = LayoutInflater.from(ctx);
        }
        
    	public int getCount() {
			// Reads itemList directly, so it always matches what getItem indexes.
			return itemList.size();
		}
		
    	public View getView(int index, View view, ViewGroup parent) {
    		View v = view;
            if (v == null) {
                // On inflation each child view is stored as a tag keyed by its own id, so recycled
                // rows skip the findViewById lookups.
                v = inflater.inflate(R.layout.queuelistitem, parent, false);
                v.setTag(R.id.queueitem_title, (TextView) v.findViewById(R.id.queueitem_title));
                v.setTag(R.id.queueitem_status, (TextView) v.findViewById(R.id.queueitem_status));
                v.setTag(R.id.queueitem_artist, (TextView) v.findViewById(R.id.queueitem_artist));
                v.setTag(R.id.queueitem_progresslabel, (TextView) v.findViewById(R.id.queueitem_progresslabel));
                v.setTag(R.id.queueitem_size, (TextView) v.findViewById(R.id.queueitem_size));
                v.setTag(R.id.queueitem_progressimg, (ImageView)v.findViewById(R.id.queueitem_progressimg));
                v.setTag(R.id.queueitem_progressbar, (ProgressBar)v.findViewById(R.id.queueitem_progressbar));
                // The time field is hidden once, when the row is inflated; recycled rows keep it
                // hidden.
                v.findViewById(R.id.queueitem_time).setVisibility(View.GONE);
            }
            // Bind data to views
            QueueItem item = getItem(index);   
            TextView titleView = (TextView)v.getTag(R.id.queueitem_title);
            TextView statusView = (TextView)v.getTag(R.id.queueitem_status);
            TextView artistView = (TextView)v.getTag(R.id.queueitem_artist);
            TextView progressView = (TextView)v.getTag(R.id.queueitem_progresslabel);
            TextView itemSize = (TextView)v.getTag(R.id.queueitem_size);
            ImageView progressImgView = (ImageView)v.getTag(R.id.queueitem_progressimg);
            // The image's drawable is cast to AnimationDrawable; start and stop below drive the
            // downloading animation.
            AnimationDrawable progressAnimation = (AnimationDrawable) progressImgView.getDrawable();
            ProgressBar progressBar = (ProgressBar)v.getTag(R.id.queueitem_progressbar);
            
            // URLDecoder turns percent escapes into characters and '+' into a space.
            titleView.setText(URLDecoder.decode(item.itemTitle));
            // The album is appended unless it is null or "Unknown" in any case; for example,
            // artist "A" with album "B" gives "A - B".
            final String strArtistText = (item.albumTitle != null && !item.albumTitle.equalsIgnoreCase("Unknown")) ?
            					(item.itemArtist + " - " + item.albumTitle) : item.itemArtist;
            artistView.setText(strArtistText);
            // All progress views are made visible first because a recycled row may have them
            // hidden; every status except 1 hides them again.
            progressView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressImgView.setVisibility(View.VISIBLE);
            // Bytes are shown as megabytes with two decimals, in the default locale; for example,
            // 5,242,880 bytes gives "5.00MB".
            itemSize.setText(String.format("%.2fMB", (float)item.size/(1024 * 1024)));
            if (item.status == 0L) {
            	// The label depends on the Wi-Fi check from the latest load, not on the item.
            	if (wifiWaitStatus) {
            		statusView.setText("Waiting for Wi-Fi");
            	}
            	else {
            		statusView.setText("Queued");
            	}
            	progressAnimation.stop();
            	progressView.setVisibility(View.GONE);
            	progressBar.setVisibility(View.GONE);
                progressImgView.setVisibility(View.GONE);
            }
            else if (item.status == 1L) {
            	statusView.setText("Downloading..");
            	// The percent label and the bar both take the item's progress value.
            	progressView.setText(item.progress + "%");
                progressBar.setProgress((int)item.progress);
                progressAnimation.start();
            }
            else if (item.status == 2L) {
            	statusView.setText("Downloaded");
            	progressAnimation.stop();
            	progressView.setVisibility(View.GONE);
            	progressBar.setVisibility(View.GONE);
            	progressImgView.setVisibility(View.GONE);
            }
            else if (item.status == 5L) {
            	statusView.setText("Retry in 5 min");
            	progressAnimation.stop();
            	progressView.setVisibility(View.GONE);
            	progressBar.setVisibility(View.GONE);
            	progressImgView.setVisibility(View.GONE);
            }
            else if (item.status == 3L) {
            	statusView.setText("Error");
            	progressAnimation.stop();
            	progressView.setVisibility(View.GONE);
            	progressBar.setVisibility(View.GONE);
            	progressImgView.setVisibility(View.GONE);
            }
            else if (item.status == 4L) {
            	statusView.setText("Deleting..");
            	progressAnimation.stop();
            	progressView.setVisibility(View.GONE);
            	progressBar.setVisibility(View.GONE);
            	progressImgView.setVisibility(View.GONE);
            }
		
            return v;
    	}

    	@Override
    	public QueueItem getItem(int index) {
    		return itemList.get(index);
    	}

    	@Override
    	public long getItemId(int position) {
    		// Every row reports id 0.
    		return 0;
    	}
    }
	
	private boolean waitOnWifi() {
		// True only when the Wi-Fi-only setting is on and no Wi-Fi connection with an address is
		// present.
		return (getWifiOnlyPreference() && !isWifiEnabled());
	}
	
	private boolean isWifiEnabled() {
		// Counts as connected only if Wi-Fi is enabled, connection info exists, and the IP address
		// is nonzero, since 0 means no address is assigned.
		boolean connected = lWifiManager.isWifiEnabled();
		connected = connected && (lWifiManager.getConnectionInfo() != null);
		connected = connected && (lWifiManager.getConnectionInfo().getIpAddress() != 0);
    	return connected;
	}
	
	private boolean getWifiOnlyPreference() {
		boolean value = false;
		// Mode 0 is the private mode, so only this app reads the file.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("mmshared_prefs", 0);
        // A missing key reads as 0, so waiting for Wi-Fi is the default; any other stored value
        // turns it off.
        int anInt = prefs.getInt("wifiOnlyPref", 0);
        // A stored value of 0 means downloads wait for Wi-Fi
        if (anInt == 0) {
        	value = true;
        }
        return value;
	}
	
	private void broadcast(final String action) {
        // Sent with the action only, without extras.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }	
	
}
