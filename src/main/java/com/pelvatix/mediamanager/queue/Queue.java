package com.pelvatix.mediamanager.queue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.sso.R;

import java.util.ArrayList;

/**
 * Class is the root class which represents the data
 * and functionality for the task queue service
 */
public class Queue {
	/*
	 * Storage type values
	 */
	/** Web Storage type value  **/
	public static final long QUEUE_STORAGE_WEB = 0;
	/** Internal Storage type value **/
	public static final long QUEUE_STORAGE_INTERNAL = 1;
	/** External Storage type value **/
	public static final long QUEUE_STORAGE_EXTERNAL = 2;

	/*
	 * Intent Actions
	 */
	/** Action which represents uploading request **/
	public static final long QUEUE_ACTION_UPLOAD = 0;
	/** Action which represents downloading request **/
	public static final long QUEUE_ACTION_DOWNLOAD = 1;

	/*
	 * Queue item status values
	 */
	/** Queue item state of initialization **/
	public static final long QUEUE_STATUS_INIT = 0;
	/** Queue item state of in-process **/
	public static final long QUEUE_STATUS_INPROCESS = 1;
	/** Queue item state of complete **/
	public static final long QUEUE_STATUS_COMPLETE = 2;
	/** Queue item state of error **/
	public static final long QUEUE_STATUS_ERROR = 3;
	/** Queue item state of delete **/
	public static final long QUEUE_STATUS_DELETE = 4;
	/** Queue item state of retry **/
	public static final long QUEUE_STATUS_RETRY = 5;


	public static final String EXTRA_QUEUE_TITLE = "com.pelvatix.mediamanager.extra_queue_title";
	public static final String EXTRA_QUEUE_TYPE = "com.pelvatix.mediamanager.extra_queue_type";
	public static final String EXTRA_QUEUE_ITEM = "com.pelvatix.mediamanager.extra_queue_item";
	public static final String EXTRA_QUEUE_ITEM_LIST = "com.pelvatix.mediamanager.extra_queue_item_list";
	public static final String EXTRA_QUEUE_ERROR_INFO = "com.pelvatix.mediamanager.extra_queue_error_info";

	/** Broadcast action which represents complete of upload **/
	public static final String ACTION_QUEUE_UPDATE_ON_UPLOAD_COMPLETE =
			"com.pelvatix.mediamanager.action_queue_update_on_upload_complete";
	/** Broadcast action which handles uploading requests **/
	public static final String ACTION_QUEUE_UPLOAD_INIT = "com.pelvatix.mediamanager.action_queue_upload_init";
	/** Broadcast action which handles deleting upload items from queue **/
	public static final String ACTION_QUEUE_UPLOAD_DELETE = "com.pelvatix.mediamanager.action_queue_upload_delete";
	/** Broadcast action which acts on canceling uploading **/
	public static final String ACTION_QUEUE_UPLOAD_CANCEL = "com.pelvatix.mediamanager.action_queue_upload_cancel";
	/** Broadcast action which acts for completed uploading **/
	public static final String ACTION_QUEUE_UPLOAD_COMPLETE = "com.pelvatix.mediamanager.action_queue_upload_complete";
	/** Broadcast action which acts on uploading errors **/
	public static final String ACTION_QUEUE_UPLOAD_ERROR = "com.pelvatix.mediamanager.action_queue_upload_error";
	/** Broadcast action which handles retramitting upload requests **/
	public static final String ACTION_QUEUE_UPLOAD_RETRY = "com.pelvatix.mediamanager.action_queue_upload_retry";
	/** Broadcast action which handles downloads requests **/
	public static final String ACTION_QUEUE_DOWNLOAD_INIT = "com.pelvatix.mediamanager.action_queue_download_init";
	/** Broadcast action which handles deleting download items from queue **/
	public static final String ACTION_QUEUE_DOWNLOAD_DELETE = "com.pelvatix.mediamanager.action_queue_download_delete";
	/** Broadcast action which acts on canceling download requests **/
	public static final String ACTION_QUEUE_DOWNLOAD_CANCEL = "com.pelvatix.mediamanager.action_queue_download_cancel";
	/** Broadcast action which acts for completed downloading requests **/
	public static final String ACTION_QUEUE_DOWNLOAD_COMPLETE = "com.pelvatix.mediamanager.action_queue_download_complete";
	/** Broadcast action which acts in case of download error **/
	public static final String ACTION_QUEUE_DOWNLOAD_ERROR = "com.pelvatix.mediamanager.action_queue_download_error";
	/** Broadcast action which handles downloading retry requests **/
	public static final String ACTION_QUEUE_DOWNLOAD_RETRY = "com.pelvatix.mediamanager.action_queue_download_retry";
	/** Service action which handles uploading requests **/
	public static final String ACTION_QUEUE_SERVICE_PROCESS_UPLOAD =
			"com.pelvatix.mediamanager.action_queue_service_process_upload";
	/** Service action which handles downloading requests **/
	public static final String ACTION_QUEUE_SERVICE_PROCESS_DOWNLOAD =
			"com.pelvatix.mediamanager.action_queue_service_process_download";
	/** Service action which acts on canceling uploading **/
	public static final String ACTION_QUEUE_SERVICE_CANCEL_UPLOAD =
			"com.pelvatix.mediamanager.action_queue_service_cancel_upload";
	/** Service action which acts on canceling downloading **/
	public static final String ACTION_QUEUE_SERVICE_CANCEL_DOWNLOAD =
			"com.pelvatix.mediamanager.action_queue_service_cancel_download";
	/** Service action which handles deleting upload items from queue **/
	public static final String ACTION_QUEUE_SERVICE_DELETE_UPLOAD =
			"com.pelvatix.mediamanager.action_queue_service_delete_upload";
	/** Service action which handles deleting download items from queue **/
	public static final String ACTION_QUEUE_SERVICE_DELETE_DOWNLOAD =
			"com.pelvatix.mediamanager.action_queue_service_delete_download";
	/** Service action which handles suspending upload requests **/
	public static final String ACTION_QUEUE_SERVICE_PAUSE_UPLOAD =
			"com.pelvatix.mediamanager.action_queue_service_pause_upload";
	/** Service action which handles suspending download requests **/
	public static final String ACTION_QUEUE_SERVICE_PAUSE_DOWNLOAD =
			"com.pelvatix.mediamanager.action_queue_service_pause_download";
	/** Service action which handles retramitting upload requests **/
	public static final String ACTION_QUEUE_SERVICE_RETRY_UPLOAD =
			"com.pelvatix.mediamanager.action_queue_service_retry_upload";
	/** Service action which handles downloading retry requests **/
	public static final String ACTION_QUEUE_SERVICE_RETRY_DOWNLOAD =
			"com.pelvatix.mediamanager.action_queue_service_retry_download";

