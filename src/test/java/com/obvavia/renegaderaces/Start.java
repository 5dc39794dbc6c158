/*
 * A Robolectric JUnit method used as a launcher. It starts a content server by reflection, builds
 * MainActivity from a launcher intent, runs the main looper for about three seconds and renders
 * the decor view into a PNG. Nothing is asserted, so it fails only on an exception.
 */
package com.obvavia.renegaderaces;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obvavia.renegaderaces.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test): starts the content server stand-in with stubs/content on port
 * 8765, launches MainActivity as the host does, lets its tasks settle and saves the screen to
 * target/start.png. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The server class is loaded by name, so it need only be on the test classpath when this
		// runs. Its main method receives the port and the content folder as arguments.
		Class.forName("ContentServer").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "8765", "stubs/content" });
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Thirty rounds of idling and then sleeping 100 ms give background work about 3 s to post
		// its results to the main thread before the screenshot is taken.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to target/start.png");
	}
}
