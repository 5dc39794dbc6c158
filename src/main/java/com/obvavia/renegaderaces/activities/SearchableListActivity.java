/*
 * A search screen whose title comes from the pagetitle extra. The query field submits on the
 * keyboard's search action or the Go button. The list shows recent searches from
 * SeedSuggestionProvider, and tapping one submits its stored query text. Every path ends in
 * search, which returns an ACTION_SEARCH intent carrying the text as RESULT_OK and finishes.
 */
package com.obvavia.renegaderaces.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.providers.SeedSuggestionProvider;
import com.obvavia.renegaderaces.util.StringUtils;

/**
 * The search screen of a list: the text to search for, and the recent searches to pick from.
 * It answers its list with a search intent (ACTION_SEARCH, extra "query").
 */
public class SearchableListActivity extends Activity {

	private EditText mQuery;
	/**
	 * Owned by this activity and read by the list adapter while the screen is up, so it is closed
	 * only in onDestroy.
	 */
	private Cursor mRecent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchable_list);
		setTitle(getIntent().getStringExtra("com.seedlabs.pagetitle"));

		mQuery = (EditText) findViewById(R.id.search_query);
		mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false and are left to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(mQuery.getText().toString());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(mQuery.getText().toString());
			}
		});

		// Queries the provider's suggestion path; a null projection asks for all of its columns.
		mRecent = getContentResolver().query(
				Uri.parse("content://" + SeedSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, null, new String[] { "" }, null);
		ListView recents = (ListView) findViewById(R.id.search_recent);
		// Flags 0 means the adapter neither requeries nor observes the cursor, so the list does
		// not change while the screen is open.
		recents.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, mRecent,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }, 0));
		recents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				// TEXT_1 is what the row displays; the QUERY column supplies the text that is
				// searched.
				search(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mRecent != null)
			mRecent.close();
		super.onDestroy();
	}

	/** Nothing is searched for an empty text. */
	private void search(String query) {
		// Trimming only decides emptiness. "  " is ignored, while " run " is sent untrimmed.
		if (StringUtils.isNullOrEmpty(query.trim()))
			return;
		Intent result = new Intent(Intent.ACTION_SEARCH);
		result.putExtra(SearchManager.QUERY, query);
		setResult(RESULT_OK, result);
		finish();
	}
}
