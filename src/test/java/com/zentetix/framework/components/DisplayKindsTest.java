package com.zentetix.framework.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The "Display" screen: a label with a $mia text, an image named by an image setting, an image a mia.image_loader
 * fetches from the back end, and that loader's error for an image the back end lacks. The "Product" screen shows one
 * record of the back end in a detail, a summary and a list whose view model adds the old price.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayKindsTest {

	/**
	 * An opaque colour (alpha FF) in the ARGB form that getPixel returns, the colour the example
	 * images are filled with.
	 */
	static final int GREEN = 0xFF2E7D32;

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	/**
	 * Fails when the view is hidden; the casts fail when the view holds no bitmap.
	 */
	static Bitmap shown(View imageView) {
		assertEquals(View.VISIBLE, imageView.getVisibility());
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	@Test
	public void imagesFromSettingAndFromBackEndAreShown() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Display");
		View root = screen.getWindow().getDecorView();
		assertTrue(AppRun.texts(root).contains("Caption from the settings"));

		List<ImageView> images = Kinds.all(root, ImageView.class);
		// Only views tagged "imageView" are kept, in layout order: first the setting's image, then
		// the loaded one.
		images.removeIf(image -> !"imageView".equals(image.getTag()));
		Bitmap logo = shown(images.get(0)), photo = shown(images.get(1));
		// The two images differ in width, 4 against 2, which tells them apart.
		assertEquals(4, logo.getWidth());
		assertEquals(GREEN, logo.getPixel(1, 1));
		assertEquals(2, photo.getWidth());
		assertEquals(GREEN, photo.getPixel(0, 0));
		// The loader fetched the photo exactly once.
		assertEquals(1, BackEnd.received("/kinds/photo.png").size());
	}

	/** The back end has no such image: the loader signals its error, which a value turns into a label's text. */
	@Test
	public void missingImageSignalsTheLoaderError() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Display");
		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());

		// The loader did ask for the missing image, once, before it signalled its error.
		assertEquals(1, BackEnd.received("/kinds/lost.bmp").size());
		assertTrue(texts.toString(), texts.contains("The image could not be loaded"));
	}

	/** detail_product and summary_view bind the record, info_view the screen's own fields, the list's view model the old price. */
	@Test
	public void productRecordIsShownAndTheSummaryHandsItOn() throws Exception {
		AppRun run = new AppRun();
		Activity screen = Kinds.open(run, "Product");
		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());

		// Exact counts catch a view that binds the record twice as well as one that does not bind
		// it.
		assertEquals(texts.toString(), 3, texts.stream().filter("Walking boots"::equals).count());
		assertEquals(texts.toString(), 2, texts.stream().filter("89.00 EUR"::equals).count());
		assertTrue(texts.toString(), texts.contains("Open until 8 pm"));
		assertTrue(texts.toString(), texts.contains("stand_alone_header"));
		// Only the list's view model produces the old price and the discount text.
		assertTrue(texts.toString(), texts.contains("105.00 \u20AC"));
		assertTrue(texts.toString(), texts.contains("- 15 %"));
		assertTrue(texts.toString(), texts.contains("Wool socks"));

		// The summary's ">" opens a detail that receives the record's title as an extra.
		Kinds.tap(screen.getWindow().getDecorView(), ">");
		Activity detail = run.settle(1500);
		assertNotSame(screen, detail);
		assertEquals("Walking boots", detail.getIntent().getStringExtra("title"));
	}
}
