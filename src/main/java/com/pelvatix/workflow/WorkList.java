package com.pelvatix.workflow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.mediamanager.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class runs a list of work units in order on a background thread
 * and lets them show a foreground window such as a dialog on the ui thread
 * while the background thread waits.
 */
public class WorkList
{
	private Context context;
	private ArrayList<WorkUnit> tasks = new ArrayList<WorkUnit>();
	private OnStateChangeListener onStateChangeListener;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private volatile Bundle result = new Bundle();
	
	/**The exception that stopped the task loop, reported on failure
	 */
	private volatile Exception exception;
	
	/**Message codes sent to the handler; success and failure happen only at the final end of the overall WorkList
	 */
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private static final int PROGRESS = 2;
	
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what){
				case SUCCESS:
					//should be complete
					executor.shutdownNow();
					if(onStateChangeListener != null)
						onStateChangeListener.success(result);
					break;
				case FAILURE:
					//should be complete
					executor.shutdownNow();
					if(onStateChangeListener != null)
						onStateChangeListener.failure(result, exception);
					break;
				case PROGRESS:
					//not complete yet
					if(onStateChangeListener != null)
						onStateChangeListener.progress(msg.obj);
					break;
			}
		};
	};
	
	public WorkList(Context context)
	{
		this.context = context;
	}
	
	/**Sets the state change listener
	 */
	public void setOnStateChangeListener(OnStateChangeListener a)
	{
		this.onStateChangeListener = a;
	}
	
	public void add(WorkUnit task)
	{
		//set this since our WorkUnit is in our list
		task.worklist = this;
		//add to list
		this.tasks.add(task);
	}
	
	/**This is done asyncronously in response to WorkUnit.showProgress
	 * 
	 * @param msg
	 */
	public void showProgress(Object msg)
	{
		Message m = handler.obtainMessage();
		m.obj = msg;
		m.what = PROGRESS;
		handler.sendMessage(m);
	}

	/**This is done syncronously in response to WorkUnit.showModal
	 * 
	 * The modal is shown on the ui thread and the calling thread is halted
	 * until the modal is released by a call to task.hideModal();
	 * 
	 * @param task
	 * @throws InterruptedException 
	 */
	public void showModal(final Modal task) throws InterruptedException
	{
		Logger.log("beginning execute fore task");
		
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try { task.show(context, result); } catch (Exception e){
					e.printStackTrace();
					synchronized(task){ task.notifyAll(); }
				}
			}
		};
		
		synchronized(task){
			Logger.log("posting foreground task");
			handler.post(r);
			Logger.log("done posting foreground task");
			task.wait();
		}
	}
	
	//start the ball rolling
	public void execute()
	{
		//runs all tasks one at a time on the executor thread
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try{
					Logger.log("starting task loop");
					// go through our tasks
					while(!tasks.isEmpty()){
						// do it
						WorkUnit task = tasks.remove(0);
						task.doInBackground(result);
					}
					//here we release the result to send it to the main gui thread
					handler.sendEmptyMessage(SUCCESS);
				}catch(Exception ex){
					exception = ex;
					handler.sendEmptyMessage(FAILURE);
				}
			}
		};
		
		this.executor.execute(r);
	}

	/**
	 * Listener for the state changes of the WorkList.
	 * These events happen on the handler's thread.
	 */
	public static abstract class OnStateChangeListener
	{
		public abstract void success(Bundle result);
		public abstract void failure(Bundle result, Exception exception);
		
		/**Does nothing by default
		 * This is opt in so implementing class can show some progress msg or something
		 */
		public void progress(Object msg) { } 
	}
}
