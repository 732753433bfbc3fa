/*
 * A recent-suggestions provider that stores past search queries under the authority and mode
 * SearchActivity uses to save them.
 */
package com.pelvatix.mediamanager;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestion extends SearchRecentSuggestionsProvider
{
	public final static String AUTHORITY = "com.pelvatix.mediamanager.SearchSuggestion";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestion()
	{
		setupSuggestions(AUTHORITY, MODE);
	}
}
