package com.pelvatix.mediamanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Queues upload intents and uploads them one at a time on a background thread. Each result goes to
 * errorhandler, which runs on the thread that built the service.
 */
public class UploadService extends Service {
	/**
	 * onStart adds to this list and Uploader takes from its front, so uploads run in arrival
	 * order.
	 */
	List<Intent> intents = Collections.synchronizedList(new ArrayList<Intent>());
	/**
	 * Created on the first start only. Each start hands it an Uploader, which finds the list empty
	 * when an earlier one already took its intent.
	 */
	Executor exec = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// A sticky restart delivers no intent, and the queue it held is gone with the process.
		if (intent == null) {
			stopSelf(startId);
			return;
		}
		Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// Throws if the intent has no extras. Types other than 2 and 4 are queued, but they get no
		// toast and no upload.
		int mType = intent.getExtras().getInt("MediaType");
		Logger.log(String.format("queueing upload for %s", uri));
		// The start id rides with the intent, so its result stops the service only if no later
		// start is still waiting.
		intents.add(intent.putExtra("startId", startId));
		
		//display toast message (2 = photo, 4 = video)
		if (mType == 2) {
			Toast.makeText(this, "Uploading photo...", Toast.LENGTH_LONG).show();
		} else if (mType == 4) {
			Toast.makeText(this, "Uploading video...", Toast.LENGTH_LONG).show();
		}
		
		// Uploaders run one at a time, and each keeps taking intents until the list is empty.
		if(exec == null){
			exec = Executors.newSingleThreadExecutor();
		}
		Uploader uploader = new Uploader();
		uploader.resolver = getContentResolver(); 
		exec.execute(uploader);
	}
	
	/**Handles errors/completion
	 * 
	 */
	public Handler errorhandler = new Handler() {
		// Codes: 0 error, 1 sign-on error, 2 photo done, 3 video done. arg1 is the start id of the
		// upload that ended.
		@Override
		public void handleMessage(Message msg) {
			
			//get a reference to the notification manager
			NotificationManager mgr = 
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			switch(msg.what) {
			//ran into an exception (msg = 0) or a sign-on error (msg = 1)
			case 0:
			case 1:
				Toast.makeText(UploadService.this, "There was an error uploading", Toast.LENGTH_LONG).show();
				break;
			//photo uploaded successfully (msg = 2)
			case 2:
				// Notification id 1 is fixed, so each photo upload replaces the previous photo
				// notification.
				String pTickerText = String.format("Photo Uploaded");
				String pContentText = String.format("Your photo was uploaded to Media Manager");
				
				// Loads the album list so mobileUploadsAlbumId can be set for the notification. If
				// that throws, the albumId extra is null.
				if(PhotoService.mobileUploadsAlbumId == null) {
					Logger.log("get album id");
					try {
						String photoAlbumListSortBy = "Title";
						String photAlbumListOrderBy = "ASC";
						PhotoService.getPhotoAlbums(photoAlbumListSortBy, photAlbumListOrderBy);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				//set up notification pending intent
		    	Intent pIntent = new Intent(Intent.ACTION_VIEW);
		    	pIntent.setType("vnd.verizon.mediamanager/vnd.verizon.photoalbum");
		    	pIntent.putExtra("albumId", PhotoService.mobileUploadsAlbumId);
		    	pIntent.putExtra("title", "Mobile Uploads");
		    	PendingIntent pending = PendingIntent.getActivity(
		    			UploadService.this, 0, pIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

				//set up new notification
				Notification pNotification = new Notification(R.drawable.icon, pTickerText, System.currentTimeMillis());
				//set latest event info for the title and pContentText
				pNotification.setLatestEventInfo(UploadService.this, "Photo Uploaded", pContentText, pending);
				//set notification flags so that the notification goes away after it is selected
				pNotification.flags = Notification.FLAG_AUTO_CANCEL;
				
				//post notification to notification display
				mgr.notify(1, pNotification);
				//stop the service
				stopSelf(msg.arg1);
				break;
			//video uploaded successfully (msg = 3)
			case 3:
				// Notification id 2 is fixed, so each video upload replaces the previous video
				// notification.
				String vTickerText = String.format("Video Uploaded");
				String vContentText = String.format("Your video was uploaded to Media Manager");
				
				if(VideoService.mobileUploadsAlbumId == null) {
					Logger.log("get album id");
					try {
						String videoAlbumListSortBy = "Title";
						String videoAlbumListOrderBy = "ASC";
						VideoService.getVideoAlbums(videoAlbumListSortBy, videoAlbumListOrderBy);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//set up notification pending intent
				Intent vIntent = new Intent(Intent.ACTION_VIEW);
		    	// The video intent uses namespaced extra names, while the photo intent uses plain
		    	// ones. Each set must match what its album view reads.
		    	vIntent.setType("vnd.verizon.mediamanager/vnd.verizon.videoalbum");
		    	vIntent.putExtra("com.pelvatix.mediamanager.extra_id", VideoService.mobileUploadsAlbumId);
		    	vIntent.putExtra("com.pelvatix.mediamanager.extra_title", "Mobile Uploads");
		    	PendingIntent vPending = PendingIntent.getActivity(
		    			UploadService.this, 0, vIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		    	
				//set up new notification
				Notification vNotification = new Notification(R.drawable.icon, vTickerText, System.currentTimeMillis());
				//set latest event info for the title and vContentText
				vNotification.setLatestEventInfo(UploadService.this, "Video Uploaded", vContentText, vPending);
				//set notification flags so that the notification goes away after it is selected
				vNotification.flags = Notification.FLAG_AUTO_CANCEL;
				
				//post notification to notification display
				mgr.notify(2, vNotification);
				//stop the service
				stopSelf(msg.arg1);
				break;
			}
	    	// Runs after every message, so any reported result stops the service unless a later
	    	// start is still queued.
	    	stopSelf(msg.arg1);
		}
	};
	
	/**
	 * Sends one handler message per item, except for items whose type is neither 2 nor 4.
	 */
	private class Uploader implements Runnable {
		public ContentResolver resolver = null;
		public void run() {
			while(intents.size() > 0) {
				Intent i = intents.remove(0);
				Uri uri = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
				int mType = i.getExtras().getInt("MediaType");
				int startId = i.getIntExtra("startId", 0);
				InputStream file = null;
				try {
					file = resolver.openInputStream(uri);
					if (mType == 2) {
						Logger.log("uploading image");
						// The name is the URI's last segment with a prefix. For example, a URI
						// ending in /media/42 gives "photo_42".
						PhotoService.uploadImage("photo_" + uri.getLastPathSegment(), file);
						errorhandler.obtainMessage(2, startId, 0).sendToTarget();
					} else if (mType == 4) {
						Logger.log("uploading video");
						VideoService.uploadVideo("video_" + uri.getLastPathSegment(), file);
						errorhandler.obtainMessage(3, startId, 0).sendToTarget();
					}
				} catch (SsoException e) {
					PendingIntent.getService(getApplicationContext(), 0, i, 0);
					e.printStackTrace();
					errorhandler.obtainMessage(1, startId, 0).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					errorhandler.obtainMessage(0, startId, 0).sendToTarget();
				}
				//the stream could not be opened, nothing to close or track
				if (file == null) {
					continue;
				}
				// Reached whenever the stream opened, so the event is tracked even when the upload
				// threw.
				try {
					file.close();
					if (mType == 2) {
				    	Tracker.trackEvent(UploadService.this, "Photos", "Upload", "", 1);
					} else if (mType == 4) {
				    	Tracker.trackEvent(UploadService.this, "Video", "Upload", "", 1);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
}
