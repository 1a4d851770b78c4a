package com.zentetix.framework.core;

/**
 * Manager of the data shown by UI components; its listeners hear of its errors.
 */
public class UIDataManager {

	/**
	 * Implemented by whoever shows this manager's errors to the user.
	 */
	public interface OnUIDataManagerListener {
		/**
		 * @param code the error code
		 * @param errMessage a message to show the user
		 */
		void onError(int code, String errMessage);
	}
}
