/*
 * Keeps one shared list of up to seven poster download tasks, each tied to a list position and an
 * image view, and cancels a task's future when it is evicted or removed. The three methods that
 * change the list are synchronized on the single instance.
 */
package com.pelvatix.ams.tesla.utils;

import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class VodPosterDownloadBuffer {
	private final static String CLASSTAG = "PosterDownloadBuffer";
	private final static int bufferSize = 7;
	private final static int removePosistion = 1;
	private final static VodPosterDownloadBuffer INSTANCE = new VodPosterDownloadBuffer();
	private List<DownloadTask> downloadBuffer = new LinkedList<DownloadTask>();
	
	private VodPosterDownloadBuffer() {
	}
	
	public static VodPosterDownloadBuffer getInstance() {
		return INSTANCE;
	}
	
	public synchronized void addDownloadTask(int position, ImageView imageView, FutureTask<Object> futureTask){
		 DownloadTask downloadTask = new DownloadTask(position, imageView, futureTask);
		 // When the list is full, the task at index 1 is evicted and cancelled with interruption,
		 // so the first-added task at index 0 survives while the rest roll over.
		 if (downloadBuffer.size() < bufferSize){
			 downloadBuffer.add(downloadTask);
		 } else if (downloadBuffer.size() == bufferSize){
			 DownloadTask rm = downloadBuffer.remove(removePosistion);
			 downloadBuffer.add(downloadTask);
			 if (rm != null && rm.futureTask != null){
				 rm.futureTask.cancel(true);
			 }
		 }
	}
	
	/**
	 * Removes every task at that position, stepping i back after each removal so the next element
	 * is not skipped. Returns the last task removed, or null.
	 */
	public synchronized DownloadTask removeDownloadTask(int positionIndex){
		DownloadTask rm = null;
		for (int i = 0; i < downloadBuffer.size(); i++){
			if (downloadBuffer.get(i).position == positionIndex){
				rm = downloadBuffer.remove(i--);
				if (rm != null && rm.futureTask != null){
					if(!rm.futureTask.isDone()){
						rm.futureTask.cancel(true);
						MsvLog.v(CLASSTAG, "Cancel download task for " + rm.position);
					}
				}
			}
		}
		return rm;
	}
	
	public synchronized void removeAllDownloadTask(){
		while (!downloadBuffer.isEmpty()){
				DownloadTask rm = downloadBuffer.remove(0);
				if (rm != null && rm.futureTask != null){
					if(!rm.futureTask.isDone()){
						rm.futureTask.cancel(true);
						MsvLog.v(CLASSTAG, "remove all download task : id " + rm.position);
					}
				}			
		}
	}
	
	public class DownloadTask {
		public int position;
		public FutureTask<Object> futureTask;
		public ImageView imageView; 
		DownloadTask(int position, ImageView imageView, FutureTask<Object> futureTask){
			this.position = position;
			this.futureTask = futureTask;
			this.imageView = imageView;
		}
	} 
	
	

}
