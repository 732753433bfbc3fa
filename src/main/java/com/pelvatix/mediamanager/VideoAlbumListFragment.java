/*
 * Shows the user's video playlists in a list and passes a tapped playlist's id, title and item
 * count to an OnSelectVideoAlbumListener. The rows read the album list held in
 * FVApplication.video.albums. FetchTask replaces that list on the UI thread after loading it
 * through VideoService, in the sort order picked from the options menu and kept in shared
 * preferences. Loading starts from the ProtectedFragment hooks: onValidated fetches when
 * CacheManager says the LAST_REFRESHED stamp is stale, and otherwise redisplays what is held,
 * while onValidationFailed only sets the empty-list message. Thumbnails come from a BitmapCache
 * whose update callback redraws the list.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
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
import com.pelvatix.mediamanager.data.VideoAlbum;
import com.pelvatix.mediamanager.queue.QueueUploadItemList;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.ArrayList;

public class VideoAlbumListFragment extends ProtectedFragment implements
        AdapterView.OnItemClickListener {

    // constants
    public static final String LOADING_ALBUMS = "Loading Video Playlists...";
    /**
     * Static, so every instance of this fragment shares the time of the last fetch that was shown;
     * it stays 0 until an onPostExecute has run.
     */
    private static long LAST_REFRESHED = 0;
    // data
    private ListView list;
    private VideoAlbumAdapter adapter;
    /**
     * Built in onCreate with the video placeholder drawable; its update listener calls
     * notifyDataSetChanged, so rows ask it again for thumbnails that were not ready on the first
     * draw.
     */
    private BitmapCache cache;
    // user actions
    private OnSelectVideoAlbumListener onSelectVideoAlbumListener;

    // Dialog Box implementation variables
    private final static int DIALOG_PROGRESS = 0;

    // GUI handles
    private TextView txtListIsEmpty;
    private LinearLayout loadingAnimation; // status message
    private TextView statusText;

    // Menu item constants
    private static final int MENU_HOME = Menu.NONE + 0;
    private static final int MENU_REFRESH = Menu.NONE + 1;
    private static final int MENU_SORT_BY = Menu.NONE + 2;
    /**
     * Both sort choices share this id, so onOptionsItemSelected tells them apart by their titles.
     */
    private static final int MENU_SORT_BY_ITEMS = Menu.NONE + 3;
    private static final int MENU_HELP = Menu.NONE + 4;
    private static final int MENU_UPLOAD_QUEUE = Menu.NONE + 12;

    // others
    private String videoAlbumListSortBy = "Title";
    /**
     * Paired with the sort field by the menu as Title/ASC or UploadDate/DESC; both fields are
     * overwritten from shared preferences in onCreate.
     */
    private String videoAlbumListOrderBy = "ASC";
    private AlertUtil alert = null;
    private static final String SHARED_PREFERENCE_VIDEO_ALBUM_LIST_SORTBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ALBUM_LIST_SORTBY";
    private static final String SHARED_PREFERENCE_VIDEO_ALBUM_LIST_ORDERBY = "com.pelvatix.mediamanager.SHARED_PREF_VIDEO_ALBUM_LIST_ORDERBY";
    private static final String VIDEO_ALBUM_LIST_NEWEST = "UploadDate";
    private static final String VIDEO_ALBUM_LIST_ALPHABETICALLY = "Title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        // Runs before any fetch, so FetchTask is built with the stored sort; it needs an attached
        // activity to reach the preferences.
        loadVideoAlbumListSettings();
        alert = new AlertUtil();
        adapter = new VideoAlbumAdapter();
        cache = new BitmapCache(getActivity(), R.drawable.albumthumb_video);
        cache.setOnUpdateListener(new BitmapCache.OnUpdateListener() {
            public void updated() {
                adapter.notifyDataSetChanged();
            }
        });
        Tracker.trackPageView(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_no_head, container, false);
        loadingAnimation = (LinearLayout) view.findViewById(R.id.layout_HttpProgress);
        txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);
        // Default empty text; showEmptyListIndicator may later swap it for the sign-in or
        // profile-failure text.
        txtListIsEmpty.setText(getResources().getText(R.string.empty_videos));

        statusText = (TextView) view.findViewById(R.id.status_text);
        statusText.setText(getResources().getText(R.string.loading_video_albums));

        // initialize list view
        list = (ListView) view.findViewById(R.id.list);
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        list.setFastScrollEnabled(true);
        list.setAdapter(adapter);
        txtListIsEmpty = (TextView) view.findViewById(R.id.txt_list_empty);
        return view;
    }

    /**
     * Showing the loader hides the empty-list text, but hiding the loader leaves that text as it
     * is, so onPostExecute follows with showEmptyListIndicator to decide it.
     */
    private void showLoadingListIndicator(boolean flgShow)
    {
        if (flgShow)
        {
            loadingAnimation.setVisibility(View.VISIBLE);
            txtListIsEmpty.setVisibility(View.GONE);
        }
        else
        {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        // The shared album list may have changed while this fragment was paused, so rows are
        // redrawn from it; the cast below requires the host activity to be a MainMMOLContainer.
        if (this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }
        ((MainMMOLContainer)getActivity()).setHeaderInfo("Video PlayLists");

        super.onResume();
    }

    /**
     * Acts only when the shared list is empty. The sign-in message wins when there is no valid SSO
     * cookie; otherwise dataFetched picks the plain empty text (true) or the profile-failure text
     * (false). A non-empty list always hides the text.
     */
    public void showEmptyListIndicator(boolean dataFetched) {
        if (FVApplication.video.albums.size() <= 0) {
            if(!SsoService.hasValidCookie(getActivity().getApplicationContext())){
                Logger.d("user was shown 'required signin' message");
                txtListIsEmpty.setText(getString(R.string.signin_reqd_videos));
            }
            else if(dataFetched){
                txtListIsEmpty.setText(getString(R.string.empty_videos));
            }
            else{
                txtListIsEmpty.setText(getString(R.string.profileFail));
                Logger.d("user was shown profileFail error message");
            }
            txtListIsEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            txtListIsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showEmptyListIndicator, this sets the sign-in text without looking at the list or the
     * cookie.
     */
    public void showEmptyListMessage() {

        txtListIsEmpty.setText(getString(R.string.signin_reqd_videos));
        txtListIsEmpty.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing when not authenticated; each call starts its own FetchTask, using the sort
     * fields as they are at that moment.
     */
    private void fetchData() {
        if (isAuthenticated()) {
            new FetchTask(videoAlbumListSortBy, videoAlbumListOrderBy).execute();
        }
    }

    @Override
    protected void onValidated() {
        Logger.d("Video album list onValidated.");
        // When no refresh is due, the held list is reattached and the empty text is chosen as if
        // data had been fetched.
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

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null for any id other than DIALOG_PROGRESS. Cancelling the progress dialog calls
     * showEmptyListIndicator with false, so an empty list shows the sign-in or profile-failure
     * text.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(getActivity(),
                                            android.R.style.Theme_Translucent_NoTitleBar, LOADING_ALBUMS);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Logger.d("User clicked cancel while fetching data");
                        showEmptyListIndicator(false);
                    }
                });
        }

        return dialog;
    }

    // user actions

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position is used directly as an index into the shared list; the listener must be set
        // through setOnSelectVideoAlbumListener before any row is clicked, since it is called
        // without a null check.
        VideoAlbum album = (VideoAlbum) adapter.getItem(position);
        onSelectVideoAlbumListener.select(album.id, album.title,album.itemCount);
    }

    public void setOnSelectVideoAlbumListener(
        OnSelectVideoAlbumListener onSelectVideoAlbumListener) {
        this.onSelectVideoAlbumListener = onSelectVideoAlbumListener;
    }

    /**
     * Receives the chosen playlist's id, title and item count from onItemClick.
     */
    public interface OnSelectVideoAlbumListener {

        public void select(String id, String title, int itemCount);
    }

    // inner classes

    private class VideoAlbumAdapter extends BaseAdapter {

        /**
         * Reuses the recycled row view when there is one, and inflates listitem only when the
         * ListView has none to give.
         */
        public View getView(int i, View view, ViewGroup parent) {
            // we need to make a new view
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.listitem, null);
            }

            VideoAlbum album = (VideoAlbum) getItem(i);
            TextView tv1 = (TextView) view
                           .findViewById(android.R.id.text1);
            TextView tv2 = (TextView) view
                           .findViewById(android.R.id.text2);
            ImageView imageView = (ImageView) view
                                  .findViewById(R.id.thumb);

            //set image
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder is set first so a recycled row never keeps the previous album's
            // picture while this album's thumbnail is missing or still loading.
            imageView.setImageResource(R.drawable.albumthumb_video);
            if(album.isThumbValid()){
                String url = UrlBuilder.getUrl(album.thumbUrl);
                // A null result leaves the placeholder; when the cache later reports an update,
                // the listener from onCreate redraws the rows and this lookup runs again.
                Bitmap bmp = cache.getThumb(url, album.id);

                if(bmp != null) {
                    imageView.setImageBitmap(bmp);
                }
            }

            //set text
            tv1.setText(album.title);
            // An itemCount of 3 gives "3 videos"; the text does not change for a count of 1.
            tv2.setText( String.format("%d videos", album.itemCount));

            return view;
        }

        public int getCount() {
            return FVApplication.video.albums.size();
        }

        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick is always 0 and only the
            // position identifies the album.
            return 0;
        }

        public Object getItem(int i) {
            return FVApplication.video.albums.get(i);
        }
    }

    /**
     * Loads the albums off the UI thread and applies the result, or an alert, back on it; sortBy
     * and sortOrder are fixed when the task is built.
     */
    public class FetchTask extends AsyncWorker {

        private String sortBy, sortOrder;
        /**
         * Written in doInBackground and read only in onPostExecute.
         */
        private ArrayList<VideoAlbum> fetched;

        public FetchTask(String sortBy, String sortOrder) {
            this.sortBy = sortBy;
            this.sortOrder = sortOrder;
        }

        public void onPreExecute() {
            showLoadingListIndicator(true);
        }

        public void doInBackground() throws Exception {
            // The time token is checked and refreshed before the VideoService call.
            FVApplication.checkAndRefreshTimeToken();

            fetched = VideoService.getVideoAlbums(sortBy, sortOrder);
            // The album list lives on FVApplication and is shared with every adapter that reads
            // it, so it is swapped on the UI thread in onPostExecute, and only while this fragment
            // is not paused. A fetch that finishes after a pause is swapped in by onResume.
        }

        public void onPostExecute() {
            // When the fragment is paused, the list is left untouched and the task is handed to
            // showWhenResumed instead.
            if (!VideoAlbumListFragment.this.isPaused()) {
                FVApplication.video.albums.clear();
                FVApplication.video.albums.addAll(fetched);
                list.setAdapter(adapter);
                showLoadingListIndicator(false);
                // Called with true because the data was fetched, so an empty result shows the
                // plain empty text unless the SSO cookie is invalid.
                showEmptyListIndicator(true);
                // Stamped only once the fetch is shown, which waits for onResume after a pause.
                LAST_REFRESHED = System.currentTimeMillis();
                if (FVApplication.video.albums.size() <= 0) {
                    // Besides the empty text, an empty result also raises the 2089 alert.
                    alert.showMMOLAlert(2089, getActivity(), true);
                }
            } else {
                showWhenResumed(this);
            }
        }

        /**
         * The loader is hidden but the held list and the empty text are left as they are; an
         * SsoException is only printed, with no alert.
         */
        public void onException(Exception ex) {
            showLoadingListIndicator(false);
            if(ex instanceof SsoException){
                ex.printStackTrace();
            }else if(ex instanceof IOException){//NETWORK Exception
                // Airplane mode is tested first, so it wins over the no-network alert when both
                // hold.
                final boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
                final boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());

                if(airPlaneMode) {
                    alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity(), true);
                } else if(!hasNetwork) {
                    alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity(), true);
                } else {
                    // Network failures while a network is available get the same code 100 alert as
                    // any other non-SSO failure.
                    alert.showAlert(100, getActivity(), true);
                }
            } else {
                alert.showAlert(100, getActivity(), true);
            }
        }
    }

    // ///////////////////////////////////////////////////////
    // menu handling and options from here onwards
    // ///////////////////////////////////////////////////////

    /** Creates the menu items */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // this is called only during the first invocation of ths menu
        // we do not want to put the menu items here because as more options
        // are added to the calling activity, we want them to be added to the
        // beginning of the menu, as done in this class (onPrepareOptionsMenu())
    }

    /** Prepares the menu items, called each time the menu is created */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Every item below is added in group Menu.NONE, so removing that group first keeps
        // repeated calls from adding duplicates.
        menu.removeGroup(Menu.NONE);

        menu
        .add(Menu.NONE, MENU_UPLOAD_QUEUE, Menu.NONE, "Upload Queue")
        .setIcon(android.R.drawable.ic_menu_upload);

        // Both choices carry MENU_SORT_BY_ITEMS; only their titles tell them apart when they are
        // selected.
        SubMenu subMenuSortBy = menu.addSubMenu(Menu.NONE, MENU_SORT_BY, Menu.NONE, "Sort By").setIcon(android.R.drawable.ic_menu_sort_by_size);
        MenuItem subMenuItemAlphabetically = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Alphabetically");
        MenuItem subMenuItemNewest = subMenuSortBy.add(Menu.NONE, MENU_SORT_BY_ITEMS, Menu.NONE, "Newest");

        // Only the current sort is made checkable and checked; a stored value other than Title or
        // UploadDate leaves neither checked.
        if (videoAlbumListSortBy.equals(VIDEO_ALBUM_LIST_ALPHABETICALLY)) {
            subMenuItemAlphabetically.setCheckable(true);
            subMenuItemAlphabetically.setChecked(true);
        }
        else if (videoAlbumListSortBy.equals(VIDEO_ALBUM_LIST_NEWEST)) {
            subMenuItemNewest.setCheckable(true);
            subMenuItemNewest.setChecked(true);
        }

        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help").setIcon(android.R.drawable.ic_menu_help);

        super.onPrepareOptionsMenu(menu);
    }

    /** User clicked on a menu item */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so each item is treated as handled here, including ids with no
        // matching case.
        switch (item.getItemId()) {
            case MENU_HOME:
                Intent home = new Intent(getActivity(), FVApplication.MAIN_ACTIVITY_CLASS);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                getActivity().finish();
                break;
            case MENU_SORT_BY_ITEMS:
                // These titles must match the ones added in onPrepareOptionsMenu; for example,
                // picking "Newest" sets UploadDate with DESC.
                if (item.getTitle().equals("Alphabetically")) {
                    videoAlbumListSortBy = VIDEO_ALBUM_LIST_ALPHABETICALLY;
                    videoAlbumListOrderBy = "ASC";
                } else if (item.getTitle().equals("Newest")) {
                    videoAlbumListSortBy = VIDEO_ALBUM_LIST_NEWEST;
                    videoAlbumListOrderBy = "DESC";
                }

                // The choice is saved before fetching, so it persists even when fetchData does
                // nothing because the user is not authenticated.
                saveVideoAlbumListSettings();
                fetchData();
                break;
            case MENU_UPLOAD_QUEUE:
                Intent qIntent = new Intent(getActivity(), QueueUploadItemList.class);
                qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_title", "Media Upload Queue");
                // Extras read by QueueUploadItemList; the queue type is passed as a long.
                qIntent.putExtra("com.pelvatix.mediamanager.extra_queue_type", 0L);
                startActivity(qIntent);
                break;
            case MENU_HELP:
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_videos.htm");
                startActivity(intent);
                break;
            case MENU_REFRESH:
                fetchData();
                break;
        }

        return true;
    }

    private void loadVideoAlbumListSettings() {

        // Mode 0 is Context.MODE_PRIVATE. The current field values, Title and ASC on first use,
        // serve as defaults when nothing is stored yet.
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", 0);
        videoAlbumListSortBy = settings.getString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_SORTBY, videoAlbumListSortBy);
        videoAlbumListOrderBy = settings.getString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_ORDERBY, videoAlbumListOrderBy);
    }

    private void saveVideoAlbumListSettings() {

        // Uses the same preferences file and keys as loadVideoAlbumListSettings, so the saved sort
        // is picked up the next time onCreate runs.
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("com.pelvatix.mediamanager.M3_USER_SETTINGS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_SORTBY, videoAlbumListSortBy);
        editor.putString(SHARED_PREFERENCE_VIDEO_ALBUM_LIST_ORDERBY, videoAlbumListOrderBy);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
