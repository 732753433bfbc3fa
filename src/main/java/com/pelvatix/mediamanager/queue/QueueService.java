package com.pelvatix.mediamanager.queue;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.CacheManager;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.StorageException;
import com.pelvatix.mediamanager.service.AudioService;
import com.pelvatix.mediamanager.service.HttpHelper;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Started service that works through an upload queue (action 0) and a download queue (action 1)
 * held in QueueDataManager. Status 0 is queued, 1 in progress, 2 complete and 5 waiting for retry.
 * Status 4 items are removed along with their file by the delete action.
 */
public class QueueService extends Service {
	
	// queue vars
	private static final int DEFAULT_TASK_COUNT = 1;
	private static final int WIFI_TASK_COUNT = 1;
	/**
	 * Limit on the stored per-item retry count checked in setErrorStatus.
	 */
	private static final int RETRY_COUNT = 3;
	private static final long PROCESS_START_DELAY = 0;
	/**
	 * 5*60*1000 = 300000 ms. An item still at status 1 after this long counts as a failed attempt.
	 */
	private static final long VALIDITY_INTERVAL = 5*60*1000;
	/**
	 * Also 300000 ms, the delay before the one-shot retry broadcast.
	 */
	private static final long RETRY_INTERVAL = 5*60*1000;
	/**
	 * Each progress update queues another delayed message, and the first one to fire removes the
	 * rest. While progress keeps coming, the database therefore gets roughly one progress write
	 * per 5000 ms.
	 */
	private static final long DB_UPDATE_DELAY = 5000;
	
	// local vars
	private QueueDataManager dataMgr = null;
	private WifiManager lWifiManager = null;
	
	// queue task list
	private ArrayList<UploadQueueTask> uploadTaskList = null;
	private ArrayList<DownloadQueueTask> downloadTaskList = null;
	
	// queue status info
	private boolean ssoErr = false;
	// one flag per queue, indexed by action (0 upload, 1 download)
	private boolean[] retry = new boolean[2];
	private boolean uploadComplete = false;
	private boolean downloadComplete = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// wifi manager
		lWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		
		// queue manager
		dataMgr = new QueueDataManager(this);
		
		// upload task list
		uploadTaskList = new ArrayList<UploadQueueTask>();
		
