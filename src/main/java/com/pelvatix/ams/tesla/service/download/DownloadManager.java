/*
 * Keeps one file-backed queue of DownloadItem objects, at most ten long, and lets at most one of
 * them run at a time. DownloadManager is a singleton front end: enqueue checks storage, sets the
 * item's paths and passes it to PersistantQueue, while the click, cancel, pause and resume calls
 * act on items already queued. PersistantQueue registers itself as the listener of each item it
 * adds, and its progressNotification switches on the item's state ID. Depending on that state it
 * removes the item, keeps a weak-reference alert list, and may call processQueue to start the next
 * item in state 5. Each add or removal rewrites the serialized mementos to a file in the app's
 * files directory, which the queue constructor reads back on first use; status-bar notifications
 * go through static helpers that share the m_downloading flag.
 */
package com.pelvatix.ams.tesla.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class DownloadManager {	
	/**
	 * Two separate IDs let the alert notification and the ongoing-download notification be posted
	 * and cancelled independently.
	 */
	private static final int NOTIFICATION_REF_NUM = -1156166608;
	private static final int NOTIFICATION_DOWNLOADING_REF_NUM = -1156166607;
	
	/**
	 * Result codes returned by enqueue and addItem.
	 */
	public static int DOWNLOAD_MGR_SUCCESS = 0;
	public static int DOWNLOAD_MGR_ERROR = 1;
	public static int DOWNLOAD_MGR_ERROR_QUEUE_FULL = 2;
	public static int DOWNLOAD_MGR_ERROR_VIDEO_DIRS_DO_NOT_EXIST = 3;
	public static int DOWNLOAD_MGR_ERROR_INVALID_PARAM = 4;
	public static int DOWNLOAD_MGR_ERROR_ALREADY_QUEUED = 5;
	public static int DOWNLOAD_MGR_ERROR_ALREADY_DOWNLOADED = 6;
	
	/**
	 * Both fields are static, so every caller shares one queue, and the queue is only created in
	 * the private constructor.
	 */
	private static DownloadManager m_theInstance = null;
	private static PersistantQueue m_theQueue = null;
	/**
	 * True while the ongoing-download notification is shown; it stops notifyDownloadStarted from
	 * posting it again, and each path that cancels that notification resets it.
	 */
	private static boolean m_downloading = false; 

	/**
	 * The first call also loads the persisted queue, and every instance method below relies on
	 * m_theQueue being set by then.
	 */
	public static DownloadManager getInstance() {
		if (m_theInstance == null) {
			m_theInstance = new DownloadManager();
		}

		return m_theInstance;
	}
	
	/**
	 * When bringToAttention is true, this posts the error-styled alert, which opens the personal
	 * home screen, and drops the ongoing notification; the progress value is then ignored.
	 * Otherwise only a dProgress of -1 clears both notifications, and any other value leaves them
	 * untouched.
	 */
	private static void notifyQueueListeners(boolean bringToAttention, int dProgress) {
		Context context = FVApplication.getInstance().getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		if (bringToAttention) {
			CharSequence errorMessage = context.getString(R.string.IDS_DOWNLOAD_ALERT_TITLE);
			Notification download = new Notification(android.R.drawable.stat_notify_error, errorMessage,
					System.currentTimeMillis());
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("app://com.pelvatix.ams.tesla/personalhome/901"));
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
			download.setLatestEventInfo(context, context.getString(R.string.IDS_DOWNLOAD_ALERT_TITLE), 
					context.getString(R.string.IDS_DOWNLOAD_ALERT_SUBTITLE), pIntent);
			
			notificationManager.notify(NOTIFICATION_REF_NUM, download);
			notificationManager.cancel(NOTIFICATION_DOWNLOADING_REF_NUM);
			m_downloading = false;
		} else if (-1 == dProgress) {
			notificationManager.cancel(NOTIFICATION_REF_NUM);
			notificationManager.cancel(NOTIFICATION_DOWNLOADING_REF_NUM);
			m_downloading = false;
		}
	}
	
	/**
	 * A null item gives INVALID_PARAM and a failed storage check gives VIDEO_DIRS_DO_NOT_EXIST;
	 * otherwise the result is whatever addItem returns.
	 */
	public int enqueue(DownloadItem item) {
		int dRet = DOWNLOAD_MGR_ERROR;
		
		if (null == item) {
			dRet = DOWNLOAD_MGR_ERROR_INVALID_PARAM;
		} else if (!CommonUtils.checkVideoStorageDirsExist()) {
			dRet = DOWNLOAD_MGR_ERROR_VIDEO_DIRS_DO_NOT_EXIST;
		}else{
			String tmpDir = CommonUtils.getAbsoluteStorageDir();
			// With no storage directory, dRet stays DOWNLOAD_MGR_ERROR and the item is never
			// queued; with one, the tmp and dest paths both get that same directory.
			if (null != tmpDir) {
				item.setTmpPath(tmpDir);
				item.setDestPath(tmpDir);
				dRet = DOWNLOAD_MGR_SUCCESS;
			}
			if (DOWNLOAD_MGR_SUCCESS == dRet) {
				dRet = m_theQueue.addItem(item);
			}
		}

		return dRet;
	}
	/**
	 * The bounds check keeps ArrayList.get from throwing. The item is only asked to cancel, and
	 * the queue removes items only in remove, called from progressNotification or clearItems.
	 */
	public boolean cancelDownload(int dPosition) {
		boolean bRet = false;
		
		if ((0 <= dPosition) && (dPosition < m_theQueue.size())) {
			DownloadItem item = m_theQueue.get(dPosition);
			if ((null != item)  && (m_theQueue.contains(item))) {
				item.cancel();
				bRet = true;

			}
		}
		return bRet;
	}
	
	/**
	 * Returns false on a missing or empty queue, and cancels only the first item whose content ID
	 * matches.
	 */
	public boolean cancelDownload(String contentId) {
		boolean bRet = false;
		
		if ( m_theQueue != null && m_theQueue.size()>0){
			// addItem and remove are synchronized methods on this same list object, so they cannot
			// change it while this loop iterates.
			synchronized (m_theQueue) {
			for (DownloadItem item : m_theQueue) {
				if (item.getContentId().equals(contentId)) {
					item.cancel();
					bRet = true;
					break;
				}
			}
			}
		}
		return bRet;
	}

	/**
	 * No bounds check here: an out-of-range idx makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public DownloadItem getItem(int idx) {
		return m_theQueue.get(idx);
	}
	
	public DownloadItem getItemForContentId(String strContentId) {
		DownloadItem item = null;

		synchronized (m_theQueue) {
		Iterator<DownloadItem> it = m_theQueue.iterator();
		while (it.hasNext()) {
			item = it.next();
			// equals is called on the argument, so a null strContentId throws, while an item with
			// a null ID is just a non-match.
			if (strContentId.equals(item.getContentId())) {
				return item;
			}
		}
		}

		return null;
	}
	
	/**
	 * Returns the first item in list order whose state equals dState, or null.
	 */
	public DownloadItem getItemForState(int dState) {
		synchronized (m_theQueue) {
		Iterator<DownloadItem> it = m_theQueue.iterator();
		DownloadItem item = null;
		
		while (it.hasNext()) {
			item = it.next();
			if (item.getStateID() == dState) {
				return item;
			}
		}
		}
		
		return null;
	}
	
	/**
	 * Returns the live queue itself, so callers see later changes and any change they make goes
	 * straight into it.
	 */
	public ArrayList<DownloadItem> getQueue() {
		return m_theQueue;
	}
	
	/**
	 * States 1, 5 and 6 start the item at once through downloadNow, which first pauses any item in
	 * state 7 or 8. States 7 and 8 pause the tapped item and drop its alert; any other state, or
	 * an item not in the queue, returns false.
	 */
	public boolean processClickEvent(DownloadItem item) {
		boolean bRet = false;
		
		if ((null!= item) && (m_theQueue.contains(item))) {
			switch (item.getStateID()) {
			case 1:
			case 5:
				bRet = m_theQueue.downloadNow(item);
				break;
			case 6:
				bRet = m_theQueue.downloadNow(item);
				break;
			case 7:
			case 8:
				item.pause();
				m_theQueue.removeAlertItem(item);
				bRet = true;
				break;
			default:
				break;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Compares the argument exactly against each item's getDestFilename; null or empty input
	 * returns null.
	 */
	public DownloadItem findByDestFilename(String fqDestFilename) {
		return m_theQueue.findItemByDestFilename(fqDestFilename);
	}
	
	public void pauseQueue() {
		m_theQueue.pauseQueue();
	}
	
	public void resumeQueue() {
		m_theQueue.resumeQueue();
	}
	/**
	 * Drops the subscription items that clearItems judges expired or no longer covered.
	 */
	public void cleanUp(){
		m_theQueue.clearItems();
	}
	
	private DownloadManager() {
		// The result is discarded here; enqueue runs the same check again before queuing.
		CommonUtils.checkVideoStorageDirsExist();
		
		if (null == m_theQueue) {
			m_theQueue = new PersistantQueue();
		}
	}
	
	/**
	 * Posts an ongoing notification that the user cannot clear and that opens the library screen,
	 * only once until m_downloading is reset.
	 */
	private static void notifyDownloadStarted() {
			if (!m_downloading) {
			Context context = FVApplication.getInstance().getApplicationContext();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			CharSequence statusMessage = context.getString(R.string.IDS_DOWNLOAD_ALERT_MOVIE);
			Notification download = new Notification(android.R.drawable.stat_sys_download, statusMessage,
					System.currentTimeMillis());
			download.flags |= Notification.FLAG_ONGOING_EVENT;
			download.flags |= Notification.FLAG_NO_CLEAR;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/mylibrary"));
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
			download.setLatestEventInfo(context, context.getString(R.string.IDS_DOWNLOAD_ALERT_MOVIE), context.getString(R.string.IDS_DOWNLOAD_ALERT_SUBTITLE), pIntent);
			notificationManager.notify(NOTIFICATION_DOWNLOADING_REF_NUM, download);
			m_downloading = true;
			MsvLog.i("MSV", "send downloading event");
		}
	}
	
	/**
	 * Cancels only the ongoing-download notification, so any alert notification stays up.
	 */
	private static void notifyDownloadStopped() {
		Context context = FVApplication.getInstance().getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		if (null != notificationManager) {
			notificationManager.cancel(NOTIFICATION_DOWNLOADING_REF_NUM);
		}
		
		m_downloading = false;
	}
	
	/**
	 * Static and null-checked, so it returns false if called before getInstance, and it counts
	 * queued items in any state.
	 */
	public static boolean isAnythingToBeDownloaded() {
		
		boolean bRet = false;
		if (m_theQueue != null) {
			if (m_theQueue.size() > 0) {
				bRet = true;
			}
		}

		return bRet;
	}
	
	
	/**
	 * The list is both the queue and the listener on each queued item, so item callbacks run here.
	 * The alert and resume vectors are static and are shared by every instance.
	 */
	private static class PersistantQueue extends ArrayList<DownloadItem> implements DownloadListener {
		private static final String QUEUE_DB_FILENAME = "videoQueue.db";
		/**
		 * addItem refuses an eleventh item, and processQueue stops once one item is in state 7 or
		 * 8.
		 */
		private static final int MAX_DOWNLOAD_QUEUE_SIZE = 10;
		private static final int MAX_SIMULTANEOUS_DOWNLOADS = 1;
		
		/**
		 * While this is false, progressNotification never calls processQueue. downloadNow and
		 * states 3 and 6 turn it off, and state 1, state 2 or a new addItem turns it back on.
		 */
		private static boolean m_queueAutoProcessing = true;
		
		/**
		 * Weak references to items that reported state 1; whether this list is empty decides if
		 * the alert notification is posted again or cleared.
		 */
		private static Vector<WeakReference<DownloadItem>> m_downloadAlerts = new Vector<WeakReference<DownloadItem>>();
		private static Vector<WeakReference<DownloadItem>> m_pendingForResume = new Vector<WeakReference<DownloadItem>>();
		
		private String m_fqDBFilename;
		private File m_database;
		
		/**
		 * The file is read only if it exists and is not empty. A read failure is printed and
		 * leaves nothing restored, and a FileNotFoundException returns before restoring and before
		 * clearItems.
		 */
		PersistantQueue() {
			Context context = FVApplication.getInstance().getApplicationContext();
			m_fqDBFilename = context.getFilesDir() + File.separator + QUEUE_DB_FILENAME;
			Vector<DownloadMemento> mementos = null;
			FileInputStream fis = null;
			ObjectInputStream in = null;
			
			try {	
				m_database = new File(m_fqDBFilename);
				
				if (m_database.exists() && (0 < m_database.length())) {
					fis = new FileInputStream(m_database);			
					
					if(null != fis){
						in = new ObjectInputStream(fis);
					}
					if (null != in) {
						mementos = (Vector<DownloadMemento>)in.readObject();
					}
				}
			} catch (FileNotFoundException fnfe) {
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} finally {
				if(fis != null){
					try{
						fis.close();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Each restored item passes through addItem, so the size limit, the duplicate check
			// and the file-on-disk check apply again, and each add rewrites the file.
			if (null != mementos) {
				for (int i = 0; i < mementos.size(); i++) {
					addItem(new DownloadItem(mementos.elementAt(i)));
				}
			}
			
			// Running clearItems right after loading drops expired subscription items at startup.
			clearItems();
		}

		/**
		 * Writes only the items that return a non-null memento. The file is deleted and recreated
		 * on each save, so it holds the whole current list.
		 */
		private void save() {
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			
			Vector<DownloadMemento> mementos = new Vector<DownloadMemento>();
			
			for (int i = 0; i < size(); i++) {
				DownloadItem item = get(i);
				if (null != item) {
					DownloadMemento memento = item.getMemento();
					if (null != memento) {
						mementos.addElement(memento);
					}
				}
			}
			
			try {
				
				m_database = new File(m_fqDBFilename);
				
				if (m_database.exists()) {
					m_database.delete();
				}
				
				m_database.createNewFile();
				
				fos = new FileOutputStream(m_database);
				out = new ObjectOutputStream(fos);
				out.writeObject(mementos);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if(fos != null){
					try{
					fos.close();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}

			return;
		}

		/**
		 * Checks run in this order: a full queue, then a duplicate dest filename, then an existing
		 * file on disk. For example, with ten items queued it returns QUEUE_FULL without touching
		 * the item.
		 */
		public synchronized int addItem(DownloadItem item) {
			int dRet = DOWNLOAD_MGR_SUCCESS;

			if (MAX_DOWNLOAD_QUEUE_SIZE <= size()) {
				dRet = DOWNLOAD_MGR_ERROR_QUEUE_FULL;
			} else {
				if (null != findItemByDestFilename(item.getDestFilename())){
					dRet = DOWNLOAD_MGR_ERROR_ALREADY_QUEUED;
				}
				
				// Check to see if the destination file already exists
				if (DOWNLOAD_MGR_SUCCESS == dRet) {
					// A complete file gives ALREADY_DOWNLOADED. An incomplete one is renamed to
					// the tmp filename and the item is still queued.
					if (checkFileExists(item.getFqDestFilename())) {
						if (item.isComplete()) {
							// File exists and is complete
							dRet = DOWNLOAD_MGR_ERROR_ALREADY_DOWNLOADED;
						} else {
							// File exists but isn't complete, rename to tmp
							item.renameFile(item.getFqDestFilename(), item.getFqTmpFilename());
							dRet = DOWNLOAD_MGR_SUCCESS;
						}
					}
				}
				
				// Don't do anything if its already queued or already downloaded
				if ((DOWNLOAD_MGR_ERROR_ALREADY_QUEUED != dRet) && (DOWNLOAD_MGR_ERROR_ALREADY_DOWNLOADED != dRet)) {
					// Adding does not start the item; that happens through processQueue after a
					// later notification, or through downloadNow. The listener is registered
					// before save so that later state changes reach progressNotification.
					super.add(item);
					m_queueAutoProcessing = true;
					MsvLog.i("MSV", "added "+item.getDisplayFilename()); 
					item.addListener(this);
					save();
					dRet = DOWNLOAD_MGR_SUCCESS;
				}
			}
			
			return dRet;
		}
		
		private DownloadItem findItemByDestFilename(String fqDestFilename) {
			DownloadItem obj;
			
			if ((null == fqDestFilename) || (0 >= fqDestFilename.length())) {
				return null;
			} else {
				for (int i = 0; i < size(); i++) {
					obj = get(i);
					if (0 == obj.getDestFilename().compareTo(fqDestFilename)) {
						return obj;
					}
				}
			}
			
			return null;
		}

		/**
		 * The alert entry and this listener are removed before the item leaves the list, so the
		 * notifyListeners call made afterwards no longer reaches this queue.
		 */
		private synchronized boolean remove(DownloadItem item) {
			boolean result = false;

			if (contains(item)) {
				removeAlertItem(item);
				item.removeListener(this);
				result = super.remove(item);
				item.notifyListeners();
				save();
			}

			return result;
		}
		
		/**
		 * Auto-processing is turned off first so that notifications raised by the pauses do not
		 * call processQueue. Then every item in state 7 or 8 is paused before the chosen item
		 * starts.
		 */
		private boolean downloadNow(DownloadItem item) {
			boolean result = false;

			if ((null != item) && (contains(item))) {
				result = true;
				m_queueAutoProcessing = false;
				
				// Pause all others to prepare for deploying this item next
				for (int i = 0; i < size(); i++) {
					DownloadItem obj = get(i);
					if (8 == obj.getStateID() || 7 == obj.getStateID()) {
						obj.pause();
						//Always make sure we don't hold a weak reference to any paused items
						removeAlertItem(obj);
					}
				}
				
				item.start();
			}
			
			return result;
		}

		/**
		 * Cases that break go on to the processQueue check, while states 4 and 8 and unknown
		 * states return early. State 5 does nothing except reach that check.
		 */
		@Override
		public void progressNotification(DownloadItem item) {
			if (null != item) {
				switch (item.getStateID()) {
				case 1:
					m_queueAutoProcessing = true;
					addAlertItem(item);
					break;
				case 4:
				case 8:
					removeAlertItem(item); 
					notifyDownloadStarted();
					return; // Don't start processQueue again
				case 2:
					notifyDownloadStopped();
					m_queueAutoProcessing = true;
					remove(item);
					break;
				case 5:
					break; // Fall through to process the queue
				case 3:
					m_queueAutoProcessing = false;
					remove(item);
					// If alerts remain, the alert notification is posted again; with none, both
					// notifications are cleared.
					notifyQueueListeners(!m_downloadAlerts.isEmpty(), -1);
					break;
				case 6:
					m_queueAutoProcessing = false;
					notifyQueueListeners(!m_downloadAlerts.isEmpty(), -1);
					break;
				case 7:
					removeAlertItem(item);
					break;
				default:
					// Not a status that needs to run through the queue
					return;
				}
				
				if (m_queueAutoProcessing) {
					processQueue();
				}
			}
		}
		
		/**
		 * The first loop returns as soon as one item is in state 7 or 8. Otherwise the second loop
		 * starts the first item in state 5, in list order, and stops. For states [5, 7, 5] nothing
		 * starts; for [1, 5, 5] index 1 starts.
		 */
		private void processQueue() {
			// Make sure there aren't too many in progress or error state
			int simultaneousDownloads = 0;
			for (int i = 0; i < size(); i++) {
				DownloadItem obj = get(i);
				if ((8 == obj.getStateID()) || 7 == obj.getStateID()) {
					simultaneousDownloads += 1;
				}
				
				if (MAX_SIMULTANEOUS_DOWNLOADS == simultaneousDownloads) {
					return;
				}
			}
			
			for(int i = 0; i < size(); i++) {
				DownloadItem obj = get(i);
				if (5 == obj.getStateID()) {
					simultaneousDownloads += 1;
					obj.start();
					
					if (MAX_SIMULTANEOUS_DOWNLOADS == simultaneousDownloads) {
						return;
					}
				}
			}
		}
		
		/**
		 * Returns false without notifying if the item is already listed. Cleared references are
		 * pruned during the scan, and i-- after each removal keeps the index on the element that
		 * shifted down.
		 */
		private boolean addAlertItem(DownloadItem item) {
			boolean result = false;
			
			if (null != item) {
				// The item threads and the main thread both change the alerts.
				synchronized (m_downloadAlerts) {
				// Check to make sure it isn't already scheduled for alert
				for (int i = 0; i < m_downloadAlerts.size(); i++) {
					// Prune any stragglers in this loop, not necessary, but squeaky clean
					WeakReference<DownloadItem> wref = m_downloadAlerts.elementAt(i);
					DownloadItem itm = wref.get();
			
					if (null == itm) {
						m_downloadAlerts.removeElementAt(i--);
						wref.clear();
					} else {
						if (itm == item) {
							// Its already here
							return result;
						}
					}
				}

				m_downloadAlerts.addElement(new WeakReference<DownloadItem>(item));
				}
				notifyQueueListeners(true, item.getProgress());
				result = true;
			}
			
			return result;
		}

		/**
		 * The size is read before taking the lock, and the alert notification is refreshed only if
		 * the list shrank, which also counts pruned cleared references.
		 */
		private void removeAlertItem(DownloadItem item) {
			int numAlerts = m_downloadAlerts.size();
			
			synchronized (m_downloadAlerts) {
			for (int i = 0; i < m_downloadAlerts.size(); i++) {
				WeakReference<DownloadItem> wref = m_downloadAlerts.elementAt(i);
				DownloadItem itm = wref.get();
		
				if (null == itm) {
					m_downloadAlerts.removeElementAt(i--);
					wref.clear();
				} else {
					if (item == itm) {
						m_downloadAlerts.removeElementAt(i--);
						wref.clear();
					}
				}
			}
			}
			
			if (numAlerts != m_downloadAlerts.size()) {
				notifyQueueListeners(!m_downloadAlerts.isEmpty(), -1);
			}
		}
		
		/**
		 * Null or empty names count as missing, and any exception from File is printed and also
		 * counts as missing.
		 */
		private boolean checkFileExists(String fqDestFilename) {
			boolean ret = false;
			
			if ((null == fqDestFilename) || (0 == fqDestFilename.length())) {
				ret = false;
			} else {
				try {
					File fqDestConn = new File(fqDestFilename);
					if (fqDestConn.exists()) {
						ret = true;
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return ret;
		}
		
		/**
		 * Remembers each paused item so resumeQueue can restart every one of them (downloadNow would
		 * pause the ones restarted before it).
		 */
		private void pauseQueue() {
			for (int i = 0; i < size(); i++) {
				DownloadItem obj = get(i);
				if ((8 == obj.getStateID()) || (7 == obj.getStateID())) {
					obj.pause();
					m_pendingForResume.addElement(new WeakReference<DownloadItem>(obj));
				}
			}
		}
		
		/**
		 * Starts every remembered item that is still reachable and empties the list; the i-- after
		 * each removal keeps the loop at index 0 until the list is empty.
		 */
		private void resumeQueue() {
			for (int i = 0; i < m_pendingForResume.size(); i++) {
				WeakReference<DownloadItem> wref = m_pendingForResume.elementAt(i);
				DownloadItem item = wref.get();
				
				if (null != item) {
					item.start();
				}
				
				m_pendingForResume.removeElementAt(i--);
				wref.clear();
			}
		}
	
		/**
		 * Only subscription items are considered. An item is dropped when its timestamp has
		 * expired, or when the signed-in user has no subscription and the item's DRM user ID
		 * matches that user. A dropped item is paused, its .tmp file deleted and its library entry
		 * removed.
		 */
		public void clearItems(){
			MSVAppData appData = FVApplication.GetMsvAppData();
			MsvUserProfile userProfile = appData.getMsvProfile();
			ArrayList<DownloadItem> removeList_CB = new ArrayList<DownloadItem>();
	
			for(int i=0;i < size(); i++){
				DownloadItem currentDownloadedItem = get(i);
				if(null != currentDownloadedItem && currentDownloadedItem.getDRMInfo().m_susbcription){
					if( CommonUtils.checkQueueExpiration(currentDownloadedItem.getTimeStamp()) || 
							 (null!=userProfile && null!=userProfile.getUserId() && !userProfile.IsSubscriptionAvailable()&&
							userProfile.getUserId().equals(currentDownloadedItem.getDRMInfo().m_userID)) ){
							removeList_CB.add(currentDownloadedItem);
							currentDownloadedItem.pause();
							CommonUtils.deleteFileFromStorage(currentDownloadedItem.getDestFilename()+".tmp");
							MSVDatabaseAccessLayer.getInstance().deleteMyLibraryProduct(currentDownloadedItem.getContentId());
					}
				}
			}
			// Items are removed in a second pass so that removing them cannot shift the list under
			// the index loop above and skip items.
			Iterator<DownloadItem> anIterator = removeList_CB.iterator();
			while(anIterator.hasNext()) {
				DownloadItem currentDownloadedItem = anIterator.next();
				remove(currentDownloadedItem);
			}
		
		}
		
	}
}
