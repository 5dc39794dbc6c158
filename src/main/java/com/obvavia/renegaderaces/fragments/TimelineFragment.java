/*
 * Shows an event's timeline feed in an expandable list with a skin-based header, a pull-to-refresh
 * bar and a new-content bar. onActivityCreated builds the list and headers, attaches a
 * TimelineJsonAdapter, shows any cached JSON file for the instance and then starts a fetch through
 * GetFeedinatorFileAsyncTask. Fetch outcomes arrive in feedinatorResults or feedinatorCancelled,
 * which store the last-modified value, close the pull-down and either reload from the cache or
 * reveal the new-content bar. The touch listener drives the pull-down by changing the list and bar
 * margins, and mIsRefreshing carries the armed or in-progress refresh state between touch
 * handling, closeRefresh and the fetch callbacks.
 */
package com.obvavia.renegaderaces.fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.renegaderaces.EventApplication;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.TimelineActivity;
import com.obvavia.renegaderaces.activities.interfaces.FeedinatorInterface;
import com.obvavia.renegaderaces.adapters.TimelineJsonAdapter;
import com.obvavia.renegaderaces.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.renegaderaces.controllers.ListViewHeaderControl;
import com.obvavia.renegaderaces.dispatch.URIRouter;
import com.obvavia.renegaderaces.drawables.LogoImageView;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.views.CountdownView;
import com.obvavia.renegaderaces.views.GenericImageViewButton;
import com.obvavia.renegaderaces.views.ListCellTimelineBaseView;
import com.obvavia.renegaderaces.views.NewContentBarView;
import com.obvavia.renegaderaces.views.RefreshPullDownView;
import com.obvavia.renegaderaces.views.SeedWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Acts as its own fetch callback, new-content bar listener and timeline cell listener.
 * setInstanceId must be called before onActivityCreated, because the cache file name, fetch URL
 * and last-modified key are all built from mInstanceId, which is 0 otherwise.
 */
public class TimelineFragment extends BaseFragment implements FeedinatorInterface, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ListCellTimelineBaseView.OnTimelineTouchedListener, NewContentBarView.NewContentBarListener {

    //Feeds.
    protected static final int TIMELINE_FILTER_LOADER = 0x01;
    
    //Settings prefixes.
    protected static final String TIMELINE_SETTINGS_PREFIX = "Timeline";
    
    protected long mSliderID = 0;
    
    //Last modified suffix.
    private static final String LAST_MODIFIED_SUFFIX = "FeedinatorLastUpdate";
    
    //Countdown.
    private CountdownView mCountdownView = null;
    
    //Expandable list.
    private ExpandableListView mExpandableListView;
    /**
     * Created lazily on the first touch while the list is at the top, since the list's size is
     * only known after layout. closeRefresh depends on it being set, which holds for the fetch
     * callbacks because mIsRefreshing can only become true after that touch.
     */
    private FrameLayout.LayoutParams mListViewLayoutParams;
    
    //Layout items.
    FrameLayout mNewContentNotificationContainer; 
    
    //New content button.
    private NewContentBarView mNewContentButton;

    //Web view.
    private SeedWebView mWebView;

    //Status of refreshing.
    private Boolean mIsRefreshing;

    //Progress indicator.
    private ProgressDialog mProgressIndicator;

    //Adapter.
    private TimelineJsonAdapter mTimelineAdapter;

    //String used to store the default message.
    private String mEmptyDefault;

    //Variables for pull down refresh.
    private RefreshPullDownView mRefreshPullDown;
    private ImageView mRefreshArrow;
    private TextView mRefreshLabel;
    private ProgressBar mRefreshProgress;
    /**
     * Layout for the pull-down bar, created together with mListViewLayoutParams; its top margin
     * starts at minus the bar height so the bar sits just above the list.
     */
    private FrameLayout.LayoutParams mRefreshLayout;
    /**
     * Y of the touch that started the current drag; move events measure the drag as this value
     * minus the current Y, so dragging down gives a negative difference.
     */
    private float mTouchStartingY;

    //Settings.
    private String mSettingsPrefix;
    /**
     * Instance whose feed is shown; it is part of the cache file name, the fetch URL and the
     * last-modified settings key.
     */
    private long mInstanceId;
    /**
     * Read from the ClientEventID setting in onActivityCreated, so it is still 0 before that
     * point.
     */
    private int mClientEventId;
    
