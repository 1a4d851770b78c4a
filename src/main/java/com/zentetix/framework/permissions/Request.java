/*
 * Holds one permission request: the group names asked for, the concrete permissions still to be
 * requested, and the Response that collects the outcome. PermissionManager removes permissions
 * from this list as each one turns out to be already granted or gets answered.
 */
package com.zentetix.framework.permissions;

import java.util.ArrayList;

public class Request {
	private ArrayList<String> groupsRequested;
	private ArrayList<Permission> permissions;
	private Response response;
	
	public Request(String[] groups, Response response) {
		setGroupsRequested(new ArrayList<String>());
		setPermissions(new ArrayList<Permission>());
		setResponse(response);
		
		// Every group name is recorded, but only names matching a known group, ignoring case, add
		// permissions; null or empty input leaves both lists empty.
		// PermissionManager.getInstance() must be non-null here.
		if(groups != null && groups.length != 0) {
			for(String group : groups) {
				groupsRequested.add(group);
				for(Permission sysPermission : PermissionManager.getInstance().getPERMISSIONS()) {
					if(group.equalsIgnoreCase(sysPermission.name)) {
						getPermissions().addAll(PermissionMapper.getPermissionsFromGroup(group));
					}
				}
			}
		}
	}
	
	public void setGroupsRequested(ArrayList<String> groupsRequested) {
		this.groupsRequested = groupsRequested;
	}

	public ArrayList<String> getGroupsRequested() {
		return groupsRequested;
	}

	public void setPermissions(ArrayList<Permission> permissions) {
		this.permissions = permissions;
	}

	public ArrayList<Permission> getPermissions() {
		return permissions;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		return response;
	}

}
