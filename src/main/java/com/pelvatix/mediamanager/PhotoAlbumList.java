/*
 * Shows the signed-in user's photo albums in a list that reads straight from the shared
 * FVApplication.photo.albums collection. After the base activity reports validation through
 * onValidated, a FetchTask loads albums in the background if CacheManager says the last load is
 * stale; otherwise the albums already in memory are shown. The header refresh button, the menu
 * refresh and sort items, and an upload-complete broadcast each start a new fetch. The sort choice
 * is saved to shared preferences and read back in onCreate. Both receivers registered in onCreate
 * are unregistered in onDestroy, so those calls must stay paired.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.PhotoAlbum;
import com.pelvatix.mediamanager.queue.QueueUploadItemList;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoAlbumList extends ProtectedActivity implements
		AdapterView.OnItemClickListener {
	
	// Time of the last successful album fetch
	static private long LAST_REFRESHED = 0;
	private Intent starter;
		
	/**
	 * Static, so it is shared by every instance; it is read and written only through the accessors
	 * below.
	 */
	private static boolean forceLogin = true;
	public static boolean isForceLogin() {
		return forceLogin;
	}

	public static void setForceLogin(boolean forceLogin) {
		PhotoAlbumList.forceLogin = forceLogin;
	}

	/**
	 * These values are passed as the sort key to PhotoService.getPhotoAlbums and saved to
	 * preferences; a saved value must equal one of them for onPrepareOptionsMenu to check a menu
	 * item.
	 */
	private static final String PHOTO_ALBUM_LIST_ALPHABETICALLY = "Title";
	private static final String PHOTO_ALBUM_LIST_NEWEST = "UploadDate";

	/**
	 * Id passed to showDialog and dismissDialogSafe; onCreateDialog builds the progress dialog for
	 * it.
	 */
	private static final int DIALOG_PROGRESS = 0;

	private TextView txtListIsEmpty;
	private ListView list;
	/**
	 * Created with the activity and never reassigned, so the null checks on it below always pass.
	 */
	private PhotoAlbumAdapter adapter = new PhotoAlbumAdapter();

	/**
	 * Defaults to alphabetical ascending; loadPhotoAlbumListSettings replaces these with any saved
	 * values.
	 */
	private String photoAlbumListSortBy = PHOTO_ALBUM_LIST_ALPHABETICALLY;
	private String photoAlbumListOrderBy = "ASC";
	
	// Menu options
	private static final int MENU_HOME = 0;
	private static final int MENU_REFRESH = 1;
	private static final int MENU_SORT_BY = 2;
	/**
	 * Both sort submenu items share this id, so onOptionsItemSelected tells them apart by title.
	 */
	private static final int MENU_SORT_BY_ITEMS = 3;
	private static final int MENU_HELP = 4;
	private static final int MENU_UPLOAD_QUEUE = 12;

	// Shared Preferences
	private static final String SHARED_PREFERENCE_PHOTO_ALBUM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_PHOTO_ALBUM_LIST_SORTBY";
	private static final String SHARED_PREFERENCE_PHOTO_ALBUM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_PHOTO_ALBUM_LIST_ORDERBY";
	public static final String LOADING_ALBUMS = "Loading Photos Albums...";
	
	private Header header;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private BitmapCache cache;

	private AlertUtil alert =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.list);
		
		// Loaded before any fetch can start, so the first FetchTask uses the saved sort.
		loadPhotoAlbumListSettings();
		alert =new AlertUtil();

		header = new Header(this);
		header.setTitleText("Photo Albums");
		header.setRefreshVisibility(View.VISIBLE);
		header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {
			public void onClick(View v) {
				fetchData();
			}
		});

		header.setOnHomeClickListener(new Header.OnHomeClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(PhotoAlbumList.this,
						FVApplication.MAIN_ACTIVITY_CLASS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();

			}
		});

		starter = getIntent();

		cache = new BitmapCache(this, R.drawable.albumthumb_photo);

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);

		Tracker.trackPageView(this);

		// When the cache finishes loading a thumbnail, redrawing the list makes getView run again
		// and pick the bitmap up from the cache.
		cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {
			public void updated() {
				adapter.notifyDataSetChanged();
			}
		});
		// Paired with the unregisterReceiver calls in onDestroy.
		registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
		registerReceiver(uploadCompleteReceiver, new IntentFilter(
			"com.pelvatix.mediamanager.action_queue_update_on_upload_complete"));

	}
	/**
	 * Picks a message only when the shared album list is empty: a sign-in message if no valid SSO
	 * cookie is held, the empty message if data was fetched, and the profile failure message
	 * otherwise. Callers pass true after a successful fetch or reuse of cached albums, and false
	 * after a validation failure or a cancelled progress dialog.
	 */
	private void showEmptyListIndicator(boolean dataFetched) {

		if (FVApplication.photo.albums.size() <= 0) {
			if (!SsoService.hasValidCookie(getApplicationContext())) {
				Logger.d("user was shown 'required signin' message");
				txtListIsEmpty.setText(getString(R.string.signin_reqd_photos));
			} else if (dataFetched) {
				txtListIsEmpty.setText(getString(R.string.empty_photos));
			} else {
				txtListIsEmpty.setText(getString(R.string.profileFail));
				Logger.d("user was shown profileFail error message");
			}
			txtListIsEmpty.setVisibility(View.VISIBLE);
		} else {
			txtListIsEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Redraws from the shared album list, which may have changed while this activity was
		// paused.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Used by the header refresh button and the upload-complete receiver; does nothing when the
	 * user is not authenticated.
	 */
	private void fetchData() {
		if (isAuthenticated()) {
			new FetchTask(photoAlbumListSortBy, photoAlbumListOrderBy).execute();
		}

	}

	@Override
	protected void onValidated() {
		Logger.d("Photo album list onValidated.");

		// Reuses the albums already held in FVApplication when the last load is recent enough. The
		// adapter is attached here or in onPostExecute, never in onCreate.
		if (CacheManager.shouldRefresh(LAST_REFRESHED)) {
			(new FetchTask(photoAlbumListSortBy, photoAlbumListOrderBy)).execute();
		} else {
			showEmptyListIndicator(true);
			list.setAdapter(adapter);
		}
	}

	@Override
	protected void onValidationFailed() {
		Logger.d("validation fail received in photo album");
		showEmptyListIndicator(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(header.getNowPlayingReceiver());
		unregisterReceiver(uploadCompleteReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_PROGRESS:
				ProgressDialog pd = new ProgressDialog(this,
						android.R.style.Theme_Translucent_NoTitleBar,
						"Loading Photos Albums...");
				pd
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								Logger.d("User clicked cancel while fetching data");
								showEmptyListIndicator(false);

							}
						});
				return pd;
		}

		return null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
}

	public boolean onPrepareOptionsMenu(Menu menu) {
			
		// onPrepareOptionsMenu runs every time the menu opens, so group 0 is cleared first to keep
		// the items from being added again.
		menu.removeGroup(0);
		MenuItem uploadQueue = menu.add(0, MENU_UPLOAD_QUEUE, 0, "Upload Queue");
		uploadQueue.setIcon(android.R.drawable.ic_menu_upload);
		SubMenu sub = menu.addSubMenu(0, MENU_SORT_BY, 0, "Sort By").setIcon(android.R.drawable.ic_menu_sort_by_size);

		MenuItem newItemAlphabetically = sub.add(0, MENU_SORT_BY_ITEMS, 0, "Alphabetically");
		MenuItem newItemNewest = sub.add(0, MENU_SORT_BY_ITEMS, 0, "Newest");
		
		
		// Checks the item for the current sort; if the saved value matches neither constant, no
		// item is checked.
		if (photoAlbumListSortBy.equals(PHOTO_ALBUM_LIST_ALPHABETICALLY)) {
			newItemAlphabetically.setCheckable(true);
			newItemAlphabetically.setChecked(true);
		} else if (photoAlbumListSortBy.equals(PHOTO_ALBUM_LIST_NEWEST)) {
			newItemNewest.setCheckable(true);
			newItemNewest.setChecked(true);
		}
		MenuItem help = menu.add(0, MENU_HELP, 0, "Help");
		help.setIcon(android.R.drawable.ic_menu_help);

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;

		switch (item.getItemId()) {
			case MENU_REFRESH:
				if (isAuthenticated()) {
					new FetchTask(photoAlbumListSortBy, photoAlbumListOrderBy).execute();
				}
				break;

			case MENU_SORT_BY_ITEMS:
				// These titles must match the strings used when the items are added in
				// onPrepareOptionsMenu.
				if (item.getTitle().equals("Alphabetically")) {
					photoAlbumListSortBy = PHOTO_ALBUM_LIST_ALPHABETICALLY;
					photoAlbumListOrderBy = "ASC";
				} else if (item.getTitle().equals("Newest")) {
					photoAlbumListSortBy = PHOTO_ALBUM_LIST_NEWEST;
					photoAlbumListOrderBy = "DESC";
				}

				// Saved before fetching, so the choice is kept even if the fetch fails.
				savePhotoAlbumListSettings();
				if (isAuthenticated()) {
					new FetchTask(photoAlbumListSortBy, photoAlbumListOrderBy).execute();
				}

				break;
			case MENU_HOME:
				startActivity(new Intent(this,
						FVApplication.MAIN_ACTIVITY_CLASS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				break;
			case MENU_HELP:
				i = new Intent(this, HelpActivity.class);
				i.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_photos.htm");
				startActivity(i);

				break;
			case MENU_UPLOAD_QUEUE:
				Intent qIntent = new Intent(PhotoAlbumList.this, QueueUploadItemList.class);
		        qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Media Upload Queue");
		        qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_type", 0L);
		        startActivity(qIntent);        
		        break;
    		}
		return true;
	}

	/**
	 * Mode 0 is MODE_PRIVATE. The current field values serve as defaults when a key is missing.
	 */
	private void loadPhotoAlbumListSettings() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", 0);
		this.photoAlbumListSortBy = settings.getString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_SORTBY,
						photoAlbumListSortBy);
		this.photoAlbumListOrderBy = settings.getString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_ORDERBY,
						photoAlbumListOrderBy);
	}

	private void savePhotoAlbumListSettings() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_SORTBY,
				photoAlbumListSortBy);
		editor.putString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_ORDERBY,
				photoAlbumListOrderBy);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes into the shared album list that the adapter reads from.
		PhotoAlbum album = (PhotoAlbum) adapter.getItem(position);
		Intent i = new Intent(Intent.ACTION_VIEW);
		// An implicit intent resolved by MIME type, not by a target class.
		i.setType("vnd.verizon.mediamanager/vnd.verizon.photoalbum");
		i.putExtra("albumId", album.id);
		i.putExtra("title", album.title);
		i.putExtra("itemCount", album.itemCount);
		startActivity(i);
	}

	/**
	 * Shows the progress dialog, loads albums off the main thread in doInBackground, and then
	 * either replaces the shared list in onPostExecute or reports the error in onException.
	 */
	public class FetchTask extends AsyncWorker {
		private Boolean forceRefresh;
		private String sortBy;
		private String sortOrder;

		/**
		 * Filled by doInBackground and copied into the shared list by onPostExecute.
		 */
		ArrayList<PhotoAlbum> albums;

		public FetchTask(String sortBy, String sortOrder) {
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
		}

		public void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		public void doInBackground() throws Exception {
			// The token is refreshed before the service call that depends on it.
			FVApplication.checkAndRefreshTimeToken();
			albums = PhotoService.getPhotoAlbums(sortBy, sortOrder);
		}

		public void onPostExecute() {
			// Clearing and refilling the list in place keeps the adapter, which reads this same
			// list, pointed at current data.
			FVApplication.photo.albums.clear();
			FVApplication.photo.albums.addAll(albums);
			list.setAdapter(adapter);

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			dismissDialogSafe(DIALOG_PROGRESS);
			showEmptyListIndicator(true);
			// Set only after a successful load; the exception path leaves it unchanged.
			LAST_REFRESHED = System.currentTimeMillis();
			// An empty result also raises alert 2081, in addition to the empty-list text.
			if(FVApplication.photo.albums.size()<=0){
				alert.showMMOLAlert(2081, PhotoAlbumList.this, true);
			}
		}

		public void onException(Exception ex) {
			dismissDialogSafe(DIALOG_PROGRESS);
			// SSO errors only print a stack trace; no alert is shown.
			if (ex instanceof SsoException) {
				ex.printStackTrace();
			} else if (ex instanceof IOException) {
				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(PhotoAlbumList.this.getApplicationContext());
				boolean hasNetwork = SystemUtilities.isNetworkAvailable(PhotoAlbumList.this.getApplicationContext());
				// Airplane mode is checked first because it also leaves no network; 100 is the
				// generic alert for every other failure.
				if (airPlaneMode) {
					alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, PhotoAlbumList.this, true);
				} else if (!hasNetwork) {
					alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, PhotoAlbumList.this, true);
				} else {
					alert.showAlert(100, PhotoAlbumList.this, true);
				}
			} else {
				alert.showAlert(100, PhotoAlbumList.this, true);
			}
		}
	}

	private class PhotoAlbumAdapter extends BaseAdapter {
		/**
		 * Reads the shared list directly, so any change to FVApplication.photo.albums needs a
		 * notifyDataSetChanged call to show up.
		 */
		public int getCount() {
			return FVApplication.photo.albums.size();
		}

		public Object getItem(int index) {
			return FVApplication.photo.albums.get(index);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int index, View view, ViewGroup group) {
			// Reuses the recycled row when one is given and inflates a new one only otherwise.
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.listitem, null);

			PhotoAlbum album = (PhotoAlbum) getItem(index);
			TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
			TextView tv2 = (TextView) view.findViewById(android.R.id.text2);
			ImageView imageView = (ImageView) view.findViewById(R.id.thumb);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The placeholder is set first so that a recycled row does not keep the previous
			// album's thumbnail.
			imageView.setImageResource(R.drawable.albumthumb_photo);
			String url = UrlBuilder.getUrl(album.thumbUrl);

			// Cache key: the album id plus the hash of its update timestamp, so an album that
			// changes gets a new key. For example, id "a1" with a timestamp hashing to 42 gives
			// "a142", and an empty timestamp leaves just "a1".
			String albumTimeHash = album.id;
			if (album.updateTimeStamp.length() > 0) {
				albumTimeHash = albumTimeHash
						+ Integer.toString(album.updateTimeStamp.hashCode());
			}

			Bitmap bmp = cache.getThumb(url, albumTimeHash);

			// On a cache miss the placeholder stays until the update listener triggers a redraw.
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			}

			tv1.setText(album.title);

			// Every count except one uses the plural: 0 photos, 1 photo, 2 photos.
			if (album.itemCount != 1) {
				tv2.setText(String.format("%d photos", album.itemCount));
			} else {
				tv2.setText(String.format("%d photo", album.itemCount));
			}

			return view;
		}
	}
	
	/**
	 * Refetches when the upload-complete action registered in onCreate arrives, so new uploads
	 * appear; fetchData skips this when the user is not authenticated.
	 */
	private final BroadcastReceiver uploadCompleteReceiver = new BroadcastReceiver(){
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 fetchData();
		 }
	 };
}
