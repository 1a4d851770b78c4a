package com.zentetix.framework.core;

/**
 * Tells whether the app signs its users in through InForYou (the setting
 * "app_std_inforyou_login" is YES), whose login and logout go to IApis' INFORYOU URLs.
 */
public class InforYouLoginHelper {

	public static boolean hasInForYouLogin() {
		// The check ignores case, so "yes" counts too; a missing setting gives "", and so false.
		return "YES".equalsIgnoreCase(IPConstants.getKeySafely("app_std_" + IAppSetting.INFORU_LOGIN));
	}
}
