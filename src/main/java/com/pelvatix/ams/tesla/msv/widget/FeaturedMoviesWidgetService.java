/*
 * Background refresher for the featured-movies widget: each start posts the received widget ids to
 * a handler on a private HandlerThread, so network and image work stay off the main thread. The
 * handler calls buildUpdate, which fetches one page of category items from the catalog server
 * through FeaturedAdLib, loads up to three poster bitmaps through ImageLocator, and wires each
 * poster to a deep-link intent. The resulting RemoteViews are pushed to every instance of
 * FeaturedMoviesWidget by component name; an empty result yields the error layout.
 */
package com.pelvatix.ams.tesla.msv.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ads.MovieAdItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class FeaturedMoviesWidgetService extends Service {
	private static final String TAG = "[MSV/FMWService]";
	public static final int FEATURED_PRODUCT_REQUEST = 714;

	/**
	 * Request parameters; getItems passes them to getPostData in the order categoryId, page index,
	 * media filter, sort order, sort column, rating filter, matching its params[0] to params[5].
	 */
	private final String categoryId = "7";
	private String postData;
	private String pageLoadIndex = "1";
	private String currFilterWebStr = "ALL";
	private String currFilterRatingStr = "ALL";
	private String sortOrderAscendingType = "ASC";
	private String sortColumn = "product_consumerTitle";

	ImageLocator finder;

	@Override
	public void onCreate() {
		super.onCreate();
		finder = new ImageLocator(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Build the widget update for today
		int[] ids = intent == null ? null : intent.getIntArrayExtra(FeaturedMoviesWidget.APP_WIDGET_IDS);
		// handler runs on the service's own background looper: the fetch and the image downloads
		// must not run on the main thread.
		Message msg = handler.obtainMessage();
		msg.obj = ids;
		handler.sendMessage(msg);
	}

	/**
	 * Built with the instance, so each service instance starts its own HandlerThread via
	 * background(); messages are processed one at a time in arrival order.
	 */
	Handler handler = new Handler(background()) {
		@Override
		public void handleMessage(Message msg) {
			Context ctx = getApplicationContext();
			int[] obj = (int[]) msg.obj;
			RemoteViews updatedView = buildUpdate(ctx);
			AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
			ComponentName cn = new ComponentName(ctx,
					FeaturedMoviesWidget.class);
			// A NullPointerException from the update is logged and dropped, keeping the handler
			// thread alive for later messages.
			try {
				mgr.updateAppWidget(cn, updatedView);
			} catch (NullPointerException e) {
				Log.i(TAG, "null pointer in message handler call to update widget");
			}
		}
	};

	private static Looper background() {
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		return thread.getLooper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the HandlerThread started by background(); without this each service instance would
		// leave a thread running.
		handler.getLooper().quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public synchronized RemoteViews buildUpdate(Context context) {
		RemoteViews updateViews;
		String actionFmt = "app://com.pelvatix.ams.tesla/moviedetails/%s";
		int idx = -1;
		ArrayList<MovieAdItem> moviesList = getItems();
		// getItems returns an empty list when the request or parse throws, so network failures
		// land here on the error layout.
		if (moviesList.size() < 1) {
			updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_error);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_VIEW);
			Intent intent3 = new Intent();
			intent3.setAction(Intent.ACTION_VIEW);
			Bitmap b1 = null;
			Bitmap b2 = null;
			Bitmap b3 = null;
         
			updateViews = new RemoteViews(context.getPackageName(),
					R.layout.posters);
			b1 = getBitmap(moviesList.get(0));
			// the first intent needs to go to movie 1
			idx = 0;
			intent.setData(Uri.parse(String.format(actionFmt,
					moviesList.get(idx).content_item_id)));
			// All three PendingIntents share request code -1; they stay distinct because their
			// data URIs differ, and FLAG_CANCEL_CURRENT replaces any earlier one with the same
			// URI.
			PendingIntent pending = PendingIntent.getActivity(context, -1,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			updateViews.setImageViewBitmap(R.id.img1, b1);
			updateViews.setOnClickPendingIntent(R.id.img1, pending);

			// With two items only img1 and img2 are set; img3 keeps what the layout defines.
			if (moviesList.size() > 1) {
				b2 = getBitmap(moviesList.get(1));
				// the 2nd intent needs to go to movie 2
				idx = 1;
				intent2.setData(Uri.parse(String.format(actionFmt,
						moviesList.get(idx).content_item_id)));
				PendingIntent pending2 = PendingIntent.getActivity(context, -1,
						intent2, PendingIntent.FLAG_CANCEL_CURRENT);
				updateViews.setImageViewBitmap(R.id.img2, b2);
				updateViews.setOnClickPendingIntent(R.id.img2, pending2);
			}
			if (moviesList.size() > 2) {
				b3 = getBitmap(moviesList.get(2));
				// the 3rd intent needs to go to movie 3
				idx = 2;
				intent3.setData(Uri.parse(String.format(actionFmt,
						moviesList.get(idx).content_item_id)));
				PendingIntent pending3 = PendingIntent.getActivity(context, -1,
						intent3, PendingIntent.FLAG_CANCEL_CURRENT);
				updateViews.setImageViewBitmap(R.id.img3, b3);
				updateViews.setOnClickPendingIntent(R.id.img3, pending3);
			}
		}
		return updateViews;
	}

	private synchronized Bitmap getBitmap(MovieAdItem movieAdItem) {
		Bitmap bmp = null;
		try {
			// baseUrl is filled by FeaturedAdLib's parser from contentSmallImgUrl or
			// contentLargeImgUrl, whichever ended last; download errors yield a null bitmap.
			bmp = finder.getImage(Uri.parse(movieAdItem.baseUrl));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	private ArrayList<MovieAdItem> getItems() {
		ArrayList<MovieAdItem> movieList = new ArrayList<MovieAdItem>();
		String[] categArray = new String[] { categoryId, "" + pageLoadIndex,
				currFilterWebStr, sortOrderAscendingType, sortColumn,
				currFilterRatingStr };

		postData = FeaturedAdLib.getPostData(
			 FeaturedAdLib.GETCONTENTLISTBYCATEGORYID, categArray);

		try {
			 String prodUrl = FVApplication.GetMsvAppData().getEnv().getUrlCatalogSrv();

				InputStream is  = FeaturedAdLib.sendHttpPostRequest(prodUrl,
			 postData, false, FEATURED_PRODUCT_REQUEST); 
			 // Any exception thrown here leaves movieList as the empty list created above.
			 movieList = FeaturedAdLib.parseStream(this, is);
		}
		 catch (Exception e) { 
		 e.printStackTrace(); }
		 
		movieList.trimToSize();
		return movieList;
	}

}
