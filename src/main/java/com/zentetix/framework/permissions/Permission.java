/*
 * Immutable pairing of a permission or group name with its request code.
 */
package com.zentetix.framework.permissions;

public class Permission {
	public final int code;
	public final String name;
	
	public Permission(int code, String name) {
		this.code = code;
		this.name = name;
	}
}
