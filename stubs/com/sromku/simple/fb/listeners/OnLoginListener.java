/*
 * Stand-in for OnLoginListener of the Simple Facebook library (com.sromku.simple.fb), which no package
 * registry serves. Only the members the app implements.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {

	void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

	void onCancel();

	void onFail(String reason);

	void onException(Throwable throwable);
}
