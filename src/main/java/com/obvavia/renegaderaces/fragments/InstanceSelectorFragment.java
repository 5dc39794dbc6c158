/*
 * Shows the instances delivered by a cursor loader as a skinned list and lets the user pick one.
 * onActivityCreated builds the skin path, sizes the optional scroll gradients and the logo from
 * image files, adds header and footer views, and then restarts the loader. onLoadFinished attaches
 * an InstancesAdapter and checks the row of the stored current instance. A row click, or a click
 * on a view the adapter wires to this fragment, goes through onInstanceSelected. That method
 * verifies the instance and, on success, stores it as current and notifies each registered
 * listener, while onScroll fades the gradients by scroll position.
 */
package com.obvavia.renegaderaces.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.AppConstants;
import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.adapters.InstancesAdapter;
import com.obvavia.renegaderaces.drawables.LogoImageView;
import com.obvavia.renegaderaces.models.Instance;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstanceSelectorFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	private ListView mListView;
	private final static int INSTANCE_LOADER_ID = 5;

	/**
	 * Stay null below Honeycomb or when the layout has no such view; every use below checks for
	 * null.
	 */
	private LogoImageView mTopGradient, mBottomGradient;

	/**
	 * Created on the first registration; listeners are called in registration order after a
	 * successful verification.
	 */
	private List<OnInstanceVerifiedListener> mListeners;

	private String mSkinPath;
	protected InstanceSelectorFragment mFragment;

	public interface OnInstanceVerifiedListener {
		void onInstanceVerified(Instance instance);
	}
	
	public InstanceSelectorFragment (){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base class's list container is put at index 0 of the inflated root, so any children
		// the layout already holds are drawn over the list.
		View listContainer = super.onCreateView(inflater, container,
				savedInstanceState);

		RelativeLayout root;

		root = (RelativeLayout) inflater.inflate(
				R.layout.instance_selector_list_fragment, container, false);

		RelativeLayout.LayoutParams lp;

		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		root.addView(listContainer, 0, lp);

		return root;
	}

	public InstanceSelectorFragment getFragment() {
		return mFragment;
	}

	protected InstanceSelectorFragment initializeFragment() {
		return (InstanceSelectorFragment) getFragmentManager().findFragmentById(
				R.id.list_fragment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Cursor c;
		Instance instance;

		// Once headers or a footer exist, the list's adapter is a HeaderViewListAdapter, whose
		// getItem shifts the position past the header views before asking the cursor adapter.
		c = (Cursor) mListView.getAdapter().getItem(position);

		instance = Instance.getInstanceFromCursor(c);

		onInstanceSelected(instance);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();

		// Format string for files of the selected skin; %1$s is the file name
		mSkinPath = new StringBuilder().append(
				FileUtils.getCacheDirectory(getActivity(),
						"skins", false, true).getPath())
				.append("/")
				.append(SeedPreferences.getSelectedSkin(getActivity()))
				.append("/%1$s").toString();

		mListView = getListView();

		mListView.setDivider(new ColorDrawable(android.R.color.transparent));

		mListView.setDividerHeight(res
				.getDimensionPixelSize(R.dimen.instance_selector_list_divider));

		mListView.setSelector(android.R.color.transparent);

		mListView.setCacheColorHint(res.getColor(android.R.color.transparent));

		mListView.setClickable(true);

		mListView.setFocusable(true);

		mListView.setItemsCanFocus(true);

		mListView.setFastScrollEnabled(true);

		mListView.setOnScrollListener(this);

		mListView.setOnItemClickListener(this);

		// Below Honeycomb both gradient fields stay null, so the sizing code below and the fading
		// in onScroll are skipped.
		if (AppConstants.SUPPORTS_HONEYCOMB) {

			mTopGradient = (LogoImageView) getView().findViewById(
					R.id.list_gradient_top);

			mBottomGradient = (LogoImageView) getView().findViewById(
					R.id.list_gradient_bottom);
		}

		if (mTopGradient != null) {

			BitmapFactory.Options o;

			try {

				String path;

				path = String.format(getSkinPath(), "ind_scroll_up.png");

				o = new BitmapFactory.Options();

				// Only the image bounds are decoded, with no pixels allocated; outHeight is then
				// scaled by SeedUtils into the view height.
				o.inJustDecodeBounds = true;

				FileInputStream in = new FileInputStream(path);

				BitmapFactory.decodeStream(in, null, o);

				in.close();

				RelativeLayout.LayoutParams lp;

				lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, SeedUtils
								.getScaledSkinDimension(o.outHeight,
										getActivity()));

				mTopGradient.setLayoutParams(lp);

				mTopGradient.setImageDrawable(FileUtils.getDrawable(
						getActivity(), "ind_scroll_up.png"));

				mTopGradient.setVisibility(View.VISIBLE);
			}

			catch (IOException e) {

				// A missing file throws FileNotFoundException, which is an IOException, so it
				// hides the gradient instead of failing the screen.
				mTopGradient.setVisibility(View.INVISIBLE);

			}
		}

		if (mBottomGradient != null) {

			BitmapFactory.Options o;

			try {

				String path;

				path = String.format(getSkinPath(), "ind_scroll_down.png");

				o = new BitmapFactory.Options();

				o.inJustDecodeBounds = true;

				FileInputStream in = new FileInputStream(path);

				BitmapFactory.decodeStream(in, null, o);

				in.close();

				RelativeLayout.LayoutParams lp;

				lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, SeedUtils
								.getScaledSkinDimension(o.outHeight,
										getActivity()));

				// Pins the lower gradient to the bottom edge; the upper one stays at the top by
				// default.
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				mBottomGradient.setLayoutParams(lp);

				mBottomGradient.setImageDrawable(FileUtils.getDrawable(
						getActivity(), "ind_scroll_down.png"));

				mBottomGradient.setVisibility(View.VISIBLE);
			}

			catch (IOException e) {

				mBottomGradient.setVisibility(View.INVISIBLE);

			}
		}

		LogoImageView logoView;

		logoView = new LogoImageView(getActivity());

		String path = null;

		try {

			path = String.format(getSkinPath(), "menu_logo.png");

			BitmapFactory.Options o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(path);

			BitmapFactory.decodeStream(in, null, o);

			in.close();

			RelativeLayout.LayoutParams lp;

			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					SeedUtils.getScaledSkinDimension(o.outHeight, getActivity()));

			logoView.setLayoutParams(lp);

			logoView.setImageDrawable(new BitmapDrawable(getResources(), path));

			logoView.setVisibility(View.VISIBLE);

			ViewGroup viewHolder = new LinearLayout(getActivity());

			viewHolder.addView(logoView);

			// This header is added before the text header, so when the logo exists it takes list
			// position 0.
			mListView.addHeaderView(viewHolder, null, false);
		} catch (IOException e) {
			// No logo in this skin; the list is shown without it
		}

		TextView selectInstanceMessage = new TextView(getActivity());

		// The text header is added only when this setting is non-empty; the text colour falls back
		// to the given default.
		String selectInstanceText = getSettings().getString(
				"InstanceSelectorText", "");

		if (!StringUtils.isNullOrEmpty(selectInstanceText)) {

			selectInstanceMessage.setText(selectInstanceText);

			selectInstanceMessage.setGravity(Gravity.CENTER_HORIZONTAL);

			selectInstanceMessage.setTextColor(ColorUtils
					.parseColorSetting(getSettings().getString(
							"TextColor", "#ff000000")));

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			selectInstanceMessage.setLayoutParams(lp);

			mListView.addHeaderView(selectInstanceMessage, null, false);
		}

		View listFooter = new View(getActivity());

		AbsListView.LayoutParams lv = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 15);

		listFooter.setLayoutParams(lv);

		// Headers and the 15 px footer are added here, before onLoadFinished sets the adapter,
		// because older ListView versions refuse them once an adapter is set. Since this footer is
		// added on every pass, the list reports a HeaderViewListAdapter as soon as an adapter is
		// set, and onLoaderReset relies on that.
		mListView.addFooterView(listFooter, null, false);

		// restartLoader drops any earlier result, so the instance list is queried afresh each time
		// the activity is created.
		getLoaderManager().restartLoader(INSTANCE_LOADER_ID, null, this);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Both counts include header and footer views. When everything fits on screen, both
		// gradients are made fully transparent.
		if (totalItemCount > visibleItemCount) {

			float lastVisiblePos = mListView.getLastVisiblePosition();
			float firstVisiblePos = mListView.getFirstVisiblePosition();

			float oneTenth = ((float) (totalItemCount / 10.0));

			// Bottom alpha is the items after the last visible one divided by the visible count.
			// With 20 items, 5 visible and the last visible position at 9, that is 11 / 5 = 2.2,
			// falling to 1 / 5 = 0.2 at the end.
			if (mBottomGradient != null)
				mBottomGradient
						.setAlpha((totalItemCount - lastVisiblePos)
								/ visibleItemCount);

			// Top alpha grows over the first tenth of the list. With 20 items oneTenth is 2, so
			// first visible position 0 gives 0 and position 1 gives 0.5.
			if (mTopGradient != null)
				mTopGradient.setAlpha((firstVisiblePos) / oneTenth);
		} else {

			if (mBottomGradient != null)
				mBottomGradient.setAlpha(0.0f);

			if (mTopGradient != null)
				mTopGradient.setAlpha(0.0f);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return Instance.getInstanceCursorLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only this loader's non-empty result is used. An empty cursor sets no adapter, but the
		// list is still shown.
		if (loader.getId() == INSTANCE_LOADER_ID && data.moveToFirst()) {

			InstancesAdapter adapter = new InstancesAdapter(getActivity(),
					data, getSettings());

			// The adapter gets this fragment as its click listener, so its views lead to onClick,
			// which expects an Instance in the clicked view's tag.
			adapter.setSkinPath(getSkinPath());

			adapter.setOnClickListener(this);

			mListView.setAdapter(adapter);

			// Cast to int so it can be compared with the _id values read as int below.
			int currentInstanceId = (int) Instance
					.getSelectedInstanceId(getSettings());

			int position = 0;

			// Mark the row of the currently selected instance as checked
			do {
				int id = data.getInt(data.getColumnIndex("_id"));

				if (id == currentInstanceId) {
					// List positions count header views, so the cursor row is offset. With a logo
					// and a text header, cursor row 3 becomes list position 5. If no row matches,
					// nothing is checked.
					mListView.setItemChecked(position + mListView.getHeaderViewsCount(), true);
					break;
				}

				position++;
			} while (data.moveToNext());
		}

		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// No adapter was set when the loader only delivered an empty cursor.
		if (mListView.getAdapter() == null)
			return;

		// The footer makes the list return a HeaderViewListAdapter here, so the cursor adapter is
		// unwrapped first. swapCursor does not close the old cursor, which is why it is closed
		// before the swap.
		InstancesAdapter adapter = (InstancesAdapter) ((HeaderViewListAdapter) mListView
				.getAdapter()).getWrappedAdapter();

		adapter.getCursor().close();

		adapter.swapCursor(null);
	}

	public void setInstanceVerifiedListener(OnInstanceVerifiedListener listener) {
		// Listeners are appended with no duplicate check, so one registered twice is called twice.
		if (mListeners == null) {
			mListeners = new ArrayList<OnInstanceVerifiedListener>();
		}

		mListeners.add(listener);
	}

	public void onInstanceSelected(final Instance instance) {
		// Nothing happens unless the callback reports success. The instance is stored as current
		// before any listener runs, so listeners already see it saved.
		instance.verify(getActivity(), getFragmentManager(), getSettings(),
				new Instance.OnVerificationListener() {

					@Override
					public void onVerification(boolean verified) {
						if (verified) {
							instance.setAsCurrentInstance(getSettings());

							for (int i = 0; i < mListeners.size(); i++) {
								mListeners.get(i).onInstanceVerified(instance);
							}
						}
					}
				});
	}

	@Override
	public String getSkinPath() {
		return mSkinPath;
	}

	@Override
	public void onClick(View v) {
		onInstanceSelected((Instance) v.getTag());
	}
}
