/*
 * Handles share intents that carry one or several media URIs. It keeps up to 30 of them and shows
 * a confirmation text. When the transfer warning preference is on, it also shows a dialog if the
 * first URI is a video, or is an image and several files are shared. The OK button stays hidden
 * until onValidated runs. okClick turns each URI into a QueueItem, reading its type, file name and
 * byte size through the content resolver, and broadcasts the list within the app's own package to
 * the upload queue action.
 */
package com.pelvatix.mediamanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.queue.QueueItem;
import com.pelvatix.sso.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * MediaUpload - Provides support for uploading single or multi media items.
 * Presents confirmation UI and then broadcasts the items for upload queueing.
 */
public class MediaUpload extends ProtectedActivity {
			
	private Button btnOK;
	ArrayList <Uri> mList = new ArrayList<Uri>();
	private static final int MAX_UPLOAD_COUNT = 30;
	
	/**
	 * Either mList itself or a view of its first MAX_UPLOAD_COUNT entries. Only these are queued.
	 */
	List <Uri> sList = null;
	private AlertUtil alert = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);               
        setContentView(R.layout.mediashare);
       
        finishOnFail = true;
    
        btnOK = (Button)findViewById(R.id.ok);
        // Shown again only by onValidated.
        btnOK.setVisibility(View.GONE);
        
        String action = getIntent().getAction();
        if(action.equals(Intent.ACTION_SEND)) {
        	// ACTION_SEND carries a single stream URI, so the list holds one entry.
        	Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
    		mList.add(uri);
    		sList = mList;
        } else if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
        	mList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        	// For example, 45 shared URIs give subList(0, 30): the first 30 are queued and the
        	// other 15 are dropped.
        	if(mList.size() > MAX_UPLOAD_COUNT)
            	sList = mList.subList(0, MAX_UPLOAD_COUNT);
            else
            	sList = mList;
        } else {
        	Toast.makeText(this, String.format("Unknown intent action '%s'", action), Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
        
        TextView tv = (TextView)findViewById(R.id.uploadtext);
        
        if(sList.size() > 1)
        	tv.setText("Upload " + sList.size() + " files to Media Manager (max 30) ?");
        else
        	tv.setText("Upload " + sList.size() + " file to Media Manager (max 30) ?");
        
        Logger.log(String.format("share media files"));
        Tracker.trackPageView(this);
        
        // warn before uploading several photos or any video
        if(isUploadWarningEnabled()){
        	// Only the first URI's type is checked. Three images give type 2 with size 3 and show
        	// the dialog, a single video gives type 4 and shows it, and a single image shows
        	// nothing.
        	long type = getMediaType(sList.get(0));
        	if((sList.size() > 1)&&(type == 2 ))
       		{
        		showDialog(DIALOG_CONFIRM_UPLOAD);
        	}else {
        		if(type == 4)
        		{
        			showDialog(DIALOG_CONFIRM_UPLOAD);
        		}
        	}
        }
       alert = new AlertUtil();
    }

	private boolean isUploadWarningEnabled(){
		// A missing value defaults to TRANSFER_WARNING_SHOW (0), so warnings are on by default.
		int warning = this.getSharedPreferences(MediaPreferenceActivity.SHARED_PREFS_KEY, 0).getInt(MediaPreferenceActivity.TRANSFER_WARNING_PREF,MediaPreferenceActivity.TRANSFER_WARNING_SHOW);
		boolean warningEnabled = false;
				
		if(warning == 0){
			warningEnabled = true;
		}
		return warningEnabled;
		
	}
	
    @Override
    protected void onValidated() {
        btnOK.setVisibility(View.VISIBLE);
    }
    
    public void okClick(View view)
	{
    	// setPackage limits delivery to receivers inside this app's package.
    	Intent i = new Intent("com.pelvatix.mediamanager.action_queue_upload_init").setPackage(getPackageName());
	    ArrayList<QueueItem> qList = new ArrayList<QueueItem>();
	    QueueItem item;
	    
    	for(Uri uri : sList) 
    	{
    		item = new QueueItem();
    		item.action = 0;
    		item.itemId = UUID.randomUUID().toString();    		
    		
    		// For a type of -1 (unrecognised MIME type) none of the branches below run, so
    		// itemTitle and albumTitle are not set.
    		item.itemType = getMediaType(uri);
            if(item.itemType == 2)
            {
            	item.itemTitle = getFileName(uri,"image.jpg");
            	item.albumTitle = "photo_upload_album";
            }
            else if(item.itemType == 4)
            {
            	item.itemTitle = getFileName(uri,"video.3gp");
            	item.albumTitle = "video_upload_album";
            }
            else if(item.itemType == 3)
            {
            	item.itemTitle = getFileName(uri,"audio.mp3");
            	item.albumTitle = "audio_upload_album";
            }
            
            // Counted by reading the whole stream, so large videos take a full read here.
            item.size = getSize(uri);
    		item.itemArtist = "";
    		// Each item gets its own random album id, even when several share one album title.
    		item.albumId = UUID.randomUUID().toString();
    		item.url = "";
    		// Stores the content URI string as the item's location.
    		item.loc = uri.toString();
    		qList.add(item);
    	}
    	
    	i.putParcelableArrayListExtra("com.pelvatix.mediamanager.extra_queue_item_list", qList);
    	sendBroadcast(i);
    	alert.showMMOLAlert(2080,this,true);
	}
	
	public void cancelClick(View view)
	{
		finish();
	}
    
	
	private static final int DIALOG_CONFIRM_UPLOAD = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

			// The dialog cannot be cancelled, so the user must choose: Yes just closes it and
			// keeps the screen, while No closes it and finishes the activity.
			case DIALOG_CONFIRM_UPLOAD:
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle("Alert");
				builder.setView(AlertUtil.getDialogView(this, getString(R.string.queue_upload_confirm)))
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								MediaUpload.this.finish();
							}
						});
				dialog = builder.create();
				break;


			default:
				dialog = null;
				break;
		}

		return dialog;
	}
		/**
		 * Sums the byte counts of 8 KB reads until end of stream. It returns 0 if the URI cannot
		 * be opened, or the bytes counted so far if a read fails.
		 */
		private int getSize(Uri uri)
    {
    	int len = 0;
    	InputStream is;
		try {
			is = getContentResolver().openInputStream(uri);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					len += n;
				}
			} finally {
				is.close();
			}
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
    	return len;
    }
    
    /**
     * Reads DISPLAY_NAME from the first row. A null cursor or no rows keeps the default name, such
     * as "image.jpg".
     */
    private String getFileName(Uri imageUri, String def)
    {
        String fileName = def;
        
        String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
        Cursor c = managedQuery(imageUri, projection, null, null, null);
        
        if(c != null && c.moveToFirst())
        {
            fileName = c.getString(0);
        }

        return fileName;
    }
    
    /**
     * Maps the MIME type prefix: image/ gives 2, audio/ gives 3 and video/ gives 4. A null, empty
     * or other type gives -1.
     */
    private int getMediaType(Uri uri)
    {
        String mType = getContentResolver().getType(uri);
        
        if(mType != null && !mType.equals(""))
        {
            if(mType.startsWith("image/"))
            {
                return 2;
            }
            else if(mType.startsWith("video/"))
            {
                return 4;
            }
            else if(mType.startsWith("audio/"))
            {
                return 3;
            }
        } 
        
        return -1;
    }
}
