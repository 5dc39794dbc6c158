/*
 * Opens VisualizerActivity through ClassUtils.launchClass with a given custom JSON text, after
 * setting the visualizer colours and writing an all-green PNG into the skin cache. hear takes the
 * fragment's private Visualizer and feeds it FFT or waveform bytes through Robolectric's
 * ShadowVisualizer. It then runs the main looper and draws the fragment's view into a bitmap.
 * Native graphics mode lets real pixels be read back. The tests check bars, waveform scaling by
 * sensitivity, images sized by band, and that recreating keeps one fragment.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.util.ClassUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The Visualizer menu item: the screen draws the sound as its custom text asks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {

	private static final int BLUE = Color.BLUE;

	/** Opens the visualizer as a menu item with this custom text does. */
	private VisualizerActivity open(String custom) throws Exception {
		// Colours are AARRGGBB hex: primary, secondary and highlight are opaque blue, shadow
		// opaque red. A BLUE pixel therefore marks drawn sound.
		Host.settings().edit().putString("VisualizerColorPrimary", "FF0000FF").putString("VisualizerColorSecondary", "FF0000FF")
				.putString("VisualizerColorHighlight", "FF0000FF").putString("VisualizerColorShadow", "FFFF0000").commit();
		MainActivity main = Host.launch().get();
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.GREEN);
		// FileOutputStream needs the skins folder to exist, and the code relies on it being there
		// once MainActivity has launched. The file makes viz_1.png an existing skin.
		FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "skins/renegaderaces/viz_1.png"));
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ClassUtils.launchClass(main, Host.settings(), main.getSupportFragmentManager(), 22, 9L, "Visualizer", custom);
		Intent intent = Host.next(main);
		return Robolectric.buildActivity(VisualizerActivity.class, intent).setup().get();
	}

	/** The sound the device plays, as the visualizer takes it, and the screen drawn after it. */
	private Bitmap hear(VisualizerActivity activity, ShadowVisualizer.VisualizerSource sound) throws Exception {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.visualizer_layout_root);
		// The field is found by its name, mVisualizer, so renaming it in the fragment breaks these
		// tests.
		Field field = fragment.getClass().getDeclaredField("mVisualizer");
		field.setAccessible(true);
		ShadowVisualizer visualizer = shadowOf((Visualizer) field.get(fragment));
		visualizer.setSource(sound);
		visualizer.triggerDataCapture();
		// Idling the main looper delivers the captured data, and whatever work it posts, before
		// the view is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View view = fragment.getView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void barsRiseWithTheLoudnessOfTheirBand() throws Exception {
		VisualizerActivity activity = open("{\"type\":22,\"skins\":\"viz_1.png,icon.png,gone.png\"}");
		// skin files and the app's drawables are kept, missing images dropped
		assertArrayEquals(new String[] { "viz_1.png", "icon.png" }, activity.getSkinFilenames());

		// a loud low band, silence above it
		Bitmap screen = hear(activity, new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// In Android's FFT byte layout, bytes 2 and 3 are the real and imaginary parts of
				// the first frequency bin. Only the lowest band is loud here.
				fft[2] = 127;
				fft[3] = 0;
				return Visualizer.SUCCESS;
			}
		});
		// Sixteen bars share the width. The first bar's centre, a quarter down from the top, must
		// be blue, while bar 8's centre near the bottom is not.
		int bar = screen.getWidth() / 16;
		assertEquals(BLUE, screen.getPixel(bar / 2, screen.getHeight() / 4));
		assertNotEquals(BLUE, screen.getPixel(bar * 8 + bar / 2, screen.getHeight() - 10));
	}

	@Test
	public void aTurnedScreenKeepsOneVisualizer() throws Exception {
		VisualizerActivity first = open("{\"type\":22}");
		// A second activity is built from the first one's intent and recreated, as on a rotation.
		// Only one fragment may remain, and it must be the one the activity's fragment field
		// holds.
		ActivityController<VisualizerActivity> screen = Robolectric.buildActivity(VisualizerActivity.class, first.getIntent()).setup();
		screen.recreate();
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
		// the one shown is the one that hears of a restart
		assertSame(screen.get().getSupportFragmentManager().findFragmentById(R.id.visualizer_layout_root), screen.get().fragment);
	}

	@Test
	public void waveAndImagesFollowTheSoundAndSensitivity() throws Exception {
		// the waveform at full scale reaches the top, halved by low sensitivity
		VisualizerActivity wave = open("{\"type\":22,\"visualizertype\":1,\"sensitivity\":1}");
		Bitmap screen = hear(wave, new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++)
					waveform[i] = (byte) 255;
				return Visualizer.SUCCESS;
			}
		});
		int x = screen.getWidth() / 2;
		// Halved by sensitivity 1, the line sits at height/2 × (1 − 127/128/2). At a height of 800
		// that is 400 × 0.504, about y 201. The point 10 pixels below the centre stays empty.
		assertEquals(BLUE, screen.getPixel(x, (int) (screen.getHeight() / 2f * (1 - 127 / 128f / 2))));
		assertNotEquals(BLUE, screen.getPixel(x, screen.getHeight() / 2 + 10));

		// each image grows with its own band: a loud first band, a silent second one
		VisualizerActivity images = open("{\"type\":22,\"visualizertype\":2,\"skins\":\"viz_1.png,viz_1.png\"}");
		screen = hear(images, new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				fft[2] = 127;
				return Visualizer.SUCCESS;
			}
		});
		// Two skins give two cells, each half the width. The checked points lie 0.4 of a cell left
		// of each cell's centre: for a width of 480, x = 24 in the loud first cell, which must be
		// green, and x = 264 in the silent second, which must not.
		int cell = screen.getWidth() / 2;
		int edge = (int) (cell * 0.4f);
		int y = screen.getHeight() / 2;
		assertEquals(Color.GREEN, screen.getPixel(cell / 2 - edge, y));
		assertNotEquals(Color.GREEN, screen.getPixel(cell + cell / 2 - edge, y));
	}
}