		// download task list
		downloadTaskList = new ArrayList<DownloadQueueTask>();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		// close the database
		dataMgr.close();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// process the intent
		if(intent != null) {
			ssoErr = false;
			
			String action = intent.getAction();

			// set completion flag
			if(action.contains("upload")) {
				uploadComplete = false;
			}
			if(action.contains("download")) {
				downloadComplete = false;
			}
			
            if("com.pelvatix.mediamanager.action_queue_service_process_upload".equals(action)) {
				uploadTimer.sendEmptyMessageDelayed(0, PROCESS_START_DELAY);
			} else if("com.pelvatix.mediamanager.action_queue_service_process_download".equals(action)) {
				downloadTimer.sendEmptyMessageDelayed(0, PROCESS_START_DELAY);
			} else if("com.pelvatix.mediamanager.action_queue_service_retry_upload".equals(action)) {
				// what 1 marks a retry: the handler moves status 5 items back to 0 before the
				// normal pass.
				uploadTimer.sendEmptyMessageDelayed(1, 0);
			} else if("com.pelvatix.mediamanager.action_queue_service_retry_download".equals(action)) {
				downloadTimer.sendEmptyMessageDelayed(1, 0);
			}
			// queue task cancelation
			else if("com.pelvatix.mediamanager.action_queue_service_cancel_upload".equals(action)) {
				cancelUploads();
			} else if("com.pelvatix.mediamanager.action_queue_service_cancel_download".equals(action)) {
				cancelDownloads();
			}
			// pause APIs
			else if("com.pelvatix.mediamanager.action_queue_service_pause_upload".equals(action)) {
				pauseUploads();
			} else if("com.pelvatix.mediamanager.action_queue_service_pause_download".equals(action)) {
				pauseDownloads();
			}
			// delete APIs
			else if("com.pelvatix.mediamanager.action_queue_service_delete_upload".equals(action)) {
				dataMgr.deleteItems(0L, 4L);
			} else if("com.pelvatix.mediamanager.action_queue_service_delete_download".equals(action)) {
				deleteDownloads();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// upload handler
	private final Handler uploadTimer = new Handler() {

		// Removing pending what-0 messages collapses several runNext requests into one pass. Stale
		// items are failed before the wifi check. When the check fails nothing is rescheduled, so
		// only a new intent or a finishing task starts the next pass.
		public synchronized void handleMessage(Message msg) {
			removeMessages(0);
			if(msg.what == 1) {
				retry[0] = false;
				setupRetryUpload();
			}
			verifyUploadQueue();
			if(wifiCheck()) {
				if(itemsToUpload()) {
					processUploadQueue();
				} else {
					broadcast("com.pelvatix.mediamanager.action_queue_upload_complete");
					uploadComplete = true;
					shutdownService();
				}
			}
		}	
	};
	
	// download handler
	private final Handler downloadTimer = new Handler() {

		public synchronized void handleMessage(Message msg) {
			removeMessages(0);
			if(msg.what == 1) {
				retry[1] = false;
				setupRetryDownload();
			}
			verifyDownloadQueue();
			if(wifiCheck()) {
				if(itemsToDownload()) {
					processDownloadQueue();
				} else {
					broadcast("com.pelvatix.mediamanager.action_queue_download_complete");
					downloadComplete = true;
					shutdownService();
				}
			}
		}	
	};
	
	// retry handler
	private final Handler retryHandler = new Handler() {

		public void handleMessage(Message msg) {
			// msg.what is the queue's action. Each queue sets one alarm until its what-1 message
			// clears its flag, so failures in the same round share it. The same action and request
			// code yield the same PendingIntent, so a later set replaces the earlier alarm.
			if(retry[msg.what] == false) {
				retry[msg.what] = true;
				
				// one-shot retry alarm
				Intent intent = new Intent(msg.what == 0 ? "com.pelvatix.mediamanager.action_queue_upload_retry"
						: "com.pelvatix.mediamanager.action_queue_download_retry");
				PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,  intent,  0);

				// schedule the alarm manager
				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so wall-clock
				// changes don't move the retry.
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RETRY_INTERVAL, pIntent);
			}
		}	
	};
	
	// sso handler
	private final Handler ssoHandler = new Handler() {

		public void handleMessage(Message msg) {
			// ssoErr is reset only in onStart, so this branch runs at most once per started
			// intent.
			if(ssoErr == false) {
				ssoErr = true;
				Intent intent = new Intent("com.pelvatix.mediamanager.action_queue_upload_init");
				PendingIntent.getBroadcast(getApplicationContext(), 0,  intent,  0);
			}
		}	
	};
	
	// storage handler
	private final Handler storageHandler = new Handler() {

		public void handleMessage(Message msg) {
			Toast.makeText(QueueService.this, getString(R.string.storagewriteerror), Toast.LENGTH_LONG).show();
		}	
	};
	
	private void shutdownService() {
		// Stops only when both flags are true. Each flag is set only when its queue reports
		// nothing to process, and a matching intent clears it again.
		if(uploadComplete == true && downloadComplete == true) {
			stopSelf();
		}
	}
	
