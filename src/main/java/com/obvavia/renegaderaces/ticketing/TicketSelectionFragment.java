/*
 * Builds the ticket choice for one show from the show JSON in the activity's intent. onCreateView
 * parses the show and adds one row per tier; each row's buttons change mQuantities. Every change
 * goes through showQuantities, which redraws the counts and the total and turns Continue on or
 * off. onContinuePressed packs only the tiers with a count above zero into a JSON array and hands
 * it, with the show name, to the purchase screen. mQuantities, mQuantityViews and the show's tier
 * list share indexes, so they must keep the same length and order.
 */
package com.obvavia.renegaderaces.ticketing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.fragments.BaseFragment;
import com.obvavia.renegaderaces.ticketing.models.Show;
import com.obvavia.renegaderaces.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * The choice of tickets for one show (the activity's extra TicketSelectionActivity
 * .INTENT_EXTRA_SHOW_OBJECT, the show's JSON text): a row per tier with - and + buttons, the
 * total, and Continue, which opens the payment of the chosen tickets.
 */
public class TicketSelectionFragment extends BaseFragment {

	private static final String TAG = LogUtils.makeLogTag(TicketSelectionFragment.class);

	private Show mShow;
	/**
	 * Count chosen per tier, indexed like mShow.getTiers(); it never goes below zero.
	 */
	private int[] mQuantities;
	private TextView[] mQuantityViews;
	private TextView mTotal;
	private Button mContinue;

	public TicketSelectionFragment() {
		setLayoutID(R.layout.ticket_selection_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		try {
			// When the extra can't be parsed (IOException), the activity is finished. The early
			// return leaves the arrays and views unset, and no listener is attached, so
			// showQuantities never runs on this path.
			mShow = Show.fromString(getActivity().getIntent().getStringExtra(
					TicketSelectionActivity.INTENT_EXTRA_SHOW_OBJECT));
		} catch (IOException e) {
			LogUtils.LOGW(TAG, "No show: " + e.getMessage());
			getActivity().finish();
			return root;
		}

		((TextView) root.findViewById(R.id.ticket_selection_show_name)).setText(mShow.getShowName());
		((TextView) root.findViewById(R.id.ticket_selection_show_date)).setText(mShow.getShowDate());

		List<Show.Tier> tiers = mShow.getTiers();
		mQuantities = new int[tiers.size()];
		mQuantityViews = new TextView[tiers.size()];
		LinearLayout tierRows = (LinearLayout) root.findViewById(R.id.ticket_selection_tiers);
		for (int i = 0; i < tiers.size(); i++) {
			// Copied into a final local so each row's listeners keep their own tier index after
			// the loop moves on.
			final int tier = i;
			View row = inflater.inflate(R.layout.ticket_tier_row, tierRows, false);
			((TextView) row.findViewById(R.id.ticket_tier_name)).setText(tiers.get(i).getTierName());
			((TextView) row.findViewById(R.id.ticket_tier_price)).setText("$" + tiers.get(i).getPrice());
			mQuantityViews[i] = (TextView) row.findViewById(R.id.ticket_tier_quantity);
			row.findViewById(R.id.ticket_tier_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus does nothing at zero, so counts stay non-negative; plus has no upper
					// limit.
					if (mQuantities[tier] > 0)
						mQuantities[tier]--;
					showQuantities();
				}
			});
			row.findViewById(R.id.ticket_tier_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mQuantities[tier]++;
					showQuantities();
				}
			});
			tierRows.addView(row);
		}

		mTotal = (TextView) root.findViewById(R.id.ticket_selection_total);
		mContinue = (Button) root.findViewById(R.id.ticket_selection_continue);
		mContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContinuePressed();
			}
		});
		// Runs once before returning, so the zero counts and total show at once and Continue
		// starts disabled.
		showQuantities();
		return root;
	}

	private void showQuantities() {
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		for (int i = 0; i < mQuantities.length; i++) {
			mQuantityViews[i].setText(String.valueOf(mQuantities[i]));
			// Adds price times count as BigDecimal, so decimal prices stay exact. With two at
			// "25.00" and one at "10.00", this gives 50.00 + 10.00 = 60.00, shown as "Total:
			// $60.00".
			total = total.add(new BigDecimal(mShow.getTiers().get(i).getPrice()).multiply(
					BigDecimal.valueOf(mQuantities[i])));
			count += mQuantities[i];
		}
		mTotal.setText("Total: $" + total.setScale(2).toPlainString());
		// Continue is enabled only while at least one ticket is chosen, so onContinuePressed is
		// reached with a non-empty selection.
		mContinue.setEnabled(count > 0);
	}

	/** Opens the payment of the chosen tiers, as {"tierName","price","quantity"} entries. */
	protected void onContinuePressed() {
		JSONArray chosen = new JSONArray();
		try {
			for (int i = 0; i < mQuantities.length; i++) {
				// Tiers left at zero are not sent. The price goes on as the show's decimal text,
				// unchanged.
				if (mQuantities[i] > 0) {
					JSONObject tier = new JSONObject();
					tier.put("tierName", mShow.getTiers().get(i).getTierName());
					tier.put("price", mShow.getTiers().get(i).getPrice());
					tier.put("quantity", mQuantities[i]);
					chosen.put(tier);
				}
			}
		} catch (JSONException e) {
			// On a JSON error, nothing is launched and the user stays on this screen.
			LogUtils.LOGW(TAG, e.getMessage());
			return;
		}
		TicketingUtils.launchTicketPurchaseActivity(getActivity(), mShow.getShowName(), chosen.toString());
	}
}
