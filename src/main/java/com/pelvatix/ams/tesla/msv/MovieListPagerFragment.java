package com.pelvatix.ams.tesla.msv;

/**
 * Movie List fragment, displays all the movies available under the selected
 * product category.
 */
public class MovieListPagerFragment extends MovieListFragment {
	
	/**
	 * With no header, onResume never calls setHeaderInfo.
	 */
	public MovieListPagerFragment() {
		// Don't show the header
		super(false);
	}
	
	protected MovieListPagerFragment(boolean displayHeader) {
		super(displayHeader);
	}
	
}
