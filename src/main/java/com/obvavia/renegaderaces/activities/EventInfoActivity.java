package com.obvavia.renegaderaces.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.EventInfoFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

/**
 * Hosts EventInfoFragment under an action bar skinned from the current skin path. The Up button
 * closes the screen.
 */
public class EventInfoActivity extends BaseFragmentActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState)
{
		// Create and resume are reported to MemoryManager before the framework call, while pause,
		// stop and destroy are reported after it. Keep that pairing when adding lifecycle code.
		MemoryManager.activityCreate(this); 
		setAnalyticString("Info List"); //set the analytics tag for this page
		Bundle extras = getIntent().getExtras(); //get any extras that were passed to this view in the way of an intent.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_info);
		
		final Resources res = getResources(); //create a resource variable to interact with this projects resource folders

		View root = findViewById(R.id.event_info_layout_root); //Initiate the root view that is the event info xml layout in order to do work
		root.setBackgroundDrawable(new BitmapDrawable(res, String.format(this.getSkinPath(), "back_list.png"))); //set the list background from the skin on the root view
		setRootView(root); //remember the root view so its drawables can be unbound on destroy
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// With HideTitles set, the title is switched off entirely rather than left blank.
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles) == false) {
			getSupportActionBar().setTitle(getIntent().getStringExtra("com.seedlabs.pagetitle"));
			// If no TitleColor setting is stored, the default color string is used.
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			
		// After recreation the fragment manager has restored the earlier fragment.
		if (extras != null && savedInstanceState == null)
		{
			long id = extras.getLong("com.seedlabs.id"); //get the event ID
			
			FragmentManager fm = getSupportFragmentManager(); //set the fragment manager to get our fragment
			FragmentTransaction ft = fm.beginTransaction(); //begin the fragment transaction
			Fragment f = EventInfoFragment.newInstance(id); //create a fragment with the new instance of the events fragment
			ft.add(R.id.event_info_layout_root, f); //add the fragment to the event info layout root
			ft.commit(); //commit the transaction
		
		}
	}
	
	@Override
	public void onResume()
	{
		MemoryManager.activityResume(this);
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MemoryManager.activityPause(this);

	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		MemoryManager.activityStop(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Drawables are unbound while the root reference is still set. Clearing it first would
		// leave nothing to unbind.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}
	
	@Override
	protected boolean containsActionBar() {
		return true;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Up only finishes this activity, so the user lands on whatever screen started it.
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	  	      finish();
	  	      return true;
	    }
	    return super.onOptionsItemSelected(item);

	}
}
