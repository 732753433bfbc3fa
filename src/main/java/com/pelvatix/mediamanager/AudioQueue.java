/*
 * Shows the shared audio queue from FVApplication.audio as a list. Tapping a row makes it current,
 * sends the play action to the player service and opens the player screen. A context menu removes
 * a row. A receiver for the service's change broadcast redraws the list, so the current-item
 * marker follows playback; it is registered in onCreate and unregistered in onDestroy.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.sso.R;

public class AudioQueue extends Activity {
	private static final int MENU_REMOVE = 0;

	private BaseAdapter adapter;
	private ListView list;
			 
	private Header header;
	private AlertUtil alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		header = new Header(this);
		
		list = (ListView) findViewById(R.id.list);
		// The adapter reads the queue live, so notifyDataSetChanged after a dequeue or a broadcast
		// is enough to refresh it.
		adapter = new QueueAdapter();
		list.setAdapter(adapter);

		header.setTitleText("Music Queue");

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FVApplication.audio.setIndex(position);
				// The service compares current items by reference, so choosing a different row
				// starts that track, while tapping the current one resumes it.
				startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
				Intent i = new Intent(AudioQueue.this, AudioPlayer.class);
				// With CLEAR_TOP, an AudioPlayer already on the back stack is reused and the
				// activities above it are finished.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);	
			}
		});
		list.setOnCreateContextMenuListener(this);

		IntentFilter filter = new IntentFilter("com.pelvatix.mediamanager.action_audio_change");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);
		
		alert = new AlertUtil();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE, "Remove from Queue");
	}

    @Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position is the queue index, because each row maps one to one to a queue entry.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_REMOVE:
			FVApplication.audio.dequeue(info.position);
			adapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	public class QueueAdapter extends BaseAdapter {
		/**
		 * Hold views for a single getView call only and are reassigned on every call.
		 */
		private TextView text1, text2;
		private ImageView current;
		private AudioItem item;

        @Override
		public int getCount() {
			return FVApplication.audio.queue.size();
		}

        @Override
		public AudioItem getItem(int position) {
			return FVApplication.audio.queue.get(position);
		}

        @Override
		public long getItemId(int position) {
			return position;
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem, null);
			}
			text1 = (TextView) convertView.findViewById(android.R.id.text1);
			text2 = (TextView) convertView.findViewById(android.R.id.text2);
			current = (ImageView) convertView.findViewById(R.id.current);
			item = getItem(position);
			AudioItem ci = FVApplication.audio.currentItem();
			// Matches by id, so a second copy of the current track elsewhere in the queue also
			// shows the marker.
			if (ci != null && item.id.equals(ci.id)) {
				current.setVisibility(View.VISIBLE);
			} else {
				current.setVisibility(View.GONE);
			}
			text1.setText(item.title);
			// With no album the line is just the artist; otherwise it reads "artist - album".
			String s = item.albumTitle == null ? item.artist : item.artist + " - "
					+ item.albumTitle;
			text2.setText(s);
			return convertView;
		}

	}
}
