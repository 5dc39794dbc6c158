/*
 * Every incoming intent gets the search query "Luft" before the inherited data-list intent
 * handling runs.
 */
package com.obvavia.renegaderaces._custom;

import android.app.SearchManager;
import android.content.Intent;

import com.obvavia.renegaderaces.activities.DataListActivity;

public class CustomDataListActivity extends DataListActivity {
	
	@Override
	protected void handleIntent(Intent intent) {
		intent.putExtra(SearchManager.QUERY, "Luft");
		super.handleIntent(intent);
	}

}
