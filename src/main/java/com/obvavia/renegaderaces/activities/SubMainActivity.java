package com.obvavia.renegaderaces.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.google.analytics.tracking.android.SeedTracker;

public class SubMainActivity extends MainActivity{
	
	/**
	 * Verifies the stored instance, or falls back to the first instance in the database. When
	 * verification fails, the user either picks another instance or is sent back to the parent
	 * app.
	 */
	@Override
	protected void setupInstance() {
		
		Instance currentInstance = Instance.getSelectedInstance(this, getSettings());
		
		if(currentInstance != null){
			
			//Instance is selected and has been set.
			currentInstance.verify(this, getSupportFragmentManager(), getSettings(), new Instance.OnVerificationListener() {
				
				@Override
				public void onVerification(boolean blnVerified) {
					if(blnVerified == false){
						Instance.clearSelectedInstance(getSettings());
						// Check the cursor.
						Cursor instanceCursor = Instance.getInstanceCursor(SubMainActivity.this);
						// The count is read before the cursor is closed. After close() the cursor
						// can no longer be queried.
						int intCount = instanceCursor.getCount();
						instanceCursor.close();
						if(intCount > 1){
							// More than one instance in the db, let the user pick one.
							openInstancePicker(true);
						}
						else{
							// Only one instance in the db, return to the parent app.
							Instance.clearSelectedInstance(getSettings()); 
							goToParentApp();
						}
					}
				}
			});
		}
		else{
			
			// Instance is not selected. Set instance to default instance and verify. Return to parent application if not verified. 
			Instance defaultInstance = null;
			
			try{
				Cursor cursor = Instance.getInstanceCursor(this);
				int iCount = cursor.getCount();
				
				if(cursor.moveToFirst()){
					defaultInstance = Instance.getInstanceFromCursor(cursor);
				}
				cursor.close();
				
				if(defaultInstance != null){
					defaultInstance.setAsCurrentInstance(getSettings());
					
					// With several instances, the first row is stored as current but is not
					// verified. The picker lets the user choose instead.
					if(iCount > 1){
						openInstancePicker(true);
					}
					else{
						defaultInstance.verify(this, getSupportFragmentManager(), getSettings(), new Instance.OnVerificationListener() {
							
							@Override
							public void onVerification(boolean blnVerified) {
								if(blnVerified == false){
									Instance.clearSelectedInstance(getSettings());
									goToParentApp();
								}
							}
						});
					}
				}
				else{
					// An empty instance table ends in the catch block: a toast, a cleared
					// selection and a return to the parent app.
					throw new Exception("No instances found in the database.");
				}
			}
			catch(Exception ex){
				// Crash.
				ex.printStackTrace();
				Toast.makeText(this, R.string.crash_toast_text, Toast.LENGTH_LONG).show();
				Instance.clearSelectedInstance(getSettings());
				goToParentApp();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		MemoryManager.activityCreate(this);
		// Set before super.onCreate, so MainActivity's creation already sees the child-app flag.
		this.setIsChildApp(true);
		SeedTracker.getInstance().dispatch();
		
		super.onCreate(savedInstanceState);
		
		// Updates the weather.
		SeedUtils.downloadWeather(this, this.getSettings());
	}

    @Override
    public void onResume(){
    	// Registered before super.onResume, unlike pause and stop, which report after super.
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
    	super.onDestroy();
    	MemoryManager.activityDestroy(this);
	}
    @Override
	public void onBackPressed(){
    	// Back button is disabled because this is a child app.
    	return;
	}
}
