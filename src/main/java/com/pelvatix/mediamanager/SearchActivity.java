/*
 * Searches for audio items from an ACTION_SEARCH intent and lists the results. onCreate and
 * onNewIntent both pass the intent to doSearch, which saves the query as a recent suggestion and
 * starts a SearchTask. The task shows a progress dialog and fetches results in doInBackground. It
 * then stores them in the shared items field and attaches ResultAdapter, which reads that field.
 * Tapping a row queues the whole result list from that position, starts the play service and opens
 * AudioPlayer.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.service.SearchService;
import com.pelvatix.sso.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchActivity extends Activity
{
	private ListView list;
	private TextView noresult;
	private ResultAdapter adapter;
	/**
	 * Assigned only in SearchTask.onPostExecute; every ResultAdapter method reads it, so the
	 * adapter is attached only after that assignment.
	 */
	private ArrayList<AudioItem> items;
	public static final String LOADING_SEARCH = "Loading Searched Item...";
	/**
	 * One id shared by onCreateDialog, showDialog and dismissDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchactivity);
		header = new Header(this);
		list = (ListView) findViewById(R.id.list);
		noresult = (TextView) findViewById(R.id.noresults);
		adapter = new ResultAdapter();
		header.setTitleText("Search Results");
		list.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The full list plus the tapped index goes to the queue, so playback can continue
				// to later results.
				FVApplication.audio.setQueue(items, position);
				SearchActivity.this.startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
				Intent i = new Intent(SearchActivity.this, AudioPlayer.class);
				// CLEAR_TOP reuses an AudioPlayer already in the task instead of stacking a second
				// one, and finish then removes this screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		// Only the launching intent is handled here; later searches reach this instance through
		// onNewIntent.
		doSearch(getIntent());

		// Paired with the unregister in onDestroy.
		registerReceiver(header.getNowPlayingReceiver(), header.getIntentFilter());
	}

	public void onResume()
	{
		super.onResume();
		// The check runs on every resume, so coming back without a connection shows the alert
		// again; airplane mode gets its own message.
		if (!SystemUtilities.isNetworkAvailable(this))
		{
			if (SystemUtilities.isAirplaneModeON(this))
			{
				new AlertUtil().showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, SearchActivity.this, true);
			}
			else
			{
				new AlertUtil().showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, SearchActivity.this, true);
			}
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(header.getNowPlayingReceiver());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// setIntent is not called, so getIntent keeps returning the first intent.
		doSearch(intent);
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(SearchActivity.this, android.R.style.Theme_Translucent_NoTitleBar, LOADING_SEARCH);
			break;
		default:
			break;

		}
		return dialog;
	}

	private void doSearch(Intent intent)
	{
		String action = intent.getAction();
		// Other actions do nothing: no task runs, no adapter is attached and neither view is
		// toggled.
		if (Intent.ACTION_SEARCH.equals(action))
		{
			String query = intent.getStringExtra(SearchManager.QUERY);
			// For example, the query "jazz" gives "Searching For : jazz".
			setTitle(String.format("Searching For : %s", query));
			// The query is saved before the search starts, so it is kept even if the search fails.
			saveSearchSuggestion(query);
			SearchTask task = new SearchTask(query);
			task.execute();
		}

	}

	private void saveSearchSuggestion(String searchString)
	{
		// Authority and mode come from SearchSuggestion, so they match what the provider
		// registers.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestion.AUTHORITY, SearchSuggestion.MODE);
		suggestions.saveRecentQuery(searchString, null);
		Logger.log("SAVE SEARCH %s", searchString);
	}

	/**
	 * doInBackground fetches the results, and onPostExecute sets items and then attaches the adapter.
	 */
	public class SearchTask extends AsyncWorker
	{
		String query = null;
		ArrayList<AudioItem> result = null;

		public SearchTask(String query)
		{
			this.query = query;
		}

		public void onPreExecute()
		{
			showDialog(DIALOG_PROGRESS);
		}

		public void doInBackground() throws Exception
		{
			// The single-argument URLEncoder.encode uses the platform default charset; "a b"
			// becomes "a+b".
			result = SearchService.search(URLEncoder.encode(query));
		}

		public void onPostExecute()
		{
			try
			{
				// dismissDialog throws if the dialog was never shown; that is ignored so the
				// results are still displayed.
				dismissDialog(DIALOG_PROGRESS);
			}
			catch (Exception e)
			{

			}
			items = result;
			list.setAdapter(adapter);
			// An empty result hides the list and shows the no-results view.
			if (adapter.getCount() == 0)
			{
				list.setVisibility(View.GONE);
				noresult.setVisibility(View.VISIBLE);
			}
			else
			{
				list.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.GONE);
			}
		}

		public void onException(Exception ex)
		{
			try
			{
				dismissDialog(DIALOG_PROGRESS);
				// This sits in the same try as the dismiss, so a failed dismiss also skips the
				// alert.
				new AlertUtil().showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, SearchActivity.this, true);
			}
			catch (Exception e)
			{

			}
		}
	}

	public class ResultAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public AudioItem getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row has id 0; the click listener works from position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.listitem, null);
			}
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			TextView artist = (TextView) convertView.findViewById(android.R.id.text2);
			AudioItem item = getItem(position);
			title.setText(item.title);
			// If albumTitle is null or "Unknown", only the artist is shown; otherwise it shows
			// "Artist - Album".
			artist.setText(item.albumTitle == null || item.albumTitle.equalsIgnoreCase("Unknown") ? item.artist : item.artist + " - " + item.albumTitle);
			artist.setTextSize(12);
			return convertView;
		}

	}
}
