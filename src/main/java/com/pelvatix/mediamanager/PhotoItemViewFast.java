/*
 * Shows one photo of an album full screen and lets the user step through the album by flinging.
 * Each shown item is read from a per-item file in the app cache directory if it is there;
 * otherwise a cached thumbnail or placeholder is shown while a FetchTask downloads the full image.
 * A 500 ms debounced runnable queues the shown item and up to two neighbours, picked by the last
 * fling direction. FetchTask, addToQueue and showItem coordinate through the inViewQueue and
 * cacheComplete flags on the shared FVApplication.photo items. The context menu and options menu
 * both save, share, set-as or rotate the cached file of the current item.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.PhotoItem;
import com.pelvatix.mediamanager.service.HttpHelper;
import com.pelvatix.sso.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoItemViewFast extends ProtectedActivity {

	/**
	 * Item ids shared by the context menu and the options menu, so both selection handlers switch
	 * on the same values.
	 */
	private static final int MENU_HOME = 0;
	private static final int MENU_SAVE = 1;
	private static final int MENU_SHARE = 2;
	private static final int MENU_SET_AS = 5;
	private static final int MENU_ROTATE = 4;
	private static final int DIALOG_PROGRESS = 0;
	private View layout;
	private PhotoView photoView;
	private Intent starter;
	private RotateTask rotateTask;	
	private ImageView imageView;
	private AnimationDrawable animDrawable;
	private BitmapCache cache;
	private AlertUtil alert=null;
	private Handler currentHandler;
	private Bitmap placeHolderImg;
	
	/**
	 * Tells the delayed preload runnable in showItem which neighbours of the shown item to queue.
	 */
	private enum PRELOAD_DIRECTION
	{
		NEXT,
		PREVIOUS,
		CURRENT
	}
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setRequiresPreValidation(true);
		super.onCreate(savedInstanceState);	
		//don't remove the request for Window.FEATURE_NO_TITLE
		//
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		layout = getLayoutInflater().inflate(	R.layout.photoitemview, null);
		setContentView(layout);
		
		SetScreenDisplaySize();
		
		starter =  this.getIntent();
		
		photoView = (PhotoView)findViewById(R.id.photoview);
		imageView = (ImageView)findViewById(R.id.loading);
	
		animDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.loading);
		imageView.setBackgroundDrawable(animDrawable);
		
		// Fallback image that showThumb shows when the cache has no thumbnail for the item.
		placeHolderImg = ((BitmapDrawable)getResources().getDrawable(R.drawable.itemthumb_photo)).getBitmap();
		
		// long-press context menu
		registerForContextMenu(photoView);
		
        this.setTitle("Photos : "+starter.getStringExtra("albumName"));
        cache = new BitmapCache(this,  R.drawable.itemthumb_photo);

		Tracker.trackPageView(this);
	
		currentHandler = new Handler(getMainLooper());
		
		// A long press opens the same context menu that registerForContextMenu attached to
		// photoView.
		photoView.setOnLongPressListener(new PhotoView.OnLongPressListener(){
			@Override
			public void onLongPress() {
				openContextMenu(photoView);
			}});
		
		photoView.setFlingListener(new PhotoView.FlingListener() {
			@Override
			public void fling(int mode) {

				// Mode 4 moves to the next item and mode 5 to the previous one; any other mode is
				// ignored.
				switch (mode) {
			    case 4:
			    	showItem(FVApplication.photo.nextItemIndex(), PRELOAD_DIRECTION.NEXT);
			    	break;
			    case 5:
			    	showItem(FVApplication.photo.prevItemIndex(), PRELOAD_DIRECTION.PREVIOUS);
			    	break;
			    }
			}
		});
		
		// Flags are cleared before the first showItem, because addToQueue skips any item still
		// marked as queued.
		FVApplication.photo.resetViewQueueFlags();
		showItem(FVApplication.photo.getCurrentIndex(), PRELOAD_DIRECTION.CURRENT);
		
		 alert = new AlertUtil();

	}

	/*
	 * This method gets the Display size and make sure the first parameter is of 
	 * the width and the second one is to the height.
	 */
	
	private void SetScreenDisplaySize() {
		
		 // For an 800x480 display this passes (480, 800), and for 480x800 it also passes (480,
		 // 800), so the shorter side is always given as the width.
		 WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	     Display d = window.getDefaultDisplay();
	     int iWidth=d.getHeight(); 
	     int iHeight =d.getWidth(); 

	     if (iHeight < iWidth){ //Switch the width and height if the device is
	    	                    //configured to landscape at power on time 
		     
	    	  int iTempSize=0;
	    	
	    	 iTempSize = iHeight;
			 iHeight= iWidth;
			 iWidth = iTempSize;
	     }
	     
	      PhotoView.SetScreenSize(iWidth,iHeight); 
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) { 
	   Dialog dialog; 
	   // Only DIALOG_PROGRESS builds a dialog; any other id returns null.
	   switch(id) 
	   { 
	   case DIALOG_PROGRESS: 
	    dialog = new ProgressDialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, 
	                                    "Loading Photos Albums..."); 
	   break; 

	   default: dialog = null; 
	   } 
	  return dialog; 
	 }	

	/**
	 *	Handle orientation changes. 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Only redraws the existing layout; the activity is not recreated here.
	    layout.invalidate();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 	ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.add(0, MENU_SAVE, 0, "Save to Device");
	    menu.add(0, MENU_SHARE, 0, "Share");
	    menu.add(0, MENU_SET_AS, 0, "Set As");
	    menu.add(0, MENU_ROTATE, 0, "Rotate");	    
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Both actions and the rotate task work on the cache file of the current item, looked up
	    // by its id.
	    PhotoItem curr = FVApplication.photo.currItem();
	    String path = cache.getPath(curr.id);
	    
		switch(item.getItemId()) {
	        case MENU_SAVE:
	        	{
	        		Intent save = new Intent(this, PhotoSave.class);
	        		save.putExtra("com.pelvatix.mediamanager.photo.extra_cached_path", path);
	        		save.putExtra("com.pelvatix.mediamanager.photo.extra_file_name", curr.mediaFileName);
	        		startActivity(save);
	        		break;
	        	}	        	
	        case MENU_SHARE:
				try {
					// The cached file is first copied to external storage, so the receiving app
					// gets a copy outside the app cache directory.
					String newpath = externalStoragePath(curr.mediaFileName);
					FileUtilities.createFolder(new File(newpath).getParent());
					FileUtilities.copy(path, newpath);
					
		    		String fileExt = MimeTypeMap.getFileExtensionFromUrl(newpath);
		    		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
					// If the extension maps to no known MIME type, the generic image type is sent
					// instead.
					if( TextUtils.isEmpty(mimeType) )
						mimeType = "image/*";
					
					Intent i = new Intent(Intent.ACTION_SEND); 
					i.setType(mimeType);
					// Share passes a content uri from the MediaStore entry, while Set As below
					// passes a plain file uri.
					Uri uri = saveMediaToProvider(newpath, curr.mediaFileName);
					i.putExtra(Intent.EXTRA_STREAM, uri);
					Logger.log(Uri.parse(newpath).toString());
					startActivity(i);
				} 
				catch (IOException e) {
					alert.showMMOLAlert(AlertUtil.FILE_SHARE_ERROR,this);
					e.printStackTrace();
				}
	        	break;
	        case MENU_ROTATE:
				// Rotates the cached file in place; RotateTask shows the progress animation and
				// reloads the view when done.
				rotateTask = new RotateTask(path, curr.id);
	        	rotateTask.execute();
		        break;
	        case MENU_SET_AS:
				try {
					String newpath = externalStoragePath(curr.mediaFileName);
					FileUtilities.createFolder(new File(newpath).getParent());
					FileUtilities.copy(path, newpath);
					Intent setas = new Intent(Intent.ACTION_ATTACH_DATA);
					Uri uri = Uri.fromFile(new File(newpath));
					setas.putExtra(Intent.EXTRA_STREAM, uri);
					setas.putExtra("mimeType", "image/*");
					setas.setDataAndType(uri, "image/*");
					startActivity(setas);
				} 
				catch (IOException e) {
					alert.showMMOLAlert(AlertUtil.STORAGE_WRITE_ERROR,this);					
					e.printStackTrace();
				}
	        	break;
		}
		return true;		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, MENU_HOME, 0, "Home")
	    	.setIcon(R.drawable.ic_menu_home);	    
	    menu.add(0, MENU_SAVE, 0, "Save to Device")
	    	.setIcon(android.R.drawable.ic_menu_save);
	    menu.add(0, MENU_SHARE, 0, "Share")
	    	.setIcon(android.R.drawable.ic_menu_send);
	    menu.add(0, MENU_SET_AS, 0, "Set As")
	    	.setIcon(android.R.drawable.ic_menu_set_as);
	    menu.add(0, MENU_ROTATE, 0, "Rotate")
	    	.setIcon(android.R.drawable.ic_menu_rotate);	    
	    return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    PhotoItem curr = FVApplication.photo.currItem();
	    String path = cache.getPath(curr.id);
	    
		switch(item.getItemId()) {
	        case MENU_HOME:
	        	{
	        		// CLEAR_TOP together with finish returns to an existing main activity instead
	        		// of stacking a new one on top.
	        		Intent home = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
	        		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		startActivity(home);
	        		finish();	        
	        		break;
	        	}
	        case MENU_SAVE:
	        	{
	        		Intent save = new Intent(this, PhotoSave.class);
	        		save.putExtra("com.pelvatix.mediamanager.photo.extra_cached_path", path);
	        		save.putExtra("com.pelvatix.mediamanager.photo.extra_file_name", curr.mediaFileName);
	        		startActivity(save);
	        		break;
	        	}
	        case MENU_SHARE:
				try {
					String newpath = externalStoragePath(curr.mediaFileName);
					FileUtilities.createFolder(new File(newpath).getParent());
					FileUtilities.copy(path, newpath);
					
					Intent i = new Intent(Intent.ACTION_SEND); 
					// Unlike the context menu, this path always sends image/jpeg as the type.
					i.setType("image/jpeg");
					Uri uri = saveMediaToProvider(newpath, curr.mediaFileName);
					i.putExtra(Intent.EXTRA_STREAM, uri);
					Logger.log(Uri.parse(newpath).toString());
					startActivity(i);
				} 
				catch (IOException e) {
					alert.showMMOLAlert(AlertUtil.STORAGE_READ_ERROR,this);					
					e.printStackTrace();
				}
	        	break;
	        case MENU_ROTATE:
				rotateTask = new RotateTask(path, curr.id);
	        	rotateTask.execute();
		        break;
	        case MENU_SET_AS:
			try {
				String newpath = externalStoragePath(curr.mediaFileName);
				FileUtilities.createFolder(new File(newpath).getParent());
				FileUtilities.copy(path, newpath);
				
				Intent setas = new Intent(Intent.ACTION_ATTACH_DATA);
				Uri uri = Uri.fromFile(new File(newpath));
				setas.putExtra(Intent.EXTRA_STREAM, uri);
				setas.putExtra("mimeType", "image/*");
				setas.setDataAndType(uri, "image/*");
				startActivity(setas);
			} catch (IOException e) {
				alert.showMMOLAlert(AlertUtil.FILE_SETTING_ERROR,this);
				e.printStackTrace();
			}
        	break;
		}
		return true;
	}
	
	// builds the external storage path for a file name, keeping it inside the storage root
	private String externalStoragePath(String fileName) throws IOException {
		// Both sides are made canonical before the prefix test. For example "../x.jpg" resolves
		// outside the root and is rejected, while "a/b.jpg" passes.
		File root = Environment.getExternalStorageDirectory();
		String rootPath = root.getCanonicalPath();
		String filePath = new File(root, fileName).getCanonicalPath();
		if (!filePath.startsWith(rootPath + File.separator))
			throw new IOException("File name outside of storage: " + fileName);
		// The path returned is built from the original root and name, not from the canonical form.
		return root + "/" + fileName;
	}
	
	// registers the copied image in the MediaStore and returns its content uri
	private Uri saveMediaToProvider(String imagePath, String displayName) {
		
		// Save the name and mime type of the image in a ContentValues map.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, displayName);
        v.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        
        // folder
        File f = new File(imagePath);
        File parent = f.getParentFile();
        String path = parent.toString().toLowerCase();
        String name = parent.getName().toLowerCase();
        // The bucket id is the hash of the lower-cased parent folder path, and the bucket name is
        // the lower-cased folder name.
        v.put(Video.VideoColumns.BUCKET_ID, path.hashCode());
        v.put(Video.VideoColumns.BUCKET_DISPLAY_NAME, name);
        // file size
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        v.put(MediaStore.Files.FileColumns.DATA, imagePath);

        ContentResolver c = getContentResolver();
        // The inserted row is under the external images table, and the returned uri is what the
        // share intent attaches.
        return c.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}
	
	/**
	 * Posted through imageView instead of being started directly, so the animation starts on a
	 * later pass of the main loop, after the view has been made visible.
	 */
	private Runnable animationStarter = new Runnable() {
        public void run() {
            animDrawable.start();
        }
    };	
	
	private void showProgress(Boolean show){	
		if( show )
		{
			imageView.setVisibility(View.VISIBLE);
			imageView.post(animationStarter);
		} 
		else
		{
			animDrawable.stop();
		    imageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared with the delayed runnable: loadPending allows only one runnable to wait at a time,
	 * and showIndex is the index it queues first.
	 */
	Boolean loadPending = false;
	int showIndex=0;
	private void showItem(int index, PRELOAD_DIRECTION dir)
	{		
		PhotoItem item = FVApplication.photo.currItem();

		// if files exits, then load it as current item, otherwise load the thumbnail
		File file = new File(getCacheDir(), item.id);

		// A cached file that is not queued is taken as complete; a queued one is only decoded once
		// FetchTask has set cacheComplete.
		Boolean fexists = file.exists();
		if( (fexists) && (!item.inViewQueue) )
		{
			photoView.startAnimation(AnimationBuilder.fadeIn(500));
			Bitmap bmp = ImageUtilities.getExifOrientedImage(file.getAbsolutePath());
			if( null != bmp )
			    photoView.setPhoto(bmp);
			showProgress(false);
		}	
		// the file exits, but we are lagged while downloading, the file maybe incompleted
		else if((fexists) && (item.inViewQueue) &&	(item.cacheComplete) )
		{
			// This branch covers a file that is still marked as queued but has been downloaded
			// completely.
			photoView.startAnimation(AnimationBuilder.fadeIn(500));
			Bitmap bmp = ImageUtilities.getExifOrientedImage(file.getAbsolutePath());
			if( null != bmp )
			    photoView.setPhoto(bmp);
			showProgress(false);
		}
		else
		{
			// The thumbnail branch is the only place that updates showIndex, the index the delayed
			// runnable loads.
			showThumb(index);
			showIndex = index;
		}
			
		// lastDir is read when the runnable fires, so flings made during the 500 ms wait use the
		// newest direction.
		lastDir = dir;
		// invoke the innerClass/runnable, this will keep the delay/smooth to show the img
		if( !loadPending )
		{
			// For example, three flings within 500 ms post one runnable. It queues showIndex plus
			// the items at offsets +1 and +2 for NEXT, -1 and -2 for PREVIOUS, or -1 and +1 for
			// CURRENT.
			loadPending = true;
			currentHandler.postDelayed(new Runnable(){public void run() {
				// load the current item
				addToQueue(showIndex);
				// depends on which item are viewing(at view), decide which sides of img should preload
				switch(lastDir)
				{
				case NEXT:
					// next
					addToQueue(FVApplication.photo.getQueableIndex(1));
					//nextnext
					addToQueue(FVApplication.photo.getQueableIndex(2));	
					break;
				case PREVIOUS:
					//prev
					addToQueue(FVApplication.photo.getQueableIndex(-1));
					//prevprev
					addToQueue(FVApplication.photo.getQueableIndex(-2));
					break;
				case CURRENT:
					//prev
					addToQueue(FVApplication.photo.getQueableIndex(-1));
					//next
					addToQueue(FVApplication.photo.getQueableIndex(1));
					break;
				}
				loadPending = false;
				}}, 500);
		}
	}
	PRELOAD_DIRECTION lastDir;

	private void showThumb(int index)
	{
		PhotoItem item = FVApplication.photo.getItem(index);

		// Show loading
		showProgress(true);

		photoView.startAnimation(AnimationBuilder.fadeIn(300));

		// The thumbnail is looked up by the resolved media url and the item id; if neither gives a
		// bitmap, the placeholder is shown.
		String mediaUrl = UrlBuilder.getUrlAsync(item.mediaUrl);
		Bitmap bmp = cache.getThumb(mediaUrl, item.id);
		if( null != bmp)
			photoView.setPhoto(bmp);
		else
			photoView.setPhoto(placeHolderImg);
	}

	private void addToQueue(int index)
	{		
		PhotoItem item = FVApplication.photo.getItem(index);
		// An item is fetched only if it is not already queued and has no cache file yet, so
		// repeated calls for the same index start at most one download.
		if( !item.inViewQueue )
		{
			File file = new File(getCacheDir(), item.id);
			if( !file.exists() )
			{
				// The flag is set before the task starts, so a second addToQueue for this item
				// returns early even while the download is still pending.
				item.inViewQueue=true;
				(new FetchTask(item.mediaUrl, item.id, index)).execute();
			}
		}		
	}

	/**
	 * Downloads one item into its cache file, named by the item id, off the main thread. It is
	 * cancelled when the user has moved more than two positions away, and the result is shown only
	 * if the item is still current.
	 */
	public class FetchTask extends
	AsyncTask<Void, Void, Boolean> implements HttpHelper.TaskControlListener {
		private File file;
		private String url;
		private String id;
		private int imageIndex;

		public FetchTask(String url, String id, int index){
			this.url = url;
			this.id = id;
			file = new File(getCacheDir(), id);
			imageIndex = index;
		}

		@Override
		protected void onPreExecute() {
			// Checks once before the background work, so an item that is already out of range
			// never starts a download.
			cancelIfTooFarFromCurrenItem();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean error = true;
			// Checks again, because the current index may have changed while the task waited to
			// run.
			cancelIfTooFarFromCurrenItem();
			if(!isCancelled()){
				if(!file.exists()){
					String mediaUrl = UrlBuilder.getUrlAsync(url);
					try {
						// The task passes itself as the listener, so the download can poll
						// shouldCancel and stop when the task is cancelled.
						Boolean success = HttpHelper.downloadFile(file, mediaUrl, this);
						if(!success)
						{
							Logger.d("PhotoView:cancel downloading in http thread. item:"+imageIndex);
						}
						else
						{
							PhotoItem item = FVApplication.photo.getItem(imageIndex);
							item.cacheComplete =true;
						}
						// A download that returned false, which is the cancelled case, still
						// leaves error false; onPostExecute then rejects it through isCancelled or
						// the file checks.
						error = false;
					}
					catch(Exception e) {
						Logger.e(e, "Error downloading photo");
						e.printStackTrace();
						// Drop the partial file and the queue flag so a later showItem fetches it again.
						file.delete();
						PhotoItem failed = FVApplication.photo.getItem(imageIndex);
						if(null != failed)
							failed.inViewQueue = false;
					}
				}
			}
			return error;

		}
		
		@Override
		protected void onPostExecute(Boolean error) {
			// Nothing is drawn unless the task's item is still the current one and its file exists
			// with a non-zero length, so a late finish cannot replace the photo of another item.
			if(FVApplication.photo.getItem(FVApplication.photo.getCurrentIndex()) == null || isCancelled() || (!FVApplication.photo.currItem().id.equals(id))|| 
					error || !file.exists() || file.length() == 0){
				return;
			}
			Bitmap bmp = ImageUtilities.getExifOrientedImage(file.getAbsolutePath());
			if( null != bmp )
			    photoView.setPhoto(bmp);
			
			Tracker.trackEvent(PhotoItemViewFast.this, "Photos",
					"View", "", 1);
			showProgress(false);
		}
		
		/**
		 * Clears inViewQueue before cancelling, so addToQueue can queue this item again when the
		 * user comes back to it.
		 */
		protected void cancelTask(Boolean mayInterruptIfRunning)
		{
			PhotoItem item = FVApplication.photo.getItem(imageIndex);
			if(null != item)   
			    item.inViewQueue = false;   // remove from viewqueue
			super.cancel(mayInterruptIfRunning);
		}

		@Override
		public Boolean shouldCancel(int value) {
			// Polled by HttpHelper during the download; true once cancelTask has run.
			return isCancelled();
		}

		/**
		 * The limit of 2 matches the preload window of showItem, which queues at most two items on
		 * either side.
		 */
		private void cancelIfTooFarFromCurrenItem()
		{
			// called from onPreExecute and doInBackground
			if(FVApplication.photo.getCircularDistance(imageIndex) > 2)
				cancelTask(false);
		}
	}
	
	
	/**
	 * Rotates the cached image by 90 degrees and writes it back over the same path as a JPEG at
	 * quality 100. The progress animation is shown from onPreExecute until onPostExecute or
	 * onException.
	 */
	public class RotateTask extends AsyncWorker {
		private String id;
		private String path;

		public RotateTask(String srcPath, String id){
			path = srcPath;
			this.id = id;
		}

	

		@Override
		public void doInBackground() throws Exception {
			Bitmap bmp = cache.getBitmap(path, id);
			Bitmap tmp = null;
			FileOutputStream fos = null;
			try{
				tmp = ImageUtilities.createRotatedBitmap(90,bmp);
				fos = new FileOutputStream(path);
				tmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// Both bitmaps are recycled and the stream is closed whether or not the write
				// succeeded.
				bmp.recycle();
				if(null != tmp)
					tmp.recycle();
				if(null != fos) 
				   fos.close();
			}

		}

		@Override
		public void onException(Exception ex) {
			alert.showMMOLAlert(AlertUtil.IMAGE_ROTATE_FAILED,PhotoItemViewFast.this); 
			showProgress(false);
		}

		@Override
		public void onPostExecute() {
			// Reloads from the rewritten file rather than from a bitmap, because the bitmaps were
			// recycled in doInBackground.
			photoView.setPhoto(path);
			showProgress(false);
		}

		@Override
		public void onPreExecute() {
			showProgress(true);
		}
	}
}
