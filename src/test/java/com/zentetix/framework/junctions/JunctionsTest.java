package com.zentetix.framework.junctions;

import android.app.Activity;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.StartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "Signals" screen of stubs/example/wiring: its junctions link a bang's loadbang to a value, and the value's
 * output to a label; a junction naming an unknown signal and one without a receptor are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class JunctionsTest {

	@After
	public void tearDown() {
		// Stops the back end after each test, so the next test starts one of its own.
		BackEnd.stop();
	}

	@Test
	public void signalsReachTheReceptorsThatTheJunctionsLink() throws Exception {
		AppRun.backEnd("wiring");
		AppRun run = new AppRun();
		AppRun.tap(StartTest.launch(run).getWindow().getDecorView(), "Signals");
		// Waits up to 1500 ms on the screen the tap opens, so that the signals have passed through
		// the junctions before the texts are read.
		Activity screen = run.settle(1500);

		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());
		// bang -> greeting -> label, linked with uids written in another case
		assertTrue(texts.toString(), texts.contains("Hello from a junction"));
		// The label's first text must be gone, not just joined by the new one.
		assertFalse(texts.contains("waiting"));
		// the two broken junctions leave their label as it was
		assertTrue(texts.contains("untouched"));
	}
}
