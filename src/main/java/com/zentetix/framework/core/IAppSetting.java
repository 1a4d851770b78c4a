/*
 * String identifiers for setting keys, share options, login and registration actions, and queue,
 * purchase, booking and redemption actions; IAppView extends this interface, so its implementers
 * read each constant by simple name.
 */
package com.zentetix.framework.core;

public interface IAppSetting {
//	-----------------------------------------
//	-----------------------------------------
//	-----------APP SETTINGS IDs--------------
	String MAIN_BG		="main_bg";
	/**
	 * BTN_COLOR, PRESSED_BTN_COLOR and EVENT_TAB_KEY end with an underscore, so used unchanged
	 * they match only a key that ends the same way.
	 */
	String BTN_COLOR	="app_std_btn_color_";
	String PRESSED_BTN_COLOR = "app_std_btn_color_pressed_";
	String ANDROID_SHARE = "android_share";
	String FB_SHARE ="facebook_share";
	String TWITTER_SHARE ="twitter_share";
	
	String LOGIN = "login";
	String FB_BTN = "fblogin";
	String INFORU_LOGIN = "inforyou_login";
	String INFORU_LOGIN_SKIP = "inforyou_login_skip";
	String CANCEL_FB_REG = "cancelRegistration";
	String REGISTRATION = "registration";

	String ENQUEUE = "enqueue";
	String DEQUEUE = "dequeue";
	String BUY_NOW = "buy_now";
	String RESERVE = "reserve";
	String CANCEL_BOOKING = "cancelbooking";
	String REDEMP_NOW = "redemp_now";
	
//	-----------------------------------------
//	-----------------------------------------
	//----detail view label color setting---
	String DETAIL_VIEW_LABEL_COLOR = "detail_view_label_color";
//	-----------------------------------------
//	-----------------------------------------
	String EVENT_TAB_KEY = "app_events_tab_name_";
}
