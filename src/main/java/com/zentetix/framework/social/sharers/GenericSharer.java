/*
 * Sends buildMessage() as plain EXTRA_TEXT to whichever app the ResolveInfo names, through an
 * explicit ACTION_SEND intent, without waiting for a result.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;

public class GenericSharer extends Sharer {
	
	public GenericSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
		super(activity, resolveInfo, contents);
	}
	
	@Override
	public void share() {
		Logger.onChannel(Channel.DEBUG, "# SHARING WITH GenericSharer");
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// This keeps the ACTION_SEND set in the constructor; the
		// explicit component still picks the target.
		sendIntent.setAction(Intent.ACTION_SEND);
		
		// Package and activity come from the chosen ResolveInfo, so the intent skips the system
		// chooser and goes straight to that activity.
		sendIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
		sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		sendIntent.putExtra(Intent.EXTRA_TEXT, buildMessage());
		
		activity.startActivity(sendIntent);
	}
}
