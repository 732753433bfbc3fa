package com.pelvatix.ams.tesla.msv;

import com.pelvatix.ams.tesla.tvepisodes.TvEpisodeListFragment;

/**
 * Episode list fragment shown without a header by default.
 */
public class TvEpisodeListPagerFragment extends TvEpisodeListFragment {
    /**
     * The framework needs a public no-arg constructor to re-create the fragment.
     */
    public TvEpisodeListPagerFragment() {
        super(false);
    }

    protected TvEpisodeListPagerFragment(boolean isHeaderLayout) {
        super(isHeaderLayout);
    }
}
