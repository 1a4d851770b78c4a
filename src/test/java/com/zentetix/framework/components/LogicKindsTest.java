package com.zentetix.framework.components;

import android.app.Activity;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "Logic" screen: components without a view joined by junctions, started by mia.bang once all are ready.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicKindsTest {

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	/** value -> mux -> demux -> label, value -> if (7 great 5) -> then -> label, squid and http status -> error decoder -> label. */
	@Test
	public void valuesFlowThroughMuxIfSquidAndDecoderToLabels() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Logic");
		// List.contains compares whole strings, so each check below needs a label that reads
		// exactly that text, not one that merely contains it.
		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());

		// texts.toString() is the failure message, listing every text on screen.
		assertTrue(texts.toString(), texts.contains("Ada"));
		assertTrue(texts.toString(), texts.contains("7 is greater than 5"));
		assertFalse(texts.toString(), texts.contains("7 is not greater than 5"));
		assertTrue(texts.toString(), texts.contains("Hello from the settings"));
		assertTrue(texts.toString(), texts.contains("Nothing at that address"));
	}

	/** struct grows its array, the dictionary finds a key, the context adapter wraps a value, the validators check a number, a word and a string. */
	@Test
	public void structDictionaryAdapterAndValidatorsAnswer() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Logic");
		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());

		// The grown struct array is shown as JSON text.
		assertTrue(texts.toString(), texts.contains("[\"Tea\",\"Coffee\"]"));
		assertTrue(texts.toString(), texts.contains("Lima"));
		assertTrue(texts.toString(), texts.contains("Grace"));
		assertTrue(texts.toString(), texts.contains("42 is a number"));
		assertTrue(texts.toString(), texts.contains("forty-two is not a number"));
		assertTrue(texts.toString(), texts.contains("YES matches yes"));
	}

	/** An if whose condition is no known operator builds an expression EvalEx cannot evaluate: neither branch fires. */
	@Test
	public void badExpressionFiresNeitherBranch() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Logic");
		List<String> texts = AppRun.texts(screen.getWindow().getDecorView());

		assertTrue(texts.toString(), texts.contains("no answer from the bad condition"));
		// These hold only while no label reads exactly "then" or "else".
		assertFalse(texts.toString(), texts.contains("then"));
		assertFalse(texts.toString(), texts.contains("else"));
		// The valid if on the same screen still fires, so the bad expression does not stop the
		// others.
		assertTrue(texts.toString(), texts.contains("7 is greater than 5"));
	}
}
