/*
 * Lets the user copy a cached photo into a "Media Manager" folder on external storage under a name
 * they edit. onCreate splits the incoming file name and pre-fills the name part; okClick checks
 * and completes the typed name, copies the file and asks the media scanner to index it. The
 * scanner connection is opened in onCreate and closed in onDestroy.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.sso.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoSave extends Activity {
	private EditText filetext;
	private AlertUtil alert=null;	
	private Pattern filePattern;
	private String path;
	String filename;
	String extOfServer;
	private MediaScannerConnection scanner;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.photosave);				
		// Accepts only word characters, dots, dashes, other punctuation and spaces; the empty
		// string also matches, so emptiness is checked separately.
		filePattern = Pattern.compile("[\\w\\.\\-\\p{Punct} ]*");
		
		
		filetext = (EditText) findViewById(R.id.filename);
		path = getIntent().getStringExtra("com.pelvatix.mediamanager.photo.extra_cached_path");
		filename = getIntent().getStringExtra("com.pelvatix.mediamanager.photo.extra_file_name").toLowerCase();
		
		// The split is at the last dot and the name is lower-cased first. For example
		// "Beach.Trip.JPG" gives "beach.trip" in the field and "jpg" as extOfServer.
		int mid = filename.lastIndexOf(".");
		String text = filename.substring(0, mid);
		
		extOfServer = filename.substring(mid+1, filename.length());
		
		filetext.setText(text);
		
		// initializes and connects the scanner
		scanner = new MediaScannerConnection(this, null);
		// Connected here so that scanFile can run later in okClick; the connection is released in
		// onDestroy.
		scanner.connect();

		Tracker.trackPageView(this);	
		alert = new AlertUtil();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanner.disconnect();
	}

	public void okClick(View view) {
		// The single space never equals an image extension, so a name without a dot always gets
		// the server extension.
		String extByUser= " ";
		String fileNameWithExtOfUser = filetext.getText().toString();
		int midOfUser = fileNameWithExtOfUser.lastIndexOf(".");
		
		if(midOfUser!= -1)
		{
			extByUser = fileNameWithExtOfUser.substring(midOfUser+1, fileNameWithExtOfUser.length());
		}				
		String text;
		// A name that ends in a known image extension is kept as typed, and any other name gets
		// the server extension added. For example "trip.png" stays as it is, while "trip" and
		// "trip.v2" become "trip.jpg" and "trip.v2.jpg".
		if(	 extByUser.equalsIgnoreCase("jpg")||
			 extByUser.equalsIgnoreCase("jpeg")||
			 extByUser.equalsIgnoreCase("png") ||
			 extByUser.equalsIgnoreCase("gif") ||
			 extByUser.equalsIgnoreCase("bmp") )
		{
			   text = fileNameWithExtOfUser;			 
		}
		else
		{
			text = fileNameWithExtOfUser.concat("."+extOfServer);
		}
	
		File folder = new File(Environment.getExternalStorageDirectory(), "/Media Manager");
		
		Matcher matcher = filePattern.matcher(text);	
		
		// An empty name is refused as typed, before its extension is added.
		if(TextUtils.isEmpty(fileNameWithExtOfUser) || !matcher.matches()){
			alert.showMMOLAlert(AlertUtil.FILE_NAME_ERROR,this); 
		} else {
			try {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						alert.showMMOLAlert(AlertUtil.EXT_STORAGE_UNAVAILABLE,this); 
					} else {
						if (!folder.exists()) {
							folder.mkdirs();
						}
					
					final String filename = text;

					File dst = new File(folder, filename);
					// The canonical prefix test rejects names such as "../x.jpg" that would
					// resolve outside the folder; the pattern alone allows them.
					if(!dst.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)){
						alert.showMMOLAlert(AlertUtil.FILE_NAME_ERROR,this);
					} else if(dst.exists()){
						alert.showMMOLAlert(AlertUtil.FILE_ALREADY_EXISTS,this);
					} else{
						Logger.log(dst.getAbsolutePath());
						dst.createNewFile();
						File src = new File(path);
						FileUtilities.copy(src, dst);
						// Scanning the new file makes the copy show up in gallery apps.
						scanner.scanFile(dst.getAbsolutePath(), null);
						Tracker.trackEvent(PhotoSave.this, "Photos",
								"Save", "", 1);
						alert.showMMOLAlert(AlertUtil.FILE_SAVED,this,true);
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
				// The alert is chosen by whether the folder's storage is still available.
				if(FileUtilities.isStorageAvailable(folder)) 
					alert.showMMOLAlert(AlertUtil.STORAGE_SPACE_ERROR,this,true);
				else 
					alert.showMMOLAlert(AlertUtil.FILE_SAVE_FAILURE,this,true);
			}
		}
	}
	
	
	public void cancelClick(View view) {			
		finish();
	}
}
