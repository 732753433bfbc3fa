/*
 * Lists the cast and crew names for a title and opens a search for the name that is tapped.
 * onCreate sets the window format, inflates the layout and finds the list and empty-text views.
 * init then reads the CAST_AND_CREW and TITLE extras, splits the cast string into an array shared
 * by the adapter and the click listener, and wires up the listener. onStart and onStop report view
 * start and stop to analytics.
 */
package com.pelvatix.ams.tesla.msv;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.adapters.CastListAdapter;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

public class CastListActivity extends FragmentActivity
{
    private static final String CLASSFULLTAG = CastListActivity.class.getName();
    protected AppHeader appHeader;
    protected CastListAdapter castListAdapter;
    protected ListView listview;
    protected TextView txtListIsEmpty;
    /**
     * Parsed names. This stays null when the intent has no CAST_AND_CREW extra, and in that case
     * no adapter is set.
     */
    protected String[] castCrewList = null;
    protected String cast_crew = null;
    
    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticsReceiver.getInstance(this).trackView(this, Event.ACTION_START);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        AnalyticsReceiver.getInstance(this).trackView(this, Event.ACTION_STOP);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Needs listview and txtListIsEmpty to be found already, which onCreate does before it calls
     * init.
     */
    protected void init(Bundle savedInstanceState)
    {
        appHeader = (AppHeader) getSupportFragmentManager().findFragmentById(R.id.header);
        appHeader.setTitle("Cast & Crew");
        txtListIsEmpty.setVisibility(View.GONE);

        String cast = getIntent().getStringExtra("CAST_AND_CREW");
        String title = getIntent().getStringExtra("TITLE");
        // Replaces the fixed "Cast & Crew" title set a few lines above with the TITLE extra.
        appHeader.setTitle(title);
        if (cast != null) {
            // Splits only on a semicolon followed by one space, so "A; B;C" gives two entries, "A"
            // and "B;C".
            castCrewList = cast.split("; ");
        }

        if (castCrewList != null) {

            castListAdapter = new CastListAdapter(this, castCrewList);
            listview.setAdapter(castListAdapter);
            castListAdapter.notifyDataSetChanged();
        }
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
               
            	AnalyticsReceiver.getInstance(CastListActivity.this).trackEvent(CLASSFULLTAG, MSVEvents.BROWSE_MOVIE_CATEGORY, castCrewList[(int)id]);	
                // search for the selected cast or crew member
            	Intent search = new Intent(CastListActivity.this, SearchActivity.class);
                // The tapped row's position indexes the same array the adapter was built from, and
                // that name is passed to SearchActivity as CAST_FOR_SEARCH.
                search.putExtra("CAST_FOR_SEARCH", castCrewList[position]);
                startActivity(search);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.msv_cast_crew_list);

        listview = (ListView) findViewById(android.R.id.list);
        txtListIsEmpty = (TextView) findViewById(R.id.txt_list_empty);
        init(savedInstanceState);
    }
}
