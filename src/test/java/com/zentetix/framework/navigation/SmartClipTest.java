/*
 * Runs the app against the "smartclip" back end and follows its start. The first screen reached
 * must be SmartClipActivity, opened with "parent" set to "splash" and showing the settings' clip
 * image. A click on its frame finishes the clip and leads to DashBoardActivity, whose "Credits"
 * entry then opens CreditsActivity.
 */
package com.zentetix.framework.navigation;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.CreditsActivity;
import com.zentetix.framework.core.DashBoardActivity;
import com.zentetix.framework.core.SmartClipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** SmartClip (example "smartclip", app_std_smart_clip_adv YES): the clip comes before the main navigation. */
@RunWith(RobolectricTestRunner.class)
public class SmartClipTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the back end started by AppRun.backEnd does not
		// carry over into the next test.
		BackEnd.stop();
	}

	@Test
	public void theSplashShowsTheClipAndATapGoesOnToTheNavigation() throws Exception {
		AppRun.backEnd("smartclip");
		AppRun run = new AppRun();
		// Nav.launch gives up after ten settles and returns whatever screen it reached, so the
		// next line is what fails if the clip never shows.
		Activity clip = Nav.launch(run, SmartClipActivity.class);
		assertTrue(AppRun.describe(clip), clip instanceof SmartClipActivity);
		assertEquals("splash", clip.getIntent().getStringExtra("parent"));
		// The clip image of the settings (app_std_smart_clip_bg, an 8x8 picture).
		BitmapDrawable image = (BitmapDrawable) ((ImageView) clip.findViewById(R.id.background_container)).getDrawable();
		// The width is checked instead of only the type, which ties the image to the settings' 8x8
		// picture.
		assertEquals(8, image.getBitmap().getWidth());

		clip.findViewById(R.id.frame).performClick();
		Activity dashboard = run.settle(1500);
		assertTrue(AppRun.describe(dashboard), dashboard instanceof DashBoardActivity);
		// The clip finishes itself on the way out, so it is not left under the dashboard.
		assertTrue(clip.isFinishing());
		assertNotNull(AppRun.describe(dashboard), AppRun.findText(Nav.root(dashboard), "Home"));

		AppRun.tap(Nav.root(dashboard), "Credits");
		Activity credits = run.settle(1500);
		assertTrue(AppRun.describe(credits), credits instanceof CreditsActivity);
	}
}
