package com.pelvatix.ams.tesla.msv.details;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.CommonUtils;

/**
 * Display details of an TV Episode.
 */
public class TvEpisodeDetailsActivity extends ProductDetailsActivity {

    // UI UTIL RELATED
    /** Season number for TV episode */
    private TextView season = null;
    
    /** Number for TV episode */
    private TextView episodeNumber = null;
    
    /** Air date for TV episode */
    private TextView airDate = null;
    
    /** runtime for TV episode */
    private TextView runtime = null;
    
    /** Button to launch tv series activity*/
    private Button mBtn_view_series = null;
    
    /**
     * The layout must contain every id looked up in initScreen, or findViewById returns null.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.msv_detailed_tvepisode_desc);
    }
    
    /** Initialize view variables */
    protected void initScreen() {        
        // The superclass views are set up first, before the episode-specific ones.
        super.initScreen();
        
        season = (TextView) findViewById(R.id.tvepisode_season);
        episodeNumber = (TextView) findViewById(R.id.tvepisode_number_info);
        airDate = (TextView) findViewById(R.id.tvepisode_airdate_info);
        runtime = (TextView) findViewById(R.id.tvepisode_runtime_info);
        mBtn_view_series = (Button) findViewById(R.id.view_series_button);
        
    }
    
    /**
     * Initialize common variables for product details.
     */
    protected void initialize() {
        super.initialize();
        appHeader.setTitle("TV Episode Details");
        
        // The callback must exist before the controller, which receives it in its constructor.
        cCallback = new ControllerCallbacks();
        
        // Requires initScreen to have run first, otherwise mBtn_view_series is null.
        mBtn_view_series.setOnClickListener(new TvEpisodeClickListener());
        
        // Initialize operational logic
        activityController = new TvEpisodeDetailsController(cCallback, getIntent(), this);
    }
    
    /**
     * Update TV episode specific views
     */
    protected void refreshUI() {
        super.refreshUI();
        
        // Assigning without a cast requires the inherited product field to be a TVEpisodeProduct
        // type.
        TVEpisodeProduct tvEpisodeProduct = product;
        mProgmTitle.setText(tvEpisodeProduct.getEpisodeName());
        season.setText("Season " + tvEpisodeProduct.getSeason() + " ");
        episodeNumber.setText(tvEpisodeProduct.getEpisodeNumber());
        airDate.setText(CommonUtils.ConvertDateToMDY(tvEpisodeProduct.getOriginalAirDate()));
        // A length of 42 shows as "42 Min".
        runtime.setText((new StringBuilder(String.valueOf(tvEpisodeProduct.getLength()))).append(
                " Min").toString());      
    }
    
    /**
     * Launch the TVSeries name - navigate to TVSeries Details page.
     */
    private void launchTvSeriesActivity() {
        Intent goToNewActivity = new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://com.pelvatix.ams.tesla/tvseriesdetails/"
                        + activityController.getCurrentProduct()
                        .getContentItemId()));
        // CLEAR_TOP reuses an existing series screen in the task, and finish() drops this episode
        // screen.
        goToNewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToNewActivity);
        finish();        
    }
     
    /**
     * onClick listener
     */
    private class TvEpisodeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // launch the TVSeries name - navigate to TVSeries Details page
            if (v.getId() == R.id.view_series_button) {
                launchTvSeriesActivity();
            }
        }
    }
}
