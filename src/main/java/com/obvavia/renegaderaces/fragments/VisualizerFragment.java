/*
 * Builds a VisualizerView from the activity's settings and skin images, and feeds it sound data
 * from an audio Visualizer on session 0. Capture runs between onResume and onPause: startCapture
 * creates and enables a Visualizer, and stopCapture disables and releases it, so a new one is made
 * on every resume. The capture listener hands raw waveform or FFT bytes to the view, which turns
 * them into levels and redraws. The view reads its type, gain and colours once, when it is built.
 */
package com.obvavia.renegaderaces.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.activities.interfaces.IVisualizerCallbacks;
import com.obvavia.renegaderaces.enums.VisualizerType;

import java.io.File;

/**
 * Draws the sound the device is playing (the output mix) as its activity asks through
 * IVisualizerCallbacks: spectrum bars, the waveform, or the skin images growing with the loudness
 * of their own band. The sound is taken while the screen is in front. Taking it needs the
 * RECORD_AUDIO permission; without it the drawing stays at rest.
 */
public class VisualizerFragment extends Fragment {

	private static final String TAG = "VisualizerFragment";
	/**
	 * Number of bands in the bar display.
	 */
	private static final int BAR_COUNT = 16;
	/** Samples taken at a time: a power of 2 that every device's range holds. */
	private static final int CAPTURE_SIZE = 256;

	/**
	 * The host activity; the cast in onAttach throws if it does not implement
	 * IVisualizerCallbacks.
	 */
	private IVisualizerCallbacks mCallbacks;
	private VisualizerView mView;
	/**
	 * The live capture, or null while paused or after a failed start.
	 */
	private Visualizer mVisualizer;

	public VisualizerFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (IVisualizerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] names = mCallbacks.getSkinFilenames();
		Drawable[] images = new Drawable[names.length];
		// One drawable per skin file name, in the callbacks' order, so image i is drawn for band
		// i.
		for (int i = 0; i < names.length; i++)
			images[i] = getSkinImage(names[i]);
		mView = new VisualizerView(getActivity(), mCallbacks, images);

