/*
 * Sends buildMessage() as EXTRA_TEXT to the app picked by the ResolveInfo through an explicit
 * intent, and starts it for a result.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;

public class TwitterSharer extends Sharer {
	
	public TwitterSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
		super(activity, resolveInfo, contents);
	}
	
	@Override
	public void share() {
		Logger.onChannel(Channel.DEBUG, "# SHARING WITH TwitterSharer");
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// This overrides the ACTION_VIEW passed to the constructor with ACTION_SEND.
		sendIntent.setAction(Intent.ACTION_SEND);
		
		// The explicit component is what routes the intent to the resolved activity; the launcher
		// category is added as well.
		sendIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
		sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		sendIntent.putExtra(Intent.EXTRA_TEXT, buildMessage());
		
		// Request code 373 is returned to the activity's onActivityResult for this share.
		activity.startActivityForResult(sendIntent, 373);
	}
}
