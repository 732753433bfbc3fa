/*
 * Supplies bitmaps from files in the app cache directory and downloads missing files in the
 * background. getThumb and getBitmap decode a cached file if one exists; otherwise they queue a
 * download and return a fallback image. enqueue skips keys already pending in the shared map and
 * submits a Worker to a pool of three low-priority threads. Each worker removes its key when it
 * finishes and sends a message to the handler, which merges a burst of completions into one
 * delayed listener call. pause and resume keep the jobs that had not started and submit them
 * again.
 */
package com.pelvatix.mediamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.mediamanager.service.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapCache {

	public interface OnUpdateListener{
		void updated();
	}
	
	public class LPThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread tt = new Thread(r);
			// Minimum priority lets the download threads yield to the UI thread.
			tt.setPriority(Thread.MIN_PRIORITY);
			return tt;
		}
	}
	
	private OnUpdateListener updateListener;
	private File cachedir;
	/**
	 * Maps each file key to its uri while its download is pending or running. Worker threads
	 * remove entries, so every access synchronizes on this map.
	 */
	private HashMap<String, String> queue = new HashMap<String, String>();
	private Bitmap defaultBitmap;
	private ExecutorService executor;
	/**
	 * Delay in milliseconds before notifying the listener while downloads are still pending.
	 */
	public int callBackFrequency = 1500;
	
	public static void clearCache(Context cntx){
		File dir = new File(cntx.getCacheDir().getPath());
		// Deletes only the direct entries of the cache directory, covering both full images and
		// thumbnails.
		for (File f : dir.listFiles()) {
			f.delete();
		}	
	}
	
	// Coalesces download notifications into one delayed listener update
	private Handler callback = new Handler() {
		boolean updateWaiting = false;
		@Override
		public void handleMessage(Message msg) {
			// While one update is waiting, further messages are dropped. Ten quick completions
			// therefore produce one listener call, after 200 ms if nothing is pending or after
			// callBackFrequency otherwise.
			if(updateWaiting)return;
			updateWaiting = true;
			postDelayed(new Runnable() {		
				@Override
				public void run() {
					updateWaiting = false;
					if (updateListener != null) {
						updateListener.updated();		
					}
				}
			},queue.size() == 0 ? 200 : callBackFrequency);
		}
	};
	
	public BitmapCache(Context cntx, int defResourceId) {
		cachedir = cntx.getCacheDir();
		defaultBitmap = BitmapFactory.decodeResource(cntx.getResources(), defResourceId);
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		updateListener = listener;
	}
	
	public Bitmap getDefaultBitmap(){
		return  defaultBitmap;
	}
	
	public Bitmap getThumb(String uri, String key) {
		// Thumbnails are stored under the key with a ".thumb" suffix, next to the full image.
		File file = new File(cachedir, key + ".thumb");
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		enqueue(uri, key + ".thumb");
		return defaultBitmap;
	}
	
	public void enqueueThumb(String uri, String key){
		File file = new File(cachedir, key + ".thumb");
		if(!file.exists()) enqueue(uri, key + ".thumb");
	}
	

	public Bitmap getBitmap(String uri, String key) {
		File file = new File(cachedir, key);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			// Only the full image is queued here. A thumbnail already cached is shown until the
			// full image arrives.
			enqueue(uri, key);
			File thumb = new File(cachedir, key + ".thumb");
			if(thumb.exists()){
				return BitmapFactory.decodeFile(thumb.getAbsolutePath());
			}
			return defaultBitmap;
		}
	}

	public String getPath(String key) {
		File file = new File(cachedir, key);
		return file.getAbsolutePath();
	}

	ArrayList<Runnable> jobs = new ArrayList<Runnable>();

	public void pause() {
		if (executor == null || executor.isShutdown())
			return;
		// shutdownNow interrupts running workers and returns the tasks that had not started. Their
		// keys stay in the map, so requests for them are ignored until resume runs them.
		jobs.addAll(executor.shutdownNow());
	}

	public void resume() {
		if (executor == null || executor.isShutdown()){
			executor = Executors.newFixedThreadPool(3, new LPThreadFactory());
		}

		for (Runnable job : jobs) {
			executor.execute(job);
		}
		jobs.clear();
	}

	private void enqueue(String uri, String key) {		
		// The pool is created on first use, or again after pause shut it down.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(3, new LPThreadFactory());
		}
		synchronized (queue) {
			// A key already pending is not queued twice.
			if (queue.containsKey(key)) return;
			queue.put(key, uri);
		}
		executor.execute(new Worker(uri, key));
	}

	private class Worker implements Runnable {

		private String url;
		private String id;

		public Worker(String uri, String key) {
			url = uri;
			id = key;
		}

		@Override
		public void run() {
			File file = new File(cachedir, id);
			try {
				// The file may have been written since the job was queued, in which case the
				// download is skipped.
				if(!file.exists()){
					boolean downloadSuccess = HttpHelper.downloadFile(file, url);
					if(downloadSuccess){
						// Orientation is fixed only after a successful download.
						ImageUtilities.setExifOrientation(file.getAbsolutePath());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs even after a failure, so a failed key can be requested again and the
				// listener is still told.
				synchronized (queue) {
					queue.remove(id);
				}
				callback.sendEmptyMessage(0);
			}
		}

	}
}
