package com.zentetix.framework.utils;

import android.content.Context;

import com.zentetix.framework.R;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.core.UrlsFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the user's loyalty actions (shares, daily access) to the loyalty manager of the back
 * end, which may award points for them.
 */
public class LoyaltyManager {

	public enum CallType {
		DAILY_ACCESS, SHARE_FACEBOOK, SHARE_TWITTER, SHARE_WHATSAPP, SHARE_EMAIL
	}

	/**
	 * Posts the action to the loyalty manager url in the background: "action" is the call type in
	 * lower case (e.g. "share_twitter"), with the user id and session token, then the extra
	 * parameters, which may replace those two. When the answer awards points (a "value", with no
	 * "code" or code 200) the achievement dialog shows them with the answer's "message", in the
	 * answer's "ui_tmpl" or else the award box.
	 */
	public static void loyaltyCall(Context context, HashMap<String, String> extraParameters, CallType callType) {
		// Built on the calling thread, so the resources and session token are read before the
		// background work starts.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", callType.name().toLowerCase());
		params.put("userid", context.getResources().getString(R.string.user_id));
		params.put("token", SessionProvider.getSessionToken(context));
		if (extraParameters != null) {
			params.putAll(extraParameters);
		}

		// No post operations, so nothing runs on the main thread afterwards; loyaltyCall returns
		// before the post is sent.
		new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
			@Override
			public void doWork() {
				Logger.onChannel(Channel.DEBUG, "# LOYALTY CALL : " + params);
				// The post runs on the background thread; a null answer shows no dialog.
				Map answer = ConnectionUtils.post(UrlsFactory.getLoyaltyManagerUrl(), params);

				// A missing "code" counts as success.
				Object code = answer != null ? answer.get("code") : null;
				// Numbers from the JSON answer are doubles: code 200 arrives as 200.0, and may also be the text "200".
				if (answer != null && answer.get("value") != null && (code == null
						|| (code instanceof Number ? ((Number) code).intValue() == 200 : code.toString().trim().equals("200")))) {
					// intValue drops any fraction: 15.0 gives "15", 2.5 gives "2".
					Object value = answer.get("value");
					// 10.0 is shown as "10".
					String points = (value instanceof Number) ? String.valueOf(((Number) value).intValue()) : value.toString();
					String message = answer.get("message") != null ? answer.get("message").toString() : "";
					String template = answer.get("ui_tmpl") != null ? answer.get("ui_tmpl").toString() : "award_box_view";
					UIService.showActionDialog(message, points, null, template);
				}
			}
		}).build().run();
	}
}
