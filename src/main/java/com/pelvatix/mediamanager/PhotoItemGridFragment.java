/*
 * Fragment form of the photo grid. Its host is cast to MainMMOLContainer, which shows the album
 * title in its own header on each resume. Scrolling asks the monitor for items, schduleFetch
 * starts a FetchTask for the next page, and the results are added to the shared
 * FVApplication.photo.items list that the adapter reads. Title and id come from the fragment
 * arguments, and a missing id is looked up inside the worker. onPostExecute never clears the list
 * for the first page, so only onCreate and the refresh menu case empty it.
 */
package com.pelvatix.mediamanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.PhotoItem;
import com.pelvatix.mediamanager.service.HttpHelper;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoException;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.MemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoItemGridFragment extends ProtectedFragment implements AdapterView.OnItemClickListener { 
    
    private final static int DIALOG_PROGRESS = 0;
    private final static int MENU_HOME = 0;
    private final static int MENU_REFRESH = 1;
    private final static int MENU_HELP = 2;
    
    private GridView grid;
    private PhotoItemAdapter adapter;	
    private String albumId = null;
    private String albumTitle = null;
    /**
     * Static, so every instance of this fragment shares it. onPause shuts it down and sets it to
     * null, and onResume creates a new one, so thumbnails load only while the fragment is resumed.
     */
    private static BitmapManager bitmapManager;	
    /**
     * Cleared on low memory only when it has been set.
     */
    private static MemoryCache memCache;
    private ScrollMonitor scrollMonitor;
    private TextView txtListIsEmpty;
    private AlertUtil alert;
    
    /**
     * Opens the thumbnail stream for BitmapManager, turning the item's thumbnail url into a full
     * address through UrlBuilder before the GET.
     */
    private BitmapLoader loader = 
            new BitmapLoader() {
        @Override
        public InputStream load(String url) throws Exception {
            return HttpHelper.doGetReq(UrlBuilder.getUrl(url),
                    8000, // connection timeout
                    10000);// read timeout
        }
    };
    
    /**
     * Needs an attached activity for its context. It is called from onCreate, where the fragment
     * is attached, and falls back to 250 when no page size is saved.
     */
    private int GetListPreferencePagingSize()
    {
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("mmshared_prefs", Context.MODE_PRIVATE);
        return prefs.getInt("listPagingPref", 250);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequiresPreValidation(true);
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);        
        
        Handler mHandler = new Handler(getActivity().getMainLooper());
        
        // The monitor ignores the arguments passed to requestItems; schduleFetch reads the page
        // number, size and force flag from the monitor's fields.
        scrollMonitor = new ScrollMonitor(GetListPreferencePagingSize()){
            
            @Override
            public void requestItems(int pageNo, int pageSize, Boolean forceRefresh) {
                
                schduleFetch();
                
            }
        };
        
        // Requires arguments to have been set on the fragment; with none, getArguments returns
        // null and this line throws.
        albumTitle = getArguments().getString("title");
        albumId = getArguments().getString("albumId");

        // The list is shared application state, so it is emptied before this grid shows anything,
        // which keeps another album's items out.
        FVApplication.photo.items.clear();
        adapter = new PhotoItemAdapter();
        Tracker.trackPageView(getActivity());
        alert = new AlertUtil();
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with false lets the layout use the parent's layout parameters and
        // leaves attaching the view to the fragment manager.
        View view = inflater.inflate(R.layout.photogrid, container, false);
        // The layout's header is the PhotoItemGrid activity's; the container shows its own.
        view.findViewById(R.id.header).setVisibility(View.GONE);
        grid = (GridView) view.findViewById(R.id.gridview);
        grid.setOnItemClickListener(this);
        // The monitor and adapter are built in onCreate, so a recreated view reuses them and keeps
        // the loaded items and paging position.
        grid.setOnScrollListener(scrollMonitor);
        grid.setFastScrollEnabled(true);
        grid.setAdapter(adapter);
        
        txtListIsEmpty = (TextView)view.findViewById(R.id.txt_list_empty);
        
        return view;
    }
        
    private void showEmptyListIndicator() 
    {
        if (FVApplication.photo.items.size() <= 0)
            txtListIsEmpty.setVisibility(View.VISIBLE);
        else
            txtListIsEmpty.setVisibility(View.GONE);
    }   
    
    /**
     * Scehdule call to retrieve list items from network.
     */
    public void schduleFetch() 
    {
        // Nothing is fetched while the user is not authenticated. The page asked for is lastPage +
        // 1, so with lastPage 3 the task requests page 4, and its items are appended.
        if (!isAuthenticated())
            return;
        
        // Make a Fetch Call
        new FetchTask(scrollMonitor.lastPage + 1, scrollMonitor.pageSize, scrollMonitor.isLastForced).execute();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * The lookup runs synchronously on the calling thread, which is the fetch's worker thread.
     */
    private void fetchAlbumId() {
        
        try {
            albumId = PhotoService.getPhotoAlbumID(albumTitle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new ProgressDialogAnimOnly(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
                break;

            default:
                dialog = null;
        }
        return dialog;
    }   
    
    @Override
    public void onPause() {         
        if (bitmapManager != null){
            Logger.d("bitmapmanager shutdown and cleaned up.");			
            bitmapManager.shutdownNow();
            bitmapManager = null;
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {	
        if (bitmapManager == null) {
            Logger.d("creating and initializing bitmapmanager instance");
            bitmapManager = new BitmapManager(getActivity(),
                    4,
                    31536000000L);
        }
        
        // The host must be a MainMMOLContainer; any other activity makes this cast throw. The
        // title is set again on each resume, so it comes back after another screen has changed it.
        MainMMOLContainer activity = (MainMMOLContainer) getActivity();
        activity.setHeaderInfo(albumTitle);

        super.onResume();
    }
    
    @Override
    public void onStop() {	
        super.onStop();
    }
    
    @Override
    public void onLowMemory() {
        if (memCache != null)
            memCache.clear();
        super.onLowMemory();
    }
    
    //Grid onclick event
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        
        // The position is stored in shared application state, and only the album title goes to the
        // viewer as an extra.
        FVApplication.photo.index = position;
        Intent i = new Intent(getActivity(), PhotoItemViewFast.class);
        i.putExtra("albumName", albumTitle);		
        startActivity(i);
    }	
   
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        // Only a help item is added, and it joins the host activity's menu.
        menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_HOME:
        {
            Intent homeIntent = new Intent(getActivity(), FVApplication.MAIN_ACTIVITY_CLASS);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);			
            getActivity().finish();
        }
            break;
        case MENU_HELP:
        {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            // Passes the help page from the app's assets to HelpActivity as the EXTRA_STREAM
            // extra.
            intent.putExtra(Intent.EXTRA_STREAM,"file:///android_asset/help_photos.htm");	
            startActivity(intent);
        }	    	
            break;
        case MENU_REFRESH:    
            // The list is emptied before the monitor's refresh because onPostExecute here only
            // appends; without the clear, the first page would be added after the old items.
            FVApplication.photo.items.clear();
            scrollMonitor.Refresh();
            break;
        }
        
        return true;
    }
    
    
    /**
     * Serves cells straight from the shared item list, so notifyDataSetChanged must follow each
     * change to that list.
     */
    private class PhotoItemAdapter extends BaseAdapter {
        
        private class ViewHolder {
            ImageView icon;
        }
        
        @Override
        public boolean areAllItemsEnabled() {			
            return false;
        }	
        
        @Override
        public boolean isEnabled(int position) {			
            // Only items whose status is "C" can be tapped; getView also draws the others
            // lightened.
            PhotoItem item =  getItem(position);
            return item.status.equals("C");				
        }
        
        @Override
        public int getCount() {			
            return FVApplication.photo.items.size();
        }
        
        @Override
        public PhotoItem getItem(int i) {			
            return FVApplication.photo.items.get(i);
        }

        @Override
        public long getItemId(int position) {			
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
             
            if (convertView != null) {
                v = convertView;
            }
            else {
                v = makeView(position);
            }
            
            final PhotoItem item =  FVApplication.photo.items.get(position);					
            ViewHolder holder = (ViewHolder)v.getTag();
            
            // A recycled cell still shows its old thumbnail, so it is cleared first. With no
            // manager or a null url, the cell stays blank.
            holder.icon.setImageBitmap(null);
            if (bitmapManager != null){					
                if (item.thumbUrl != null)
                    bitmapManager.setBitmap(holder.icon, loader, item.thumbUrl);
                else 
                    Logger.d("Skipping image load as thumburl is null for id:" + item.id);
            }
            // The filter is set or cleared on every call because a recycled cell keeps its last
            // item's filter.
            if (!item.status.equals("C")){
                holder.icon.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.LIGHTEN);				
            }else{
                holder.icon.setColorFilter(null);
            }				
            
            return v;
        }
        
        private View makeView(int position) {
            
            // Inflates through the host activity's inflater because the adapter holds none, so the
            // fragment must be attached when cells are built.
            ViewGroup root = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.photogriditem, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView)root.findViewById(R.id.thumb);	
            root.setTag(holder);
            
            return root;
        }			
    }		
    
    /**
     * Fetches one page. The progress dialog shows before the request, doInBackground loads the
     * items off the UI thread, and onPostExecute appends them, while errors are reported in
     * onException.
     */
    public class FetchTask extends AsyncWorker {
        private int pageNo, pageSize;	
        private Boolean forceRefresh = false;
        private ArrayList<PhotoItem> fetched = null;
        
        public FetchTask(int pageNo, int pageSize, Boolean forceRefresh) {			
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void onPreExecute() {
            // The dialog is shown through the host activity's managed dialogs, keyed by
            // DIALOG_PROGRESS.
            getActivity().showDialog(DIALOG_PROGRESS);			
        }

        @Override
        public void doInBackground() throws Exception 
        {
            FVApplication.checkAndRefreshTimeToken();
            // Without an album id the id is looked up by title. If that lookup throws, albumId
            // stays null and this fetch is made with a null id.
            if (albumId==null)
                fetchAlbumId();
            ArrayList<PhotoItem> photos =
                    PhotoService.getPhotoItems(albumId, pageNo, pageSize, forceRefresh);
            // The page is appended to the list on the UI thread in onPostExecute, or in onResume
            // if the fragment was paused during the request.
            fetched = photos;
        }

        @Override
        public void onPostExecute() {
            dismissDialogSafe(DIALOG_PROGRESS);
            if (!isPaused()) {
                // Appends only when a list was stored. Every page, the first included, is added to
                // whatever the list already holds.
                if (fetched != null)
                    FVApplication.photo.items.addAll(fetched);
                adapter.notifyDataSetChanged();
                showEmptyListIndicator();
                
                // Raises an alert when the list is still empty after this page.
                if (FVApplication.photo.items.size() <= 0)
                    alert.showMMOLAlert(2082, getActivity(), true);
            } else {
                showWhenResumed(this);
            }
        }

        @Override
        public void onException(Exception ex) {			
            dismissDialogSafe(DIALOG_PROGRESS);			
        
            // Sign-on errors are only logged. I/O errors are checked for airplane mode first, then
            // for lost network, and fall back to the general alert. Any other exception also gets
            // the general alert.
            if (ex instanceof SsoException)
                ex.printStackTrace();					
            else if ( ex instanceof IOException)
            {
                boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getActivity().getApplicationContext());
                boolean hasNetwork = SystemUtilities.isNetworkAvailable(getActivity().getApplicationContext());
                
                if (airPlaneMode)
                    alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, getActivity(), true); 
                else if (!hasNetwork)
                    alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, getActivity(), true); 
                else 
                    alert.showAlert(100, getActivity(), true);
            }
            else{
                alert.showAlert(100, getActivity(), true);
            }
        }
    };
}
