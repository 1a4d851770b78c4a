package com.zentetix.framework.core;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the menu navigation: opens the root container of the start-up controller (or of the
 * last menu position) with the menu drawer, and closes once it is started.
 */
public class SlidingNavigationActivity extends UIServiceBaseActivity {

	/**
	 * Holds the live instance. onDestroy clears it only while it still points to that instance.
	 */
	private static SlidingNavigationActivity menuActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuActivity = this;

		// Needed when this screen starts before the settings loader has made the manager.
		if (SettingsManager.getInstance() == null) {
			SettingsManager.createInstance(this);
		}

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = NavigationFactory.getInstance().getControllers(this);
		// With no controllers to show, this screen closes without opening anything.
		if (controllers == null || controllers.size() == 0) {
			finish();
			return;
		}

		// The start-up controller wins over the remembered menu position.
		int position = AppPreference.getInstance(this).getInt("menu_last_pos");
		String startUpInstanceId = ConfigurationUtils.getStartUpControllerInstanceId(this, SettingsManager.getInstance().getAllControllers());
		if (startUpInstanceId != null) {
			// There is no break, so with duplicate instance ids the last match wins.
			for (int i = 0; i < controllers.size(); i++) {
				if (startUpInstanceId.equals(controllers.get(i).get("instance_id"))) {
					position = i;
				}
			}
		}
		// A stale stored position outside the list falls back to the first controller.
		if (position < 0 || position >= controllers.size()) {
			position = 0;
		}
		// Saved so the next start reopens the same position.
		AppPreference.getInstance(this).putInt("menu_last_pos", position);

		Intent root = NavigationFactory.getInstance().getIntent(this, position);
		// The UI service may not be bound yet at this point, so the root is started directly.
		Utils.copyBundleValue("rawLaunch", "rawLaunch", root);

		// Not a child, so this activity is finished once the root is started.
		NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may have replaced this one, so only this instance's own reference is
		// cleared.
		if (menuActivity == this) {
			menuActivity = null;
		}
	}

	public static SlidingNavigationActivity getMenuActivity() {
		return menuActivity;
	}
}
