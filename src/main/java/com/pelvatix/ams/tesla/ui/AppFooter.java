/*
 * Supplies a stateless fragment whose whole view is the inflated footer layout, with no listeners,
 * arguments or fields of its own.
 */
package com.pelvatix.ams.tesla.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.ams.tesla.R;

/**
 * A fragment to display the App Footer
 */
public class AppFooter extends Fragment {

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent leaves the view unattached here; the fragment manager adds
        // the returned view to the container itself.
        return inflater.inflate(R.layout.app_footer, null);
    }

}
