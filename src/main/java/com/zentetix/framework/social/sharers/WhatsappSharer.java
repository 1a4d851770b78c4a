/*
 * Follows the same explicit ACTION_SEND flow as the generic sharer, sending buildMessage() to the
 * activity the ResolveInfo names, but starts it for a result.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;

public class WhatsappSharer extends Sharer {
	
	public WhatsappSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
		super(activity, resolveInfo, contents);
	}
	
	@Override
	public void share() {
		Logger.onChannel(Channel.DEBUG, "# SHARING WITH WhatsappSharer");
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Sets the constructor's action again; the explicit component selects the app.
		sendIntent.setAction(Intent.ACTION_SEND);
		
		sendIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
		sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The message is built at send time, so the fields Sharer set in its constructor decide
		// the text.
		sendIntent.putExtra(Intent.EXTRA_TEXT, buildMessage());
		
		// Request code 377 reaches the activity's onActivityResult, separating this share from the
		// others.
		activity.startActivityForResult(sendIntent, 377);
	}
}
