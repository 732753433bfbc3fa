/*
 * Shows the upload queue stored by QueueDataManager as a list and keeps it current while uploads
 * run. onCreate loads the items once on the main thread, attaches the adapter and starts the first
 * refresh tick. Each tick of refreshTimer starts a worker thread that rereads the queue and the
 * Wi-Fi state into tempList and wifiWaitStatus. The worker then posts mUpdateResults, which swaps
 * tempList into itemList on the main thread and either schedules the next tick or broadcasts that
 * the queue is done. Menu, dialog and context actions send broadcasts to the upload side and then
 * call refreshData, so the list is reread two seconds later.
 */
package com.pelvatix.mediamanager.queue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.Header;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.Tracker;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

public class QueueUploadItemList extends Activity implements AdapterView.OnItemClickListener {

    private ListView list;

	private Intent starter;
	/**
	 * Read by the adapter and the menus; it is only replaced by assignment from tempList, in
	 * onCreate or in mUpdateResults on the main thread, never changed in size in place.
	 */
	private ArrayList<QueueItem> itemList;
	/**
	 * Written by loadQueueData, which may run on a worker thread; it only reaches the list view
	 * through the swap into itemList.
	 */
	private ArrayList<QueueItem> tempList;
	private QueueDataManager dataMgr;
	private Header header;
	private QueueItemAdapter adapter;
	private String queueTitle = "";
    /**
     * Recomputed before every reload; when true, the adapter labels status-0 rows "Waiting for
     * Wi-Fi" instead of "Queued".
     */
    private boolean wifiWaitStatus = false;
    private WifiManager lWifiManager;

	private static final int DIALOG_CANCEL_CONFIRM = 0;

	private static final int MENU_HOME = 0;
	private static final int MENU_REFRESH = 1;
	private static final int MENU_CANCEL_ALL = 2;
	private static final int MENU_CLEAR_COMPLETE = 3;
	private static final int MENU_UPLOAD_RETRY = 4;
	private static final int MENU_UPLOAD_CLEAR = 5;


    /**
     * Gap between periodic ticks while items are still pending, in progress or in error.
     */
    private static final long REFRESH_INTERVAL = 5000;
    /**
     * Shorter wait used by refreshData after a user action, so the list is reread before the next
     * periodic tick would be due.
     */
    private static final long REFRESH_DELAY = 2000;

