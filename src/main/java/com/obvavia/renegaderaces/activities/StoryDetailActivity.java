/*
 * Shows one story in a StoryDetailFragment, handing it the JSON string from the launch extras and
 * a reader-mode flag read from settings. Reader mode swaps the root background between plain white
 * and the skin's back_detail.png. Toggling it from the action bar updates the fragment and
 * rebuilds the menu, and onDestroy writes the flag back so the next story opens in the same mode.
 * The options menu offers website, share and reader-mode buttons; share starts SocialShareActivity
 * with a message built from the story's title and URL. A bookmarks button that opens My Schedule
 * is added to the custom action bar only under certain setting flags.
 */
package com.obvavia.renegaderaces.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.UserDataFlags;
import com.obvavia.renegaderaces.fragments.StoryDetailFragment;
import com.obvavia.renegaderaces.util.ClassUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;
import com.obvavia.renegaderaces.views.GenericImageViewButton;

public class StoryDetailActivity extends BaseFragmentActivity {
	
	public final static int REQUEST_CODE_NOTES = 1;
	public final static int SLIDESHOW_ACTIVITY_REQUEST_CODE = 2;
		
	protected StoryDetailFragment mFragment;
		
	private String mLink;
	private String mName;
	
	private boolean mEasyReaderModeIsOn;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {

		MemoryManager.activityCreate(this);
		// Read before super.onCreate; replaced by the saved bundle below when the activity is
		// being recreated.
		Bundle extras = getIntent().getExtras();
		
    	super.onCreate(savedInstanceState);

		// After recreation the extras come from the bundle stored by onSaveInstanceState under the
		// same key, not from the intent.
		if(savedInstanceState != null){
			extras = savedInstanceState.getBundle("com.seedlabs.all_extras");
		}
		setContentView(R.layout.story_detail);

		// Defaults to false when the flag has never been saved.
		mEasyReaderModeIsOn = getSettings().getBoolean("com.obvavia.story_reader_mode_on", false);
		
	    Resources resources = getResources();
	    View root = findViewById(R.id.layout_root);
	    if(mEasyReaderModeIsOn)
	    	root.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffffff")));
	    else
	    	root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_detail.png")));	  
	    // Kept so onDestroy can unbind the drawables hanging off this view.
	    setRootView(root);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
	    getSupportActionBar().setCustomView(R.layout.custom_action_bar);
	    getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title.png")));
	    getSupportActionBar().setSplitBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_toolbar.png")));
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout customActionBar = (RelativeLayout)findViewById(R.id.detail_custom_action_bar);
		
		// The bookmarks button needs all three conditions: multiple-instance schedules off, My
		// Schedule not hidden, and favorites enabled for Event data.
		if(!SeedPreferences.hasFlag(GeneralSettingsFlags.MultipleInstanceSchedules) && !SeedPreferences.hasFlag(GeneralSettingsFlags.HideMySchedule) && SeedPreferences.hasFlag("Event", UserDataFlags.FavoritesEnabled))
		{
			// setupCustomActionBar adds alignment rules and a right margin to lp, so it must run
			// before lp is passed to addView.
			GenericImageViewButton mySchedGeneric = this.setupCustomActionBar(lp);
			customActionBar.addView(mySchedGeneric, lp);
		}
		
		
		String jsonObject = extras.getString("com.seedlabs.json_object");		
		// The fragment is declared in the story_detail layout, so it can only be found after
		// setContentView.
		mFragment = (StoryDetailFragment)getSupportFragmentManager().findFragmentById(R.id.story_detail_fragment);
		// The JSON is passed on as a raw string; this activity does not parse it.
		mFragment.setJsonNode(jsonObject);
		mFragment.setEasyReaderModeOn(mEasyReaderModeIsOn);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Stores the launch intent's extras so onCreate can read them back after recreation.
		outState.putBundle("com.seedlabs.all_extras", getIntent().getExtras());
	    super.onSaveInstanceState(outState);
	}
    
    @Override
    public void onResume(){
    	super.onResume();
    	MemoryManager.activityResume(this);
    }
    @Override
    public void onPause(){
    	super.onPause();
    	MemoryManager.activityPause(this);
    }
    @Override
    public void onStop(){
    	super.onStop();
    	MemoryManager.activityStop(this);
    }
    
