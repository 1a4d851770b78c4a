/*
 * Publishes the shared content as a Facebook feed post through SimpleFacebook, then reports the
 * post to LoyaltyManager with its id and the session tokens. share() builds the Feed from the
 * fields Sharer parsed. If a token is already present it publishes at once; otherwise it parks the
 * feed and its listener in two fields and logs in with this object as listener. onLogin() then
 * publishes the parked pair and clears it, so share() must run before a login callback has
 * anything to send.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.R;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.LoyaltyManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.HashMap;
import java.util.List;

public class FacebookSharer extends Sharer implements OnLoginListener {
	
	/**
	 * Pending post, held only between a login started by share() and onLogin(); null means nothing
	 * is waiting. onFail, onException and onCancel leave it set, so a later successful login still
	 * publishes it.
	 */
	private Feed feedForCallback = null;
	private OnPublishListener onPublishListenerForCallback = null;
	
	public FacebookSharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents) {
		super(activity, resolveInfo, contents);
	}
	
	@Override
	public void share() {
		Logger.onChannel(Channel.DEBUG, "# SHARING WITH FacebookSharer");
		
		// onPublishListener that handles the loyalty call once the post is published
		OnPublishListener onPublishListener = new OnPublishListener() { 
			@Override
			public void onComplete(String postId) {
				Logger.onChannel(Channel.DEBUG, "# COMPLETED! POST-ID : " + postId);
				
				HashMap<String, String> advertisingParams = new HashMap<String, String>(); 
				advertisingParams.put("userid", activity.getResources().getString(R.string.user_id));
				advertisingParams.put("token", SessionProvider.getSessionToken(activity));
				advertisingParams.put("post_id", postId);
	            advertisingParams.put("access_token", SimpleFacebook.getInstance().getAccessToken().getToken());
	            // content_type is taken from the sectionId entry; a missing key sends an empty
	            // string.
	            advertisingParams.put("content_type", (contents.get("sectionId") != null) ? contents.get("sectionId").toString() : "");
	            advertisingParams.put("content_id", (contents.get("contentId") != null) ? contents.get("contentId").toString() : "");
	            
	            LoyaltyManager.loyaltyCall(activity, advertisingParams, LoyaltyManager.CallType.SHARE_FACEBOOK);
			}
		};
		
		Feed.Builder feedBuilder = new Feed.Builder();
		
		if (Title != null && Title.length() > 1) {
			feedBuilder.setName(Title);
		}
		
		if (Description != null && Description.length() > 1) {
			feedBuilder.setDescription(Description);
		}
		
		if (Url != null && Url.length() > 1) {
			feedBuilder.setLink(Url);
		}
		
		if (Image != null && Image.length() > 1) {
			feedBuilder.setPicture(Image);
		}
		
		// Falls back to the default app URL as the link only when neither Url nor Image has at
		// least two characters. Because the constructor already replaces an empty Url with that
		// default, a single-character Url such as "x" with no image is one way to reach this.
		if ((Url == null || Url.length() <= 1) && (Image == null || Image.length() <= 1)) {
			feedBuilder.setLink(IPConstants.getKeySafely("app_std_app_default_url"));
		}
		
		feedBuilder.setPrivacy(new Privacy.Builder().setPrivacySettings(Privacy.PrivacySettings.EVERYONE).build());
		feedBuilder.setCaption(activity.getResources().getString(R.string.app_name));
		
		Feed feed = feedBuilder.build();
		
		// Publishes directly only when an instance, an access token and a token are all present;
		// otherwise the login path below is taken.
		if (SimpleFacebook.getInstance() != null
				&& SimpleFacebook.getInstance().getAccessToken() != null
				&& SimpleFacebook.getInstance().getToken() != null) {
			SimpleFacebook.getInstance().publish(feed, true, onPublishListener);
		} else {
			// Set the actual Feed reference and the corresponding onPublishListener reference to be used as a callback
			feedForCallback = feed;
			onPublishListenerForCallback = onPublishListener;
			
			// Perform the login calling this current class as the callback
			SimpleFacebook.getInstance().login(this);
		}
	}
	
	// OnLoginListener support
	
	@Override
	public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
		// Verify if there is a pending post (<feed>) intended to be shared
		if (feedForCallback != null && onPublishListenerForCallback != null) {
			// Share the <feed> with the <onPublishListener>
			SimpleFacebook.getInstance().publish(feedForCallback, true, onPublishListenerForCallback);
			
			// Resets the field references
			feedForCallback = null;
			onPublishListenerForCallback = null;
		}
	}
	
	@Override
	public void onFail(String reason) {
	}
	
	@Override
	public void onException(Throwable throwable) {
	}
	
	@Override
	public void onCancel() {
	}
}
