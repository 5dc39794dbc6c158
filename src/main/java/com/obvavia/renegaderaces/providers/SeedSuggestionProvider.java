/*
 * Records the user's search queries for recent suggestions. AUTHORITY must match the provider
 * authority in the manifest, and DATABASE_MODE_QUERIES stores only the query text, with no second
 * line.
 */
package com.obvavia.renegaderaces.providers;

import android.content.SearchRecentSuggestionsProvider;

/** The recent list searches, which the search screen offers again. */
public class SeedSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.obvavia.renegaderaces.providers.seedsuggestionprovider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SeedSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
