/*
 * Runs a radio player screen whose audio is handled by a local HTML page in a WebView, while
 * native views show the track, artist, album, elapsed and total time, a progress bar and play/skip
 * buttons. Java drives the page by loading "javascript:" URLs such as buttonPress(n) and
 * Respond(), and the page reports back through WebAppInterface, which is registered under the name
 * "Android". Views, the WebView and the player state are held in static fields, so the nested
 * interface class can reach them and a re-created activity can reuse a page that is already
 * loaded. Page callbacks arrive off the main thread, so they post view changes through runOnUI. A
 * background thread copies the latest progress percentage into the progress bar once a second
 * until onDestroy interrupts it.
 */
package com.obvavia.renegaderaces.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.memory.MemoryManager;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.Radio.AboutFeedfmDialog;
import com.obvavia.renegaderaces.Radio.NoSkipDialog;
import com.obvavia.renegaderaces.Radio.RadioSongListCT;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentButton;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentIcon;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentImage;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentProgress;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentText;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerBase;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerClear;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.fragments.SlidingMenuFragment;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;

import java.util.ArrayList;
import java.util.Arrays;

public class RadioCT extends BaseFragmentActivity {

    /**
     * Flags the page sends through buttonEnable: index 0 shows the play icon, index 1 the pause
     * icon, and index 2 allows skipping. Null until the first buttonEnable call, so every reader
     * checks for null first.
     */
    static boolean[] mActive;
    private static SlidingMenu mSlidingMenu;
    static CTComponentText mTrackView;
    static CTComponentText mArtistView;
    static CTComponentText mAlbumView;
    static CTComponentText mElapsedView;
    static CTComponentText mDurationView;
    static CTComponentIcon mPlayView;
    static CTComponentIcon mSkipView;
    private static CTComponentProgress mProgressView;
    CTComponentButton mRecent;
    String mFeedFmPlacementId;
    String mFeedFmToken;
    String mFeedFmSecret;
    /**
     * True while the pause icon is shown. A play-button click then sends buttonPress(2) instead of
     * buttonPress(1).
     */
    static boolean mPause = false;
    /**
     * Replaced as a whole by getList and handed to RadioSongListCT under the "sendsonglist" extra.
     */
    static ArrayList<String> mSongList = new ArrayList<String>();
    /**
     * The most recently created RadioCT. Callbacks cast it back to RadioCT to read the skin path
     * and check isFinishing.
     */
    static Context mStaticContext;
    /**
     * Percent from 0 to 100, written by getTimes and read by the progress thread.
     */
    private static int mProgressStatus = 0;
    private static Handler mHandler = new Handler();
    /**
     * Mirrors mActive[2]. A skip click sends buttonPress(3) only while this is true; otherwise it
     * shows the no-skip dialog.
     */
    static boolean mSkipalert = true;
    static ProgressDialog mProgDialog;
    /**
     * Static, so the rule that the first play press disables both buttons applies once per
     * process, not once per activity.
     */
    static boolean mFirstTimeTouchingPlay = true;
    /**
     * Static flag that picks between loading the page and asking an already loaded page to respond
     * again.
     */
    static boolean mFirstTimeLoadingUrl = true;
    public static WebView myWebView;
    static Button mSkipHack;
    /**
     * Bound to the main looper, so runnables posted from the WebView's JavaScript thread can
     * safely touch views.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }
    /**
     * Callback arguments are stored here before posting, so the posted runnables read the newest
     * values.
     */
    static String mTrack;
    static String mArtist;
    static String mAlbum;
    static String mElapsed;
    static String mDuration;
    CTComponentImage mLogo;
    Thread mProgressThread;


    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {

        MemoryManager.activityCreate(this);
       
        Resources res = getResources();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_ct);
    
        RelativeLayout root = (RelativeLayout) findViewById(R.id.ct_container_test_layout_root);
              
        // The skin path is a format pattern, and each skin image is found by filling in its file
        // name.
        root.setBackgroundDrawable(new BitmapDrawable(res,String.format(getSkinPath(),"back_detail.png")));
        setRootView(root);
        setupSlidingMenu();

        final Bundle extras = getIntent().getExtras();
        
        getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res,String.format(getSkinPath(),"back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
        if (!(SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))) {
            // The title comes from the "com.seedlabs.title" extra unless the HideTitles flag is
            // set.
            getSupportActionBar().setTitle(extras.getString("com.seedlabs.title"));
    		getSupportActionBar().setTitleTextColor( ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
        } else {
        	getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        CTContainerBase logoContainer = new CTContainerBase(this);
		logoContainer.setId(R.id.radio_logo_container);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		logoContainer.setLayoutParams(logoParams);
		root.addView(logoContainer);
		
		mLogo = new CTComponentImage(this, logoContainer, "radio_logo.png", true, XLayoutAttribute.Edge);
		logoContainer.addView(mLogo);
       
        CTContainerBase recentContainer = new CTContainerBase(this);
        recentContainer.setId(R.id.radio_recent_container);
        RelativeLayout.LayoutParams recentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        recentContainer.setLayoutParams(recentParams);
        root.addView(recentContainer);   
        
        mRecent = new CTComponentButton(this, recentContainer);
		mRecent.setText("Recently Played");
		mRecent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		recentContainer.addView(mRecent);
                
        // Stretches between the logo at the top and the Recently Played button at the bottom. The
        // BELOW and ABOVE rules need the ids set on those two containers.
        CTContainerBase mainContainer = new CTContainerBase(this);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainParams.addRule(RelativeLayout.BELOW, logoContainer.getId());
        mainParams.addRule(RelativeLayout.ABOVE, recentContainer.getId());
        mainContainer.setLayoutParams(mainParams);
        mainContainer.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(mainContainer);
       
        CTContainerClear clearContain = new CTContainerClear(this, mainContainer);
        mainContainer.addView(clearContain);

        mTrackView = new CTComponentText(this, clearContain);
        mTrackView.setText("");
        mTrackView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mTrackView.setTypeface(null, Typeface.BOLD);
        mTrackView.setTextColor( ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        mTrackView.setSingleLine();
        mTrackView.setEllipsize(TruncateAt.MARQUEE);
        mTrackView.setHorizontallyScrolling(true);
        mTrackView.setFocusableInTouchMode(true);
        clearContain.addView(mTrackView);
        
        mArtistView = new CTComponentText(this, clearContain);
        mArtistView.setText("");
        mArtistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mArtistView.setTextColor( ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        mArtistView.setSingleLine();
        mArtistView.setEllipsize(TruncateAt.MARQUEE);
        mArtistView.setHorizontallyScrolling(true);
        mArtistView.setFocusableInTouchMode(true);
        clearContain.addView(mArtistView);
                
        mAlbumView = new CTComponentText(this, clearContain);
        mAlbumView.setText("");
        mAlbumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mAlbumView.setTextColor( ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        mAlbumView.setSingleLine();
        mAlbumView.setEllipsize(TruncateAt.MARQUEE);
        mAlbumView.setHorizontallyScrolling(true);
        mAlbumView.setFocusableInTouchMode(true);
        // Reuses the layout params set by the CTComponentText constructor and adds a top gap of 10
        // scaled pixels above the album line.
        MarginLayoutParams lp = (MarginLayoutParams) mAlbumView.getLayoutParams();
        lp.topMargin = SeedUtils.getScaledPixels(10, this);
        clearContain.addView(mAlbumView);
        
        CTContainerHorizontal timesContainer = new CTContainerHorizontal(this, clearContain);
        clearContain.addView(timesContainer);
        
        mElapsedView = new CTComponentText(this, clearContain, 1);
        mElapsedView.setText("0:00");
        mElapsedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mElapsedView.setGravity(Gravity.LEFT);
    	mElapsedView.setTextColor( ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        timesContainer.addView(mElapsedView);

        mDurationView = new CTComponentText(this, clearContain, 1);
        mDurationView.setText("0:00");
        mDurationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mDurationView.setGravity(Gravity.RIGHT);
    	mDurationView.setTextColor( ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        timesContainer.addView(mDurationView);
        
        mProgressView = new CTComponentProgress(this);
        // A maximum of 100 matches the percentage that getTimes computes.
        mProgressView.setProgressAndMax(0,100);
        clearContain.addView(mProgressView);

        CTContainerHorizontal buttonsContainer = new CTContainerHorizontal(this, clearContain);
        clearContain.addView(buttonsContainer);

        mPlayView = new CTComponentIcon(this, buttonsContainer, "button_play.png", 1);
        buttonsContainer.addView(mPlayView);
        
        mSkipView = new CTComponentIcon(this, buttonsContainer, "button_skip_off.png", 1);
        buttonsContainer.addView(mSkipView);
       
        mStaticContext = this;
        
        // These three settings are put into the query string of the local page, which uses them to
        // reach the station.
        mFeedFmToken = SeedPreferences.getSettings(this).getString("FeedFmToken", null);
        mFeedFmSecret = SeedPreferences.getSettings(this).getString("FeedFmSecret", null);
        mFeedFmPlacementId = SeedPreferences.getSettings(this).getString("FeeFmPlacementId", null);
        
        // Only the first instance loads the page. Later instances keep the static WebView and its
        // running player.
        if(mFirstTimeLoadingUrl){
        	//Web view
        	if (myWebView == null)
        		myWebView = (WebView) findViewById(R.id.webview);
        	if(SeedUtils.isConnected(this)){	
        		// The progress dialog stays up until the page calls loaded().
        		mProgDialog = new ProgressDialog(RadioCT.this);
        		mProgDialog.setMessage("accessing station...");
        		mProgDialog.show();   
        		WebSettings webSettings = myWebView.getSettings();
        		// The page relies on JavaScript both to play audio and to call back into
        		// WebAppInterface.
        		webSettings.setJavaScriptEnabled(true);
     
        		// Let the player start audio without a user gesture (setting exists from API 17)
        		if(Build.VERSION.SDK_INT >= 17){
        			webSettings.setMediaPlaybackRequiresUserGesture(false);
        		}
            
        		// Exposes the interface to the page as window.Android, built with the application
        		// context rather than this activity.
        		myWebView.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "Android");
        		myWebView.loadUrl("file:///android_asset/Radio.html?token="+mFeedFmToken+"&secret="+mFeedFmSecret+"&id="+mFeedFmPlacementId);
        		// Cleared only after a load while connected, so a start without a connection tries
        		// again on the next creation.
        		mFirstTimeLoadingUrl = false;
        	}else{
        		mTrackView.setText(R.string.no_internet);
        		mArtistView.setText("");
        		mAlbumView.setText("");
        		SeedUtils.showNoConnectionDialog(this);
        	}
        	// Both buttons start disabled and dimmed by a half-alpha black filter until loaded()
        	// or SetEnable() clears it.
        	mSkipView.setEnabled(false);
        	mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
        	mPlayView.setEnabled(false);
        	mPlayView.setColorFilter(Color.argb(125, 0, 0, 0));
        }else{
        	// When the page already exists, Respond() asks it to report its state again so this
        	// new instance's views get filled. When offline, buttonPress(2) is sent only if play
        	// has ever been pressed.
        	if(SeedUtils.isConnected(this))
        		myWebView.loadUrl("javascript:Respond()");
        	else{
        		mSkipView.setEnabled(false);
        		mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
        		mPlayView.setEnabled(false);
        		mPlayView.setColorFilter(Color.argb(125, 0, 0, 0));
        		if(!mFirstTimeTouchingPlay)
        			myWebView.loadUrl("javascript:buttonPress(2)");
        		mTrackView.setText(R.string.no_internet);
        		mArtistView.setText("");
        		mAlbumView.setText("");
        		SeedUtils.showNoConnectionDialog(this);
        	}
        }

        // Sends the command that matches the icon now shown. The first press disables both buttons
        // until the page re-enables them with SetEnable.
        mPlayView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mPause){
					myWebView.loadUrl("javascript:buttonPress(2)");
				}else{
					myWebView.loadUrl("javascript:buttonPress(1)");
				}
				if(mFirstTimeTouchingPlay){
					mFirstTimeTouchingPlay = false;
					SetDisable();
				}
			}
		});
        
        // The connection is checked on each tap. Offline, the controls are disabled, the labels
        // are cleared, and buttonPress(2) is sent to the page.
        mSkipView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(SeedUtils.isConnected(mStaticContext)){
					if (mSkipalert) {
						myWebView.loadUrl("javascript:buttonPress(3)");
						// Skipping disables both buttons until the page calls SetEnable, so one
						// skip cannot be sent twice.
						SetDisable();
					} else {
						mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
						showNoSkip();
					}
				}else{
					mSkipView.setEnabled(false);
					mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
					mPlayView.setEnabled(false);
					mPlayView.setColorFilter(Color.argb(125, 0, 0, 0));
					mTrackView.setText(R.string.no_internet);
					mArtistView.setText("");
					mAlbumView.setText("");
					myWebView.loadUrl("javascript:buttonPress(2)");
					SeedUtils.showNoConnectionDialog(mStaticContext);
				}
			}
		});
        
        final Context ct = this;
        
        // Passes the current static list, so it shows whatever getList last delivered.
        mRecent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent sender = new Intent(ct, RadioSongListCT.class);
				sender.putStringArrayListExtra("sendsonglist", mSongList);
				ct.startActivity(sender);
			}
		});
        
        // Refresh the progress bar once a second from a background thread, until onDestroy
        // interrupts it
        mProgressThread = new Thread(new Runnable() {
            public void run() {
                // Sleeps one second per pass and posts the current percentage to the main thread.
                // An interrupt during sleep ends the thread.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler.post(new Runnable() {
                            public void run() {
                                mProgressView.setProgress(mProgressStatus);
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    }

                }
            }
        });
        mProgressThread.start();
        
        // Hidden layout button that lets NoSkipLink, which runs on the page's thread, open the
        // no-skip dialog from the UI thread by calling performClick.
        mSkipHack = (Button)findViewById(R.id.skip_hack);    
        mSkipHack.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
            	showNoSkip();  
            }  
       }); 
    }
    
    public void showAbout() {
    	AboutFeedfmDialog aboutFeed = new AboutFeedfmDialog(this, DataType.Event, getSettings(), getSkin(), getResources().getString(R.string.about_feed_title));
    	aboutFeed.show();
    }
    
    public void showNoSkip() {
    	NoSkipDialog noSkip = new NoSkipDialog(this, DataType.Event, getSettings(), getSkin(), getResources().getString(R.string.no_skip_title));
    	noSkip.show();
    }
    
    /**
     * Each annotated method can be called from the page's JavaScript. These calls run on a WebView
     * background thread, so anything that changes views goes through runOnUI.
     */
    public static class WebAppInterface {
    	Context mContext;
    	/** Instantiate the interface and set the context */
    	WebAppInterface(Context c) {
    		mContext = c;
    	}

    	@android.webkit.JavascriptInterface
    	public void loaded(){
    		// Called once the page has the station ready. It closes the loading dialog and enables
    		// only play, since skip waits for SetEnable.
    		mProgDialog.dismiss();
    		runOnUI(new Runnable(){
    			public void run(){
    	    		mPlayView.setEnabled(true);
    	    		mPlayView.setColorFilter(Color.argb(0, 0, 0, 0));
    			}
    		});
    	}
    	
    	@android.webkit.JavascriptInterface
    	public void SetEnable(){
    		runOnUI(new Runnable(){
    			public void run(){
    				// Does nothing until buttonEnable has supplied flags. Skip is enabled either
    				// way, but it is undimmed only when mActive[2] allows skipping. A dimmed but
    				// enabled skip button still takes taps, and those show the no-skip dialog
    				// because mSkipalert is false.
    				if(mActive != null){
    					mSkipView.setEnabled(true);
    					if (mActive[2])
    						mSkipView.setColorFilter(Color.argb(0, 0, 0, 0));
    					mPlayView.setEnabled(true);
    					mPlayView.setColorFilter(Color.argb(0, 0, 0, 0));
    				}
    			}
    		});
    	}
    	
    	@android.webkit.JavascriptInterface
    	public void NoSkipLink(){
    		runOnUI(new Runnable(){
    			public void run(){
    				mSkipHack.performClick();
    			}
    		});
    	}

    	@android.webkit.JavascriptInterface
    	public void getList(String[] l) {
    		// Copies the array into a new list, so the page's array is not kept.
    		mSongList = new ArrayList<String>(Arrays.asList(l));  
    	}

    	@android.webkit.JavascriptInterface
    	public void getNames(String tr, String ar, String al) {
    		mTrack = tr;
    		mArtist = ar;
    		mAlbum = al;

    		runOnUI(new Runnable(){
    			public void run(){
		    		// Connection is checked again when the names are shown. If it has dropped, the
		    		// page is sent buttonPress(2) and the controls are disabled.
		    		if(SeedUtils.isConnected(mContext)){
		    			mTrackView.setText(mTrack);
		    			mArtistView.setText(mArtist);
		    			mAlbumView.setText(mAlbum);	    		
		    		}else{
		    			mSkipView.setEnabled(false);
		    			mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
		    			mPlayView.setEnabled(false);
		    			mPlayView.setColorFilter(Color.argb(125, 0, 0, 0));
		    			mTrackView.setText(R.string.no_internet);
		    			mArtistView.setText("");
		    			mAlbumView.setText("");
		    			myWebView.loadUrl("javascript:buttonPress(2)");
		    			// The dialog is skipped if the activity is finishing, because it needs a
		    			// live window.
		    			if (!((RadioCT) mStaticContext).isFinishing())
		    				SeedUtils.showNoConnectionDialog(mStaticContext);
		    		}
    			}
    		});
    	}

    	@android.webkit.JavascriptInterface
    	public void getTimes(double e, double d) {
    		// Both values are in milliseconds, as formatTime divides them by 1000.
    		mDuration = formatTime(d);
    		mElapsed = formatTime(e);

    		// Percent elapsed, truncated to an int. For example, d=200000 and e=50000 give 25. In
    		// Java, d=0 gives infinity times e, so e=0 casts to 0 and e>0 casts to
    		// Integer.MAX_VALUE.
    		mProgressStatus = (int) (100.0 / d * e);
    		// Within the last second of a track longer than one second, both buttons are disabled.
    		// For example, d=180000 and e=179500 give 179000<179500, so the buttons are disabled.
    		if (d - 1000 < e && d > 1000)
    			SetDisable();

    		runOnUI(new Runnable(){
    			public void run(){
		    		mElapsedView.setText(mElapsed);
		    		mDurationView.setText(mDuration);
    			}
    		});
    	}

    	/**
    	 * Whole seconds split into minutes and zero-padded seconds. For example, 125400 ms is 125
    	 * s, which gives "2:05", and 75000 ms gives "1:15".
    	 */
    	public String formatTime(double millis) {
    		double seconds = Math.floor(millis / 1000);
    		double sec = (seconds % 60);
    		double mins = Math.floor(seconds / 60);
    		if (sec < 10) {
    			return (int) mins + ":" + "0" + (int) sec;
    		} else {
    			return (int) mins + ":" + (int) sec;
    		}
    	}

    	@android.webkit.JavascriptInterface
    	public void buttonEnable(boolean[] plist) {
    		// Stored before posting, so the runnable and SetEnable read the newest flags.
    		mActive = plist;

    		runOnUI(new Runnable(){
    			// Resolved when the runnable is built, on the calling thread, from the interface's
    			// application context.
    			final Resources resources = mContext.getResources();
    			public void run(){
    				if(mActive != null){

    					if (mActive[0]) {
    						mPause = false;
    						mPlayView.setImageDrawable(new BitmapDrawable(resources,String.format(((RadioCT)mStaticContext).getSkinPath(),"button_play.png")));
    					}
    					// Checked after index 0, so if both flags are true the pause icon and
    					// mPause=true win.
    					if (mActive[1]) {
    						mPause = true;
    						mPlayView.setImageDrawable(new BitmapDrawable(resources,String.format(((RadioCT)mStaticContext).getSkinPath(),"button_pause.png")));
    					}
    					if (mActive[2]) {
    						mSkipView.setImageDrawable(new BitmapDrawable(resources,String.format(((RadioCT)mStaticContext).getSkinPath(),"button_skip_on.png")));
    					} else {
    						mSkipView.setImageDrawable(new BitmapDrawable(resources,String.format(((RadioCT)mStaticContext).getSkinPath(),"button_skip_off.png")));
    						mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
    					}
    					// Updated only inside the null check, so a null array leaves the previous
    					// skip permission in place.
    					mSkipalert = mActive[2];
    				}
    			}
    		});
    	}

    }

    /**
     * Dims and disables both buttons on the main thread. Only SetEnable or loaded() turn them back
     * on.
     */
    public static void SetDisable(){
		runOnUI(new Runnable(){
			public void run(){
	    		mPlayView.setEnabled(false);
	    		mPlayView.setColorFilter(Color.argb(125, 0, 0, 0));
	    		mSkipView.setEnabled(false);
	    		mSkipView.setColorFilter(Color.argb(125, 0, 0, 0));
			}
		});
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean called = true;
        switch(item.getItemId()) {
        	case android.R.id.home:
            	// With MenuType 2 and a sliding menu, the home button toggles the menu; otherwise
            	// it closes the screen.
            	if(getSettings().getInt("MenuType", 1) == 2 && mSlidingMenu != null){
                	mSlidingMenu.toggle(true);
            	} else {
            		finish();
            	}
        		break;
        	case R.id.about_feed_fm:
        		showAbout();
        		break;
        		
        	default:
        		// Unhandled items go to the base class, and its result is returned.
        		called = super.onOptionsItemSelected(item);
        		break;
        }
        return called;
    }

    @Override
    public void onBackPressed() {
    	// With MenuType 2, back opens the sliding menu instead of leaving. A child app never
    	// leaves here and does nothing while the menu is already showing. A task root leaves only
    	// when the menu is already showing.
    	if(getSettings().getInt("MenuType", 1) == 2) {
    		if (mSlidingMenu != null) {
    			if (this.isChildApp()) {
    				if (!mSlidingMenu.isMenuShowing())
    					mSlidingMenu.showMenu(true);
    			} else if(this.isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
    				mSlidingMenu.showMenu(true);
    			} else {						
    				super.onBackPressed();
    			}
    		} else {
    			super.onBackPressed();
    		}
    	} else {
    		super.onBackPressed();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	final DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		// The About item is added only while the sliding menu is closed. The open and close
    		// listeners invalidate the options menu, so this runs again on every change.
    		if (mSlidingMenu == null || !mSlidingMenu.isMenuShowing()) {    			
	    		BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "menu_eventinfolist.png"));
	    		drawable.setTargetDensity(metrics);
	    		menu.add(0, R.id.about_feed_fm, 1, "About")
	    			.setIcon(drawable)
	    			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		}
    	
        return true;
    }

	/**
	 * Attaches a sliding menu to the content and fills it with SlidingMenuFragment. Opening or
	 * closing it rebuilds the action bar items.
	 */
	protected void setupSlidingMenu() {
	    mSlidingMenu = new SlidingMenu(this);
	    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
	    mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
	    mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	    mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);
	    mSlidingMenu.setOnOpenListener(new OnOpenListener() {
			public void onOpen() {
				invalidateOptionsMenu();
			}
	    });
	    mSlidingMenu.setOnCloseListener(new OnCloseListener() {
			public void onClose() {
				invalidateOptionsMenu();
			}
	    });
	    getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu, new SlidingMenuFragment(28, false)).commit();
	}

    protected boolean containsActionBar() { return true; }
    protected boolean showMySchedButtonInActionBar() { return false; }

    @Override
    public void onResume() {   
    	MemoryManager.activityResume(this);    	
        super.onResume();                   
    }

    @Override
    public void onPause() {        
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
    protected void onDestroy() {
    	// Drawables are unbound and the root dropped before super.onDestroy, so the bitmaps the
    	// views hold can be released.
    	SeedUtils.unbindDrawables(getRootView());
    	setRootView(null);
    	// Ends the progress loop. Without this the thread would keep posting to a destroyed screen
    	// every second.
    	mProgressThread.interrupt();
    	// The dialog is null if no instance ever started loading while connected.
    	if (mProgDialog != null)
    		mProgDialog.dismiss();
        super.onDestroy();        
        SQLiteDatabase.releaseMemory();
        MemoryManager.activityDestroy(this);
    }
}
