/*
 * Shows a "Tickets" screen whose layout and themed action bar are always set up, and then hosts a
 * TicketSelectionFragment only when the launching intent carries extras. Without extras it logs an
 * error and finishes. Lifecycle callbacks report to MemoryManager, and onDestroy unbinds drawables
 * from the root view saved during onCreate. The home action closes the screen.
 */
package com.obvavia.renegaderaces.ticketing;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedUtils;

public class TicketSelectionActivity extends BaseFragmentActivity {
	
	/**
	 * Key for an extra a caller can attach; this class checks only that some extras are present
	 * and never reads this key itself.
	 */
	public static final String INTENT_EXTRA_SHOW_OBJECT = "com.obvavia.ticketing.show";
	
	private static final String LOG_TAG = "TicketSelectionActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MemoryManager.activityCreate(this);
				
		// Unlike the purchase screen, the layout is set before the extras check, so the view setup
		// below always has a root to find.
		setContentView(R.layout.ticket_selection);
		
		View rootView = findViewById(R.id.ticket_selection_layout_root);
		rootView.setBackgroundDrawable(FileUtils.getDrawable(this, "back_list.png"));
		// Saved so onDestroy can later unbind this view's drawables.
		setRootView(rootView);
		
		getSupportActionBar().setBackgroundDrawable(FileUtils.getDrawable(this, "back_title.png"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Uses the "TitleColor" setting, or "FF40FF00" when it is not set.
		getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		
		String title = "Tickets";
		getSupportActionBar().setTitle(title);
		setAnalyticString(title);
		
		if (getIntent().getExtras() != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
					
			Fragment fragment = new TicketSelectionFragment();			
			transaction.add(R.id.ticket_selection_layout_root, fragment);
			
			transaction.commit();
		}
		else
		{
			// The screen is already inflated at this point, so finish() is what keeps an empty
			// ticket list from staying on screen.
			Log.e(LOG_TAG, "Missing extras!");
			finish();
		}
	}
	
	@Override
	protected boolean containsActionBar() {
		return false;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	
    @Override
    public void onResume() {
        // Reports to MemoryManager before super.onResume; the pause and stop callbacks report
        // after super instead.
        MemoryManager.activityResume(this);
        super.onResume();    	
    }
        
	@Override
	public void onPause() {
		super.onPause();
        MemoryManager.activityPause(this);
	}
	
    @Override
    public void onStop() {
        super.onStop();
        MemoryManager.activityStop(this);
    }
    
    @Override
    protected void onDestroy() {
    	
    	// The view is unbound and the reference dropped before super.onDestroy, followed by
    	// freeing SQLite memory and the final MemoryManager report.
    	SeedUtils.unbindDrawables(getRootView());
    	setRootView(null);
    	
    	super.onDestroy();
    	
    	SQLiteDatabase.releaseMemory();
    	
    	MemoryManager.activityDestroy(this);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
	    	// Up/home finishes the activity and returns true; other items are left to the base
	    	// class.
	    	case android.R.id.home:
	            handled = true;
	    		finish();
	    		break;
	    	default:
	    		handled = super.onOptionsItemSelected(item);
	    		break;
	    }
	    return handled;
	}
}
