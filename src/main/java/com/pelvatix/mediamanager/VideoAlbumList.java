/*
 * Shows the signed-in user's video playlists as a list, backed by the app-wide list
 * FVApplication.video.albums, which the adapter reads directly. After ProtectedActivity validation
 * calls onValidated, FetchTask either loads albums in the background using the saved sort field
 * and order, or the list already held is shown if CacheManager.shouldRefresh says it is still
 * fresh. A successful fetch replaces the shared list, attaches the adapter and stamps
 * LAST_REFRESHED. The header refresh button, the Refresh and sort menu items, and an
 * upload-complete broadcast all refetch. The sort choice is kept in SharedPreferences, and tapping
 * a row opens VideoItemList for that album.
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
import com.pelvatix.mediamanager.data.VideoAlbum;
import com.pelvatix.mediamanager.queue.QueueUploadItemList;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.ArrayList;

public class VideoAlbumList extends ProtectedActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Preference keys in the "M3_USER_SETTINGS" file; loadVideoAlbumListSettings and
     * saveVideoAlbumListSettings use the same pair.
     */
    private static final String SHARED_PREFERENCE_VIDEO_ALBUM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ALBUM_LIST_SORTBY";
    private static final String SHARED_PREFERENCE_VIDEO_ALBUM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ALBUM_LIST_ORDERBY";
    /**
     * The two sort-field values sent to VideoService and stored in preferences; "Title" goes with
     * "ASC" and "UploadDate" with "DESC" in onOptionsItemSelected.
     */
    private static final String VIDEO_ALBUM_LIST_ALPHABETICALLY = "Title";
    private static final String VIDEO_ALBUM_LIST_NEWEST = "UploadDate";
    /**
     * Static, so the timestamp of the last shown fetch outlives this activity instance within the
     * process; 0 means no fetch has been shown yet.
     */
    private static long LAST_REFRESHED = 0;
    private String videoAlbumListSortBy = VIDEO_ALBUM_LIST_ALPHABETICALLY;
    private String videoAlbumListOrderBy = "ASC";

    private ListView list;
    private VideoAlbumAdapter adapter;
    private BitmapCache cache;
    private Intent starter;
    private TextView txtListIsEmpty;
    /**
     * Dialog id used by showDialog, onCreateDialog and dismissDialogSafe; no other id is handled.
     */
    private static final int DIALOG_PROGRESS = 0;
    public static final String LOADING_ALBUMS = "Loading Video Playlists...";
    private Header header;
    private final boolean forceLogin = true;
    private static final int MENU_HOME = 0;
    private static final int MENU_REFRESH = 1;
    private static final int MENU_SORT_BY = 2;
    private static final int MENU_SORT_BY_ITEMS = 3;
    private static final int MENU_HELP = 4;
    private static final int MENU_UPLOAD_QUEUE = 12;
    private AlertUtil alert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        setContentView(R.layout.list);
        // Runs before any fetch can start, so the first FetchTask already uses the saved sort
        // field and order.
        loadVideoAlbumListSettings();
        alert = new AlertUtil();
        header = new Header(this);
        header.setTitleText("Video Playlists");
        header.setRefreshVisibility(View.VISIBLE);
        header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {

            @Override
            public void onClick(View v) {
                fetchData();
            }
        });
        header.setOnHomeClickListener(new Header.OnHomeClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity forward and clears
                // activities above it; finish then closes this screen.
                startActivity(new Intent(VideoAlbumList.this,
                        FVApplication.MAIN_ACTIVITY_CLASS)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        starter = getIntent();
        list = (ListView) findViewById(R.id.list);
        adapter = new VideoAlbumAdapter();
        // Thumbnails fall back to the video album placeholder drawable until loaded.
        cache = new BitmapCache(this, R.drawable.albumthumb_video);
        cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {

            @Override
            public void updated() {
                // getView asks the cache again on every redraw, so refreshing the adapter here
                // replaces placeholders with thumbnails as they arrive.
                adapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener(this);
        txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);
        list.setFastScrollEnabled(true);
        Tracker.trackPageView(this);
        // Both receivers registered here are unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
        registerReceiver(uploadCompleteReceiver,
                new IntentFilter("com.pelvatix.mediamanager.action_queue_update_on_upload_complete"));
    }

    @Override
    protected void onResume() {
        // Redraws from the shared album list, which may have changed while this screen was away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Picks among three messages when the shared list is empty: sign-in required if there is no
     * valid SSO cookie, the empty-playlists text if a fetch completed, otherwise the profile
     * failure text. With one or more albums the message is hidden.
     */
    private void showEmptyListIndicator(boolean dataFetched) {
        if (FVApplication.video.albums.size() <= 0) {
            if (!SsoService.hasValidCookie(getApplicationContext())) {
                Logger.d("user was shown 'required signin' message");
                txtListIsEmpty.setText(getString(R.string.signin_reqd_videos));
            } else {
                if (dataFetched) {
                    txtListIsEmpty.setText(getString(R.string.empty_videos));
                } else {
                    txtListIsEmpty.setText(getString(R.string.profileFail));
                    Logger.d("user was shown profileFail error message");
                }
            }
            txtListIsEmpty.setVisibility(View.VISIBLE);
        } else {
            txtListIsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless isAuthenticated returns true. The sort field and order are copied into
     * the task now, so a sort change made later does not affect a task already running.
     */
    private void fetchData() {
        if (isAuthenticated()) {
            new FetchTask(videoAlbumListSortBy, videoAlbumListOrderBy).execute();
        }
    }

    @Override
    protected void onValidated() {
        Logger.d("Video album list onValidated.");
        // A stale or never-set LAST_REFRESHED triggers a network fetch; otherwise the list already
        // held in FVApplication is shown without one.
        if (CacheManager.shouldRefresh(LAST_REFRESHED)) {
            fetchData();
        } else {
            showEmptyListIndicator(true);
            list.setAdapter(adapter);
        }
    }

    @Override
    protected void onValidationFailed() {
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
        // Any id other than DIALOG_PROGRESS returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(this,
                        android.R.style.Theme_Translucent_NoTitleBar, LOADING_ALBUMS);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger.d("User clicked cancel while fetching data");
                        // Passes false, so an empty list with a valid cookie shows the profile
                        // failure text rather than the empty-playlists text.
                        showEmptyListIndicator(false);
                    }
                });
                break;
        }
        return dialog;
    }

    /**
     * Carries one fetch. onPreExecute shows the progress dialog. doInBackground fills albums. Then
     * either onPostExecute or onException closes the dialog.
     */
    public class FetchTask extends AsyncWorker {

        private String sortBy, sortOrder;
        private ArrayList<VideoAlbum> albums;

        public FetchTask(String sortBy, String sortOrder) {
            this.sortBy = sortBy;
            this.sortOrder = sortOrder;
        }

        @Override
        public void onPreExecute() {
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        public void doInBackground() throws Exception {
            // Calls checkAndRefreshTimeToken before the album request so the request goes out
            // after that token check.
            FVApplication.checkAndRefreshTimeToken();
            albums = VideoService.getVideoAlbums(sortBy, sortOrder);
        }

        @Override
        public void onPostExecute() {
            // Nothing here runs while paused; onResume runs it, so LAST_REFRESHED advances only
            // once the result is shown.
            if (!isPaused()) {
                // The shared album list is replaced only while this screen is not paused, so a
                // result that arrives after the user has left waits for onResume. The adapter reads
                // the same list directly, so it must stay a clear-then-addAll replacement.
                FVApplication.video.albums.clear();
                // Stamped only on this path, so a failed fetch leaves LAST_REFRESHED unchanged and
                // the next onValidated tries again.
                FVApplication.video.albums.addAll(albums);
                dismissDialogSafe(DIALOG_PROGRESS);
                list.setAdapter(adapter);
                showEmptyListIndicator(true);
                LAST_REFRESHED = System.currentTimeMillis();
                if (FVApplication.video.albums.size() <= 0) {
                    // A fetch that succeeded but returned no albums shows AlertUtil message 2089
                    // in addition to the empty-list text.
                    alert.showMMOLAlert(2089, VideoAlbumList.this, true);
                }
            } else {
                showWhenResumed(this);
            }
        }

        @Override
        public void onException(Exception ex) {
            // The dialog is dismissed first so every error branch below leaves no spinner behind.
            dismissDialogSafe(DIALOG_PROGRESS);

            // An SsoException only prints its stack trace; no alert is shown for it.
            if (ex instanceof SsoException) {
                ex.printStackTrace();
            } else if (ex instanceof IOException) {
                boolean airPlaneMode = SystemUtilities.isAirplaneModeON(
                    VideoAlbumList.this.getApplicationContext());
                boolean hasNetwork = SystemUtilities.isNetworkAvailable(
                    VideoAlbumList.this.getApplicationContext());
                // The airplane-mode check comes first, so when airplane mode is on and the network
                // is also unavailable, the airplane alert wins. Only an IOException on a connected
                // device falls through to the generic alert 100.
                if (airPlaneMode) {
                    alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, VideoAlbumList.this, true);
                } else if (!hasNetwork) {
                    alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, VideoAlbumList.this, true);
                } else {
                    alert.showAlert(100, VideoAlbumList.this, true);
                }
            } else {
                alert.showAlert(100, VideoAlbumList.this, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        // Position indexes the shared album list through the adapter, so it matches the row the
        // user tapped as long as that list has not been replaced since the last redraw.
        VideoAlbum album = (VideoAlbum) adapter.getItem(position);
        Intent i = new Intent(this, VideoItemList.class);
        i.putExtra("com.pelvatix.mediamanager.extra_id", album.id);
        i.putExtra("com.pelvatix.mediamanager.extra_title", album.title);
        i.putExtra("com.pelvatix.mediamanager.extra_item_count", album.itemCount);
        startActivity(i);
    }

    private class VideoAlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return FVApplication.video.albums.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick looks items up by position instead.
            return 0;
        }

        @Override
        public Object getItem(int index) {
            return FVApplication.video.albums.get(index);
        }

        @Override
        public View getView(int index, View view, ViewGroup group) {

            if (view == null) {
                // Inflates only when no recycled row is passed in; a recycled row keeps its child
                // views, so they are just refilled below.
                view = getLayoutInflater().inflate(R.layout.listitem, null);
            }
            VideoAlbum album = (VideoAlbum) getItem(index);
            TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
            TextView tv2 = (TextView) view.findViewById(android.R.id.text2);
            ImageView iv = (ImageView) view.findViewById(R.id.thumb);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Resets to the placeholder first, so a recycled row never keeps the previous album's
            // thumbnail while this album's thumbnail is missing or not yet cached.
            iv.setImageResource(R.drawable.albumthumb_video);
			if (album.isThumbValid()) {
				String url = UrlBuilder.getUrl(album.thumbUrl);
				// A null bitmap leaves the placeholder; when the cache later reports an update,
				// notifyDataSetChanged calls getView again.
				Bitmap bmp = cache.getThumb(url, album.id);
				if (bmp != null) {
                    iv.setImageBitmap(bmp);
                }
			}
            tv1.setText(album.title);
            // Singular only for exactly one: 1 gives "1 video", while 0 gives "0 videos" and 5
            // gives "5 videos".
            if (album.itemCount != 1) {
                tv2.setText(String.format("%d videos", album.itemCount));
            } else {
                tv2.setText(String.format("%d video", album.itemCount));
            }
            return view;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is shown, and everything below is added in
		// group 0. Removing that group first keeps items from piling up on each showing.
		menu.removeGroup(0);
        menu.add(0, MENU_UPLOAD_QUEUE, 0, "Upload Queue").setIcon(android.R.drawable.ic_menu_upload);
		SubMenu subMenuSortBy = menu.addSubMenu(0, MENU_SORT_BY, 0, "Sort By").setIcon(android.R.drawable.ic_menu_sort_by_size);

		// Both sort entries share the id MENU_SORT_BY_ITEMS, so onOptionsItemSelected tells them
		// apart by title; the titles here and there must match exactly.
		MenuItem subMenuItemAlphabetically = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Alphabetically");
		MenuItem subMenuItemNewest = subMenuSortBy.add(0, MENU_SORT_BY_ITEMS, 0, "Newest");
		// Only the active sort entry is made checkable and checked. A saved value matching neither
		// constant leaves both unchecked.
		if (videoAlbumListSortBy.equals(VideoAlbumList.VIDEO_ALBUM_LIST_ALPHABETICALLY)) {
			subMenuItemAlphabetically.setCheckable(true);
			subMenuItemAlphabetically.setChecked(true);
		} else if (videoAlbumListSortBy.equals(VideoAlbumList.VIDEO_ALBUM_LIST_NEWEST)) {
			subMenuItemNewest.setCheckable(true);
			subMenuItemNewest.setChecked(true);
		}
		
		menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_HOME:
                Intent home = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
                break;
            case MENU_REFRESH:
                fetchData();
                break;
            case MENU_SORT_BY_ITEMS:
                // Example: choosing "Newest" sets "UploadDate" and "DESC", saves both, and
                // refetches in that order. A title matching neither entry still saves and
                // refetches with the current values.
                if (item.getTitle().equals("Alphabetically")) {
                	videoAlbumListSortBy = VIDEO_ALBUM_LIST_ALPHABETICALLY;
                	videoAlbumListOrderBy = "ASC";
                } else if (item.getTitle().equals("Newest")) {
                	videoAlbumListSortBy = VIDEO_ALBUM_LIST_NEWEST;
                	videoAlbumListOrderBy = "DESC";
                }
                saveVideoAlbumListSettings();
                fetchData();
                break;
            case MENU_HELP:
                Intent intent = new Intent(this, HelpActivity.class);
                // The help page is passed as an asset URL in EXTRA_STREAM for HelpActivity to
                // open.
                intent.putExtra(Intent.EXTRA_STREAM,"file:///android_asset/help_videos.htm");
                startActivity(intent);
                break;
            case MENU_UPLOAD_QUEUE:
                Intent qIntent = new Intent(this, QueueUploadItemList.class);
                qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Media Upload Queue");
                // The queue type is sent as a long 0, so the receiving screen must read it as a
                // long.
                qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_type", 0L);
                startActivity(qIntent);
                break;
        }
        // Returns true for every item, including ids not handled in the switch.
        return true;
    }

    /**
     * Restores the saved sort field and order from the user settings.
     */
    private void loadVideoAlbumListSettings() {
    	SharedPreferences settings = getApplicationContext().getSharedPreferences(
    			"com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
        // Without saved values, the field initialisers remain, giving "Title" and "ASC".
        videoAlbumListSortBy = settings.getString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_SORTBY, videoAlbumListSortBy);
        videoAlbumListOrderBy = settings.getString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_ORDERBY, videoAlbumListOrderBy);
    }
    
    private void saveVideoAlbumListSettings() {
    	SharedPreferences settings = getApplicationContext().getSharedPreferences(
    			"com.pelvatix.mediamanager.M3_USER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_SORTBY, videoAlbumListSortBy);
        editor.putString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_ORDERBY, videoAlbumListOrderBy);
        // commit writes synchronously, so the choice is stored before fetchData starts the new
        // request.
        editor.commit();
    }

    /**
     * Refetches the album list when an upload-complete broadcast arrives; the fetch still only
     * runs if isAuthenticated returns true.
     */
    private final BroadcastReceiver uploadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            fetchData();
        }
    };
}
