/*
 * Builds the shared header bar as a fragment. On view creation it inflates the header layout,
 * looks up its icons and title views, and shows or hides them according to which activity hosts
 * it: the EULA screens, MainActivity, SearchActivity or any other. The search icon opens
 * SearchActivity, the reload icon forwards to a listener registered through
 * setOnRefreshClickListener only while a network connection exists, and the home icon returns to
 * MainActivity. The public setters work on the views found in onCreateView, so they must be called
 * only after the view has been created; before that those fields are null.
 */
package com.pelvatix.ams.tesla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.EulaActivity;
import com.pelvatix.ams.tesla.msv.EulaDeclineActivity;
import com.pelvatix.ams.tesla.msv.SearchActivity;
import com.pelvatix.ams.tesla.utils.CommonUtils;

public class AppHeader extends Fragment {

    /**
     * Inflated layout; the view fields below are all looked up from it in onCreateView and stay
     * null until then.
     */
    private View root;
    private ImageView searchImage, reload, fv_icon, home_icon, myfios_icon;
    private TextView title;
    private ImageView titleImage;
    /**
     * Optional callback for the reload icon; while it is null, a reload tap does nothing beyond
     * the network check.
     */
    private OnRefreshClickListener onRefreshClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.app_header, null);
        // Get references for the views
        myfios_icon = (ImageView) root.findViewById(R.id.myfioshome);
        home_icon = (ImageView) root.findViewById(R.id.headhome);
        title = (TextView) root.findViewById(R.id.title);
        titleImage = (ImageView) root.findViewById(R.id.titleImage);
        searchImage = (ImageView) root.findViewById(R.id.headersearch);
        reload = (ImageView) root.findViewById(R.id.headerReload);
        fv_icon = (ImageView) root.findViewById(R.id.headericon);

        // The host type is tested in this order, and each branch fixes which icons appear. The
        // final branch sets no visibility for reload, so there it keeps whatever the layout
        // declares.
        if (getActivity() instanceof EulaActivity
                || getActivity() instanceof EulaDeclineActivity) {
            searchImage.setVisibility(View.GONE);
            home_icon.setVisibility(View.GONE);
            myfios_icon.setVisibility(View.GONE);
            fv_icon.setVisibility(View.VISIBLE);
            reload.setVisibility(View.INVISIBLE);
        } else if (getActivity() instanceof MainActivity) {

            searchImage.setVisibility(View.GONE);
            myfios_icon.setVisibility(View.VISIBLE);
            home_icon.setVisibility(View.GONE);
            fv_icon.setVisibility(View.VISIBLE);
            reload.setVisibility(View.INVISIBLE);
        } else if (getActivity() instanceof SearchActivity) {
            searchImage.setVisibility(View.GONE);
            myfios_icon.setVisibility(View.GONE);
            home_icon.setVisibility(View.VISIBLE);
            fv_icon.setVisibility(View.GONE);
            reload.setVisibility(View.INVISIBLE);
        } else {
            searchImage.setVisibility(View.VISIBLE);
            myfios_icon.setVisibility(View.GONE);
            home_icon.setVisibility(View.VISIBLE);
            fv_icon.setVisibility(View.GONE);
        }

        // Runs after the host branches, so on Kindle it overrides myfios_icon even for
        // MainActivity; INVISIBLE keeps the icon's space in the layout, unlike GONE.
        if (FVApplication.isKindle()) {
            myfios_icon.setVisibility(View.INVISIBLE);

        }

        searchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent launchSettings = new Intent(getActivity(),
                        SearchActivity.class);
                // The same "request" extra with 702 is sent by MainMMOLContainer's search, so
                // SearchActivity receives identical input from both places.
                launchSettings.putExtra("request", 702);
                startActivity(launchSettings);

            }
        });

        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isNetworkAvailable shows the offline message itself, so the listener runs only
                // when a connection is reported.
                if (isNetworkAvailable()) {
                    if (onRefreshClickListener != null) {
                        onRefreshClickListener.click();
                    }
                }
            }

        });

        // Reacts on ACTION_DOWN, so the action fires on the press rather than on release, and
        // returning true for every event consumes the whole gesture.
        home_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // When the host already is MainActivity, nothing is launched.
                    if (getActivity().getClass().equals(MainActivity.class)) {
                        // do nothing
                    } else {
                        Intent launchMain = new Intent(getActivity(),
                                MainActivity.class);
                        // CLEAR_TOP finishes any activities above an existing MainActivity in the
                        // task instead of stacking a new copy, and NO_ANIMATION suppresses the
                        // transition.
                        launchMain
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(launchMain);
                    }
                }
                return true;
            }
        });
        return root;
    }

    /**
     * Returns the connectivity state, with the side effect of showing the network message when
     * offline.
     */
    private boolean isNetworkAvailable() {
        if (!CommonUtils.isConnectedToInternet(getActivity())) {
            CommonUtils.displayNetworkMsg(getActivity());
            return false;
        }
        return true;
    }

    public void setOnRefreshClickListener(
            OnRefreshClickListener onRefreshClickListener) {
        this.onRefreshClickListener = onRefreshClickListener;
    }

    /**
     * Takes a View visibility constant such as View.GONE; calling this before onCreateView fails
     * because reload is still null.
     */
    public void setRefreshIconVisibility(int value) {
        reload.setVisibility(value);
    }

    public void setSearchIconVisibility(int value) {
        searchImage.setVisibility(value);
    }

    /**
     * setTitle and setTitleImage exclude each other: each shows its own view and hides the other,
     * so the last call decides which one appears.
     */
    public void setTitle(String value) {
        titleImage.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(value);
    }

    public void setTitleImage(int drawableId) {
        titleImage.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        titleImage.setImageResource(drawableId);
    }

    /**
     * Implemented by the host screen to react to a reload tap that passed the network check.
     */
    public static interface OnRefreshClickListener {
        public void click();
    }
}
