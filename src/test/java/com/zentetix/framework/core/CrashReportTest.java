/*
 * Checks that turning crash reports on makes ACRA's error reporter the default handler for
 * uncaught exceptions on every thread.
 */
package com.zentetix.framework.core;

import com.zentetix.framework.MIABundle;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void enablingCrashReportsHandsUncaughtExceptionsToAcra() {
		MIABundle.ableCrashReport();
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
	}
}
