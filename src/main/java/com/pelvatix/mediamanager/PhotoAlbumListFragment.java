/*
 * Shows the user's photo albums in a list, read straight from the shared
 * FVApplication.photo.albums list, which the adapter uses as its data. Once the base fragment
 * reports a valid session through onValidated, the fragment either starts a FetchTask or redraws
 * what is already held, depending on CacheManager and the static LAST_REFRESHED time. FetchTask
 * replaces the shared list's contents and then updates the loading and empty indicators; failures
 * become sign-in or error messages, or alerts. The chosen sort field and order are kept in shared
 * preferences and passed to every fetch, and tapping a row hands the album's id, title and count
 * to the registered listener.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.PhotoAlbum;
import com.pelvatix.mediamanager.queue.QueueUploadItemList;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoAlbumListFragment extends ProtectedFragment implements AdapterView.OnItemClickListener
{
	// menu
	private static final int MENU_HOME = 0;
	/**
	 * IDs 0 through 4 follow one another from MENU_HOME, while the upload queue uses the fixed
	 * value 12, outside that run.
	 */
	private static final int MENU_REFRESH = MENU_HOME + 1;
	private static final int MENU_SORT_BY = MENU_REFRESH + 1;
	/**
	 * Both sort sub-items share this one ID, so onOptionsItemSelected tells them apart by title,
	 * not by ID.
	 */
	private static final int MENU_SORT_BY_ITEMS = MENU_SORT_BY + 1;
	private static final int MENU_HELP = MENU_SORT_BY_ITEMS + 1;
	private static final int MENU_UPLOAD_QUEUE = 12;

	// dialog
	private static final int DIALOG_PROGRESS = 0;

	// album list sorting orders
	private static final String PHOTO_ALBUM_LIST_ALPHABETICALLY = "Title";
	/**
	 * These values are sent as the sort field to PhotoService.getPhotoAlbums, saved to
	 * preferences, and compared with equals in onPrepareOptionsMenu to decide which sort item is
	 * checked.
	 */
	private static final String PHOTO_ALBUM_LIST_NEWEST = "UploadDate";

	// shared preference for album list sorting orders
	private static final String SHARED_PREFERENCE_PHOTO_ALBUM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_PHOTO_ALBUM_LIST_SORTBY";
	private static final String SHARED_PREFERENCE_PHOTO_ALBUM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_PHOTO_ALBUM_LIST_ORDERBY";

	/**
	 * Defaults to alphabetical ascending; loadPhotoAlbumListSettings passes these values as
	 * fallbacks, so they stay in effect until a choice has been saved.
	 */
	private String photoAlbumListSortBy = PHOTO_ALBUM_LIST_ALPHABETICALLY;
	private String photoAlbumListOrderBy = "ASC";

	// list and adapters
	private ListView list;
	/**
	 * Created when the field is set, not in onCreateView, so onResume and onValidated always have
	 * an adapter to notify or attach.
	 */
	private PhotoAlbumAdapter adapter = new PhotoAlbumAdapter();
	private TextView txtListIsEmpty;
	private TextView statusText;
	private LinearLayout loadingAnimation;
	private OnSelectPhotoAlbumListener onSelectPhotoAlbumListener;
	
	/**
	 * Static, so it is shared by every instance of this fragment; it is set only after a
	 * successful fetch and is passed to CacheManager.shouldRefresh.
	 */
	private static long LAST_REFRESHED = 0L;
	/**
	 * Static, so a value set through setForceLogin is seen by every instance.
	 */
	private static boolean forceLogin = true;
	
	private AlertUtil alert=null;
	public static final String LOADING_ALBUMS = "Loading Photos Albums...";
	
	private BitmapCache cache;
	View.OnTouchListener gestureListener;
	
	public static boolean isForceLogin() {
		return forceLogin;
	}

	public static void setForceLogin(boolean forceLogin) {
		PhotoAlbumListFragment.forceLogin = forceLogin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// restore the volume control to use the music stream
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Loaded before any FetchTask can start, so the first fetch already uses the saved sort.
		loadPhotoAlbumListSettings();
		alert = new AlertUtil();
		cache = new BitmapCache(getActivity(),R.drawable.albumthumb_photo);
		Tracker.trackPageView(getActivity());
		// When the cache reports an update, redrawing the list makes getView call getThumb again,
		// which can then return the bitmap in place of the placeholder.
		cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {
			
			@Override
			public void updated() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.list_no_head, container, false);

		loadingAnimation = (LinearLayout) view.findViewById(R.id.layout_HttpProgress);
		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);
		txtListIsEmpty.setText(getResources().getText(R.string.empty_photos));
		statusText = (TextView)view.findViewById(R.id.status_text);
		statusText.setText(getResources().getText(R.string.loading_photo_albums));
		list = (ListView) view.findViewById(R.id.list);
		list.setOnCreateContextMenuListener(this);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		// The adapter counts from the shared list, so albums already held show up as soon as the
		// list is attached, before any fetch.
		list.setAdapter(adapter);

		txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);
		return view;
	}
	
	/**
	 * Hiding the spinner does not bring back the empty text; callers follow it with
	 * showEmptyListIndicator, which decides that.
	 */
	private void showLoadingListIndicator(boolean flgShow)
	{
		if (flgShow)
		{
			loadingAnimation.setVisibility(View.VISIBLE);
			txtListIsEmpty.setVisibility(View.GONE);
		}
		else
			loadingAnimation.setVisibility(View.GONE);
	}
	
	/**
	 * With no albums, the message is chosen in this order: no valid cookie gives the sign-in text,
	 * a finished fetch gives the empty text, and anything else gives the profile-failure text. For
	 * example, an SsoException with a valid cookie reaches here with false and shows profileFail.
	 */
	private void showEmptyListIndicator(boolean dataFetched)
	{
		if (FVApplication.photo.albums.size() <= 0)
		{
			if (!SsoService.hasValidCookie(getActivity().getApplicationContext()))
			{
				Logger.d("user was shown 'required signin' message");
				txtListIsEmpty.setText(getString(R.string.signin_reqd_photos));
			}
			else if (dataFetched)
			{
				txtListIsEmpty.setText(getString(R.string.empty_photos));
			}
			else
			{
				txtListIsEmpty.setText(getString(R.string.profileFail));
				Logger.d("user was shown profileFail error message");
			}
			txtListIsEmpty.setVisibility(View.VISIBLE);
		}
		else
			txtListIsEmpty.setVisibility(View.GONE);
	}
	
	public void showEmptyListMessage() {
		txtListIsEmpty.setText(getString(R.string.signin_reqd_photos));
		txtListIsEmpty.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void onResume() {
		// Redraws from the shared list on every resume.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		((MainMMOLContainer)getActivity()).setHeaderInfo("Photo Albums");
		super.onResume();
	}

	@Override
	protected void onValidated() {
		Logger.d("Photo album list onValidated.");
		if (CacheManager.shouldRefresh(LAST_REFRESHED))
		{
			new FetchTask(photoAlbumListSortBy,photoAlbumListOrderBy).execute();
		}
		else 
		{
			// A recent refresh skips the network, so the held list is shown and treated as fetched
			// data.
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
	public void onDestroy() 
	{
		
		super.onDestroy();
	}
	
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		case DIALOG_PROGRESS:
			// On cancel the list shows the failure-style message, because no data arrived.
			dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, LOADING_ALBUMS);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Logger.d("User clicked cancel while fetching data");
					showEmptyListIndicator(false);	
				}
			});
			break;
		}

		return dialog;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onPrepareOptionsMenu(Menu menu)
	{
		// Every item below is added to group 0, and this method runs each time the menu is
		// prepared, so the group is cleared first to keep items from piling up.
		menu.removeGroup(0);

		menu.add(0, MENU_UPLOAD_QUEUE, 0, "Upload Queue").setIcon(android.R.drawable.ic_menu_upload);

		// create sorting menu - Alphabetically and Newest
		SubMenu subMenuSortBy = menu.addSubMenu(0, MENU_SORT_BY, 0, "Sort By").setIcon(android.R.drawable.ic_menu_sort_by_size);
		MenuItem subMenuItemAlphabetically = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Alphabetically");
		MenuItem subMenuItemNewest = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Newest");

		// Only the matching item is made checkable; a stored value that matches neither constant
		// leaves both items unchecked.
		if (photoAlbumListSortBy.equals(PHOTO_ALBUM_LIST_ALPHABETICALLY))
		{
			subMenuItemAlphabetically.setCheckable(true);
			subMenuItemAlphabetically.setChecked(true);
		}
		else
			if (photoAlbumListSortBy.equals(PHOTO_ALBUM_LIST_NEWEST))
			{
				subMenuItemNewest.setCheckable(true);
				subMenuItemNewest.setChecked(true);
			}

		menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)	{
		// Returns true for every item, including IDs no case matches.
		switch (item.getItemId())
		{
		case MENU_HOME:
			startActivity(new Intent(getActivity(), FVApplication.MAIN_ACTIVITY_CLASS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			getActivity().finish();
			
			
			break;

		case MENU_REFRESH:
			if(isAuthenticated())
				new FetchTask(photoAlbumListSortBy,photoAlbumListOrderBy).execute();
			break;

		case MENU_SORT_BY_ITEMS:
			// These titles must stay identical to the ones added in onPrepareOptionsMenu.
			// Alphabetical always pairs with ASC and Newest with DESC.
			if (item.getTitle().equals("Alphabetically"))
			{
				photoAlbumListSortBy = PHOTO_ALBUM_LIST_ALPHABETICALLY;
				photoAlbumListOrderBy = "ASC";
			}
			else
				if (item.getTitle().equals("Newest"))
				{
					photoAlbumListSortBy = PHOTO_ALBUM_LIST_NEWEST;
					photoAlbumListOrderBy = "DESC";
				}
			// Saved before the authentication check, so the choice persists even when no fetch
			// starts.
			savePhotoAlbumListSettings();
			if(isAuthenticated())
				new FetchTask(photoAlbumListSortBy,photoAlbumListOrderBy).execute();

			break;

		case MENU_HELP:
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_photos.htm");
			startActivity(intent);
			break;
		case MENU_UPLOAD_QUEUE:
			Intent qIntent = new Intent(getActivity(), QueueUploadItemList.class);
			qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Media Upload Queue");
			qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_type", 0L);
			startActivity(qIntent);
			break;
		}
		return(true);
	}

	private void loadPhotoAlbumListSettings()
	{
		// The preference file name and keys must match those in savePhotoAlbumListSettings.
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
		photoAlbumListSortBy = settings.getString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_SORTBY, photoAlbumListSortBy);
		photoAlbumListOrderBy = settings.getString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_ORDERBY, photoAlbumListOrderBy);
	}

	private void savePhotoAlbumListSettings()
	{
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_SORTBY, photoAlbumListSortBy);
		editor.putString(SHARED_PREFERENCE_PHOTO_ALBUM_LIST_ORDERBY, photoAlbumListOrderBy);
		// commit writes to storage synchronously, before the fetch below starts.
		editor.commit();
	}

	/**
	 * Runs one album fetch; the sort values are captured at construction, so a sort change made
	 * during a fetch does not alter that request.
	 */
	public class FetchTask extends AsyncWorker
	{
		private String sortBy;
		private String sortOrder;
		private ArrayList<PhotoAlbum> albums;

		public FetchTask(String sortBy, String sortOrder)
		{
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
		}

		@Override
		public void onPreExecute()
		{
			showLoadingListIndicator(true);
		}

		@Override
		public void doInBackground() throws java.lang.Exception
		{
			// The time token is checked before the request, so the service call runs with a
			// refreshed token when one was needed.
			FVApplication.checkAndRefreshTimeToken();
			albums = PhotoService.getPhotoAlbums(this.sortBy, this.sortOrder);
		}

		@Override
		public void onPostExecute()
		{
			// The shared list is cleared and refilled rather than replaced, because the adapter
			// reads FVApplication.photo.albums on every call. LAST_REFRESHED changes only on this
			// success path, so a failed fetch leaves the old time.
			FVApplication.photo.albums.clear();
			FVApplication.photo.albums.addAll(albums);
			list.setAdapter(adapter);
			showLoadingListIndicator(false);
			showEmptyListIndicator(true);
			LAST_REFRESHED = System.currentTimeMillis();
			// An empty result raises an alert on top of the empty-list text.
			if(FVApplication.photo.albums.size() <=0)
				alert.showMMOLAlert(2081,getActivity(), true);
		}

		@Override
		public void onException(Exception ex)
		{
			showLoadingListIndicator(false);
			// Session errors show only the in-list message, with no alert. IO errors check
			// airplane mode first and then network availability, and fall back to the generic
			// alert when both look fine.
			if (ex instanceof SsoException) {
				ex.printStackTrace();
				showEmptyListIndicator(false);
			}
			else if (ex instanceof IOException)
			{

				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
				boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());
				if(airPlaneMode)
					alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity(), true);
				else if(!hasNetwork)
					alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity(), true);
				else
					alert.showAlert(100, getActivity(), true);
			}
			else
			{
				alert.showAlert(100, getActivity(), true);
			}

		}
	} // end public class FetchTask extends AsyncWorker

	private class PhotoAlbumAdapter extends BaseAdapter
	{
		public PhotoAlbumAdapter()
		{
			
		}
		
		public View getView(int rowIndex, View v, ViewGroup vg)
		{

			// Row views are recycled, so every field is reset on each call, including the
			// placeholder thumbnail, to keep an old album's image off a reused row.
			if (v == null)
			{
				LayoutInflater li = getActivity().getLayoutInflater();
				v = li.inflate(R.layout.listitem, null);
			}

			PhotoAlbum album = (PhotoAlbum) getItem(rowIndex);

			TextView tv1 = (TextView) v.findViewById(android.R.id.text1);
			TextView tv2 = (TextView) v.findViewById(android.R.id.text2);
			ImageView imageView = (ImageView) v.findViewById(R.id.thumb);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.albumthumb_photo);
			String url = UrlBuilder.getUrl(album.thumbUrl);
			String albumTimeHash = album.id;
			// The cache key is the album id, followed by the timestamp's hashCode when a timestamp
			// exists, so a changed timestamp gives a new key and a new thumbnail. With an empty
			// timestamp the id alone is the key.
			if(album.updateTimeStamp.length() > 0){
				albumTimeHash = albumTimeHash + Integer.toString(album.updateTimeStamp.hashCode());
			}
			Bitmap bmp = cache.getThumb(url,albumTimeHash);
			if(bmp != null){
				imageView.setImageBitmap(bmp);
			}

			tv1.setText(album.title);
			// Shows itemCount as, for example, "12 photos".
			tv2.setText(String.format("%d photos", album.itemCount));

			return v;
		}

		public int getCount()
		{
			return FVApplication.photo.albums.size();
		}

		public Object getItem(int rowIndex)
		{
			return FVApplication.photo.albums.get(rowIndex);
		}

		public long getItemId(int rowId)
		{
			// Every row reports ID 0; onItemClick looks albums up by position instead.
			return(0);
		}
	} // end private class PhotoAlbumAdapter extends BaseAdapter

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		PhotoAlbum album = (PhotoAlbum) adapter.getItem(position);
		// setOnSelectPhotoAlbumListener must be called before the first tap, since the listener is
		// used without a check.
		onSelectPhotoAlbumListener.select(album.id,album.title,album.itemCount);
	}
	public static interface OnSelectPhotoAlbumListener{
		public void select(String id,String title,int itemCount);
	}
	public void setOnSelectPhotoAlbumListener(OnSelectPhotoAlbumListener onSelectPhotoAlbumListener){
		this.onSelectPhotoAlbumListener = onSelectPhotoAlbumListener;
	}

}
