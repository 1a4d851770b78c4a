package com.zentetix.framework.forms;

import android.app.Activity;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A form whose model_provider_class is MIAAwardSummaryFormData draws the award that its data source loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardSummaryFormTest {

	@After
	public void tearDown() throws Exception {
		FormScreens.stop();
	}

	@Test
	public void theAwardOfTheDataSourceIsShownAsHeaderAndRows() throws Exception {
		Activity award = new FormScreens().open("My award");
		List<String> texts = AppRun.texts(award.getWindow().getDecorView());
		// The award's title opens the summary, and the text right after it must be "150".
		int header = texts.indexOf("Free coffee");
		assertTrue(texts.toString(), header >= 0);
		assertEquals("150", texts.get(header + 1));
		// rows in the summary's order, keys and status through the string resources
		List<String> rows = texts.subList(header + 2, texts.size());
		assertEquals("[Status, Redeemable, Created, 2026-01-10, Expires, 2026-12-31, Where, Main bar, When, Notes, "
				+ "Show this screen at the counter]", rows.toString());
	}
}
