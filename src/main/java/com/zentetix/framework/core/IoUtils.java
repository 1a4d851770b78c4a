package com.zentetix.framework.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for the core classes.
 */
public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * Closes the stream, if any, ignoring errors on close.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// A failed close is only printed, so this can run in a finally block without
				// hiding an earlier exception.
				e.printStackTrace();
			}
		}
	}
}
