/*
 * Collects the granted and denied permissions for a Request, together with the callback that
 * receives them once the request is finished.
 */
package com.zentetix.framework.permissions;

import java.util.ArrayList;

public class Response {
	private ArrayList<Permission> granted;
	private ArrayList<Permission> denied;
	private ResponseCallback responseCallback;
	
	public Response(ResponseCallback responseCallback) {
		setGranted(new ArrayList<Permission>());
		setDenied(new ArrayList<Permission>());
		this.responseCallback = responseCallback;
	}
	
	/**
	 * Replaces the list outright; below API 23, PermissionManager passes the request's own
	 * permission list here.
	 */
	public void setGranted(ArrayList<Permission> granted) {
		this.granted = granted;
	}
	
	public ArrayList<Permission> getGranted() {
		return granted;
	}
	
	public void setDenied(ArrayList<Permission> denied) {
		this.denied = denied;
	}
	
	public ArrayList<Permission> getDenied() {
		return denied;
	}
	
	public ResponseCallback getResponseCallback() {
		return responseCallback;
	}
	
	/**
	 * Null permissions are ignored, as is any call made after the list was set to null.
	 */
	public void addGrantedPermission(Permission permission) {
		if(granted != null && permission != null) granted.add(permission);
	}
	
	public void addDeniedPermission(Permission permission) {
		if(denied != null && permission != null) denied.add(permission);
	}
}
