/*
 * Turns on the home screen's feature carousel and lets the main looper run past two slide
 * intervals. It then checks that the pager has moved to page 1. Tapping that page's content must
 * start the detail screen with the feature's detail type and id.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.enums.GeneralSettingsFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 3: the featured carousel slides through the featured rows; a tap opens the feature. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedCarouselTest {

	@Test
	public void pagesSlideAndATapOpensTheFeature() {
		Host.settings().edit().putInt("GeneralSettingsFlags", GeneralSettingsFlags.MenuFeatureEnabled.getValue())
				.commit();
		MainActivity activity = Host.launch().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_features);
		assertEquals(2, pager.getAdapter().getCount());
		// a slide every 5 seconds: page 0, then page 1
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, pager.getCurrentItem());

		// the pages in order, each in the frame the fragment manager puts around it
		((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
		Intent next = Host.next(activity);
		assertEquals("com.obvavia.renegaderaces.activities.DataDetailActivity", next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("com.seedlabs.detail_type", 0));
		assertEquals(2L, next.getLongExtra("com.seedlabs.id", 0));
	}
}
