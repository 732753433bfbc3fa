/*
 * Compound view that inflates a storage layout and shows how device storage divides into misc,
 * media and free space, using three text labels and a two-level progress bar. update() reads the
 * sizes on a new background thread into shared fields. It then posts a runnable to this view's UI
 * thread, which reads those fields and writes the labels and the bar. Every call to invalidate()
 * runs update() again, so each redraw request also starts a new thread.
 */
package com.pelvatix.ams.tesla.msv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

public class StorageView  extends RelativeLayout {

    public static final String ACTION_STORAGE_UPDATE = "com.pelvatix.ams.tesla.msv.action_storage_update";
    private long m_totalStorageSizeGB;
    private long m_movieStorageSizeGB;
    private long m_freeStorageSizeGB;
    private long m_miscStorageSizeGB;
    private TextView m_miscText;
    private TextView m_movieText;
    private TextView m_freeText;
    private ProgressBar m_progressBar;

    /**
     * Builds the view without inflating the layout or calling update(), so nothing is shown unless
     * update() is called and the layout holds the ids it looks up.
     */
    public StorageView(Context context) {
        super(context);
    
    }

    /**
     * The constructor used for layout XML inflates the child layout before calling update(),
     * because the posted runnable finds its widgets by id.
     */
    public StorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        update();

    }

    private void init(Context ctx) {

        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.msv_video_storage_item, this);

    }

    /**
     * Refreshes the storage figures before requesting a redraw, and each call starts its own
     * background thread in update().
     */
    @Override
    public void invalidate() {
        update();
        super.invalidate();
    }

    public void update() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsvLog.d("TabDownloadsActivity", "Updating Storage Info on thread :" + Thread.currentThread().getId());
                try {

                    m_totalStorageSizeGB = CommonUtils.getTotalStorageSpace();
                    // Media counts movie storage plus the audio size that FVApplication reports.
                    m_movieStorageSizeGB = CommonUtils.getMovieStorageSpace() + FVApplication.getSizeAudioInStorage(FVApplication.getAppContext());
                    m_freeStorageSizeGB = CommonUtils.getFreeStorageSpace();
                    // Misc is whatever is neither media nor free: a total of 64 with media 8 and
                    // free 40 gives misc 16.
                    m_miscStorageSizeGB = m_totalStorageSizeGB - (m_movieStorageSizeGB + m_freeStorageSizeGB);


                } catch (Exception ex) {
                    // On failure the fields keep their previous values, which are zero on the
                    // first run, and the UI post below still runs with them.
                    MsvLog.e("TabDownloadsActivity","StorageReceiver - updateview " + ex.getMessage());
                }
                //update to the UI thread
                StorageView.this.post(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            // Widgets are looked up on the UI thread on every run, and any id
                            // missing from the layout is skipped.
                            m_miscText = (TextView) findViewById(R.id.video_storage_text_key1);
                            if (m_miscText != null) {
                                m_miscText.setText("Misc. " + CommonUtils.formatFileSizeString(m_miscStorageSizeGB));
                            }

                            m_movieText = (TextView) findViewById(R.id.video_storage_text_key2);
                            if (m_movieText != null) {
                                m_movieText.setText("Media " + CommonUtils.formatFileSizeString(m_movieStorageSizeGB));
                            }

                            m_freeText = (TextView) findViewById(R.id.video_storage_text_key3);
                            if (m_freeText != null) {
                                m_freeText.setText("Free " + CommonUtils.formatFileSizeString(m_freeStorageSizeGB));
                            }
                            m_progressBar = (ProgressBar) findViewById(R.id.video_storage_progress);
                            if (m_progressBar != null) {

                                // A zero total would divide by zero, so the bar is cleared
                                // instead.
                                if (0 < m_totalStorageSizeGB) {
                                    // Primary progress is misc as a percent of total, and
                                    // secondary stacks media on top of it: total 64, misc 16 and
                                    // media 8 give 25 and 37, because integer division drops the
                                    // .5.
                                    m_progressBar.setProgress((int) (100 * m_miscStorageSizeGB / m_totalStorageSizeGB));
                                    m_progressBar.setSecondaryProgress((int) (100 * (m_miscStorageSizeGB + m_movieStorageSizeGB) / m_totalStorageSizeGB));
                                } else {
                                    m_progressBar.setProgress(0);
                                    m_progressBar.setSecondaryProgress(0);
                                }
                            }
                        } catch (Exception ex) {
                            MsvLog.e("TabDownloadsActivity","StorageReceiver - error updating view " + ex.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