	@Override
	protected void onDestroy() {
	    SeedUtils.unbindDrawables(getRootView());
	    setRootView(null);
	    // Persists the current reader mode; commit writes synchronously before the activity is
	    // torn down.
	    getSettings().edit().putBoolean("com.obvavia.story_reader_mode_on", mEasyReaderModeIsOn).commit();
	    super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
		MemoryManager.activityDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
     
	/**
	 * Runs again after invalidateOptionsMenu in readerModeTouch, so the reader button's on/off
	 * image always matches mEasyReaderModeIsOn. Items use orders 0, 1 and 2 to keep website, share
	 * and reader mode in that sequence.
	 */
	public boolean onCreateOptionsMenu(Menu menu){  
        
        // The website button appears only when the fragment reports a non-empty URL.
        if(mFragment != null && !StringUtils.isNullOrEmpty(mFragment.getWebsiteUrl())){
	        CTComponentActionBarButton websiteButton = new CTComponentActionBarButton(this, "button_toolbar_website.png", 8);
	        websiteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					websiteTouch(null);
				}
			});
	        menu.add(0, R.id.detail_actionbar_website, 0, "Website").setActionView(websiteButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        CTComponentActionBarButton shareButton = new CTComponentActionBarButton(this, "button_toolbar_share.png", 8);
        shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socialTouch();
			}
		});
        menu.add(0, R.id.detail_actionbar_share, 1, "Share").setActionView(shareButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);           
        
        CTComponentActionBarButton readerButton;
        if(mEasyReaderModeIsOn)
        	readerButton = new CTComponentActionBarButton(this, "button_toolbar_reader_on.png", 8);
        else
        	readerButton = new CTComponentActionBarButton(this, "button_toolbar_reader_off.png", 8);
        readerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readerModeTouch(null);
			}
		});
        menu.add(0, R.id.detail_actionbar_readermode, 2, "Reader Mode").setActionView(readerButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
      return true;  
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item is handled here; any other item returns false.
		boolean toReturn = false;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish(); 
				toReturn = true;
			 	break;
		}
		
		return toReturn;
	}
	private void websiteTouch(Object view) {
		SeedUtils.launchUrl(this, mFragment.getWebsiteUrl());
	}	
	private void readerModeTouch(Object view) {
		if(mEasyReaderModeIsOn){
			mEasyReaderModeIsOn = false;
			View root = findViewById(R.id.layout_root);
			root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_detail.png")));
		}
		else{
			mEasyReaderModeIsOn = true;
			View root = findViewById(R.id.layout_root);
			root.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffffff")));
		}
		mFragment.setEasyReaderModeOn(mEasyReaderModeIsOn);
		// Forces onCreateOptionsMenu to run again so the reader button picks up its new image.
		this.invalidateOptionsMenu();
	}	
	public void socialTouch(){
	
		Intent intent = new Intent();
		// The class name is built from a format pattern filled with "SocialShareActivity" inside
		// this package.
		intent.setClassName(getPackageName(), String.format(getClassName(), "SocialShareActivity"));
		
		String title = mFragment.getTitle();
		String websiteUrl = mFragment.getWebsiteUrl();
		
		// Example: title "Finals" with URL "u" gives "Finals - u"; title only gives "Finals"; URL
		// only gives "u"; with neither, no message extra is added at all.
		if(!StringUtils.isNullOrEmpty(title)) 
		{
			if(StringUtils.isNullOrEmpty(websiteUrl))
				intent.putExtra("com.seedlabs.message", mFragment.getTitle());
			else
				intent.putExtra("com.seedlabs.message", String.format("%1$s - %2$s", title, websiteUrl));
		}
		else
		{
			if(!StringUtils.isNullOrEmpty(websiteUrl))
				intent.putExtra("com.seedlabs.message", websiteUrl);
		}
		
	    startActivity(intent);
	}
	@Override
	public void onMySchedulePressed() 
	{
		ClassUtils.launchClass(this, getSettings(), getSupportFragmentManager(), DataType.Event.toInt(), -1L, "My Schedule", "showMySchedule");
	}
	public GenericImageViewButton setupCustomActionBar(RelativeLayout.LayoutParams lp)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// The real screen metrics are used as the bitmap's target density so the icon is scaled
		// for this display.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		BitmapDrawable mySchedBitmap = new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_title_bookmarks.png"));
		mySchedBitmap.setTargetDensity(metrics);
		GenericImageViewButton mySchedGeneric = new GenericImageViewButton(this, GenericImageViewButton.SelectionType.Tap, mySchedBitmap);
		mySchedGeneric.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMySchedulePressed();
			}
		});
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// 15dp is converted to pixels; for example, at density 2.0 this gives a 30 pixel margin.
		lp.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		
		return mySchedGeneric;
	}
	/**
	 * Current reader-mode state, as last toggled or as loaded in onCreate.
	 */
	public boolean isEasyReaderModeOn(){
		return  mEasyReaderModeIsOn;
	}		
}
