/*
 * Drives runtime permission requests one permission at a time. A request is built from group
 * names, and permissions that are already granted are filtered out. The first missing permission
 * is asked for, using its own code as the request code, and each result records a grant or a
 * denial before calling requestPermissions again for the next one. The PENDING list links each
 * outstanding system prompt back to its Request by that code. When nothing is left, or on API
 * levels below 23, finalizeRequest passes the groups and the granted and denied lists to the
 * callback.
 */
package com.zentetix.framework.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class PermissionManager {
	
	private static PermissionManager instance = null;
	
	private ArrayList<Permission> PERMISSIONS;
	private ArrayList<PendingRequest> PENDING;
	
	/**
	 * Registers itself as the shared instance, so one must be constructed before buildRequest
	 * runs, because the Request constructor looks up the known groups through getInstance.
	 */
	public PermissionManager() {
		instance = this;
		PERMISSIONS = PermissionMapper.getPermissionGroups();
		PENDING = new ArrayList<PendingRequest>();
	}
	
	public static void setInstance(PermissionManager pm) {
		instance = pm;
	}
	
	public static PermissionManager getInstance() {
		return instance;
	}
	
	public void buildRequest(final Activity activity, String[] groupsRequested, final ResponseCallback responseCallback) {
		try {
			// Duplicate group names are dropped here so their permissions are not added twice; the
			// HashSet does not keep the caller's order.
			HashSet<String> set = new HashSet<String>(Arrays.asList(groupsRequested));
			groupsRequested = set.toArray(new String[0]);
			Request request = new Request(groupsRequested, new Response(responseCallback));
			requestPermissions(activity, request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestPermissions(Activity activity, Request permissionRequest) {
		
		ArrayList<Permission> perms = permissionRequest.getPermissions();
		String permName;
		if(Build.VERSION.SDK_INT < 23) {
			// auto grant
			permissionRequest.getResponse().setGranted(perms);
			finalizeRequest(permissionRequest);
		} else {
			ArrayList<Permission> grantedPermissions = new ArrayList<Permission>();
			for(Permission perm : perms) {
				if(checkPermission(activity, perm)) grantedPermissions.add(perm);
			}
			
			// perms is the same list object as the request's permissions, so this removal also
			// shrinks perms before the size check below.
			permissionRequest.getPermissions().removeAll(grantedPermissions);
			permissionRequest.getResponse().getGranted().addAll(grantedPermissions);

			if(perms.size() > 0) {
				// Example: if CAMERA and STORAGE are both missing, this creates a pending entry
				// for code 33; its result then leads to code 145, then 146, then finalizeRequest.
				PendingRequest pending = new PendingRequest(permissionRequest, perms.get(0));
				PENDING.add(pending);
				
				permName = perms.get(0).name;
				ActivityCompat.requestPermissions(activity, new String[] { permName }, perms.get(0).code);
				
			} else {
				finalizeRequest(permissionRequest);
			}
		}
	}
	
	public ArrayList<Permission> getPERMISSIONS() {
		return PERMISSIONS;
	}
	
	public boolean checkPermission(Context context, Permission permission) {
		return ContextCompat.checkSelfPermission(context, permission.name) == PackageManager.PERMISSION_GRANTED;
	}
	
	public boolean checkPermission(Context context, String permissionName) {
		return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
	}
	
	public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		for(PendingRequest pendingRequest : PENDING) {
			if(pendingRequest.getPermission().code == requestCode) {
				pendingRequest.getRequest().getPermissions().remove(pendingRequest.getPermission());
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pendingRequest.getRequest().getResponse().addGrantedPermission(pendingRequest.getPermission());
				} else {
					pendingRequest.getRequest().getResponse().addDeniedPermission(pendingRequest.getPermission());
				}
				
				// Breaking right after this removal keeps the loop from continuing over a list it
				// has just modified.
				PENDING.remove(pendingRequest);
				requestPermissions(activity, pendingRequest.getRequest());
				break;
			}
		}
	}
	
	public void finalizeRequest(Request permissionRequest) {
		if(permissionRequest.getResponse().getResponseCallback() != null) {
			permissionRequest.getResponse().getResponseCallback().onResponseReady(permissionRequest.getGroupsRequested(), permissionRequest.getResponse().getGranted(), permissionRequest.getResponse().getDenied());
		}
	}
}
