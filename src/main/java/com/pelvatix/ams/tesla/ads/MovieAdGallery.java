/*
 * Holds a horizontal strip of movie posters and opens a detail screen when one is tapped. The
 * two-argument constructor reads custom layout attributes that pick a poster size bucket, a
 * request ID and a content type, and may create an AdManager at once. setMovieAdItems copies the
 * items in and installs a new GalleryAdapter, which makes placeholder ImageViews sized by the
 * bucket and has a BitmapManager fetch the large or small image URL through an HTTP loader. A tap
 * turns the item's content ID into a view intent, or into a store search when the target package
 * is absent. release shuts down the BitmapManager.
 */
package com.pelvatix.ams.tesla.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.util.BitmapLoader;
import com.pelvatix.util.BitmapManager;
import com.pelvatix.util.HttpHelper;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ThreadFactory;

public class MovieAdGallery extends Gallery implements AdapterView.OnItemClickListener {
    /**
     * Namespace in which the CategoryID, Size, RequestID and ContentType layout attributes are
     * looked up.
     */
    public static final String xmlns = "http://tesla.ams.pelvatix.com/schemas";
    /**
     * Size buckets chosen from the Size attribute; makeView maps each one to a fixed poster width
     * and height in pixels.
     */
    private static final int SCREEN_SIZE_NORMAL=0;
    private static final int SCREEN_SIZE_LARGE=1;
    private static final int SCREEN_SIZE_XLARGE=2;
    private static final int SCREEN_SIZE_NORMAL_XHD=3;

    private Context context;

    private AdGalleryListener listener;

    private CacheManager cache = null;

    private ArrayList<MovieAdItem> adItems = new ArrayList<MovieAdItem>();

    private GalleryAdapter adapter = null;
    BitmapManager bitmapManager = null;
    private String categoryId;
    private int scSize = SCREEN_SIZE_NORMAL;

    /**
     * Comes from the RequestID attribute; when it is absent the constructor builds an AdManager
     * from the category at once, otherwise one is built only when setContentID is called.
     */
    String requestID = null;

    private AdManager mgr = null;
    public UiListener uiListener = null;

    private String url;
    private String contentType;
    /**
     * Called by the BitmapManager to open a stream for each poster URL with an HTTP GET.
     */
    private BitmapLoader loader = new BitmapLoader() {
        public InputStream load(String uri)throws Exception {
            return HttpHelper.doGetReq(uri);
        }
    };

    public MovieAdGallery(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor reads the custom attributes; the one- and three-argument constructors
     * leave categoryId, requestID, contentType and url null and scSize at normal.
     */
    public MovieAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        categoryId = attrs.getAttributeValue(xmlns,"CategoryID");
        String size = attrs.getAttributeValue(xmlns, "Size");
        requestID = attrs.getAttributeValue(xmlns,"RequestID");
        contentType = attrs.getAttributeValue(xmlns,"ContentType");
        this.setAnimationDuration(1000);

       // Set before the AdManager is built because it is passed to it here and reused by the
       // one-argument setContentID.
       url = FVApplication.GetMsvAppData().getEnv().getUrlCatalogSrv();

        if(requestID == null){
            mgr = new AdManager(context,this, url,categoryId);
        }
        // Case-insensitive match; a missing or unknown value such as "small" falls to
        // SCREEN_SIZE_NORMAL, giving 128x192 posters.
        if(size != null && size.equalsIgnoreCase("xlarge")){
            scSize = SCREEN_SIZE_XLARGE;
        }else if(size != null && size.equalsIgnoreCase("large")){
            scSize = SCREEN_SIZE_LARGE;
        }else if(size != null && size.equalsIgnoreCase("normal_xhd")){
            scSize = SCREEN_SIZE_NORMAL_XHD;
        }else{
            scSize = SCREEN_SIZE_NORMAL;
        }
    }

