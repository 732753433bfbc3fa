/*
 * Shows a five-tab library screen (my library, music, photos, videos, bookmarks) that swaps list
 * fragments into a single container. The current tab comes from the second path segment of the
 * launching URI or from a tab's tag ("901" to "905"), is saved across recreation, and is
 * highlighted by setSelected. Loading goes through tabInputHandler, a short-lived thread, then
 * tabLoadHandler, which calls loadContent on the main thread to replace the fragment. Album lists
 * call back on selection to push an item fragment onto the back stack, and switching tabs pops
 * that stack first. The header offers search and refresh, refresh acting only on My Library, and a
 * DRM playback receiver is registered only between onResume and onPause.
 */
package com.pelvatix.ams.tesla.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMTool;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.MyLibraryListFragment;
import com.pelvatix.ams.tesla.msv.SearchActivity;
import com.pelvatix.ams.tesla.msv.WatchListFragment;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.mediamanager.AudioAlbumListFragment;
import com.pelvatix.mediamanager.AudioItemListFragment;
import com.pelvatix.mediamanager.Header;
import com.pelvatix.mediamanager.PhotoAlbumListFragment;
import com.pelvatix.mediamanager.PhotoItemGridFragment;
import com.pelvatix.mediamanager.ProtectedFragment;
import com.pelvatix.mediamanager.VideoAlbumListFragment;
import com.pelvatix.mediamanager.VideoItemListFragment;
import com.pelvatix.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class MainMMOLContainer extends FragmentActivity {

    /**
     * Indexes 0 to 4 follow the launch type order used in setSelected; selectedIndex starts at 0,
     * so the first setSelected clears tab 0's style.
     */
    private TextView[] tabs;
    private int selectedIndex = 0;
    private Header header;

    /**
     * Tags given to replaced fragments; only MYLIBRARY_FRAGMENT is looked up again, by
     * RefreshList.
     */
    private static final String BOOKMARKS_FRAGMENT = "bookamrks_fragment";
    private static final String MYLIBRARY_FRAGMENT = "mylibrary_fragment";

    private static final String AUDIO_ALBUM_FRAGMENT = "audio_album_fragment";
    private static final String AUDIO_ITEM_FRAGMENT = "audio_item_fragment";
    private static final String PHOTO_ALBUM_FRAGMENT = "photo_album_fragment";
    private static final String PHOTO_ITEM_FRAGMENT = "photo_item_fragment";
    private static final String VIDEO_ALBUM_FRAGMENT = "video_album_fragment";
    private static final String VIDEO_ITEM_FRAGMENT = "video_item_fragment";

    private BitmapManager bitmapManager;
    private LinearLayout loadingAnimation;
    private TextView txtListIsEmpty;
    private FrameLayout container;

    MSVAppData appData = FVApplication.GetMsvAppData();

    ArrayList<Category> selectedCategoryList = null;
    /**
     * Stays My Library when there is no launching URI or its code is not recognized.
     */
    int launchType = LAUNCH_TYPE_MYLIBRARY;

    /**
     * Internal codes; parseIntentInput maps the tab strings onto them and setSelected maps them to
     * tab indexes, so they only need to be distinct.
     */
    private final static int LAUNCH_TYPE_MYLIBRARY = 291;
    private final static int LAUNCH_TYPE_MUSIC = 292;
    private final static int LAUNCH_TYPE_PHOTOS = 293;
    private final static int LAUNCH_TYPE_VIDEOS = 294;
    private final static int LAUNCH_TYPE_BOOKMARKS = 295;

    /**
     * Supplies the playback receiver and filter registered in onResume and unregistered in
     * onPause.
     */
    private DRMTool drmTool = DRMTool.getDRMTool();

    /**
     * One shared instance, so replaceFragment can remove and re-add it without ever registering it
     * twice.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = getListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a 32-bit window surface with dithering before any content is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.mmol_main_container);

        loadingAnimation = (LinearLayout) findViewById(R.id.layout_HttpProgress2);
        txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);

        container = (FrameLayout) findViewById(R.id.fragment_container);

        header = new Header(this);
        header.setSearchVisibility(View.VISIBLE);
        header.setRefreshVisibility(View.VISIBLE);

        header.setOnRefreshClickListener(new Header.OnRefreshClickListener() {

            @Override
            public void onClick(View v) {
                RefreshList();
            }
        });

        header.setOnSearchClickListener(new Header.OnSearchClickListener() {

            @Override
            public void onClick(View v) {
                // My Library opens SearchActivity with the same "request" extra used by AppHeader;
                // the other tabs fall back to the activity's own search request.
                if (launchType == LAUNCH_TYPE_MYLIBRARY) { // Mylibrary action
                                                           // bar search.
                    Intent launchSettings = new Intent(MainMMOLContainer.this,
                            SearchActivity.class);
                    launchSettings.putExtra("request", 702);
                    startActivity(launchSettings);
                } else {
                    onSearchRequested();
                }
            }
        });

        // Home taps are accepted but have no effect on this screen.
        header.setOnHomeClickListener(new Header.OnHomeClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The array order must match the indexes in setSelected; a reordered array would highlight
        // the wrong tab.
        tabs = new TextView[5];
        tabs[0] = (TextView) findViewById(R.id.tab_purchases_id);
        tabs[1] = (TextView) findViewById(R.id.tab_music_id);
        tabs[2] = (TextView) findViewById(R.id.tab_photos_id);
        tabs[3] = (TextView) findViewById(R.id.tab_videos_id);
        tabs[4] = (TextView) findViewById(R.id.tab_bookmarks_id);

        // The bitmap manager is shut down in onDestroy.
        bitmapManager = BitmapManager.getInstance(this, 1);

        // The intent is parsed before highlighting, and the load is posted rather than run
        // directly, so fragments are added only after onCreate returns.
        parseIntentInput();
        setSelected(launchType);

        tabInputHandler.sendEmptyMessage(0);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving launchType lets a recreated screen return to the same tab.
        outState.putInt("LAUNCH_TYPE", launchType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The load posted in onCreate is handled only after these startup callbacks return, so
        // loadContent sees the restored tab. A missing key falls back to My Library.
        launchType = savedInstanceState.getInt("LAUNCH_TYPE",
                LAUNCH_TYPE_MYLIBRARY);
        setSelected(launchType);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only gets local in-process
        // broadcasts while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                drmTool.getMSCPlayReceiver(), drmTool.getMSCPlayIntentFilter());

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                drmTool.getMSCPlayReceiver());
    }

    private void parseIntentInput() {
        String launchTypeId = null;
        // For a URI path such as /a/903 the segments are [a, 903], giving "903" and the photos
        // tab. With fewer than two segments or an empty second one, null is passed and launchType
        // stays unchanged.
        Uri intentUri = getIntent().getData();
        if (null != intentUri) {
            List<String> pathParams = intentUri.getPathSegments();
            if (pathParams.size() >= 2 && pathParams.get(1).length() > 0) {
                launchTypeId = pathParams.get(1);
            }
        }
        parseIntentInput(launchTypeId);
    }

    private void parseIntentInput(String launchTypeId) {

        // Codes are matched exactly, ignoring case; null or any other string leaves launchType as
        // it was, so a tag "999" keeps the current tab.
        if ((null != launchTypeId)
                && (launchTypeId
                        .equalsIgnoreCase("901"))) {
            launchType = LAUNCH_TYPE_MYLIBRARY;
        } else if ((null != launchTypeId)
                && (launchTypeId.equalsIgnoreCase("902"))) {
            launchType = LAUNCH_TYPE_MUSIC;
        } else if ((null != launchTypeId)
                && (launchTypeId.equalsIgnoreCase("903"))) {
            launchType = LAUNCH_TYPE_PHOTOS;
        } else if ((null != launchTypeId)
                && (launchTypeId.equalsIgnoreCase("904"))) {
            launchType = LAUNCH_TYPE_VIDEOS;
        } else if ((null != launchTypeId)
                && (launchTypeId
                        .equalsIgnoreCase("905"))) {
            launchType = LAUNCH_TYPE_BOOKMARKS;
        }
    }

    /**
     * Sets page header title for the given launch type.
     * 
     * @param lType
     *            launch type
     */
    public void setHeader(int lType) {
        // Maps each launch type to a title; bookmarks reuse "My Library", while My Library itself
        // shows "MY Library". Unknown types leave the title unchanged.
        if (lType == LAUNCH_TYPE_MYLIBRARY) {
            setHeaderInfo("MY Library");
        } else if (lType == LAUNCH_TYPE_MUSIC) {
            setHeaderInfo("Music");
        } else if (lType == LAUNCH_TYPE_PHOTOS) {
            setHeaderInfo("Photos");
        } else if (lType == LAUNCH_TYPE_VIDEOS) {
            setHeaderInfo("Videos");
        } else if (lType == LAUNCH_TYPE_BOOKMARKS) {
            setHeaderInfo("My Library");
        }
    }

    public void setHeaderInfo(String title) {
        header.setTitleText(title);
    }

    /**
     * Called for a tab view that carries its code as a String tag. The order is: set the type,
     * highlight the tab, pop the back stack, then post the load. An unrecognized tag reloads the
     * current tab.
     */
    public void click(View view) {

        String tag = (String) view.getTag();

        parseIntentInput(tag);
        setSelected(launchType);

        resetFragmentStack();

        tabInputHandler.sendEmptyMessage(0);

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * fragments. removeMessages(0) drops still-queued duplicates, so a burst of taps leads to
     * fewer loads.
     */
    private final Handler tabLoadHandler = new Handler() {

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            removeMessages(0);
            loadContent();
        }
    };

    /**
     * Called on launch and from tap on tab
     */
    private final Handler tabInputHandler = new Handler() {
        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // Pending tab requests are dropped, then a new thread only forwards one message to
            // tabLoadHandler, so the actual load comes back to the main thread one queue hop
            // later.
            removeMessages(0);
            new Thread() {
                @Override
                public void run() {
                    tabLoadHandler.sendEmptyMessage(0);
                }
            }.start();
        }
    };

    /**
     * Only My Library and bookmarks set the refresh icon here; the other tabs leave it as it was.
     */
    private void loadContent() {

        if (launchType == LAUNCH_TYPE_MYLIBRARY) {
            header.setRefreshVisibility(View.VISIBLE);
            loadMyLibrary();
        } else if (launchType == LAUNCH_TYPE_MUSIC) {
            loadMusicAlbumList();
        } else if (launchType == LAUNCH_TYPE_PHOTOS) {
            loadPhotoAlbumList();
        } else if (launchType == LAUNCH_TYPE_VIDEOS) {
            loadVideoAlbumList();
        } else if (launchType == LAUNCH_TYPE_BOOKMARKS) {
            header.setRefreshVisibility(View.VISIBLE);
            loadBookmarks();
        }
    }

    /**
     * The parameter hides the field of the same name. An unknown type falls back to index 0.
     * Switching from music to videos, for example, clears tab 1's styling and then bolds tab 3.
     */
    private void setSelected(int launchType) {
        int index = 0;
        if (launchType == LAUNCH_TYPE_MYLIBRARY) {
            index = 0;
        } else if (launchType == LAUNCH_TYPE_MUSIC) {
            index = 1;
        } else if (launchType == LAUNCH_TYPE_PHOTOS) {
            index = 2;
        } else if (launchType == LAUNCH_TYPE_VIDEOS) {
            index = 3;
        } else if (launchType == LAUNCH_TYPE_BOOKMARKS) {
            index = 4;
        }

        // When the new index equals selectedIndex, the tab is cleared and then restyled, so it
        // stays selected.
        tabs[selectedIndex].setBackgroundDrawable(null);
        tabs[selectedIndex].setTypeface(android.graphics.Typeface.DEFAULT);
        tabs[selectedIndex].setSelected(false);
        tabs[selectedIndex].setTextColor(Color.WHITE);

        tabs[index].setBackgroundResource(R.drawable.tab_bg);
        tabs[index].setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        tabs[index].setSelected(true);
        tabs[index].setTextColor(Color.BLACK);

        selectedIndex = index;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bitmap manager obtained in onCreate once this screen is destroyed.
        bitmapManager.shutdownNow();
    }

    // ----------------------------------------------------------------------------------------------------
    // Tab data fragments.
    // ----------------------------------------------------------------------------------------------------

    /**
     * Loads My Library list.
     */
    private void loadMyLibrary() {
        // Tab roots replace the container without a back stack entry, so Back from a tab root
        // leaves the activity.
        MyLibraryListFragment lFragment = new MyLibraryListFragment();
        replaceFragment(R.id.fragment_container, lFragment, MYLIBRARY_FRAGMENT,
                false);
    }

    /**
     * Loads Music list.
     */
    private void loadMusicAlbumList() {
        // Picking an album opens its item list on the back stack, so Back returns to the album
        // list.
        AudioAlbumListFragment alFragment = new AudioAlbumListFragment();
        alFragment
                .setOnSelectAudioAlbumListener(new AudioAlbumListFragment.OnSelectAudioAlbumListener() {

                    @Override
                    public void select(String albumId, String title,
                            int itemCount) {
                        loadMusicItemList(albumId, title, itemCount);
                    }
                });

        replaceFragment(R.id.fragment_container, alFragment,
                AUDIO_ALBUM_FRAGMENT, false);
    }

    private void loadMusicItemList(String albumId, String title, int itemCount) {
        AudioItemListFragment aiFragment = new AudioItemListFragment();
        // The album id, title and item count reach the item fragment as arguments under these
        // keys; the photo and video loaders use the same keys.
        Bundle args = new Bundle();
        args.putString("albumId", albumId);
        args.putString("title", title);
        args.putInt("itemCount", itemCount);
        aiFragment.setArguments(args);
        replaceFragment(R.id.fragment_container, aiFragment,
                AUDIO_ITEM_FRAGMENT, true);
    }

    /**
     * Loads Photo Album list.
     */
    private void loadPhotoAlbumList() {
        PhotoAlbumListFragment alFragment = new PhotoAlbumListFragment();
        alFragment
                .setOnSelectPhotoAlbumListener(new PhotoAlbumListFragment.OnSelectPhotoAlbumListener() {

                    @Override
                    public void select(String albumId, String title,
                            int itemCount) {
                        loadPhotoItemGrid(albumId, title, itemCount);

                    }
                });

        replaceFragment(R.id.fragment_container, alFragment,
                PHOTO_ALBUM_FRAGMENT, false);
    }

    private void loadPhotoItemGrid(String albumId, String title, int itemCount) {
        PhotoItemGridFragment aiFragment = new PhotoItemGridFragment();
        Bundle args = new Bundle();
        args.putString("albumId", albumId);
        args.putString("title", title);
        args.putInt("itemCount", itemCount);
        aiFragment.setArguments(args);
        replaceFragment(R.id.fragment_container, aiFragment,
                PHOTO_ITEM_FRAGMENT, true);
    }

    /**
     * Loads Video Album list.
     */
    private void loadVideoAlbumList() {
        VideoAlbumListFragment alFragment = new VideoAlbumListFragment();
        alFragment
                .setOnSelectVideoAlbumListener(new VideoAlbumListFragment.OnSelectVideoAlbumListener() {

                    @Override
                    public void select(String albumId, String title,
                            int itemCount) {
                        loadVideoItemList(albumId, title, itemCount);
                    }
                });

        replaceFragment(R.id.fragment_container, alFragment,
                VIDEO_ALBUM_FRAGMENT, false);
    }

    private void loadVideoItemList(String albumId, String title, int itemCount) {
        VideoItemListFragment aiFragment = new VideoItemListFragment();
        Bundle args = new Bundle();
        args.putString("albumId", albumId);
        args.putString("title", title);
        args.putInt("itemCount", itemCount);
        aiFragment.setArguments(args);
        replaceFragment(R.id.fragment_container, aiFragment,
                VIDEO_ITEM_FRAGMENT, true);
    }

    /**
     * Loads Bookmarks list.
     */
    private void loadBookmarks() {
        WatchListFragment wFragment = new WatchListFragment();
        replaceFragment(R.id.fragment_container, wFragment, BOOKMARKS_FRAGMENT,
                false);
    }

    /**
     * Replaces the existing fragment with the given one.
     * 
     * @param layoutId
     *            layout id
     * @param pFragment
     *            fragment
     * @param tag
     *            tag id
     * @param toBackStack
     *            whether to add the transaction to the back stack
     */
    private void replaceFragment(int layoutId, Fragment pFragment, String tag,
            boolean toBackStack) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Replace removes whatever fragment the container holds, and the tag lets the new one be
        // found again.
        fragmentTransaction.replace(layoutId, pFragment, tag);
        if (toBackStack) {
            // Only item fragments get back stack entries. The listener is removed before being
            // added so repeated pushes never register it twice.
            fragmentTransaction.addToBackStack(null);

            getSupportFragmentManager().removeOnBackStackChangedListener(
                    backStackListener);
            getSupportFragmentManager().addOnBackStackChangedListener(
                    backStackListener);
        }

        // commit only schedules the transaction; the fragment is attached later on the main
        // thread.
        fragmentTransaction.commit();
        // The container is made visible after every replace.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Removes entire fragment stack.
     */
    private void resetFragmentStack() {
        FragmentManager fMgr = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count does not shrink during the loop; each pass
        // queues one pop, so two entries give two pops.
        for (int index = 0; index < fMgr.getBackStackEntryCount(); index++) {
            fMgr.popBackStack();
        }

    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        // The listener reads the back stack count and discards it, so a back stack change has no
        // further effect here.
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    manager.getBackStackEntryCount();
                }
            }
        };
        return result;
    }

    /**
     * On Refresh click refreshes the My Library list.
     */
    private void RefreshList() {
        // Only My Library refreshes. The cast and call assume its fragment has already been
        // committed under MYLIBRARY_FRAGMENT; findFragmentByTag returns null before that.
        if (launchType == LAUNCH_TYPE_MYLIBRARY) {
            MyLibraryListFragment lFragment = (MyLibraryListFragment) getSupportFragmentManager()
                    .findFragmentByTag(MYLIBRARY_FRAGMENT);
            lFragment.refreshList();
        }
    }

    /**
     * The library fragments show their dialogs through this activity; the fragment in the
     * container makes them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // For a fragment that is not a ProtectedFragment, null is returned, so no dialog is
        // created for that id.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof ProtectedFragment ? ((ProtectedFragment) fragment).createDialog(id) : null;
    }

}