    ListViewHeaderControl mContentHeader;

    public TimelineFragment() {
        super();
        // The layout id set here is the one onCreateView inflates.
        setLayoutID(R.layout.timeline_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        //Inflate view.
        View rootView = inflater.inflate(getLayoutID(), container, false);
        // Inflated without attaching to the container, as a fragment must return an unattached
        // view; it is also handed to setRootView before being returned.
        setRootView(rootView);
		return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstancesState) {
        super.onActivityCreated(savedInstancesState);

        // Must be set before setupListExpandableView, which builds the empty-text settings key
        // from it, and before the new-content bar is initialized with it.
        mSettingsPrefix = TIMELINE_SETTINGS_PREFIX;
        
        setupListExpandableView();
        
        // Setup the header image, it is added to the list as a header view.
        final LogoImageView logoView = new LogoImageView(getActivity());

        // Builds a format pattern of the form skins cache dir / selected skin / %1$s, so each skin
        // image path is made by substituting a file name.
        StringBuilder skinDirectory = new StringBuilder(
                FileUtils.getCacheDirectory(getActivity(), "skins", false, true).getPath());
        skinDirectory.append("/").append(SeedPreferences.getSelectedSkin(getActivity())).append("/%1$s");

        String logoPath = String.format(skinDirectory.toString(), "menu_logo.png");
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the image size is read into options and no bitmap is
            // allocated, so the header height can be scaled from the file's pixel height cheaply.
            options.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(logoPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The header spans the list width; its height is the logo's pixel height passed
            // through getScaledSkinDimension.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));
            logoView.setLayoutParams(lp);
            logoView.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
            logoView.setVisibility(View.VISIBLE);

        } catch (IOException e) {
            // A missing or unreadable logo file leaves the view invisible rather than gone.
            logoView.setVisibility(View.INVISIBLE);
        }

        // Only add the header if we are in the first menu item
        if (getSettings().getInt("FirstMenuItemID", 0) == ((TimelineActivity)getActivity()).getCurrentMenuID()) {
            // The logo and the optional instance picker button share one RelativeLayout so the
            // button, added after the logo, can be pinned over the logo's top right corner.
            final RelativeLayout vh = new RelativeLayout(getActivity());
            vh.addView(logoView);

            // The picker button is offered only when the ShowInstanceSelector flag is set and more
            // than one instance exists.
            if (SeedPreferences.hasFlag(GeneralSettingsFlags.ShowInstanceSelector) && Instance.getInstancecount(getActivity()) > 1)
            {
                final GenericImageViewButton instancePickerButton = new GenericImageViewButton(getActivity(), GenericImageViewButton.SelectionType.Tap, null);
                String instancePickerPath = String.format(skinDirectory.toString(), "button_switch_instance.png");
                try{
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inJustDecodeBounds = true;
	                
	                FileInputStream in = new FileInputStream(instancePickerPath);
	                BitmapFactory.decodeStream(in, null, options);
	                in.close();
	                // Button size comes from the image's own width and height, scaled the same way
	                // as the logo, with an 8 dp margin from the top and right edges.
	                RelativeLayout.LayoutParams iplp = new RelativeLayout.LayoutParams(SeedUtils.getScaledSkinDimension(options.outWidth, getActivity()),
	                        SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));
	                iplp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                iplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	                int margins = getDP(8);
	                iplp.setMargins(0, margins, margins, 0);
	                instancePickerButton.setLayoutParams(iplp);
	                instancePickerButton.setImageDrawable( new BitmapDrawable(
	                		getResources(), String.format( getSkinPath(), "button_switch_instance.png")));
	                instancePickerButton.setVisibility( View.VISIBLE );
	                vh.addView(instancePickerButton);
	                // Tapping opens the instance picker in the hosting TimelineActivity, so this
	                // fragment relies on being hosted there, as the cast above already does.
	                instancePickerButton.setOnClickListener( new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick( View v )
	                    {
	                        ((TimelineActivity)getActivity()).openInstancePicker();
	                    }
	                });
                }
                catch(IOException e){
                	// could not find the button image
                	instancePickerButton.setVisibility( View.INVISIBLE );
                }
                
                
            }
            // Added with isSelectable false so the header is not a selectable row; headers are
            // added here, before setupAdapter sets the adapter, as older Android versions reject
            // headers added afterwards.
            mExpandableListView.addHeaderView(vh, null, false);

            // When the CountDownEnabled flag is set, the countdown bar becomes a second,
            // non-selectable header under the logo.
            if (SeedPreferences.hasFlag(GeneralSettingsFlags.CountDownEnabled)) {
                mCountdownView = (CountdownView) View.inflate(getActivity(), R.layout.countdown_bar, null);
                mCountdownView.initialize(getSettings(), getSkin());
                mExpandableListView.addHeaderView(mCountdownView, null, false);
            }
        } else if (getSettings().getInt("HeaderLogoEnabledDashboard", 0) == 1) {
            // Nothing to do here
        }

