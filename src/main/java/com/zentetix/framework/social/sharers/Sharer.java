/*
 * Base of every sharer here. The constructor copies the content map's entries into string fields,
 * using empty strings for missing keys and the default app URL for a missing or empty Url, and
 * prefixes any image with a CDN path. Subclasses then read those fields in share(), most of them
 * through buildMessage(), which joins the title, the description, one link and a shared-by line
 * into the text they send.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.R;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

public abstract class Sharer {
	
	protected Activity activity;
	protected HashMap<String, Object> contents;
	protected HashMap<String, String> adMap;
	protected ResolveInfo resolveInfo;
	protected String Id;
	protected String Url;
	protected String Title;
	protected String Description;
	protected String Image;
	protected String sectionId;
	protected String contentType;
	protected String contentId;
	
	public Sharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
		this.activity = activity;
		this.resolveInfo = resolveInfo;
		this.contents = contents;
		
		Id = (contents.get("Id") != null) ? contents.get("Id").toString() : "";
		// Only null or the empty string trigger the default; any other value, even a single
		// character, is kept.
		Url = (contents.get("Url") != null && !"".equals(contents.get("Url"))) ? contents.get("Url").toString() : IPConstants.getKeySafely("app_std_app_default_url");
		Title = (contents.get("Title") != null) ? contents.get("Title").toString() : "";
		Description = (contents.get("Description") != null) ? contents.get("Description").toString() : "";
		Image = (contents.get("Image") != null) ? contents.get("Image").toString() : "";
		sectionId = (contents.get("sectionId") != null) ? contents.get("sectionId").toString() : "";
		contentType = (contents.get("sectionId") != null) ? contents.get("sectionId").toString() : "";
		contentId = (contents.get("contentId") != null) ? contents.get("contentId").toString() : "";
		
		// Prefix the image with the CDN path in case it was set
		if (Utils.isNotEmpty(Image) && Image.length() > 1) {
			// Example: on a display 1080 pixels wide, "pic.jpg" becomes base_cdn + user_id +
			// "/1080x1080/pic.jpg".
			Image = IPConstants.getKeySafely("base_cdn") + activity.getResources().getString(R.string.user_id) + "/" + activity.getResources().getDisplayMetrics().widthPixels + "x" + activity.getResources().getDisplayMetrics().widthPixels + "/" + Image;
		}
	}
	
	protected String buildMessage() {
		String message = "";
		
		if (Title != null && Title.length() > 1) {
			message += Title;
		}
		
		// Each newline check tests the whole message so far, so a Title with no Description leaves
		// a blank line before the link.
		if (message.length() > 1) {
			message += "\n";
		}
		
		if (Description != null && Description.length() > 1) {
			message += Description;
		}
		
		if (message.length() > 1) {
			message += "\n";
		}
		
		// We build the link that shares, the logic order will be Url > Image > Default URL
		
		if (Url != null && Url.length() > 1) {
			message += Url;
		} else if (Image != null && Image.length() > 1) {
			message += Image;
		} else {
			message += IPConstants.getKeySafely("app_std_app_default_url");
		}
		
		if (message.length() > 1) {
			message += "\n";
		}
		
		message += activity.getResources().getString(R.string.shared_by);
		message += " ";
		message += activity.getResources().getString(R.string.app_name);
		Logger.onChannel(Channel.DEBUG, "# message to be shared : \n" + message);
		
		return message;
	}
	
	public abstract void share();
}
