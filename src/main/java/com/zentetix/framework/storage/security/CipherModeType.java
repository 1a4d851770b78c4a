/*
 * Lists the supported cipher modes, each returning its mode name from getAlgorithmName.
 */
package com.zentetix.framework.storage.security;

public enum CipherModeType {
	CBC("CBC"), ECB("ECB");

	private String mName;

	CipherModeType(String name) {
		mName = name;
	}

	public String getAlgorithmName() {
		return mName;
	}
}