    public MovieAdGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * If CacheManager throws NoSuchAlgorithmException the trace is printed and cache stays null.
     * The gallery registers itself as its own click listener, so taps reach onItemClick.
     */
    private void init(Context context) {
        this.context = context;
        bitmapManager = new BitmapManager(context);
        try {
            cache = new CacheManager(context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.setOnItemClickListener(this);
    }

    public void setAdGalleryListener(AdGalleryListener _listener) {
        this.listener = _listener;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the gallery. The UI
     * listener is told to show the gallery only for a non-empty list, then a new adapter is
     * installed and position 1 is selected with animation.
     */
    public void setMovieAdItems(ArrayList<MovieAdItem> items) {

        this.adItems = new ArrayList<MovieAdItem>(items);
        if(uiListener != null && adItems.size() > 0){
            uiListener.makeGalleryVisible();
        }
        loadToGallery();
        setSelection(1, true);
    }


    public void setUiListener(UiListener ctActivity) {
        uiListener = ctActivity;
    }

    /**
     * Replaces any AdManager, using the url read from the layout; the overload below takes the URL
     * from the caller instead.
     */
    public void setContentID(String contentID) {
        mgr = new AdManager(context,this, url, contentID,requestID);
    }

    public void setContentID(String contentID,String _url) {
        mgr = new AdManager(context,this, _url, contentID,requestID);
    }

    public void addItem(String baseUrl, String action) {
       MovieAdItem item = new MovieAdItem();

        item.view = new ImageView(context);
        adItems.add(item);
    }

    /**
     * Each call installs a new adapter; it reads adItems directly, so it reflects the list as it
     * is now.
     */
    public void loadToGallery() {
        adapter = new GalleryAdapter();
        setAdapter(adapter);
    }

    /**
     * bitmapManager is package-visible and could be set to null elsewhere, hence the check.
     */
    public void release() {
        if (bitmapManager != null)
            bitmapManager.shutdownNow();
    }

    private void fillView(ImageView view, String url) {
        bitmapManager.setBitmap(view, loader, url);
    }

    /**
     * New views for positions inside the list get layout params for the bucket and a loading
     * drawable, the large drawable for every bucket except normal. A position at or past the list
     * size gets a bare ImageView.
     */
    private ImageView makeView(int position) {
        ImageView view = new ImageView(context);
        if(position < adItems.size()){
           if(this.scSize == SCREEN_SIZE_XLARGE){
               view.setLayoutParams(new Gallery.LayoutParams(272, 408));
               view.setImageResource(R.drawable.icon_poster_loading_large);
           }else if(this.scSize == SCREEN_SIZE_LARGE){
               view.setLayoutParams(new Gallery.LayoutParams(224, 336));
               view.setImageResource(R.drawable.icon_poster_loading_large);
           }else if(this.scSize == SCREEN_SIZE_NORMAL_XHD){
               view.setLayoutParams(new Gallery.LayoutParams(192, 288));
               view.setImageResource(R.drawable.icon_poster_loading_large);
           }else{
               view.setLayoutParams(new Gallery.LayoutParams(128, 192));
               view.setImageResource(R.drawable.icon_poster_loading);
           }

        }
        return view;

    }

    public class GalleryAdapter extends BaseAdapter {
        public int getCount() {
            return adItems.size();
        }

        public Object getItem(int position) {
            return adItems.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled convertView keeps the size it was created with, because makeView runs only
         * for new views; fillView is still called, so the recycled view gets the URL for its new
         * position. XLARGE and LARGE load the large image URL; NORMAL_XHD and NORMAL load the
         * small one.
         */
        public View getView(int position, View convertView,
                ViewGroup parent) {
            ImageView temp;
            if(convertView != null)
            {
                temp = (ImageView) convertView;
            }else{  //need to create new temp.
                temp = makeView(position);
            }

            if(position < adItems.size()){
                MovieAdItem item = adItems.get(position);
                if((scSize ==SCREEN_SIZE_XLARGE) || (scSize ==SCREEN_SIZE_LARGE)){
                    fillView(temp, item.getProductLargeImgUrl());
               }else{

                   fillView(temp, item.getProductSmallImgUrl());
               }


            }

            return temp;
        }
    }

    /**
     * position indexes adItems directly. If the target package is installed, a contentType of
     * exactly "TVS" opens episode details and anything else, including null, opens movie details,
     * with the content ID appended to the path. Otherwise a store search intent is started from
     * the gallery's context.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        MovieAdItem item = adItems.get(position);
        Intent intent = null;

        String contentId = item.getContentItemId();
        if(this.isMSVIntentAvailable()) {

        	if(this.contentType != null && "TVS".equals(this.contentType)){
        		   intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/" + contentId));
        	}else{
        		   intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/" + contentId));
        	}


        }
        else {

        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.pelvatix.ams.tesla"));

       }
     context.startActivity(intent);
    }

    /**
     * Each factory makes a plain thread and only sets its priority: normal, minimum or maximum.
     */
    class NormalPriorityThreadFactory implements ThreadFactory {

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    class MinPriorityThreadFactory implements ThreadFactory {

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }

    class MaxPriorityThreadFactory implements ThreadFactory {

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }

    /**
     * Returns true when the package manager has application info for the fixed package name;
     * NameNotFoundException prints its trace and yields false.
     */
    public boolean isMSVIntentAvailable() {

          boolean isInstalled=false;
          PackageManager packageManager = context.getPackageManager();

          try {
              ApplicationInfo info = packageManager.getApplicationInfo("com.pelvatix.ams.tesla", 0);
              new ApplicationInfo(info);
              isInstalled = true ;
          } catch (PackageManager.NameNotFoundException e) {
                 isInstalled = false;
                  e.printStackTrace();
          }
          return isInstalled;
      }

}