		// On Android 6 and later the permission is requested at runtime without waiting for the
		// answer; capture that starts before it is granted fails in startCapture, and each resume
		// tries again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			getActivity().requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
		return mView;
	}

	/** The skin's file of that name, else the app's drawable named by the text before the first dot. */
	private Drawable getSkinImage(String name) {
		// The skin path is a format pattern filled with the file name. Only the part before the
		// first dot names the drawable: "bar.glow.png" looks up drawable bar.
		File file = new File(String.format(((BaseFragmentActivity) getActivity()).getSkinPath(), name));
		if (file.exists())
			return new BitmapDrawable(getResources(), file.getPath());
		return getResources().getDrawable(
				getResources().getIdentifier(name.split("[.]")[0], "drawable", getActivity().getPackageName()));
	}

	@Override
	public void onResume() {
		super.onResume();
		startCapture();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCapture();
	}

	/** Called by the activity when it comes back: the drawing starts again from rest. */
	public void onRestart() {
		if (mView != null)
			mView.clear();
	}

	private void startCapture() {
		VisualizerType type = mCallbacks.getVisualizerType();
		try {
			// Session 0 is the output mix, so this needs the RECORD_AUDIO permission.
			mVisualizer = new Visualizer(0);
			// The capture size is set before enabling, because a Visualizer accepts it only while
			// disabled.
			mVisualizer.setCaptureSize(CAPTURE_SIZE);
			// Only the stream the type needs is requested: the waveform for Wave, the FFT for bars
			// and images. The rate comes from the speed setting, given the device's maximum
			// capture rate.
			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
					mView.setWaveform(waveform);
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
					mView.setFft(fft);
				}
			}, mCallbacks.getVisualizerSpeed().getCaptureRate(Visualizer.getMaxCaptureRate()),
					type == VisualizerType.Wave, type != VisualizerType.Wave);
			mVisualizer.setEnabled(true);
		} catch (RuntimeException e) {
			// no permission to take the sound, or no audio effects on this device
			Log.w(TAG, "No sound to draw: " + e.getMessage());
			// Releases a partly set-up Visualizer, so none is left enabled after a failure.
			stopCapture();
		}
	}

	private void stopCapture() {
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			// Cleared, so a second stopCapture (after a failed start and then onPause) does
			// nothing.
			mVisualizer = null;
		}
	}

	/** The drawing: levels of 0..1 per band, or the waveform as values of -1..1. */
	static class VisualizerView extends View {
		private final VisualizerType mType;
		/**
		 * Multiplies every level and sample before clamping; it comes from the sensitivity
		 * setting.
		 */
		private final float mGain;
		private final int mPrimaryColor;
		private final int mSecondaryColor;
		private final int mHighlightColor;
		private final int mShadowColor;
		private final Drawable[] mImages;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Replaced as a whole and never edited in place, so onDraw always sees one complete array.
		 */
		private float[] mLevels;
		private float[] mWave = new float[0];

		VisualizerView(Context context, IVisualizerCallbacks callbacks, Drawable[] images) {
			super(context);
			mType = callbacks.getVisualizerType();
			mGain = callbacks.getVisualizerSensitivity().getGain();
			mPrimaryColor = callbacks.getPrimaryColor();
			mSecondaryColor = callbacks.getSecondaryColor();
			mHighlightColor = callbacks.getHighlightColor();
			mShadowColor = callbacks.getShadowColor();
			mImages = images;
			// Images: one band per image
			mLevels = new float[mType == VisualizerType.Images ? images.length : BAR_COUNT];
		}

		void clear() {
			// Same length, all zero: bars drop to the floor and images shrink to their smallest
			// size.
			mLevels = new float[mLevels.length];
			mWave = new float[0];
			postInvalidate();
		}

		/**
		 * The FFT holds the real and imaginary parts of each frequency bin as signed bytes after
		 * the first pair (DC and Nyquist); the bins are shared out evenly among the bands and a
		 * band's level is its loudest bin, 128 being full scale.
		 */
		void setFft(byte[] fft) {
			// With CAPTURE_SIZE 256 there are 127 bins after the DC/Nyquist pair. With 16 bands,
			// bin b goes to band (b-1)*16/127, so bins 1 to 8 fill band 0 and bin 127 lands in
			// band 15. With no bands or no bins, every level stays 0.
			int bins = fft.length / 2 - 1;
			float[] levels = new float[mLevels.length];
			if (levels.length > 0 && bins > 0) {
				for (int bin = 1; bin <= bins; bin++) {
					int band = (bin - 1) * levels.length / bins;
					// Bytes 64 and 0 give 0.5, which becomes a full 1 with gain 2; the min is
					// needed because -128, -128 alone already gives about 1.41.
					float magnitude = (float) Math.hypot(fft[2 * bin], fft[2 * bin + 1]) / 128f;
					levels[band] = Math.max(levels[band], Math.min(1f, magnitude * mGain));
				}
			}
			mLevels = levels;
			postInvalidate();
		}

		/** The waveform holds unsigned 8-bit samples, 128 being silence. */
		void setWaveform(byte[] waveform) {
			float[] wave = new float[waveform.length];
			for (int i = 0; i < waveform.length; i++) {
				// The byte is read unsigned: 192 gives 0.5 before gain, 0 gives -1, and the result
				// is clamped to -1..1.
				float value = ((waveform[i] & 0xff) - 128) / 128f * mGain;
				wave[i] = Math.max(-1f, Math.min(1f, value));
			}
			mWave = wave;
			postInvalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			// The stroke width and the shadow offset grow with the view: at 200 px high they are 1
			// + 2 = 3 px.
			float shadow = height / 100f + 1;
			switch (mType) {
			case Wave:
				// A line needs at least two points, so nothing is drawn until a waveform has
				// arrived.
				if (mWave.length < 2)
					break;
				Path path = new Path();
				for (int i = 0; i < mWave.length; i++) {
					// Samples span the full width; a value of 1 sits at the top, 0 in the middle
					// and -1 at the bottom.
					float x = i * width / (float) (mWave.length - 1);
					float y = height / 2f * (1 - mWave[i]);
					if (i == 0)
						path.moveTo(x, y);
					else
						path.lineTo(x, y);
				}
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(shadow);
				mPaint.setColor(mShadowColor);
				// The shadow is drawn first, offset down and right; then the same path is moved
				// back and drawn on top in the primary colour.
				path.offset(shadow, shadow);
				canvas.drawPath(path, mPaint);
				mPaint.setColor(mPrimaryColor);
				path.offset(-shadow, -shadow);
				canvas.drawPath(path, mPaint);
				// Restores FILL, which the bar drawing relies on when it uses the same Paint.
				mPaint.setStyle(Paint.Style.FILL);
				break;
			case Images:
				for (int i = 0; i < mImages.length; i++) {
					float cell = width / (float) mImages.length;
					// An image is 30% of its cell (or of the height, if that is smaller) at
					// silence and full size at level 1: cell 100 at level 0.5 gives 65.
					float size = Math.min(cell, height) * (0.3f + 0.7f * mLevels[i]);
					float cx = cell * i + cell / 2;
					float cy = height / 2f;
					mImages[i].setBounds((int) (cx - size / 2), (int) (cy - size / 2), (int) (cx + size / 2),
							(int) (cy + size / 2));
					mImages[i].draw(canvas);
				}
				break;
			default:
				// Bars, the default: each slot loses an eighth on each side, and a bar's height is
				// its level times the view height.
				float bar = width / (float) mLevels.length;
				for (int i = 0; i < mLevels.length; i++) {
					float left = bar * i + bar / 8;
					float right = bar * (i + 1) - bar / 8;
					float top = height * (1 - mLevels[i]);
					mPaint.setColor(mShadowColor);
					// The shadow is offset by the same amount as the waveform's; the bars
					// alternate primary and secondary colours, topped by a highlight strip one
					// shadow thick that never goes below the bottom.
					canvas.drawRect(left + shadow, top + shadow, right + shadow, height, mPaint);
					mPaint.setColor(i % 2 == 0 ? mPrimaryColor : mSecondaryColor);
					canvas.drawRect(left, top, right, height, mPaint);
					mPaint.setColor(mHighlightColor);
					canvas.drawRect(left, top, right, Math.min(height, top + shadow), mPaint);
				}
				break;
			}
		}
	}
}
