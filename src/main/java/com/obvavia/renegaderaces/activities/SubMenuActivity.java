/*
 * Shows a submenu by hosting a SubMenuFragment built for the id passed in the intent, on skin
 * backgrounds, with a page title from the extras unless titles are hidden. Selections from the
 * fragment come back through onItemSelected and are routed by URI. The fragment is added to
 * layout_root only on first creation. After recreation the restored instance is looked up, so
 * initializeFragment runs once per fresh start.
 */
package com.obvavia.renegaderaces.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.interfaces.OnItemSelectedListener;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.fragments.SubMenuFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

public class SubMenuActivity extends BaseFragmentActivity implements OnItemSelectedListener {

	protected SubMenuFragment mFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MemoryManager.activityCreate(this);
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.submenu);
        
        Resources resources = this.getResources();
        View root = findViewById(R.id.layout_root);
        root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_menu.png")));
        setRootView(root);
        
        // Expects "com.obvavia.submenuid" and, when titles are shown, "com.seedlabs.pagetitle".
        Bundle extras = this.getIntent().getExtras();
        this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))
		{
        	this.getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));
			// The TitleColor setting is parsed by ColorUtils, falling back to "FF40FF00" when it
			// is unset.
			this.getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
        
    	// Bundle.getLong returns 0 when the key is absent.
    	long submenuId = extras.getLong("com.obvavia.submenuid");
    	// Goes through initializeFragment so subclasses can supply their own SubMenuFragment. After
    	// recreation the fragment manager has restored the earlier one.
    	if (savedInstanceState != null) {
    		// Found by the container id layout_root because that is where the fragment was added
    		// below.
    		mFragment = (SubMenuFragment) getSupportFragmentManager().findFragmentById(R.id.layout_root);
    		return;
    	}
    	mFragment = initializeFragment(submenuId);
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment goes into layout_root, the same view that carries the skin background.
        fragmentTransaction.add(R.id.layout_root, mFragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public void onItemSelected(int dataType, int selectionType, long id, String title, String uri){
    	// Only title and uri are used for routing; dataType, selectionType and id are ignored
    	// here.
    	URIRouter.launchClassByUri(this, this.getApplicationContext(), getSettings(), this.getSupportFragmentManager(), title, uri);     	
    }
    
    @Override
    public void onResume(){
    	MemoryManager.activityResume(this);
    	super.onResume();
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
    	// Drawables are unbound before super.onDestroy while the root view reference is still set.
    	SeedUtils.unbindDrawables(getRootView());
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
		return false;
	}
	/**
	 * Up/home finishes the activity; every other item goes to the base class.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean blnReturn = false;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				  finish(); 
				  blnReturn = true;
			      break;
			  default:
			      blnReturn = super.onOptionsItemSelected(item);
		}
		
		return blnReturn;
	}
	
	public SubMenuFragment getFragment(){
		return mFragment;
	}
	
	/**
	 * Hook for subclasses to return their own SubMenuFragment for the given submenu id; it is
	 * called only when no saved state exists.
	 */
	protected SubMenuFragment initializeFragment(long id){
		return new SubMenuFragment(id);
	}
}
