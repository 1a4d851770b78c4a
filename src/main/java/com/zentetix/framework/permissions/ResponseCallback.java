/*
 * Receives the requested groups and the granted and denied permissions once a request finishes.
 */
package com.zentetix.framework.permissions;

import java.util.ArrayList;

public interface ResponseCallback {
	void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied);
}