	/**
	 * Created during activity construction, so runnables posted to it run on the main thread,
	 * where the adapter may be notified.
	 */
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			// The list loaded by the refresh thread is swapped in here, on the thread the list
			// view reads it from.
			itemList = tempList;
			adapter.notifyDataSetChanged();
			if (isDestroyed()) {
				return;
			}
			// send event to keep going, decided on the data just loaded
			if (itemsToMonitor()) {
				// Example: a reload returning statuses [2, 1] keeps ticking every 5 s, while [2,
				// 5] falls to the else branch and ends the cycle.
				refreshTimer.sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
			} else {
				// all done, send a complete message
				broadcast("com.pelvatix.mediamanager.action_queue_upload_complete");
			}
		}
	};

    /**
     * Only message what 0 is used. Clearing pending 0 messages on arrival collapses overlapping
     * schedules: if refreshData queued a 2 s tick while a 5 s tick was pending, the first to fire
     * removes the other, so one reload chain continues.
     */
    private final Handler refreshTimer = new Handler(){
        @Override
        public synchronized void handleMessage(Message msg){
                            removeMessages(0);
                           	// start new thread to update status
                            Thread t = new Thread() {
                              public void run() {
                                QueueUploadItemList.this.wifiWaitStatus = QueueUploadItemList.this.waitOnWifi();
                                QueueUploadItemList.this.loadQueueData();
                                mHandler.post(mUpdateResults);
                              }
                            };
                            t.start();
        }
    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		setContentView(R.layout.list);

		this.header = new Header(this);
	    header.setRefreshVisibility(View.GONE);
	    header.setSearchVisibility(View.GONE);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    starter = getIntent();
	    queueTitle = starter.getStringExtra("com.pelvatix.mediamanager.extra_queue_title");
	    header.setTitleText(queueTitle);
		dataMgr = new QueueDataManager(this);
		adapter = new QueueItemAdapter(this);
        lWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Loaded synchronously so that itemList is non-null before the adapter, the menus and
		// kickStart iterate it.
		wifiWaitStatus = waitOnWifi();
		loadQueueData();
		itemList = tempList;

		list = (ListView) findViewById(R.id.list);
		list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        list.setFastScrollEnabled(true);

        header.setOnHomeClickListener(new Header.OnHomeClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(QueueUploadItemList.this, FVApplication.MAIN_ACTIVITY_CLASS);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity
                (i);
                finish();
            }
        });
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
	    list.setAdapter(adapter);

		Tracker.trackPageView(this);

        // restart uploads if items are waiting and none is in progress
        kickStart();

		// First periodic tick; each later tick is scheduled once its reload is shown.
		refreshTimer.sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
	}


	private void loadQueueData() {
		tempList = dataMgr.getItems(0);
	}

	/**
	 * Scans the freshly loaded list. A status 0 or 5 item marks the queue as waiting, and any
	 * status 5 switches the action to retry. A status 1 item stops the scan and suppresses the
	 * broadcast. Example: [5, 0] sends the retry action, [0] sends init, and [0, 1] sends nothing.
	 */
	private void kickStart() {
		boolean inProcess = false;
		boolean inQueue = false;

        String action = "com.pelvatix.mediamanager.action_queue_upload_init";
		for (QueueItem queueItem : itemList) {
			if (queueItem.status == 0 || queueItem.status == 5) {
		    	inQueue = true;
		    	if (queueItem.status == 5) {
		    		action = "com.pelvatix.mediamanager.action_queue_upload_retry";
		    	}
			}
			if (queueItem.status == 1) {
				inProcess = true;
				break;
			}
		}
		if (!inProcess && inQueue) {
			Logger.e("found items in queue, trying to check if kick start works...");
    		Intent startIntent = new Intent(action);
        	getApplicationContext().sendBroadcast(startIntent);
		}
	}


	@Override
	protected void onDestroy() {
	    super.onDestroy();
        unregisterReceiver(header.getNowPlayingReceiver());
        // Dropping pending ticks stops new worker threads after destruction; a reload already
        // running still posts mUpdateResults, whose isDestroyed check keeps it from scheduling
        // again.
        refreshTimer.removeMessages(0);
		dataMgr.close();
	}

	/**
	 * Only DIALOG_CANCEL_CONFIRM builds a dialog; any other id returns null. Choosing Yes
	 * broadcasts the cancel action and schedules a reload 2 s later.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
		case DIALOG_CANCEL_CONFIRM:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(R.drawable.alert_dialog_icon);
	        builder.setTitle("Alert");
	        builder.setView(AlertUtil.getDialogView(QueueUploadItemList.this, getString(R.string.queue_cancel_confirm)))
	               .setCancelable(false)
	               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	    Intent cancelIntent = new Intent("com.pelvatix.mediamanager.action_queue_upload_cancel");
	                        QueueUploadItemList.this.sendBroadcast(cancelIntent);
	                        refreshData();
	                   }
	               })
	               .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });
	        dialog = builder.create();
	        break;
		default:
			dialog = null;
        }
        return dialog;
    }

	/**
	 * Only completed items (status 2) react to a click. Item type 2 opens the photo mobile-uploads
	 * album and type 4 opens the video one; the two use different extra keys for the id and the
	 * title.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent qIntent = new Intent(Intent.ACTION_VIEW);
		QueueItem item = adapter.getItem(position);
		if (item.status == 2) {
			if (item.itemType == 2) {
				qIntent.setType("vnd.verizon.mediamanager/vnd.verizon.photoalbum");
				qIntent.putExtra("albumId", PhotoService.mobileUploadsAlbumId);
				qIntent.putExtra("title", "Mobile Uploads");
			} else if (item.itemType == 4) {
				qIntent.setType("vnd.verizon.mediamanager/vnd.verizon.videoalbum");
				qIntent.putExtra("com.pelvatix.mediamanager.extra_id", VideoService.mobileUploadsAlbumId);
				qIntent.putExtra("com.pelvatix.mediamanager.extra_title", "Mobile Uploads");
			}
			startActivity(qIntent);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt from the current itemList each time the menu is prepared, so the entries follow
		// the latest reload.
		menu.clear();
		Boolean showClearComplete = false;
		Boolean showCancelAll = false;
		Boolean showRetry = false;
		for (QueueItem item : itemList) {
			if (item.status == 2) {
				showClearComplete = true;
			}
			// Example: statuses [2, 3] give Home, Retry, Cancel All and Clear Completed; [2] gives
			// only Home and Clear Completed.
			if (item.status == 3 || item.status == 1 || item.status == 0) {
				showCancelAll = true;
			}
			if (item.status == 3) {
				showRetry = true;
			}
		}
		menu.add(0, MENU_HOME, 0, "Home").setIcon(
				R.drawable.ic_menu_home);
		if (showRetry) {
		menu.add(0, MENU_REFRESH, 0, "Retry")
				.setIcon(android.R.drawable.ic_menu_rotate);
		}

		if (showCancelAll) {
			menu.add(0, MENU_CANCEL_ALL, 0, "Cancel All")
				.setIcon(android.R.drawable.ic_menu_delete);
		}
		if (showClearComplete) {
			menu.add(0, MENU_CLEAR_COMPLETE, 0, "Clear Completed")
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_HOME: {
			Intent iHome = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
			iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iHome);
			finish();
			break;
		}
		case MENU_REFRESH: {
		    Intent iRef = new Intent("com.pelvatix.mediamanager.action_queue_upload_retry");
			sendBroadcast(iRef);
			refreshData();

			break;
		}
		case MENU_CANCEL_ALL: {
			showDialog(DIALOG_CANCEL_CONFIRM);
			break;
		}
		case MENU_CLEAR_COMPLETE: {
            // setPackage limits delivery to this app. The completed items come from a fresh query
            // of the data manager rather than from itemList.
            Intent iComp = new Intent("com.pelvatix.mediamanager.action_queue_upload_delete").setPackage(getPackageName());
    		iComp.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", getCompletedItems());
			sendBroadcast(iComp);
			refreshData();
			break;
		}
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        QueueItem item = adapter.getItem(info.position);
        // Only items waiting to retry (status 5) get entries; for other rows nothing is added.
        if (item.status == 5) {
        menu.add(0, MENU_UPLOAD_RETRY, 0, "Retry");
        menu.add(0, MENU_UPLOAD_CLEAR, 0, "Cancel");
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        	case MENU_UPLOAD_RETRY: {
        		Intent retryIntent = new Intent("com.pelvatix.mediamanager.action_queue_upload_init").setPackage(getPackageName());
        		QueueItem retryItem = adapter.getItem(info.position);
        		// This is the same object the adapter holds, so the row also reads as queued with
        		// 0 progress until the next reload replaces the list.
        		retryItem.status = 0;
        		retryItem.progress = 0;
        		ArrayList<QueueItem> retryList = new ArrayList<QueueItem>();
        		retryList.add(retryItem);
        		retryIntent.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", retryList);
        		sendBroadcast(retryIntent);
        		break;
        	}
        	case MENU_UPLOAD_CLEAR: {
        		Intent deleteIntent = new Intent("com.pelvatix.mediamanager.action_queue_upload_delete").setPackage(getPackageName());
        		QueueItem deleteItem = adapter.getItem(info.position);
        		ArrayList<QueueItem> deleteList = new ArrayList<QueueItem>();
        		deleteList.add(deleteItem);
        		deleteIntent.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", deleteList);
        		sendBroadcast(deleteIntent);
        		break;
        	}
        }
        // Runs for every context item id, including ids that matched no case.
        refreshData();
        return true;
	}

	/**
	 * Schedules a tick rather than reloading at once; the collapsing in handleMessage prevents
	 * this from starting a second chain alongside the periodic one.
	 */
	private void refreshData() {
		try {
            refreshTimer.sendEmptyMessageDelayed(0, REFRESH_DELAY);
        } catch (Exception e) {
        }
	}

	/**
	 * Joins the device's locale date format and time format with a space.
	 */
	public String getDeviceFormatDateString(Date date) {
		String df = DateFormat.getDateFormat(this).format(date)
				+ " "
				+ DateFormat.getTimeFormat(this).format(date);
		return df;
	}

    /**
     * Reads the outer itemList directly, so a swap of that field followed by notifyDataSetChanged
     * is all a refresh needs. getItemId returns 0 for every row.
     */
    private class QueueItemAdapter extends BaseAdapter {
    	private LayoutInflater inflater;

        public QueueItemAdapter(Context ctx) {
        	inflater = LayoutInflater.from(ctx);
        }


        @Override
        public View getView(int index, View view, ViewGroup parent) {
	    	View v = view;
	        // Child views are cached as tags keyed by their own resource ids, so a recycled row
	        // skips the findViewById lookups.
	        if (v == null) {
	            v = inflater.inflate(R.layout.queuelistitem, parent, false);
	            TextView titleView = (TextView) v.findViewById(R.id.queueitem_title);
	            v.setTag(R.id.queueitem_title, titleView);
	            TextView statusView = (TextView) v.findViewById(R.id.queueitem_status);
	            v.setTag(R.id.queueitem_status, statusView);
	            TextView timeView = (TextView) v.findViewById(R.id.queueitem_time);
	            v.setTag(R.id.queueitem_time, timeView);
	            TextView sizeView = (TextView) v.findViewById(R.id.queueitem_size);
	            v.setTag(R.id.queueitem_size, sizeView);
	            TextView progressView = (TextView) v.findViewById(R.id.queueitem_progresslabel);
	            v.setTag(R.id.queueitem_progresslabel, progressView);
	            ImageView progressView2 = (ImageView) v.findViewById(R.id.queueitem_progressimg);
	            v.setTag(R.id.queueitem_progressimg, progressView2);
	            ProgressBar progressView3 = (ProgressBar) v.findViewById(R.id.queueitem_progressbar);
	            v.setTag(R.id.queueitem_progressbar, progressView3);
                // artist view is not used here
                v.findViewById(R.id.queueitem_artist).setVisibility(View.GONE);
	        }

	        QueueItem item = this.getItem(index);

	        TextView titleView = (TextView) v.getTag(R.id.queueitem_title);
	        TextView statusView = (TextView) v.getTag(R.id.queueitem_status);
	        TextView timeView = (TextView) v.getTag(R.id.queueitem_time);
	        TextView sizeView = (TextView) v.getTag(R.id.queueitem_size);
	        TextView progressView = (TextView) v.getTag(R.id.queueitem_progresslabel);
	        ImageView progressImgView = (ImageView) v.getTag(R.id.queueitem_progressimg);
	        // The progress image's drawable must be an AnimationDrawable; it runs only for
	        // in-progress rows and is stopped for the other handled statuses.
	        AnimationDrawable progressAnimation = (AnimationDrawable)progressImgView.getDrawable();
	        ProgressBar progressBar = (ProgressBar) v.getTag(R.id.queueitem_progressbar);

	        titleView.setText(URLDecoder.decode(item.itemTitle));

	        // Rows are recycled, so every indicator is made visible first; the branches for
	        // non-progress statuses then hide them again.
	        progressView.setVisibility(View.VISIBLE);
	        progressBar.setVisibility(View.VISIBLE);
	        progressImgView.setVisibility(View.VISIBLE);

	        if (item.status == 0) {
	        	if (wifiWaitStatus) {
	        		statusView.setText("Waiting for Wi-Fi");
	        	} else {
	        		statusView.setText("Queued");
	        	}
	        	progressAnimation.stop();
		        progressView.setVisibility(View.GONE);
		        progressBar.setVisibility(View.GONE);
		        progressImgView.setVisibility(View.GONE);
	        } else if (item.status == 1) {
	        	statusView.setText("In Progress");
		        progressView.setText(item.progress + "%");
		        // The label shows the raw value while the bar takes it truncated, e.g. 42.7
		        // becomes 42.
		        progressBar.setProgress((int) item.progress);
		    	progressAnimation.start();
	        } else if (item.status == 2){
	        	statusView.setText("Complete");
	        	progressAnimation.stop();
		        progressView.setVisibility(View.GONE);
		        progressBar.setVisibility(View.GONE);
		        progressImgView.setVisibility(View.GONE);

	        } else if (item.status == 5){
	        	statusView.setText("Retry in 5 min");
	        	progressAnimation.stop();
		        progressView.setVisibility(View.GONE);
		        progressBar.setVisibility(View.GONE);
		        progressImgView.setVisibility(View.GONE);

	        } else if (item.status == 3){
	        	statusView.setText("Error");
	        	progressAnimation.stop();
		        progressView.setVisibility(View.GONE);
		        progressBar.setVisibility(View.GONE);
		        progressImgView.setVisibility(View.GONE);
	        }

	        timeView.setText(getDeviceFormatDateString(new Date(item.timestamp)));

	        // Bytes are converted to mebibytes: 5242880 bytes gives 5242880 / 1048576 = 5.00,
	        // shown as "5.00MB".
	        sizeView.setText(String.format("%.2fMB", ((float)item.size / (1024*1024))));

	        return v;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public QueueItem getItem(int index) {
            return itemList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * True if any item is pending, in progress or in error (0, 1 or 3). Lists holding only
     * completed or retry-wait items (2, 5), and empty lists, return false and end the refresh
     * cycle.
     */
    private boolean itemsToMonitor() {
		for (QueueItem item : itemList) {
			if (item.status == 0 || item.status == 1 || item.status == 3) {
				return true;
			}
		}
        return false;
    }

    /**
     * True only when the Wi-Fi-only preference is on and no Wi-Fi connection with an address
     * exists.
     */
    private boolean waitOnWifi() {
    	return this.getWifiOnlyPreference() && !this.isWifiEnabled();
    }

    private ArrayList<QueueItem> getCompletedItems() {
    	return dataMgr.getItemsComplete(0);
    }

    /**
     * Wi-Fi counts as connected only when it is enabled and the connection reports a non-zero IP
     * address, so Wi-Fi that is switched on but not associated returns false.
     */
    private boolean isWifiEnabled(){
        if(lWifiManager.isWifiEnabled()){
                if(lWifiManager.getConnectionInfo()!=null && lWifiManager.getConnectionInfo().getIpAddress() != 0){
                        return true;
                }
        }
        return false;
    }

    /**
     * A stored value of 0, or a missing key, means Wi-Fi only; any other integer turns the
     * restriction off.
     */
    private boolean getWifiOnlyPreference(){
    	boolean value = false;
    	value = getApplicationContext()
    			.getSharedPreferences("mmshared_prefs", 0).getInt("wifiOnlyPref", 0) == 0;
    	return value;
    }

    private void broadcast(String intent){
		Intent i = new Intent(intent);
		sendBroadcast(i);
    }

}