        //New content button.
        mNewContentNotificationContainer = (FrameLayout) getView().findViewById(R.id.new_content_notification_container);
        // The bar is given this fragment as its listener, so a tap on it arrives in
        // newContentBarListener.
        mNewContentButton = (NewContentBarView) View.inflate(getActivity(), R.layout.new_content_bar, null);
        mNewContentButton.initialize(this, getSettings(), mSettingsPrefix, getSkin());
        mNewContentNotificationContainer.addView(mNewContentButton);
        
        //Find refresh elements.
        mRefreshPullDown = (RefreshPullDownView) View.inflate(getActivity(), R.layout.refresh_pull_down, null);
        mRefreshArrow = (ImageView) mRefreshPullDown.findViewById(R.id.refresh_arrow);
        mRefreshLabel = (TextView) mRefreshPullDown.findViewById(R.id.refresh_text_view);
        mRefreshProgress = (ProgressBar) mRefreshPullDown.findViewById(R.id.refresh_progress);
        FrameLayout parentLayout = (FrameLayout) getView().findViewById(R.id.refresh_container);
        // The pull-down bar is added to the refresh container but kept invisible until the first
        // touch at the top of the list sizes and positions it.
        parentLayout.addView(mRefreshPullDown);
        mRefreshPullDown.setVisibility(View.INVISIBLE);
        
        //Set refreshing status.
        mIsRefreshing = false;

        mWebView = (SeedWebView) getView().findViewById(R.id.detail_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);

        // Must be read before startFeedinatorFetch below, which uses it in the last-modified key
        // and passes it to the fetch task.
        mClientEventId = getSettings().getInt("ClientEventID", 0);

        // The adapter must exist before getCachedFeed, which hands the file to it, and before
        // startFeedinatorFetch, which asks whether it is empty.
        setupAdapter();
        getCachedFeed();
        