	// broadcast
	private void broadcast(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	
	// check if uploads needed (action 0 = upload)
	private boolean itemsToUpload() {
		return dataMgr.itemsToProcess(0L);
	}
	
	// check if downloads needed (action 1 = download)
	private boolean itemsToDownload() {
		return dataMgr.itemsToProcess(1L);
	}
	
	// retry upload: items in status 5 go back to status 0
	private void setupRetryUpload() {
		ArrayList<QueueItem> list = dataMgr.getItems(0L);
		for(QueueItem item: list) {
			if(item.status == 5L) {
				dataMgr.updateItemStatus(item.action, item.itemId, 0L);
			}
		}
	}
	
	// retry download: items in status 5 go back to status 0
	private void setupRetryDownload() {
		ArrayList<QueueItem> list = dataMgr.getItems(1L);
		for(QueueItem item: list) {
			if(item.status == 5L) {
				dataMgr.updateItemStatus(item.action, item.itemId, 0L);
			}
		}
	}
	
	// cancel uploads
	private void cancelUploads() {
		for(UploadQueueTask task: uploadTaskList) 
			task.cancel(true);
		dataMgr.deleteItems(0L, 1L, 5L, 0L, 3L);
		broadcast("com.pelvatix.mediamanager.action_queue_upload_complete");
	}
	
	// cancel downloads: remove every item not yet complete (status 2)
	private void cancelDownloads() {
		for(DownloadQueueTask task: downloadTaskList) 
			task.cancel(true);
		// Status 2 items are kept, so finished downloads survive a cancel. An exception ends the
		// loop and leaves the remaining items in place.
		ArrayList<QueueItem> list = dataMgr.getItems(1L);
		try {
			for(QueueItem item: list) {
				if(item.status != 2L)
					dataMgr.deleteItem(item);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		broadcast("com.pelvatix.mediamanager.action_queue_download_complete");
	}

	// pause uploads
	private void pauseUploads() {
		for(UploadQueueTask task: uploadTaskList) 
			task.cancel(true);
		// running items set to queued
		ArrayList<QueueItem> list = dataMgr.getItems(0L);
		for(QueueItem item: list) {
			if(item.status == 1L) {
				dataMgr.updateItemStatus(item.action, item.itemId, 0L, item.retry++);
			}
		}
		broadcast("com.pelvatix.mediamanager.action_queue_upload_complete");
	}
	
	// pause downloads
	private void pauseDownloads() {
		for(DownloadQueueTask task: downloadTaskList) 
			task.cancel(true);
		// running items set to queued
		ArrayList<QueueItem> list = dataMgr.getItems(1L);
		for(QueueItem item: list) {
			if(item.status == 1L) {
				// Paused downloads go back to queued with their retry count set to 0.
				dataMgr.updateItemStatus(item.action, item.itemId, 0L, 0);
			}
		}
	}
	
	// delete downloads
	private void deleteDownloads() {
		// delete local results first
		ArrayList<QueueItem> items = dataMgr.getItemsDelete(1L);
		try {
			for(QueueItem item: items) {
				// status 4: remove the stored file and the item
				if(item.status == 4L) {
					// The file name itemId + ".mp3" and the "audio" directory match what the
					// download task writes. Any other storage value removes only the database
					// item.
					if(item.storage == 2L) {
						FVApplication.deleteFileOnExternalStorage(this, "audio", item.itemId + ".mp3");
					} else if(item.storage == 1L) {
						FVApplication.deleteFileOnInternalStorage(this, item.itemId + ".mp3");
					}
					dataMgr.deleteItem(item);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// kill tasks
		for(DownloadQueueTask task: downloadTaskList) 
			task.cancel(true);
		broadcast("com.pelvatix.mediamanager.action_queue_download_complete");
	}
	
	// perform wifi check if user has set the pref
	private boolean wifiCheck() {
		boolean wifiOk = true;
		if(getWifiOnlyPreference() == true) {
			// getWifiOnlyPreference is true when the stored value is 0 or missing, so by default
			// work runs only on an active wifi connection.
			wifiOk = isWifiEnabled();
		}
		return wifiOk;
	}
	
	// look for stale in-progress items and set to retry
	private void verifyUploadQueue() {
		ArrayList<QueueItem> list = dataMgr.getItems(0L);
		for(QueueItem item: list) {
			long currTime = getTimeStamp();
			if(item.status == 1L) {
				// For example, an item stamped 300001 ms ago fails here and goes through
				// setErrorStatus.
				if(currTime - item.timestamp > VALIDITY_INTERVAL) {
					setErrorStatus(item.action, item, item.retry);
				}
			}
		}
	}
	
	// look for stale in-progress items and set to retry
	private void verifyDownloadQueue() {
		ArrayList<QueueItem> list = dataMgr.getItems(1L);
		for(QueueItem item: list) {
			if(item.status == 1L) {
				long currTime = getTimeStamp();
				if(currTime - item.timestamp > VALIDITY_INTERVAL) {
					setErrorStatus(item.action, item, item.retry);
				}
			}
		}
	}
	
	// loop thru queue items & process
	private void processUploadQueue() {
		// At most getThreadCount tasks run at once. Status 1 is written before execute so a
		// following pass won't start the same item twice. A slot frees when the task leaves the
		// list in onPostExecute or onCancelled.
		int threadCount = getThreadCount();
		ArrayList<QueueItem> list = dataMgr.getItems(0L);
		for(QueueItem item: list) {
			// mark in progress, create the task, execute, and add to the list
			if(item.status == 0L) {
				if(uploadTaskList.size() < threadCount) {
					dataMgr.updateItemStatus(item.action, item.itemId, 1L);
					UploadQueueTask task = new UploadQueueTask();
					task.itemId = item.itemId;
					uploadTaskList.add(task);
					task.execute(item);
				}
			}
		}
	}
	
	// loop thru queue items & process
	private void processDownloadQueue() {
		int threadCount = getThreadCount();
		ArrayList<QueueItem> list = dataMgr.getItems(1L);
		for(QueueItem item: list) {
			// mark in progress, create the task, execute, and add to the list
			if(item.status == 0L) {
				if(downloadTaskList.size() < threadCount) {
					dataMgr.updateItemStatus(item.action, item.itemId, 1L);
					DownloadQueueTask task = new DownloadQueueTask();
					task.itemId = item.itemId;
					downloadTaskList.add(task);
					task.execute(item);
				}
			}
		}
	}

	// set error status
	private void setErrorStatus(long action, QueueItem item, long retryCount) {
		// Retries while the stored count is below RETRY_COUNT and the item's service status
		// differs from the storage-limit status code. Counts 0, 1 and 2 move the item to status 5 with
		// count+1 and request the retry alarm of their queue, so the fourth failure, at count 3,
		// takes the else branch. That branch cancels the item's queue and broadcasts its error with
		// serviceStatusMessage.
		if(retryCount < RETRY_COUNT && !FVApplication.getAppContext().getString(R.string.error_user_vault_storage_limit_reached).equals(item.serviceSatusCode)) {
			// put items into retry and notify ui
			dataMgr.updateItemStatus(action, item.itemId, 5L, retryCount + 1);
			retryHandler.sendEmptyMessage((int) action);
		} else if(action == 1L) {
			cancelDownloads();
			sendBroadcast(new Intent("com.pelvatix.mediamanager.action_queue_download_error"));
		} else {
			// display an error - retries exhausted
			cancelUploads();
			// broadcast an error message
			Intent intent = new Intent("com.pelvatix.mediamanager.action_queue_upload_error");
			intent.putExtra("com.pelvatix.mediamanager.extra_queue_error_info", item.serviceStatusMessage);
			sendBroadcast(intent);
		}
	}
	
	// get timestamp for db put & compare
	private static long getTimeStamp() {
		long ts = 0;
		ts = Calendar.getInstance().getTimeInMillis();
		return ts;
	}
	
	// check for an active Wifi
	private boolean isWifiEnabled() {
		boolean lEnabled = lWifiManager.isWifiEnabled();
		WifiInfo winfo = lWifiManager.getConnectionInfo();
		// A network id of -1 means no network is associated, so an enabled radio alone doesn't
		// pass.
		return (lEnabled && winfo != null && winfo.getNetworkId() != -1);
	}
	
	// get wifi preference
	private boolean getWifiOnlyPreference() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("mmshared_prefs", 0);
		int value = sp.getInt("wifiOnlyPref", 0);
		boolean result = false;
		if(value == 0) {
			result = true;
		}
		return result;
	}
	
	// get storage preference
	private boolean getStoragePreference() {
		// Always true, so downloads are written to external storage (2).
		return true;
	}
	
	// upload task
	private class UploadQueueTask extends AsyncTask<QueueItem, Integer, Boolean> {

		private boolean ssoEx = false;
		private String itemId;
		private long action;
		private long retry;
		QueueItem item;
		public ContentResolver resolver = null;
		private int progress = 0;
		
		private Handler updateHandler = new Handler() {

			public void handleMessage(Message msg) {
				removeMessages(0);
				dataMgr.updateItemProgress(action, itemId, progress);
			}
		};
		
		protected void onPreExecute() {
			super.onPreExecute();
			resolver = getContentResolver();
		}

		protected Boolean doInBackground(QueueItem... qitems) {
			
			boolean resStatus = false;
			itemId = qitems[0].itemId;
			action = qitems[0].action;
			retry = qitems[0].retry;
			item = qitems[0];
			
			try {
				
				HttpHelper.ProgressUpdateListener listener = new HttpHelper.ProgressUpdateListener() {
					public void updateProgress(int value) {
						publishProgress(value);
					}	
				};
				
				InputStream is = resolver.openInputStream(Uri.parse(qitems[0].loc));
				
				// item type 2 = photo, 4 = video
				if(qitems[0].itemType == 2L) {
					resStatus = PhotoService.uploadImage(qitems[0], is, listener);
				} else if(qitems[0].itemType == 4L) {
					resStatus = VideoService.uploadVideo(qitems[0], is, listener);
				}
			} catch(SsoException ssoex) {
				// An SSO failure returns the item to status 0 in onPostExecute without using up a
				// retry, and no next pass is scheduled.
				ssoEx = true;
			} catch(Exception ex) {
				ex.printStackTrace();
				resStatus = false;
			}
			return resStatus;
		}

		/**
		 * cancel(true) ends here instead of in onPostExecute, so the pending progress write is
		 * dropped and the task leaves the list to free its slot.
		 */
		@Override
		protected void onCancelled() {
			updateHandler.removeMessages(0);
			super.onCancelled();
			removeFromList();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			updateHandler.removeMessages(0);
			// Success marks status 2, invalidates the cache and schedules the next pass.
			if(result == true) {
				dataMgr.updateItemStatus(action, itemId, 2L);
				// invalidate
				CacheManager.inValidate();
				runNext();
			} else if(ssoEx == true) {
				dataMgr.updateItemStatus(action, itemId, 0L);
				ssoHandler.sendEmptyMessage(0);
			} else {
				setErrorStatus(action, item, retry);
				runNext();
			}
			removeFromList();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			progress = progresses[0];
			
			// throttle the progress updates to the queue db
			updateHandler.sendEmptyMessageDelayed(0, DB_UPDATE_DELAY);
			super.onProgressUpdate(progresses);
		}

		/**
		 * ArrayList.remove(Object) relies on this, so tasks are matched by itemId.
		 */
		public boolean equals(Object object)
		{
			UploadQueueTask t = (UploadQueueTask) object;
		    return itemId.equals(t.itemId);
		}
		
		private void runNext() {
			uploadTimer.sendEmptyMessageDelayed(0, PROCESS_START_DELAY);
		}
		
		private void removeFromList() {
			uploadTaskList.remove(this);
		}
	}
	
	// download task
	private class DownloadQueueTask extends AsyncTask<QueueItem, Integer, Boolean> {

		private boolean ssoEx = false;
		private String itemId;
		private long action;
		private long retry;
		QueueItem item;
		private int progress = 0;
		// storage 1 = internal, 2 = external
		private long storage = 1L;
		
		private Handler updateHandler = new Handler() {

			public void handleMessage(Message msg) {
				removeMessages(0);
				dataMgr.updateItemProgress(action, itemId, progress);
			}
		};
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(QueueItem... qitems) {
			
			boolean resStatus = false;
			itemId = qitems[0].itemId;
			action = qitems[0].action;
			retry = qitems[0].retry;
			item = qitems[0];
			FileOutputStream fos = null;
			try {
				// Storage is chosen and written to the database before the transfer begins, so the
				// delete path knows which location to clean even after a partial download.
				if(getStoragePreference() == true) 
					storage = 2L;
				// update storage as soon as set
				dataMgr.updateItemStorage(action, itemId, storage);
				
				HttpHelper.ProgressUpdateListener listener = new HttpHelper.ProgressUpdateListener() {
					public void updateProgress(int value) {
						publishProgress(value);
					}	
				};
				
				// item type 3 = audio
				if(qitems[0].itemType == 3L) {
					// Only type 3 is downloaded, and other types return false. The file name
					// matches the one deleteDownloads removes.
					fos = getFileOutputStream(storage, itemId + ".mp3");
					resStatus = AudioService.downloadTrack(qitems[0], fos, listener);
				}
			} catch(SsoException ssoex) {
				ssoEx = true;
			} catch(StorageException se) {
				se.printStackTrace();
				// Toast needs the main thread and doInBackground runs on a worker, so the message
				// goes through storageHandler. resStatus stays false, so the item takes the error
				// path.
				storageHandler.sendEmptyMessage(0);
			} catch(Exception ex) {
				ex.printStackTrace();
				resStatus = false;
			}
			return resStatus;
		}

		@Override
		protected void onCancelled() {
			updateHandler.removeMessages(0);
			super.onCancelled();
			removeFromList();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			updateHandler.removeMessages(0);
			try {
				if(result == true) {
					dataMgr.updateItemStatus(action, itemId, 2L);
					// add item to queue so we can get share links on tap
	        		FVApplication.audio.setQueueInfo(itemId, storage, itemId + ".mp3");
	        		
	        		// update db with size
	        		long size = getFileSize(storage, this.itemId + ".mp3");
	        		dataMgr.updateItemSize(action, itemId, size);
					runNext();
				} else if(ssoEx == true) {
					dataMgr.updateItemStatus(action, itemId, 0L);
					ssoHandler.sendEmptyMessage(0);
				} else {
					setErrorStatus(action, item, retry);
					runNext();
				}
				removeFromList();
			} catch(StorageException se) {
				se.printStackTrace();
				storageHandler.sendEmptyMessage(0);
				removeFromList();
				runNext();
			} catch(Exception ex) {
				ex.printStackTrace();
				removeFromList();
				runNext();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			progress = progresses[0];
			Logger.d("onProgressUpdate for " + this.itemId);
			
			// throttle the progress updates to the queue db
			updateHandler.sendEmptyMessageDelayed(0, DB_UPDATE_DELAY);
			super.onProgressUpdate(progresses);
		}

		public boolean equals(Object object)
		{
			DownloadQueueTask t = (DownloadQueueTask) object;
		    return itemId.equals(t.itemId);
		}
		
		private void runNext() {
			downloadTimer.sendEmptyMessageDelayed(0, PROCESS_START_DELAY);
		}
		
		private void removeFromList() {
			downloadTaskList.remove(this);
		}
		
		private FileOutputStream getFileOutputStream(long storage, String fileName) throws StorageException {
			FileOutputStream fos = null;
			if(2L == storage) {
				fos = FVApplication.openFileOnExternalStorage(QueueService.this, "audio", fileName);
			} else if(1L == storage) {
				fos = FVApplication.openFileOnInternalStorage(QueueService.this, fileName);
			}
			return fos;
		}
		
		private long getFileSize(long storage, String fileName) throws StorageException {
			long fileSize = 0;
			if(2L == storage) {
				fileSize = FVApplication.getFileSizeOnExternalStorage(QueueService.this, "audio", fileName);
			} else if(1L == storage) {
				fileSize = FVApplication.getFileSizeOnInternalStorage(QueueService.this, fileName);
			}
			return fileSize;
		}
	}
	
	/**
	 * Yields DEFAULT_TASK_COUNT, 1, so each queue runs one task at a time.
	 */
	private int getThreadCount() {
		int defaultCount = DEFAULT_TASK_COUNT;
		if(isWifiEnabled() == true) {
			return defaultCount;
		}
		return defaultCount;
	}
}
