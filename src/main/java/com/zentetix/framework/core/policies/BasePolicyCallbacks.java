package com.zentetix.framework.core.policies;

/**
 * Callbacks of the caching policies.
 */
public interface BasePolicyCallbacks {

	/**
	 * Gets the cached bytes of a read, or null when nothing is cached.
	 */
	interface Reader {

		/**
		 * Receives null, not an empty array, when no answer is kept.
		 */
		void onDataReaded(byte[] data);
	}
}
