/*
 * Loads movie ad items for one category or content ID and hands them, shuffled, to a
 * MovieAdGallery. Each constructor registers the manager as the gallery's listener and then calls
 * getMovieList, which either reshuffles a list already loaded or starts an AdTask. The task's
 * doInBackground builds the request XML, POSTs it and parses the reply into movieList; its
 * onPostExecute shuffles that list and pushes it to the gallery. Poster updates arrive through
 * updatePosterImage and are posted to a Handler, so the image view is changed on that Handler's
 * thread.
 */
package com.pelvatix.ams.tesla.ads;

import android.content.Context;
import android.os.Handler;

import com.pelvatix.mediamanager.AsyncWorker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AdManager implements AdGalleryListener{

	private static final String CLASSTAG = AdManager.class.getSimpleName();

	private Context context;
	private MovieAdGallery gallery;
	private String url;
	private String postData;
	/**
	 * Static, so it is shared by every AdManager. The last constructor to run overwrites it.
	 * AdTask reads the manager's own copy instead.
	 */
	public static String categoryId;
	/**
	 * When this is null, AdTask sends no request and movieList keeps its previous contents.
	 */
	private String ownCategoryId;
	/**
	 * Replaced as a whole by the parse result, and only when parsing returns normally.
	 */
	public ArrayList<MovieAdItem> movieList = new ArrayList<MovieAdItem>();
	public static final int SHOW_FEATURED = 1347;
	public static final int SHOW_WHATZ_HOT = 1348;
	public static final int FEATURED_PRODUCT_REQUEST = 714;
	public static String requestParam = ""; 

	/**
	 * These values fill request slots 2 to 6: the first page, no media or rating filter, and
	 * ascending order by title column.
	 */
	private int pageLoadIndex = 1;
	private String currFilterWebStr = "ALL";
	private String currFilterRatingStr = "ALL";
	private String sortOrderAscendingType = "ASC";
	private String sortColumn = "product_consumerTitle";
	private String requestId = "";

	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * AdManager.
	 */
	Handler gHandler = new Handler(); 

	/**
	 * Constructor
	 * @param _context
	 * @param _gallery
	 * @param _url
	 * @param _strCategoryId
	 */
	public AdManager(Context _context, MovieAdGallery _gallery, String _url, String _strCategoryId)
	{
		context = _context;
		gallery = _gallery;
		gallery.setAdGalleryListener(this);
		url = _url;
		categoryId = _strCategoryId;
		ownCategoryId = _strCategoryId;
		requestId = "GETALLCONTENTLISTBYCATEGORYID";
		// The field initializer has just made movieList an empty list, so this first call always
		// starts an AdTask.
		getMovieList();
	}

	/**
	 * Constructor
	 * @param _context
	 * @param _gallery
	 * @param _url
	 * @param contentId
	 * @param strRequestId
	 */
	public AdManager(Context _context, MovieAdGallery _gallery, String _url, String contentId, String strRequestId)
	{
		context = _context;
		gallery = _gallery;
		gallery.setAdGalleryListener(this);
		url = _url;
		categoryId = contentId;
		ownCategoryId = contentId;
		requestId = strRequestId;
		getMovieList();
	}

	/**
	 * method : getMovieList
	 * parameters : 
	 * description: Get recommandation  movie list
	 */
	public void getMovieList()
	{
		{
			// Later calls reuse the loaded list and only reorder it, with no new request.
			if (movieList != null && movieList.size() > 0) 
			{
				Collections.shuffle(movieList);
				gallery.setMovieAdItems(movieList);
			} else {
				new AdTask().execute();
			}
		}
	}


	/**
	 * class : AdTask
	 * decription : worker thread to get the featured movies
	 *		
	 */
	public class AdTask extends AsyncWorker
	{
		@Override
		public void doInBackground() throws Exception {

			// The slot order is the one getPostData reads: 0 event, 1 ID, 2 page, 3 media filter,
			// 4 sort order, 5 sort column, 6 rating filter. Seven slots are needed for the page
			// and filter blocks to be written.
			String reqArray [] = new String[7];
			reqArray[0] = requestId;
			reqArray[1] = ownCategoryId;
			reqArray[2] = pageLoadIndex +"";
			reqArray[3] = currFilterWebStr;
			reqArray[4] = sortOrderAscendingType;
			reqArray[5] = sortColumn;
			reqArray[6] = currFilterRatingStr;
			postData = FeaturedAdLib.getPostData(reqArray);

			if(ownCategoryId!=null)
			{
				// A failed request or a parse exception leaves movieList unchanged, because the
				// assignment below runs only when parseStream returns.
				InputStream is = FeaturedAdLib.sendHttpPostRequest(url, postData, false, FEATURED_PRODUCT_REQUEST);
				try {
					movieList = FeaturedAdLib.parseStream(context, is);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPostExecute()
		{
			// Shuffling gives a different gallery order on each load.
			Collections.shuffle(movieList);				
			gallery.setMovieAdItems(movieList);
		}
	}

	@Override
	public void updatePosterImage(final MovieAdItem adItem) {
		// The view change runs later on the Handler's thread, not on the caller's.
		gHandler.post(new GalleryUpdate(adItem));
	}

	private class GalleryUpdate implements Runnable {
		MovieAdItem item;
		GalleryUpdate(MovieAdItem adItem) {
			item = adItem;
		}
		public void run() {
			// An item with no view skips the bitmap, but the gallery is still invalidated.
			if(item.view != null){
				item.view.setImageBitmap(item.posterData);
			}else{
				System.out.println("***********NULL NULL NULL NULL NULL*******************");
			}
			gallery.invalidate();
		}
	}


}
