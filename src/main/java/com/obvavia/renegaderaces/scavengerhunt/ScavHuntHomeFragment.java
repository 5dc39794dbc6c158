/*
 * Builds the scavenger hunt home screen in code inside the inflated root layout: a progress bar
 * pinned to the bottom, a tappable submit-score toolbar above it, and the task list above that,
 * with a header holding an optional logo and map link. The hosting activity must implement
 * IScavengerHuntFragment, which supplies the hunt id, unit words, maximum score, admin code and
 * map details. init() has to run after onCreateView has stored the root; it builds the views and
 * starts loader 0. The loader's cursor feeds ScavHuntHomeListAdapter, and a tapped row opens task
 * detail using the id kept in the cell's tag.
 */
package com.obvavia.renegaderaces.scavengerhunt;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.SettingNames;
import com.obvavia.renegaderaces.controllers.ListViewHeaderControl;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentImage;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentLinks;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentProgress;
import com.obvavia.renegaderaces.ctcontrols.components.CTComponentText;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerBase;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerClear;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerList;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerModal;
import com.obvavia.renegaderaces.ctcontrols.containers.CTContainerToolbar;
import com.obvavia.renegaderaces.enums.ScavOrderByFlags;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.fragments.BaseFragment;
import com.obvavia.renegaderaces.util.ColorUtils;

import java.io.File;

/**
 * Acts as its own loader callback for the task query and as the list's click listener.
 */
