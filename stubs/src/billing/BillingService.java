/*
 * Stand-in for the payment (billing) service that charges for tickets, which can't be had here.
 * It takes the payment requests and answers each one "not paid" on the main thread, unless a test
 * has called answerPaid(paymentId) first: then that one next request is answered "paid" with that
 * payment id. Nothing in the app calls answerPaid.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

	/** Gets the answer to a payment request. */
	public interface PaymentListener {
		void onPaymentResult(boolean paid, String paymentId);
	}

	private static String sNextPaymentId;

	/** Makes the next payment request succeed with this payment id (tests only). */
	public static synchronized void answerPaid(String paymentId) {
		sNextPaymentId = paymentId;
	}

	/** Asks for a payment of amount (a decimal text) for what the description names. */
	public static void requestPayment(Activity activity, String description, String amount,
			final PaymentListener listener) {
		final String paymentId;
		synchronized (BillingService.class) {
			paymentId = sNextPaymentId;
			sNextPaymentId = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPaymentResult(paymentId != null, paymentId);
			}
		});
	}
}
