/*
 * Shows a "Tickets" screen that hosts a TicketPurchaseFragment inside a layout with file-loaded
 * background and action bar images, and closes itself at once if started without intent extras.
 * Each lifecycle callback also reports to MemoryManager. The root view saved during onCreate is
 * what onDestroy later strips of drawables, so the two must stay paired. The home action finishes
 * the activity.
 */
package com.obvavia.renegaderaces.ticketing;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedUtils;

public class TicketPurchaseActivity extends BaseFragmentActivity {
	
	/**
	 * Keys for extras a caller can put on the launching intent; the activity's own check only
	 * looks at whether any extras exist, not at these keys.
	 */
	public static final String INTENT_EXTRA_TICKETING_EVENT_NAME = "com.obvavia.ticketing.event";
	public static final String INTENT_EXTRA_TICKETING_TICKET_PAIRS = "com.obvavia.ticketing.tiers";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MemoryManager.activityCreate(this);
				
		if (getIntent().getExtras() != null)
			setContentView(R.layout.ticket_purchase);
		else
		{
			// Without extras there is no layout to set up
			finish();
			// Returning here matters: without a content view, the findViewById call below would
			// yield null and the next line would throw.
			return;
		}
		
		View rootView = findViewById(R.id.ticket_purchase_layout_root);
		rootView.setBackgroundDrawable(FileUtils.getDrawable(this, "back_list.png"));
		// Kept on the base activity so onDestroy can unbind drawables from this same view.
		setRootView(rootView);
		
		getSupportActionBar().setBackgroundDrawable(FileUtils.getDrawable(this, "back_title.png"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title colour comes from the "TitleColor" setting and falls back to "FF40FF00" when
		// the setting is absent.
		getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		
		String title = "Tickets";
		getSupportActionBar().setTitle(title);
		setAnalyticString(title);
		
		if (getIntent().getExtras() != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
					
			Fragment fragment = new TicketPurchaseFragment();			
			// The fragment is placed directly into the root layout, so it draws over the
			// background set above.
			transaction.add(R.id.ticket_purchase_layout_root, fragment);
			
			transaction.commit();
		}
		else
			finish();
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
        // MemoryManager is told before super.onResume, while pause and stop report after their
        // super calls.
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
    	
    	// Drawables are unbound while the root view is still reachable, and the reference is then
    	// cleared before super.onDestroy runs.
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
	    	// The action bar's up/home button just finishes this activity and reports the item as
	    	// handled; all other items go to the base class.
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
