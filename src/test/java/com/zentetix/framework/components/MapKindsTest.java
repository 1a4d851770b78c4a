package com.zentetix.framework.components;

import android.app.Activity;
import android.view.View;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "Map" screen: map_view takes its pins from a data_source (records with lat/lng), a tap on a pin's marker opens
 * the detail segue's screen for that record; simple_map shows the one pin of its args.
 */
@RunWith(RobolectricTestRunner.class)
public class MapKindsTest {

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void pinsFromDataAndMarkerTapOpensTheDetail() throws Exception {
		AppRun run = new AppRun();
		Activity screen = Kinds.open(run, "Map");
		View root = screen.getWindow().getDecorView();
		List<String> texts = AppRun.texts(root);
		// Each record with lat/lng gets a pin showing its title.
		assertTrue(texts.toString(), texts.contains("Harbour") && texts.contains("Old town") && texts.contains("Lighthouse"));
		// the record without lat/lng gets no pin
		assertFalse(texts.toString(), texts.contains("Somewhere"));

		Kinds.tap(root, "Harbour");
		Activity detail = run.settle(1500);

		// The detail is the kinds_place instance, opened for the tapped record.
		assertEquals("kinds_place", detail.getIntent().getStringExtra("instance_id"));
		assertTrue(AppRun.describe(detail), AppRun.texts(detail.getWindow().getDecorView()).contains("Harbour"));
	}
}
