/*
 * Static helpers that pick a random cached ad on a background thread and hand it back on the UI
 * thread. They also schedule the closing of a banner or an interstitial dialog on the main looper
 * after a delay taken from the settings.
 */
package com.obvavia.renegaderaces.advertisements;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hands out the ads that asynctasks.UpdateAdsAsyncTask keeps in the Ads table (images in
 * &lt;cache&gt;/ads/), and closes them after the time the settings give: BannerAdDuration and
 * InterstitialAdDuration, in seconds.
 */
public class AdHandler {

	public static final String ADS_FOLDER = "ads";
	private static final int DEFAULT_BANNER_DURATION = 15;
	private static final int DEFAULT_INTERSTITIAL_DURATION = 5;
	/**
	 * Shared by all requests and used only in doInBackground to choose among the ads that match.
	 */
	private static final Random sRandom = new Random();

	public interface AdLoadListener {
		void onAdLoaded(Context context, Advertisement ad);
	}

	/**
	 * Picks one ad of the type asked for (ANY: either kind) among the ads of the selected instance
	 * and of all instances whose image is in place, and hands it to the listener on the UI thread.
	 * The listener hears nothing when there is none.
	 */
	public static void requestAd(final Activity activity, final SeedPreferences settings, final AdLoadListener listener,
			final AdType adType) {
		// The background query uses the application context; the activity itself is passed only to
		// the listener.
		final Context ctx = activity.getApplicationContext();
		new AsyncTask<Void, Void, Advertisement>() {
			@Override
			protected Advertisement doInBackground(Void... params) {
				// A missing or negative Selected_InstanceID is clamped to 0, for example -1
				// becomes 0.
				long instanceId = Math.max(settings.getLong("Selected_InstanceID", -1L), 0L);
				Uri uri = Uri.parse(String.format(ctx.getString(R.string.ads_uri), ctx.getPackageName(), instanceId));
				String selection = null;
				String[] selectionArgs = null;
				// ANY leaves the selection null, so rows of every type come back. Any other type
				// filters on its toInt code.
				if (adType != AdType.ANY) {
					selection = "AdType = ?";
					selectionArgs = new String[] { String.valueOf(adType.toInt()) };
				}
				File folder = FileUtils.getCacheDirectory(ctx, ADS_FOLDER, false);
				ArrayList<Advertisement> ads = new ArrayList<Advertisement>();
				Cursor c = ctx.getContentResolver().query(uri, new String[] { "_id", "AdType", "Image", "Link" },
						selection, selectionArgs, null);
				if (c == null)
					return null;
				try {
					while (c.moveToNext()) {
						AdType type = AdType.fromInt(c.getInt(1));
						File image = new File(folder, c.getString(2));
						// Rows whose image is not in the cache folder yet are skipped.
						if (!image.exists())
							continue;
						// A row whose type code maps to ANY, such as an unknown code, is dropped.
						if (type == AdType.INTERSTITIAL)
							ads.add(new InterstitialAd(c.getLong(0), image, c.getString(3)));
						else if (type == AdType.BANNER_BOTTOM)
							ads.add(new Advertisement(c.getLong(0), type, image, c.getString(3)));
					}
				} finally {
					c.close();
				}
				if (ads.isEmpty())
					return null;
				// nextInt(size) gives 0 to size-1, so with three ads each one has a one-in-three
				// chance.
				return ads.get(sRandom.nextInt(ads.size()));
			}

			@Override
			protected void onPostExecute(Advertisement ad) {
				if (ad != null)
					listener.onAdLoaded(activity, ad);
			}
		}.execute();
	}

	/** Takes a banner off its layout after BannerAdDuration seconds. */
	public static void scheduleAdClose(final Advertisement ad, SeedPreferences settings) {
		// Multiplying seconds by 1000L gives milliseconds as a long, for example 15 becomes 15000.
		long delay = settings.getInt("BannerAdDuration", DEFAULT_BANNER_DURATION) * 1000L;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Slides the banner out; this does nothing if its view is already off the layout.
				ad.removeFromLayout(true);
			}
		}, delay);
	}

	/** Closes an interstitial's dialog after InterstitialAdDuration seconds. */
	public static void scheduleAdDialogClose(Advertisement ad, final DialogFragment dialog, SeedPreferences settings) {
		// With the default of 5 seconds, the delay is 5000 ms.
		long delay = settings.getInt("InterstitialAdDuration", DEFAULT_INTERSTITIAL_DURATION) * 1000L;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The dialog may have been closed by hand, or its activity gone, in the meantime.
				if (dialog.isAdded())
					dialog.dismissAllowingStateLoss();
			}
		}, delay);
	}
}
