/*
 * Maps the nine runtime permission group names to numbered Permission objects. getPermissionGroups
 * lists the groups with codes 1 to 9, and getPermissionsFromGroup expands one group into its
 * member permissions, each with a code that is distinct across all groups. PermissionManager keeps
 * the group list, and Request uses both methods to turn requested group names into the permissions
 * to ask for. The member codes also serve as the request codes for the system prompt.
 */
package com.zentetix.framework.permissions;

import android.Manifest;
import android.annotation.TargetApi;

import java.util.ArrayList;

@TargetApi(23)
public class PermissionMapper {
	
	/**
	 * Permission Groups
	 */
	public static final String CALENDAR = "android.permission-group.CALENDAR";
	public static final String CAMERA = "android.permission-group.CAMERA";
	public static final String CONTACTS = "android.permission-group.CONTACTS";
	public static final String LOCATION = "android.permission-group.LOCATION";
	public static final String MICROPHONE = "android.permission-group.MICROPHONE";
	public static final String PHONE = "android.permission-group.PHONE";
	public static final String SENSORS = "android.permission-group.SENSORS";
	public static final String SMS = "android.permission-group.SMS";
	public static final String STORAGE = "android.permission-group.STORAGE";
	
	/**
	 * Codes follow list order, so CALENDAR is 1 and STORAGE is 9; Request matches requested names
	 * against these names, not against the codes.
	 */
	public static ArrayList<Permission> getPermissionGroups() {
		ArrayList<Permission> groups = new ArrayList<Permission>();
		
		int idx = 0;
		groups.add(new Permission(++idx, CALENDAR));
		groups.add(new Permission(++idx, CAMERA));
		groups.add(new Permission(++idx, CONTACTS));
		groups.add(new Permission(++idx, LOCATION));
		groups.add(new Permission(++idx, MICROPHONE));
		groups.add(new Permission(++idx, PHONE));
		groups.add(new Permission(++idx, SENSORS));
		groups.add(new Permission(++idx, SMS));
		groups.add(new Permission(++idx, STORAGE));
		
		return groups;
	}
	
	/**
	 * Member codes start at 16 times the group's position plus 1 and count up from there, so
	 * CAMERA at position 2 starts at 33, CONTACTS at position 3 uses 49 to 51, and SMS at position
	 * 8 starts at 129. This keeps every code distinct, so a permission result can be matched back
	 * to exactly one pending permission.
	 */
	public static ArrayList<Permission> getPermissionsFromGroup(String group) {
		ArrayList<Permission> permissions = new ArrayList<Permission>();
		
		// Matching ignores case; a name that matches no group falls through every branch and
		// yields an empty list.
		if(group.equalsIgnoreCase(CALENDAR)) {
			permissions.add(new Permission(17, Manifest.permission.READ_CALENDAR));
			permissions.add(new Permission(18, Manifest.permission.WRITE_CALENDAR));
			
		} else if(group.equalsIgnoreCase(CAMERA)) {
			permissions.add(new Permission(33, Manifest.permission.CAMERA));
			
		} else if(group.equalsIgnoreCase(CONTACTS)) {
			permissions.add(new Permission(49, Manifest.permission.READ_CONTACTS));
			permissions.add(new Permission(50, Manifest.permission.WRITE_CONTACTS));
			permissions.add(new Permission(51, Manifest.permission.GET_ACCOUNTS));
			
		} else if(group.equalsIgnoreCase(LOCATION)) {
			permissions.add(new Permission(65, Manifest.permission.ACCESS_FINE_LOCATION));
			permissions.add(new Permission(66, Manifest.permission.ACCESS_COARSE_LOCATION));
			
		} else if(group.equalsIgnoreCase(MICROPHONE)) {
			permissions.add(new Permission(81, Manifest.permission.RECORD_AUDIO));
			
		} else if(group.equalsIgnoreCase(PHONE)) {
			permissions.add(new Permission(97, Manifest.permission.READ_PHONE_STATE));
			permissions.add(new Permission(98, Manifest.permission.CALL_PHONE));
			permissions.add(new Permission(99, Manifest.permission.READ_CALL_LOG));
			permissions.add(new Permission(100, Manifest.permission.WRITE_CALL_LOG));
			permissions.add(new Permission(101, "com.android.voicemail.permission.ADD_VOICEMAIL"));
			permissions.add(new Permission(102, Manifest.permission.USE_SIP));
			permissions.add(new Permission(103, Manifest.permission.PROCESS_OUTGOING_CALLS));
			
		} else if(group.equalsIgnoreCase(SENSORS)) {
			permissions.add(new Permission(113, Manifest.permission.BODY_SENSORS));
			
		} else if(group.equalsIgnoreCase(SMS)) {
			permissions.add(new Permission(129, Manifest.permission.SEND_SMS));
			permissions.add(new Permission(130, Manifest.permission.RECEIVE_SMS));
			permissions.add(new Permission(131, Manifest.permission.READ_SMS));
			permissions.add(new Permission(132, Manifest.permission.RECEIVE_WAP_PUSH));
			permissions.add(new Permission(133, Manifest.permission.RECEIVE_MMS));
			
		} else if(group.equalsIgnoreCase(STORAGE)) {
			permissions.add(new Permission(145, Manifest.permission.READ_EXTERNAL_STORAGE));
			permissions.add(new Permission(146, Manifest.permission.WRITE_EXTERNAL_STORAGE));
			
		}
		
		// A new list is built on each call, so callers can modify it without affecting other
		// requests.
		return permissions;
	}
}