	/** Notification ID representing upload queue **/
	public static final long QUEUE_NOTIFICATION_UPLOAD = 10;
	/** Notification ID representing download queue **/
	public static final long QUEUE_NOTIFICATION_DOWNLOAD = 11;
	/** Notification ID representing error notification **/
	public static final long QUEUE_NOTIFICATION_ERROR = 12;

	/** 10 seconds delay before {@link WifiEventReceiver#runInit()} is executed **/
	public static final int WIFI_DELAY = 10000;


	/** Helper class for notifications management **/
	private static class NotificationAdapter {
		/**
		 * Shows notification of selected {@param type}
		 * @param ctx the {@link Context} to use
		 * @param nType notification type
		 */
		private static void notify(Context ctx, int nType) {
			notify(ctx, nType, null);
		}

		/**
		 * Shows notification of selected {@param type}
		 * @param ctx the {@link Context} to use
		 * @param nType notification type
		 * @param msg custom error message which should be displayed
		 */
		private static void notify(Context ctx, int nType, String msg) {
			String pTickerText = "";
			String pContentText = "";
			Notification pNotification = null;
			NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent pIntent = null;

			if (nType == Queue.QUEUE_NOTIFICATION_UPLOAD) {
				pIntent = new Intent(ctx, QueueUploadItemList.class);
				pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pIntent.putExtra(Queue.EXTRA_QUEUE_TITLE, "Media Upload Queue");
				pIntent.putExtra(Queue.EXTRA_QUEUE_TYPE, Queue.QUEUE_ACTION_UPLOAD);

				pTickerText = String.format("Media Upload Queue");
				pContentText = String.format("Media upload in progress");

				pNotification =
						new Notification(R.drawable.m3_upload_icon, pTickerText, System.currentTimeMillis());
				pNotification.flags = Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;

			} else if (nType == Queue.QUEUE_NOTIFICATION_DOWNLOAD) {
				pIntent = new Intent(ctx, QueueDownloadItemList.class);
				pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pIntent.putExtra(Queue.EXTRA_QUEUE_TITLE, "Downloaded Music");
				pIntent.putExtra(Queue.EXTRA_QUEUE_TYPE, Queue.QUEUE_ACTION_DOWNLOAD);
				pIntent.putExtra(Queue.EXTRA_QUEUE_TITLE, "Downloaded Music");

				pTickerText = String.format("Music Downloads");
				pContentText = String.format("Music download in progress");

				pNotification =
						new Notification(R.drawable.m3_download_icon, pTickerText, System.currentTimeMillis());
				pNotification.flags = Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;

			} else if (nType == Queue.QUEUE_NOTIFICATION_ERROR) {
				pIntent = new Intent(ctx, QueueUploadItemList.class);
				pIntent.putExtra(Queue.EXTRA_QUEUE_TITLE, "Media Upload Queue");
				pTickerText = String.format("Media Upload Error");
				pContentText = "Server was unable to process request.";

				pNotification =
					new Notification(R.drawable.m3_upload_icon, pTickerText, System.currentTimeMillis());

				Toast.makeText(FVApplication.getAppContext(),
					pTickerText + ". " + (null != msg ? msg : pContentText),
					Toast.LENGTH_LONG).show();
			}

			PendingIntent pending =
					PendingIntent.getActivity(
							ctx,
							0,
							pIntent,
							Intent.FLAG_ACTIVITY_NEW_TASK);

			pNotification.setLatestEventInfo(
					ctx,
					pTickerText,
					pContentText,
					pending);

			mgr.notify(nType, pNotification);
		}

