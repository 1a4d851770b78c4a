package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Intent;

import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.utils.Utils;

/**
 * Answers which navigation style the app settings ask for (menu drawer, dashboard or tab bar),
 * which activity starts it, and where a screen stands in it (child, tab, push or login screen).
 * <p>The style is the setting {@link NavigationFactory#NAVIGATION_TYPE} ("menu", "dashboard" or
 * "tabbar", menu when absent); a dashboard is laid out as the setting
 * {@link NavigationFactory#NAVIGATION_TYPE_CONTROLLER} says ("paginated", "grouped", else one grid).
 */
public class NavigationHelper {

	public static final String NAVIGATION_MENU = "menu";
	public static final String NAVIGATION_DASHBOARD = "dashboard";
	public static final String NAVIGATION_TABBAR = "tabbar";

	public static final String DASHBOARD_PAGINATED = "paginated";
	public static final String DASHBOARD_GROUPED = "grouped";

	/* FontAwesome glyphs drawn by the navigation bar buttons */
	private static final String ICON_BACK = "\uf053";
	private static final String ICON_MENU = "\uf0c9";

	private static String getNavigationType() {
		// An absent or empty setting counts as menu; any other unknown value matches none of the
		// styles below.
		String type = IPConstants.getKeySafely(NavigationFactory.NAVIGATION_TYPE);
		if (type == null || type.length() == 0) {
			return NAVIGATION_MENU;
		}
		return type;
	}

	public static boolean isMenuNavigation() {
		// Letter case is ignored, so "Menu" counts as menu.
		return getNavigationType().equalsIgnoreCase(NAVIGATION_MENU);
	}

	public static boolean isDashBoardNavigation() {
		return getNavigationType().equalsIgnoreCase(NAVIGATION_DASHBOARD);
	}

	public static boolean isTabBarNavigation() {
		return getNavigationType().equalsIgnoreCase(NAVIGATION_TABBAR);
	}

	/**
	 * @return the activity that starts the main navigation
	 */
	public static Class<?> getNavActivity() {
		// Anything that is neither dashboard nor tab bar, unknown styles included, starts the
		// sliding menu.
		if (isDashBoardNavigation()) {
			return DashBoardActivity.class;
		} else if (isTabBarNavigation()) {
			return AppTabBarActivity.class;
		}
		return SlidingNavigationActivity.class;
	}

	public static boolean isPaginatedDashBoard() {
		// false when the setting is absent.
		return DASHBOARD_PAGINATED.equalsIgnoreCase(IPConstants.getKeySafely(NavigationFactory.NAVIGATION_TYPE_CONTROLLER));
	}

	public static boolean isGrouped() {
		return DASHBOARD_GROUPED.equalsIgnoreCase(IPConstants.getKeySafely(NavigationFactory.NAVIGATION_TYPE_CONTROLLER));
	}

	/**
	 * A child container is pushed over the screen that opened it, which stays open under it. The
	 * dashboard is always under the screens it opens.
	 */
	public static boolean isChildContainer(Activity activity) {
		if (activity == null) {
			return false;
		}
		// This holds whatever the intent says, so getLeftAction gives the dashboard a back button.
		if (activity instanceof DashBoardActivity) {
			return true;
		}
		return isChildContainer(activity.getIntent());
	}

	/**
	 * "isChild" (true or "true") marks a child; "isNotChild" overrides it.
	 */
	public static boolean isChildContainer(Intent intent) {
		if (intent == null) {
			return false;
		}
		// Checked first, so it wins when both keys are set.
		if (isTrue(intent, "isNotChild")) {
			return false;
		}
		return isTrue(intent, "isChild");
	}

	/**
	 * Tab hosts switch their content in place instead of stacking screens.
	 */
	public static boolean isTabContainer(Activity activity) {
		return activity instanceof GenericTabActivity;
	}

	/**
	 * A screen opened from a push notification.
	 */
	public static boolean isPushContainer(Activity activity) {
		if (activity == null || activity.getIntent() == null) {
			return false;
		}
		return isTrue(activity.getIntent(), "isPush") || isTrue(activity.getIntent(), "isPushOpened");
	}

	public static boolean isLoginContainer(Activity activity) {
		return activity instanceof LoginViewActivityNew
				|| activity instanceof RegistrationViewActivityNew
				|| activity instanceof PasswordRecoverActivity;
	}

	/**
	 * Child screens and the screens opened from the dashboard go back; root screens of the menu
	 * navigation open the menu; tab roots have no left action.
	 */
	public static MIANavBarComponent.NavbarActions getLeftAction(Activity activity) {
		// Order matters: a child goes back in every style. For roots, menu opens the menu,
		// dashboard goes back, and tab bar and unknown styles get NONE.
		if (isChildContainer(activity)) {
			return MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK;
		} else if (isMenuNavigation()) {
			return MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_MENU;
		} else if (isDashBoardNavigation()) {
			return MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK;
		}
		return MIANavBarComponent.NavbarActions.NONE;
	}

	/**
	 * @return the glyph of the left navigation bar button for the left action of the activity
	 */
	public static String getLeftIcon(Activity activity) {
		switch (getLeftAction(activity)) {
			case LEFT_BUTTON_ACTION_BACK:
				return ICON_BACK;
			case LEFT_BUTTON_ACTION_MENU:
				return ICON_MENU;
			default:
				// NONE gives an empty glyph, so the button shows no icon.
				return "";
		}
	}

	/**
	 * Screens opened by class alone (the login gate, the account screen) take the controller
	 * record of the named controller into their intent, so the container finds its configuration.
	 * An intent that already names an instance is left as it is.
	 */
	public static void bindController(Activity activity, String controllerName) {
		// activity and its intent must not be null. Call this before super.onCreate, as the
		// containers here do.
		if (Utils.hasBundleValue(activity.getIntent(), "instance_id")) {
			return;
		}
		Intent controller = NavigationFactory.getInstance().getIntentByName(activity, controllerName);
		// When no controller has that name, the intent stays unchanged.
		if (controller != null) {
			// Written into the activity's own intent, so later getIntent calls see the fields.
			Utils.copyBundleValues(Utils.getBundleValues(controller), activity.getIntent());
		}
	}

	private static boolean isTrue(Intent intent, String key) {
		Object value = Utils.getBundleValue(intent, key);
		// Any value type counts by its text: "true" or "yes" in any letter case. A missing key is
		// false.
		return value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("YES"));
	}
}
