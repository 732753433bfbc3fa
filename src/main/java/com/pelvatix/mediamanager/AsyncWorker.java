/*
 * Runs doInBackground on a fresh worker thread and reports back through a Handler: onPreExecute
 * runs first on the calling thread, then one of onPostExecute or onException on the Handler's
 * thread.
 */
package com.pelvatix.mediamanager;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncWorker {

	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private Exception exception;

	public AsyncWorker() {

	}

	public void onPreExecute() {
	}

	public void onPostExecute() {

	}

	public void onException(final Exception e) {

	}

	public abstract void doInBackground() throws Exception;

	/**
	 * Created with the worker, so it delivers to that thread's Looper; build workers on the UI
	 * thread to get callbacks there.
	 */
	Handler callback = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case SUCCESS:
				onPostExecute();
				break;
			case FAILURE:
				onException(exception);
				break;

			}
		}

	};

	public final void execute() {

		onPreExecute();

		ExecutorService xe = Executors.newSingleThreadExecutor();

		Runnable r = new Runnable() {

			@Override
			public void run() {

				try {
					doInBackground();
					callback.sendEmptyMessage(SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					// Stored before FAILURE is sent, so the handler reads this exception.
					exception = e;			
					callback.sendEmptyMessage(FAILURE);
				}
			};
		};

		xe.execute(r);
		// Lets the thread end after the task; each execute makes a new executor.
		xe.shutdown();

	}

}