		/** Clears notifications for {@link Context} and selected {@param type} **/
		private static void clear(Context ctx, int actionType) {
			NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(actionType);
		}
	}


	/**
	 * Class contains the logic for running the queue services
	 */
	public static class QueueScheduler extends BroadcastReceiver {
		private QueueDataManager qMgr;

		@Override
		public void onReceive(Context context, Intent intent) {
			qMgr = new QueueDataManager(context);

			String queueAction = intent.getAction();
			ArrayList<QueueItem> itemList = intent.getParcelableArrayListExtra(EXTRA_QUEUE_ITEM_LIST);

			Intent srvIntent = new Intent(context, QueueService.class);

			if (ACTION_QUEUE_UPLOAD_INIT.equals(queueAction)) {
				if (itemList != null) {
					for (QueueItem item : itemList) {
						if (!qMgr.itemExists(item.action, item.itemId)) {
							qMgr.putItem(item);
						} else {
							qMgr.updateItem(item);
						}
					}
				}

				srvIntent.setAction(ACTION_QUEUE_SERVICE_PROCESS_UPLOAD);
				context.startService(srvIntent);

				if (qMgr.itemsToProcess(Queue.QUEUE_ACTION_UPLOAD)) {
					NotificationAdapter.notify(context, (int) Queue.QUEUE_NOTIFICATION_UPLOAD);
				}

			} else if (ACTION_QUEUE_UPLOAD_DELETE.equals(queueAction)) {
				for (QueueItem item : itemList) {
					if (qMgr.itemExists(item.action, item.itemId)) {
						qMgr.deleteItem(item);
					}
				}

			} else if (ACTION_QUEUE_UPLOAD_CANCEL.equals(queueAction)) {
				srvIntent.setAction(ACTION_QUEUE_SERVICE_CANCEL_UPLOAD);
				context.startService(srvIntent);

			} else if (ACTION_QUEUE_UPLOAD_COMPLETE.equals(queueAction)) {
				NotificationAdapter.clear(context, (int) Queue.QUEUE_NOTIFICATION_UPLOAD);
				updateOnUploadComplete(context);
			} else if (ACTION_QUEUE_UPLOAD_ERROR.equals(queueAction)) {
				String error = intent.getStringExtra(Queue.EXTRA_QUEUE_ERROR_INFO);

				NotificationAdapter.notify(context, (int) Queue.QUEUE_NOTIFICATION_ERROR, error);

			} else if (ACTION_QUEUE_UPLOAD_RETRY.equals(queueAction)) {
				srvIntent.setAction(ACTION_QUEUE_SERVICE_RETRY_UPLOAD);
				context.startService(srvIntent);

				if (qMgr.itemsToProcess(Queue.QUEUE_ACTION_UPLOAD)) {
					NotificationAdapter.notify(context, (int) Queue.QUEUE_NOTIFICATION_UPLOAD);
				}

			} else if (ACTION_QUEUE_DOWNLOAD_INIT.equals(queueAction)) {
				if (itemList != null) {
					for (QueueItem item : itemList) {
						if (!qMgr.itemExists(item.action, item.itemId)) {
							qMgr.putItem(item);
						} else {
							qMgr.updateItem(item);
						}
					}
				}

				srvIntent.setAction(ACTION_QUEUE_SERVICE_PROCESS_DOWNLOAD);
				context.startService(srvIntent);

				if (qMgr.itemsToProcess(Queue.QUEUE_ACTION_DOWNLOAD)) {
					NotificationAdapter.notify(context, (int) Queue.QUEUE_NOTIFICATION_DOWNLOAD);
				}

			} else if (ACTION_QUEUE_DOWNLOAD_DELETE.equals(queueAction)) {
				for (QueueItem item : itemList) {
					if (qMgr.itemExists(item.action, item.itemId)) {
						qMgr.updateItemStatus(item.action, item.itemId, Queue.QUEUE_STATUS_DELETE);
					}
				}

				srvIntent.setAction(ACTION_QUEUE_SERVICE_DELETE_DOWNLOAD);
				context.startService(srvIntent);

			} else if (ACTION_QUEUE_DOWNLOAD_CANCEL.equals(queueAction)) {
				srvIntent.setAction(ACTION_QUEUE_SERVICE_CANCEL_DOWNLOAD);
				context.startService(srvIntent);

			} else if (ACTION_QUEUE_DOWNLOAD_COMPLETE.equals(queueAction)) {
				NotificationAdapter.clear(context, (int) Queue.QUEUE_NOTIFICATION_DOWNLOAD);
				updateStorageView(context);

			} else if (ACTION_QUEUE_DOWNLOAD_ERROR.equals(queueAction)) {
				// Download errors trigger no action here

			} else if (ACTION_QUEUE_DOWNLOAD_RETRY.equals(queueAction)) {
				srvIntent.setAction(ACTION_QUEUE_SERVICE_RETRY_DOWNLOAD);
				context.startService(srvIntent);

				if (qMgr.itemsToProcess(Queue.QUEUE_ACTION_DOWNLOAD)) {
					NotificationAdapter.notify(context, (int) Queue.QUEUE_NOTIFICATION_DOWNLOAD);
				}
			}

			qMgr.close();
		}

