/*
 * Picks the sharer for a share type, builds it from the activity, the app entry and the info map,
 * and runs its share step. Any exception thrown while sharing is printed and not rethrown to the
 * caller.
 */
package com.zentetix.framework.social;

import android.app.Activity;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.social.sharers.EmailSharer;
import com.zentetix.framework.social.sharers.FacebookSharer;
import com.zentetix.framework.social.sharers.GenericSharer;
import com.zentetix.framework.social.sharers.Sharer;
import com.zentetix.framework.social.sharers.TwitterSharer;
import com.zentetix.framework.social.sharers.WhatsappSharer;

import java.util.HashMap;

public class ShareIntentDispatcher {

	public static void dispatchIntent(IntentType type, Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> info) {
		Sharer sharer = null;
		// Each enum value maps to exactly one sharer class, and all of them are built from the
		// same three arguments.
		switch (type) {
			case FACEBOOK:
				sharer = new FacebookSharer(activity, resolveInfo, info);
				break;
			case TWITTER:
				sharer = new TwitterSharer(activity, resolveInfo, info);
				break;
			case WHATSAPP:
				sharer = new WhatsappSharer(activity, resolveInfo, info);
				break;
			case EMAIL:
				sharer = new EmailSharer(activity, resolveInfo, info);
				break;
			case GENERIC:
				sharer = new GenericSharer(activity, resolveInfo, info);
				break;
			default:
				break;
		}
		try {
			sharer.share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------------------------------------------
	// CONSTANTS:
	// -----------------------------------------------------------------------------------------------------------

	public static enum IntentType {
		FACEBOOK,
		TWITTER,
		WHATSAPP,
		EMAIL,
		GENERIC
	}

}
