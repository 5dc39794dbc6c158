/*
 * Shows a ticket order and pays for it. onCreateView parses the chosen tiers from the activity's
 * extras, adds one line per tier and sums the total with BigDecimal. The Pay button sends that
 * total to BillingService, and onPaymentResult is the callback. On success it builds one
 * TicketJSON per seat, records them with TicketingUtils.addPurchase, opens the ticket slider at
 * the returned index and closes the activity. Pay is disabled while a payment is pending and is
 * re-enabled only after a failed payment.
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
import com.obvavia.renegaderaces.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import billing.BillingService;

/**
 * The payment of chosen tickets (the activity's extras: the event's name and the chosen tiers as a
 * JSON array of {"tierName","price","quantity"}). Pay asks the billing service for the total;
 * when it is paid, one ticket per chosen seat is recorded with the payment's id and the tickets
 * are shown; otherwise the screen says so and nothing is recorded.
 */
public class TicketPurchaseFragment extends BaseFragment implements BillingService.PaymentListener {

	private static final String TAG = LogUtils.makeLogTag(TicketPurchaseFragment.class);

	private String mEventName;
	private JSONArray mTiers;
	/**
	 * BigDecimal keeps decimal prices exact when they are added, with no binary rounding.
	 */
	private BigDecimal mTotal = BigDecimal.ZERO;
	private Button mPay;
	private TextView mStatus;

	public TicketPurchaseFragment() {
		setLayoutID(R.layout.ticket_purchase_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		Bundle extras = getActivity().getIntent().getExtras();
		mEventName = extras.getString(TicketPurchaseActivity.INTENT_EXTRA_TICKETING_EVENT_NAME);
		((TextView) root.findViewById(R.id.ticket_purchase_event)).setText(mEventName);

		LinearLayout lines = (LinearLayout) root.findViewById(R.id.ticket_purchase_lines);
		try {
			mTiers = new JSONArray(extras.getString(TicketPurchaseActivity.INTENT_EXTRA_TICKETING_TICKET_PAIRS));
			for (int i = 0; i < mTiers.length(); i++) {
				JSONObject tier = mTiers.getJSONObject(i);
				// Price "12.50" with quantity 3 gives 37.50; prices arrive as decimal strings, so
				// they keep their exact cents.
				BigDecimal amount = new BigDecimal(tier.getString("price")).multiply(
						BigDecimal.valueOf(tier.getInt("quantity")));
				mTotal = mTotal.add(amount);
				TextView line = new TextView(getActivity());
				// setScale(2) shows two decimals, so 37.5 shows as 37.50.
				line.setText(tier.getInt("quantity") + " x " + tier.getString("tierName") + "   $"
						+ amount.setScale(2).toPlainString());
				lines.addView(line);
			}
		} catch (JSONException e) {
			// A missing or malformed tier list closes the screen, since there is nothing to pay.
			LogUtils.LOGW(TAG, "No tickets chosen: " + e.getMessage());
			getActivity().finish();
			return root;
		}
		((TextView) root.findViewById(R.id.ticket_purchase_total)).setText("Total: $"
				+ mTotal.setScale(2).toPlainString());

		mStatus = (TextView) root.findViewById(R.id.ticket_purchase_status);
		mPay = (Button) root.findViewById(R.id.ticket_purchase_pay);
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the request, so repeated taps can't start a second payment while
				// one is pending.
				mPay.setEnabled(false);
				mStatus.setText("");
				BillingService.requestPayment(getActivity(), "Tickets for " + mEventName,
						mTotal.setScale(2).toPlainString(), TicketPurchaseFragment.this);
			}
		});
		return root;
	}

	@Override
	public void onPaymentResult(boolean paid, String paymentId) {
		// The result can arrive after the fragment has detached, when there is no activity left to
		// update, so it is ignored.
		if (getActivity() == null)
			return;
		if (!paid) {
			mStatus.setText("The payment was not completed. No tickets were bought.");
			// Re-enabled only here, so the user can retry after a failed payment.
			mPay.setEnabled(true);
			return;
		}
		ArrayList<TicketJSON> tickets = new ArrayList<TicketJSON>();
		try {
			for (int i = 0; i < mTiers.length(); i++) {
				JSONObject tier = mTiers.getJSONObject(i);
				for (int n = 0; n < tier.getInt("quantity"); n++) {
					TicketJSON ticket = new TicketJSON();
					// Ids number the seats across all tiers, so tiers of 2 and 1 seats give
					// paymentId-1, paymentId-2 and paymentId-3.
					ticket.setTicketId(paymentId + "-" + (tickets.size() + 1));
					ticket.setTierName(tier.getString("tierName"));
					ticket.setPaymentId(paymentId);
					tickets.add(ticket);
				}
			}
			// addPurchase returns the index where the purchase was stored, and the slider opens at
			// that index.
			int index = TicketingUtils.addPurchase(getSettings(), mEventName, tickets);
			TicketingUtils.launchTicketSlider(getActivity(), index);
			getActivity().finish();
		} catch (JSONException e) {
			// The tiers already parsed once in onCreateView; an error here only logs, and the
			// screen stays open with Pay disabled.
			LogUtils.LOGW(TAG, e.getMessage());
		} catch (IOException e) {
			// After a paid result the screen stays open with the payment id shown, and Pay stays
			// disabled.
			mStatus.setText("The tickets were paid (payment " + paymentId + ") but could not be saved.");
		}
	}
}