public class ScavHuntHomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    //***************************************************************
    //Interfaces
    //***************************************************************
    public interface IScavengerHuntFragment
    {        
        /**
         * onAttach casts the host activity to this interface, and every score, unit, admin and map
         * value shown here is read through it.
         */
        int getScavHuntId();
        String getUnitText();
        String getUnitsText();
        int getMaxScore();
        String getAdminCode();
        int getMapId();
        String getMapName();
        boolean hasMap();
    }
    
    //***************************************************************
    //Constants
    //***************************************************************
    //View ids used to position the views relative to each other
    private static final int VIEW_ID_PROGRESS_BAR = 20; 
    /**
     * The list is laid out ABOVE the toolbar id and the toolbar ABOVE the progress bar id, so
     * these two ids must stay distinct within the root.
     */
    private static final int VIEW_ID_SUBMIT_SCORE_TOOLBAR = 21;
    
    //***************************************************************
    //Fields
    //***************************************************************
    private ListViewHeaderControl mListHeader;
    private ScavHuntHomeListAdapter mAdapter;
    private CTContainerList mListView;
    /**
     * Set only by init(), so onResume leaves the views and the loader alone until they exist.
     */
    private boolean mIsInitialized;
    private CTContainerModal mGenericModalView;
    /**
     * Null until onAttach runs.
     */
    private IScavengerHuntFragment mScavHomeActivity;
    private TextView mScoreText;
    private CTComponentProgress mProgressBar;
    
    //***************************************************************
    //Constructor
    //***************************************************************
    public ScavHuntHomeFragment() {
        super();
        // onCreateView inflates this layout as the root that init() adds its views to.
        setLayoutID(R.layout.scavhunt_home_fragment);
    }
    
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        try {
            // A host that lacks the interface fails at once, and the message names the activity
            // and the interface it needs.
            mScavHomeActivity = (IScavengerHuntFragment)act;
        } catch (ClassCastException ex) {
            throw new ClassCastException(act.toString() + " must implement " + IScavengerHuntFragment.class.getSimpleName());
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; the root is kept so the
        // add methods can append children to it.
        View root = inflater.inflate(getLayoutID(), container, false);
        setRootView(root);
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstancesState) {
        super.onActivityCreated(savedInstancesState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //only refresh once init() has created the views and started the loader
        if (mIsInitialized) {
            // Recomputes the score text and bar, then restartLoader discards the old query and
            // runs it again with the current sort setting.
            refreshViews();
            getLoaderManager().restartLoader(0, null, this);
        }
    }
    
    public void init() {
        // The order matters: the toolbar's ABOVE rule needs the progress bar's id, the list is
        // placed ABOVE the toolbar, and the header binds to the list and adapter built in
        // addScrollingContent.
        addProgressBar();
        addSubmitScoreToolbar();
        addScrollingContent();
        // Marked before the loader starts, so a later onResume refreshes rather than skipping.
        mIsInitialized = true;
        //initialize the scavenger item loader
        getLoaderManager().initLoader(0, null, this);
    }
    
    public void addProgressBar() {
        mProgressBar = new CTComponentProgress(getActivity(), null);
        mProgressBar.setId(VIEW_ID_PROGRESS_BAR);
        // The component's own params are copied into RelativeLayout params so a bottom-alignment
        // rule can be added; these rules take effect only because the root is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mProgressBar.getLayoutParams()); 
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);        
        mProgressBar.setLayoutParams(layoutParams);
        ((ViewGroup)getRootView()).addView(mProgressBar);      
        // Shows the stored score out of the host's maximum, for example 40 of 100.
        mProgressBar.setProgressAndMax(getUserScore(), getMaxScore());
    }

    public void addSubmitScoreToolbar() {
        CTContainerToolbar toolbar = new CTContainerToolbar(getActivity());
        toolbar.setId(VIEW_ID_SUBMIT_SCORE_TOOLBAR);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitScorePressed();
            }
        });
        
        // The text colour comes from the ToolbarTextColor setting, and the default is opaque
        // white.
        int toolbarTextColor = ColorUtils.parseColorSetting(getSettings().getString("ToolbarTextColor", "#ffffffff"));
        //add the top text view
        CTComponentText toolTopText = new CTComponentText(getActivity(), toolbar);
        toolTopText.setText(getString(R.string.scavhunt_submit_score_text));
        toolTopText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        toolTopText.setTextColor(toolbarTextColor);
        toolTopText.setTypeface(Typeface.DEFAULT_BOLD);
        toolbar.addView(toolTopText);

        //add the bottom text view
        mScoreText = new CTComponentText(getActivity(), toolbar);      
        // The text is prompt, score, delimiter and maximum joined together, for example the
        // prompt, then 40, the delimiter, then 100.
        mScoreText.setText(getPointTotalText());
        mScoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        mScoreText.setTextColor(toolbarTextColor);
        toolbar.addView(mScoreText);
        
        // Without a progress bar the toolbar keeps its plain params and gets no ABOVE rule.
        if (mProgressBar != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams()); 
            layoutParams.addRule(RelativeLayout.ABOVE, VIEW_ID_PROGRESS_BAR);        
            toolbar.setLayoutParams(layoutParams);
        }
        ((ViewGroup)getRootView()).addView(toolbar);      
    }
    
    protected void addScrollingContent() {
        setupListView();
        // The list fills the parent, but its bottom edge stops at the toolbar.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ABOVE, VIEW_ID_SUBMIT_SCORE_TOOLBAR);
        ((ViewGroup)getRootView()).addView(mListView, param);
        // The header is built after the list is added, because it binds to mListView and mAdapter.
        setupListHeader();
    }
    
    /**
     * Method that creates and initializes the list view to be displayed 
     */
    protected void setupListView() {
        //set up our list view
        mListView = new CTContainerList(getActivity());
        
        // The divider colour is parsed from the DividerColor setting.
        mListView.setDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("DividerColor", "00000000"))));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.data_list_divider));
        mListView.setSelector(android.R.color.transparent);
        mListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        mListView.setClickable(true);
        mListView.setFocusable(true);
        mListView.setItemsCanFocus(true);
        mListView.setFastScrollEnabled(true);
        mListView.setOverscrollFooter(null);
        // Row taps go to onItemClick.
        mListView.setOnItemClickListener(this);
        // The adapter is created here, with no cursor until the loader delivers one.
        setupListAdapter();
    }
    
    protected void setupListHeader() {
        CTContainerBase headerBase = new CTContainerBase(getActivity());
        setupHeaderImage(headerBase);
        setupMapLink(headerBase);
        // listview header element
        FrameLayout headerContainer = new FrameLayout(getActivity());
        RelativeLayout.LayoutParams flparams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(flparams);
        ((ViewGroup)getRootView()).addView(headerContainer);
        
        mListHeader = (ListViewHeaderControl)View.inflate(getActivity(), R.layout.listview_header_controller, null);
        mListHeader.initialize(headerBase, null, null, mListView, null, 0);
        headerContainer.addView(mListHeader);
        // The adapter reads the header's height to offset the first row.
        mAdapter.setContentHeader(mListHeader);
    }
    
    protected void setupHeaderImage(CTContainerBase parent) {
        //We have an image that we would like to display after the header. First we will grab the image
        File scavImage = new File(String.format(getSkinPath(), "scavenger_logo.png"));
        if (scavImage.exists()) {
            //We have an image to display so create a control to display it
            CTComponentImage promoImage = new CTComponentImage(parent.getContext(), parent, "scavenger_logo.png", true, XLayoutAttribute.Edge);
            parent.addView(promoImage);
        }
    }
    
    protected void setupMapLink(CTContainerBase parent) {
        // Hunts without a map get no link row in the header.
        if (mScavHomeActivity.hasMap()) {
            //we have a map, so we want to add a link to it. We'll build the cursor to populate the link
            String linkName = getSettings().getString(SettingNames.SH_MAP_LINK_TEXT, getString(R.string.scavhunt_default_map_link_text));
            // The map id becomes the link's target as a string.
            String mapId = String.valueOf(mScavHomeActivity.getMapId());
            // A one-row link cursor with id 0 and the map's id as its target.
            MatrixCursor cursorForLinks = CTComponentLinks.getCursorForPopulatingLinks().addLink(0, linkName, mapId);
            //now use that cursor to populate the link
            CTContainerClear linkContainer = new CTContainerClear(parent.getContext(), parent);
            //And create the link itself
            CTComponentLinks link = new CTComponentLinks(parent.getContext(), getSkinPath(), linkContainer, cursorForLinks, true);
            //we add the link to the container...
            linkContainer.addView(link);
            //which we then add to the parent.
            parent.addView(linkContainer);
        }
    }
    
    protected void setupListAdapter() {
        mAdapter = new ScavHuntHomeListAdapter(mListView.getContext(), getSettings(), getSkinPath(), mScavHomeActivity.getUnitText(), mScavHomeActivity.getUnitsText());
        // Any non-zero numbering setting turns the gutter on, and the adapter then numbers rows
        // from 1.
        if (getSettings().getInt(SettingNames.SH_TASK_NUMBERING, 0) != 0) //0 == numbering off. Anything else == on
        {
            mAdapter.setGutterEnabled(true);
        } else {
            mAdapter.setGutterEnabled(false);
        }
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The query URI is filled in from a format resource with the package name and the hunt id.
        String uri = String.format(getString(R.string.scavenger_list_uri), getActivity().getPackageName(), mScavHomeActivity.getScavHuntId());
        String[] scavTaskProjection = getResources().getStringArray(R.array.scavenger_list_projection);
        
        /* Setup sort options */
        ScavOrderByFlags orderBy = ScavOrderByFlags.fromInt(getSettings().getInt(SettingNames.SH_SORT_ORDER, 0));
        String sortBy;
        
        // Picks the ORDER BY clause from the sort setting. For example, PointsDescending puts the
        // highest points first and breaks ties by SortID, then Name. Any value without a case here
        // falls back to _id order.
        switch (orderBy) {
            case SortId:
                sortBy = "ScavengerItems.SortID, ScavengerItems.Name";
                break;
            case PointsAscending:
                sortBy = "ScavengerItems.PointValue, ScavengerItems.SortID, ScavengerItems.Name";
                break;
            case PointsDescending:
                sortBy = "ScavengerItems.PointValue DESC, ScavengerItems.SortID, ScavengerItems.Name";
                break;
            case Alpha:
                sortBy = "ScavengerItems.Name";
                break;
            default:
                sortBy = "ScavengerItems._id";
                break;
        }
        // No selection is passed, so every row the URI returns is listed.
        return new CursorLoader(getActivity(), Uri.parse(uri), scavTaskProjection, null, null, sortBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data)
    {
        // An empty result shows a toast and closes the host activity; otherwise the cursor
        // replaces the adapter's current one.
        if (data.moveToFirst())
        {
        	mAdapter.swapCursor(data);
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), "No ScavengerItems found for this scavenger hunt.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference so the reset cursor is no longer read.
        mAdapter.swapCursor(null);
    }
    
    protected void refreshViews() {
        mScoreText.setText(getPointTotalText());
        mProgressBar.setProgressAndMax(getUserScore(), getMaxScore());
    }
    
    protected int getUserScore() {
        // Each call looks the score up again by hunt id, so the text and the bar reflect its
        // current value.
        return ScavHuntUtils.getInstance(getActivity()).getScoreForGameID(mScavHomeActivity.getScavHuntId());
    }
    
    protected int getMaxScore() {
        return mScavHomeActivity.getMaxScore();
    }
    
    protected String getPointTotalText() {
        StringBuffer bottomText = new StringBuffer();
        bottomText.append(getString(R.string.scavhunt_point_total_prompt));
        bottomText.append(getUserScore());
        bottomText.append(getString(R.string.scavhunt_point_total_delimeter));
        bottomText.append(getMaxScore());
        return bottomText.toString();
    }
    
    protected void onSubmitScorePressed() {
        ScavHuntUtils.getInstance(getActivity()).submitIfRegistered(getActivity(), mScavHomeActivity.getScavHuntId(), true, false);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The tag holds the row's _id, set in the adapter's bindView and unboxed here; the row
        // position is passed on alongside it.
        final int itemID = (Integer)view.getTag();
        String adminCode =  mScavHomeActivity.getAdminCode();
        String unitText =  mScavHomeActivity.getUnitText();
        String unitsText =  mScavHomeActivity.getUnitsText();
        ScavHuntUtils.getInstance(getActivity()).launchTaskDetail(getActivity(), itemID, adminCode, unitText, unitsText, position);
    } 
}