        // Passes the stored last-modified value; a progress dialog appears only if the cache check
        // left the adapter empty.
        startFeedinatorFetch(true);
    }

    /**
     * Configures the expandable list with divider color and height from settings, the pull-down
     * touch listener and no indicators. Group and child clicks are consumed by returning true, so
     * a tap never expands or collapses a group and expansion only happens through onExpandClicked.
     * It also builds the empty-feed text view.
     */
    private void setupListExpandableView() {
        Resources res = getResources(); 
        //Expandable list.
        mExpandableListView = (ExpandableListView) getView().findViewById(R.id.timeline_expandable_list);
        mExpandableListView.setChildDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("DividerColor", "FFFFFFFF"))));
        mExpandableListView.setDividerHeight(res.getDimensionPixelSize(R.dimen.feed_list_divider));
        mExpandableListView.setSelector(android.R.color.transparent);
        mExpandableListView.setCacheColorHint(res.getColor(android.R.color.transparent));
        mExpandableListView.setClickable(true);
        mExpandableListView.setFastScrollEnabled(true);
        // This listener drives pull-to-refresh; it returns false except while a downward drag is
        // under way, so normal scrolling still works.
        mExpandableListView.setOnTouchListener(touchListener);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setOverscrollFooter(null);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                //Disable group clicks.
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                    long id) {
                //Disable child clicks.
                return true;
            }
        });

        //Set empty view.
        String feedKey = String.format("NoRecords%1$sFeed", mSettingsPrefix);
        // With the Timeline prefix the key is NoRecordsTimelineFeed; the text is kept in
        // mEmptyDefault for the empty view.
        mEmptyDefault = SeedPreferences.getLongString(feedKey);
        mExpandableListView.setEmptyView(new TextView(getActivity()));
        // The list only toggles the empty view's visibility, so the new TextView is also added to
        // the list's parent to make it part of the layout.
        TextView empty = (TextView) mExpandableListView.getEmptyView();
        ((ViewGroup) mExpandableListView.getParent()).addView(empty);
        empty.setTextAppearance(getActivity(), R.style.feeds_empty_text);
        empty.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FF40FF00")));
        empty.setBackgroundResource(android.R.color.transparent);
        empty.setPadding(25, 25, 25, 25);
        empty.setGravity(Gravity.CENTER);
        empty.setText(mEmptyDefault);
    }

    /**
     * The adapter receives this fragment, which implements the timeline cell touch listener used
     * by onExpandClicked, onCollapseClicked and onCellClicked.
     */
    private void setupAdapter() {
        mTimelineAdapter = new TimelineJsonAdapter(getActivity(), getSettings(), getSkin(), this);
        mExpandableListView.setAdapter(mTimelineAdapter);
    }

    /**
     * Animates the list and the pull-down bar back so the list top ends at pixelsFromTop, then
     * fixes that position in the layout params when each animation ends. With mIsRefreshing set it
     * first hides the new-content bar, swaps the arrow for the spinner and starts a network fetch;
     * otherwise it resets the arrow rotation. For example, a list top of 150 px with pixelsFromTop
     * 60 slides both views up by 90 px.
     */
    private void closeRefresh(final int pixelsFromTop) {
        final Interpolator aniInterpolator = new AccelerateDecelerateInterpolator();
        final long aniDuration = 350;
        
        //Refresh new items.
        if (mIsRefreshing) {
            hideNewContentButton();
            mRefreshArrow.setVisibility(View.INVISIBLE);
            mRefreshProgress.setVisibility(View.VISIBLE);
            mRefreshLabel.setText("Refreshing...");
            // reloadList(true) fetches without the last-modified check; the spinner keeps showing
            // until feedinatorResults or feedinatorCancelled clears mIsRefreshing and calls
            // closeRefresh(0).
            reloadList(true);
        } else {
            //Rotate back to up arrow.
            Matrix matrix=new Matrix();
            int centerX = mRefreshArrow.getDrawable().getBounds().width()/2;
            int centerY = mRefreshArrow.getDrawable().getBounds().height()/2;
            matrix.postRotate(0, centerX, centerY);
            mRefreshArrow.setImageMatrix(matrix);
        }
        
        //Slide the list back up to the given offset.
        TranslateAnimation closeAnimation = new TranslateAnimation(0, 0, 0, -(mExpandableListView.getTop() - pixelsFromTop));
        closeAnimation.setDuration(aniDuration);
        closeAnimation.setInterpolator(aniInterpolator);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
                        
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mExpandableListView.clearAnimation();
                mListViewLayoutParams.setMargins(0, pixelsFromTop, mExpandableListView.getRight(), mExpandableListView.getBottom());
                mExpandableListView.setLayoutParams(mListViewLayoutParams);
                
                // Labels are reset only when no refresh is running, so a list held open at 60
                // scaled px keeps showing Refreshing... and the spinner.
                if (!mIsRefreshing) {
                    mRefreshArrow.setVisibility(View.VISIBLE);
                    mRefreshProgress.setVisibility(View.INVISIBLE);
                    mRefreshLabel.setText("Pull To Refresh...");
                }
            }
        }); 

        //Reset the refresh bar.
        TranslateAnimation pullDownCloseAnimation = new TranslateAnimation(0, 0, 0, -(mExpandableListView.getTop() - pixelsFromTop));
        pullDownCloseAnimation.setDuration(aniDuration);
        pullDownCloseAnimation.setInterpolator(aniInterpolator);
        pullDownCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
                        
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mRefreshPullDown.clearAnimation();
                // A top margin of minus the bar height plus pixelsFromTop leaves pixelsFromTop of
                // the bar visible: a 60 px bar with pixelsFromTop 60 sits fully in view at margin
                // 0, and with 0 it sits fully hidden above the list.
                mRefreshLayout.setMargins(0, -(mRefreshPullDown.getHeight() - pixelsFromTop), mRefreshPullDown.getRight(), pixelsFromTop);
                mRefreshPullDown.setLayoutParams(mRefreshLayout);
            }
        }); 
        
        //Close out everything.
        mExpandableListView.startAnimation(closeAnimation);
        mRefreshPullDown.startAnimation(pullDownCloseAnimation);
    }
    
    /**
     * Moves the list and the bar to follow a drag with resistance, and sets the arrow and label
     * from the list's current top. currentY is the drag difference from the touch listener,
     * negative for a downward drag. Up to 42 scaled px nothing is armed, from 42 to 90 the arrow
     * turns gradually, and past 90 mIsRefreshing becomes true so releasing starts a refresh.
     */
    private void refreshPullDownLogic(final int currentY) {
        //Get top of expandable list view.
        double pullDistance = mExpandableListView.getTop();
        
        //Math to pull down the list view.
        double pullTo = mExpandableListView.getTop() - currentY;
        double resistance = .15;
        // pullTo to the power -0.15 times pullTo is pullTo to the power 0.85, which grows slower
        // than the finger: a 100 px pull moves the list about 50 px. A negative pullTo gives NaN,
        // and zero gives infinity times zero, also NaN; both become 0.
        double curve = Math.pow(pullTo, -resistance) * pullTo;
        if (Double.isNaN(curve)) {
            curve = 0;
        }
        
        //Pull down the list view.
        mListViewLayoutParams.setMargins(0, (int) curve, mExpandableListView.getRight(), mExpandableListView.getBottom());
        mExpandableListView.setLayoutParams(mListViewLayoutParams);
        
        //Pull down the refresher view layout.
        mRefreshLayout.setMargins(0, (int) (-mRefreshPullDown.getHeight() + curve), mRefreshPullDown.getRight(), (int) (-mRefreshPullDown.getHeight() + curve + curve));
        mRefreshPullDown.setLayoutParams(mRefreshLayout);

        //Rotate arrow.
        Matrix matrix=new Matrix();
        int centerX = mRefreshArrow.getDrawable().getBounds().width()/2;
        int centerY = mRefreshArrow.getDrawable().getBounds().height()/2;
        if (pullDistance > SeedUtils.getScaledPixels(42, getActivity()) && pullDistance <= SeedUtils.getScaledPixels(90, getActivity())) {
            mIsRefreshing = false;
            mRefreshLabel.setText("Pull To Refresh...");
            // Degrees per pixel across the 42 to 90 band; with a scale of 1 that is 180 / 48 =
            // 3.75, so a top of 66 turns the arrow -90 degrees, halfway to flipped.
            double rotation = 180.0 / (SeedUtils.getScaledPixels(90, getActivity()) - SeedUtils.getScaledPixels(42, getActivity()));
            matrix.postRotate((float) -((pullDistance - SeedUtils.getScaledPixels(42, getActivity())) * rotation), centerX, centerY);
            mRefreshArrow.setImageMatrix(matrix);
        } else if (pullDistance <= SeedUtils.getScaledPixels(42, getActivity())) {
            mIsRefreshing = false;
            mRefreshLabel.setText("Pull To Refresh...");
            matrix.postRotate(0, centerX, centerY);
            mRefreshArrow.setImageMatrix(matrix);
        } else {
            // Past 90 scaled px the refresh is armed; on release the touch listener sees this and
            // closes to 60 scaled px instead of 0.
            mIsRefreshing = true;
            mRefreshLabel.setText("Release To Refresh...");
            matrix.postRotate(180, centerX, centerY);
            mRefreshArrow.setImageMatrix(matrix);
        }
    }
    
    /**
     * GONE on both the bar and its container means the container takes no space while hidden.
     */
    private void hideNewContentButton() {
        mNewContentButton.setVisibility(View.GONE);
        mNewContentNotificationContainer.setVisibility(View.GONE);
    }
    
    private void showNewContentButton() {
        mNewContentButton.setVisibility(View.VISIBLE);
        mNewContentNotificationContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs when the new-content bar is tapped: scrolls up, hides the bar, and waits for the scroll
     * to reach the top before reloading the list from the cached feed file.
     */
    @Override
    public void newContentBarListener() {
        //Scroll to the top.
        mExpandableListView.smoothScrollToPosition(0);
        hideNewContentButton();
        
        // One-shot listener: it removes itself right after reloading, so later scrolling does not
        // reload again.
        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Reload once we are at the top.
                if (mExpandableListView.getFirstVisiblePosition() == 0 && mExpandableListView.getChildAt(0).getTop() == 0) {
                    reloadList(false);
                    mExpandableListView.setOnScrollListener(null);
                }
            }
        });
    }
    
    /**
     * true forces a network fetch without the last-modified check; false shows the cached file and
     * only fetches, with the check, when no cached file exists. Either way the bar is hidden and
     * the list scrolls to the top.
     */
    public void reloadList(Boolean newContent) {
        //Hide the button.
        hideNewContentButton();
        
        if (newContent) {
            startFeedinatorFetch(false);
        } else {
            //Check and show cached version.
            if (!getCachedFeed()) {
                startFeedinatorFetch(true);
            }
        }
        
        //Move to the top.
        mExpandableListView.smoothScrollToPosition(0);
    }

    /**
     * Looks for the file named after the instance, such as 42.json for instance 42, in the feed
     * cache folder built from the ClientEventID setting, feeds and Timeline/. When it exists the
     * adapter is pointed at it and refreshed and true is returned; otherwise nothing changes and
     * false is returned.
     */
    private Boolean getCachedFeed()
    {
        String subFolder = "Timeline/";
        String fileName = mInstanceId + ".json";
        // Folder to store the results in
        File feedDirectory = FileUtils.getFeedCacheDirectory(EventApplication.getContext(), getSettings().getInt("ClientEventID", 0),
                "feeds", subFolder, true, true);
        File dataFeedFile = new File(feedDirectory, fileName);
        if (dataFeedFile.exists())
        {
            mTimelineAdapter.setJsonFile(dataFeedFile);
            mTimelineAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
    
    // --
    // Handlers
    // --

    public <T> void startFeedinatorFetch(boolean checkForModified) {
        // A progress dialog is shown only when the adapter has nothing to display, and one dialog
        // instance is reused across fetches; feedinatorResults and feedinatorCancelled cancel it.
        if (mTimelineAdapter.isEmpty())
        {
            if (mProgressIndicator == null)
            {
                mProgressIndicator = new ProgressDialog(getActivity());
            }

            mProgressIndicator.setMessage("Loading...");
            mProgressIndicator.show();
        }

        // The Timeline/ subfolder and the instance file name are the same strings getCachedFeed
        // uses for its cache path; no folder refresh rate is passed.
        startFeedinatorFetch("Timeline/", mInstanceId + ".json", this, null, checkForModified);
    }

    @Override
    public <T> void startFeedinatorFetch(T subFolder, T fileName, FeedinatorInterface feedinatorResponse,
            Long folderRefreshRate, boolean checkForModified) {
        // Without checkForModified the last-modified value is empty. The key adds the two ids as
        // numbers before appending the suffix, so event 12 with instance 3 gives
        // 15FeedinatorLastUpdate.
        String lastUpdate = (checkForModified)  ?
                getSettings().getString(mClientEventId + mInstanceId + LAST_MODIFIED_SUFFIX, "") : "";

        GetFeedinatorFileAsyncTask getFeedFile = new GetFeedinatorFileAsyncTask(feedinatorResponse);
        // The URL is the CloudDirectory setting followed by Feeds/, the subfolder and the file
        // name, for example Feeds/Timeline/3.json after the cloud prefix.
        String urlString = getSettings().getString("CloudDirectory", "") + "Feeds/" + subFolder + fileName;
        // The task is constructed with feedinatorResponse, which is this fragment for the timeline
        // fetch.
        getFeedFile.execute(urlString, folderRefreshRate, lastUpdate, mClientEventId);
    }

    // --
    // Feedinator Interface
    // --
    @Override
    public <T> void feedinatorCancelled(T cancelCode) {
        // Closes the progress dialog if a fetch had shown it.
        if (mProgressIndicator != null && mProgressIndicator.isShowing())
        {
            mProgressIndicator.cancel();
        }

        // Only the NoDataConnection code produces a dialog; other cancel codes just reset the
        // pull-down state.
        if (cancelCode == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection) {
            SeedUtils.showNoConnectionDialog(getActivity());
        }
        // Ends a pull-to-refresh held open at 60 scaled px by sliding the list back to 0.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            closeRefresh(0);
        }
    }

    @Override
    public <T> void feedinatorResults(T results) {
        if (mProgressIndicator != null && mProgressIndicator.isShowing()) {
            mProgressIndicator.cancel();
        }
        // Stores the returned last-modified string under the same key startFeedinatorFetch reads,
        // so the next checked fetch sends it; commit writes synchronously.
        getSettings().edit().putString(mClientEventId + mInstanceId + LAST_MODIFIED_SUFFIX,
                ((FeedinatorInterface.FeedinatorInterfaceObject)results).lastModifiedDateString).commit();
        
        //Close the refresh.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            closeRefresh(0);
            reloadList(false);
        } else if (mExpandableListView.getChildCount() == 0) {
            reloadList(false);
        } else {
            showNewContentButton();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Toast.makeText(getActivity(), "Got inside onItemClick", Toast.LENGTH_SHORT ).show();
    }

    public void setInstanceId(long id)
    {
        mInstanceId = id;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
    {   
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {	
	}
    
    /**
     * Handles pull-to-refresh only when the list's first row is at the very top and the device
     * runs Honeycomb or later; every other touch returns false so the list scrolls normally.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //Verify that we are at the top of the list.
            if (mExpandableListView.getChildCount() > 0 && mExpandableListView.getFirstVisiblePosition() == 0 && mExpandableListView.getChildAt(0).getTop() == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    final int action = event.getAction(); //Determine the type of touch.
                    
                    // Create the layout params if we don't have them yet.
                    if (mListViewLayoutParams == null || mRefreshLayout == null) {
                        // Sizes are taken from the views at the first such touch, after layout;
                        // the bar is placed one bar-height above the top and made visible, and the
                        // starting Y is recorded in case no DOWN event reaches this branch.
                        mListViewLayoutParams = new FrameLayout.LayoutParams(mExpandableListView.getWidth(), mExpandableListView.getHeight());
                        mRefreshLayout = new FrameLayout.LayoutParams(mRefreshPullDown.getWidth(), mRefreshPullDown.getHeight());
                        mRefreshLayout.setMargins(0, -mRefreshPullDown.getHeight(), mRefreshPullDown.getRight(), 0);
                        mRefreshPullDown.setLayoutParams(mRefreshLayout);
                        mRefreshPullDown.setVisibility(View.VISIBLE);
                        mRefreshPullDown.invalidate();
                        mTouchStartingY = event.getY();
                    }
                    
                    if (action == MotionEvent.ACTION_DOWN) {
                        //Set the starting point.
                        mTouchStartingY = event.getY();
                    } else if (action == MotionEvent.ACTION_UP) {
                        //Close the refresh view.
                        if (mIsRefreshing) {
                            // Releasing while armed holds the list 60 scaled px down during the
                            // refresh; otherwise it closes fully.
                            closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
                        } else {
                            closeRefresh(0);
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        //Close the refresh view.
                        if (mIsRefreshing) {
                            // A cancelled gesture is treated the same as a release.
                            closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
                        } else {
                            closeRefresh(0);
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        //Get the diff.
                        int commonYForDiff = (int) (mTouchStartingY - event.getY());
                        
                        //Verify we haven't pulled past top.
                        if (mExpandableListView.getTop() - commonYForDiff >= 0) {
                            // Returning true consumes the move so the list does not scroll while
                            // it is being pulled; starting at Y 200 and moving to 300 gives a
                            // difference of -100 and a pull of 100 from a top of 0.
                            refreshPullDownLogic(commonYForDiff);
                            return true;
                        } else {
                            //Close the refresh view.
                            if (mIsRefreshing) {
                                // Dragging back above the starting top closes the pull-down and
                                // lets later moves scroll the list again.
                                closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
                            } else {
                                closeRefresh(0);
                            }
                        }
                    }
                }
            }
            
            //Let the list scroll.
            return false;
        }
    };
    
    /**
     * Converts dp to pixels with rounding: 8 dp at density 1.33 is 10.64 plus 0.5, truncated to
     * 11.
     */
    private int getDP(int desiredDP)
    {
    	float scale = getActivity().getResources().getDisplayMetrics().density;
    	return (int) (desiredDP*scale +0.5f);
    }

    @Override
    public void onExpandClicked(int groupPosition) {
        // Animated expansion needs API 14; older versions expand without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mExpandableListView.expandGroup(groupPosition, true);
        } else {
            mExpandableListView.expandGroup(groupPosition);
        }
    }

    @Override
    public void onCollapseClicked(int groupPosition) {
        mExpandableListView.collapseGroup(groupPosition);
    }

    @Override
    public void onCellClicked(String uri) {
        // Hands the cell's URI to URIRouter together with the activity, settings and fragment
        // manager.
        URIRouter.launchClassByUri(getActivity(), getActivity().getApplicationContext(), getSettings(), getFragmentManager(), "", uri);
    }
}