		/**
		 * Sends the storage update broadcast action
		 * @param ctx the {@link Context} to use
		 */
		private void updateStorageView(Context ctx) {
			Intent intent = new Intent("com.pelvatix.ams.tesla.msv.action_storage_update");
			ctx.sendBroadcast(intent);
		}

		/**
		 * Sends the broadcast action {@link Queue#ACTION_QUEUE_UPDATE_ON_UPLOAD_COMPLETE}
		 * @param ctx the {@link Context} to use
		 */
		private void updateOnUploadComplete(Context ctx) {
			Intent intent = new Intent(ACTION_QUEUE_UPDATE_ON_UPLOAD_COMPLETE);
			ctx.sendBroadcast(intent);
		}
	}

	/**
	 * Class represents {@link BroadcastReceiver} for {@link WifiManager#WIFI_STATE_CHANGED_ACTION}
	 * @see QueueScheduler
	 */
	public static class WifiEventReceiver extends BroadcastReceiver {
		Context ctx;
		private Handler wifiHandler = new Handler();

		@Override
		public void onReceive(Context ctx, Intent intent) {
			this.ctx = ctx;
			String wAction = intent.getAction();
			int wState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_DISABLED);

			// If Wifi becomes enabled, check to see if can be processed
			// get preference to determine if only Wifi can be used
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(wAction) &&
					wState==WifiManager.WIFI_STATE_ENABLED && getWifiOnlyPreference(ctx)) {

				wifiHandler.postDelayed(new Runnable() {
					public void run() {
						runInit();
					}
				}, Queue.WIFI_DELAY);
			}
		}

		/**
		 * Gets preference which describes app behavior for Wifi-only networks
		 * @param ctx the {@link Context} to use
		 * @return a {@code boolean} which indicates Wifi-only mode
		 */
		private boolean getWifiOnlyPreference(Context ctx) {
			boolean value = false;
			SharedPreferences pref = ctx.getSharedPreferences("mmshared_prefs", 0);
			int wifiPref = pref.getInt("wifiOnlyPref", 0);
			if(wifiPref == 0)  value =true;
			return value;
		}

		/**
		 * Sends broadcast action {@link Queue#ACTION_QUEUE_UPLOAD_INIT} and
		 * {@link Queue#ACTION_QUEUE_DOWNLOAD_INIT}.
		 */
		final void runInit() {
			Intent uIntent = new Intent(Queue.ACTION_QUEUE_UPLOAD_INIT);
			ctx.sendBroadcast(uIntent);

			Intent dIntent = new Intent(Queue.ACTION_QUEUE_DOWNLOAD_INIT);
			ctx.sendBroadcast(dIntent);
		}
	}
}
