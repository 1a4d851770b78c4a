/*
 * Pairs a Request with the single permission being asked for at the moment, so that a result code
 * can be matched back to it.
 */
package com.zentetix.framework.permissions;

public class PendingRequest {
	
	private Request request;
	private Permission permission;
	
	public PendingRequest(Request request, Permission permission) {
		this.request = request;
		this.permission = permission;
	}
	
	public Request getRequest() {
		return request;
	}
	
	public Permission getPermission() {
		return permission;
	}
}
