package com.zentetix.framework.core;

import android.os.Bundle;

import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tab bar navigation: a tab per controller of the app. A push notification that opened the
 * app is put on the UI service's stack here (the splash leaves it out for this navigation), to be
 * shown over the tabs once the service is bound.
 */
public class AppTabBarActivity extends GenericTabActivity {

	private static AppTabBarActivity appTabBarActivity = null;

	@Override
	protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getTabControllers() {
		return NavigationFactory.getInstance().getControllers(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so the static reference only ever points to a created
		// activity.
		appTabBarActivity = this;

		// Only on a fresh start. After a restore the push was already put on the stack.
		if (savedInstanceState == null && Utils.hasBundleValue(getIntent(), "pushDetailParams")) {
			HashMap<String, String> pushDetailParams = (HashMap<String, String>) JSONParser.getInstance().parse(
					Utils.getBundleValue(getIntent(), "pushDetailParams").toString(), HashMap.class);
			// The "c" value goes to the stack together with the whole map.
			UIService.addPushToStack(this, pushDetailParams.get("c"), pushDetailParams);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this instance clears the reference, so a newer activity keeps its place.
		if (appTabBarActivity == this) {
			appTabBarActivity = null;
		}
	}

	public static AppTabBarActivity getAppTabBarActivity() {
		return appTabBarActivity;
	}
}
