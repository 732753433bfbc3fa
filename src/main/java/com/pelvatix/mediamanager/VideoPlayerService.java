package com.pelvatix.mediamanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a video plays, so that the process keeps its priority; the video lists start it and
 * the player stops it.
 */
public class VideoPlayerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
