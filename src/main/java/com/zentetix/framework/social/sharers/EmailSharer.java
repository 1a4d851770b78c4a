/*
 * Shares the content parsed by Sharer through an explicit ACTION_SEND intent aimed at the chosen
 * mail app. The title becomes the subject, buildMessage() becomes the body, and the activity is
 * started for a result.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;

public class EmailSharer extends Sharer {
	
	public EmailSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
		super(activity, resolveInfo, contents);
	}
	
	@Override
	public void share() {
		Logger.onChannel(Channel.DEBUG, "# SHARING WITH EmailSharer");
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		sharingIntent.setType("message/rfc822");
		// A one-character Title counts as empty, so the subject is then blank; "Hi" is sent, "A"
		// is not.
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, (Title != null && Title.length() > 1) ? Title : "");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildMessage());
		
		sharingIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
		sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// The request code comes back in the activity's onActivityResult, letting it tell this
		// share apart from the others.
		activity.startActivityForResult(sharingIntent, 379);
	}
}
