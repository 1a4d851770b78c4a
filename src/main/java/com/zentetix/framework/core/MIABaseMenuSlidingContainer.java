package com.zentetix.framework.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The menu shown in the left drawer of the menu navigation: a login/account row (when the app
 * uses a login) and one row per controller. A tap on a row hands the controller's intent to the
 * {@link OnMenuListener}, which switches the screen once the drawer is closed.
 */
public class MIABaseMenuSlidingContainer {

	/**
	 * Receives the menu selection; the container closes the drawer and acts on the selection once
	 * it is closed.
	 */
	public interface OnMenuListener {
		void onSectionSelected(String instanceId, String activityName, int position, Intent intent);

		void onCloseMenu();

		void onMenuClosed();
	}

	protected final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers;
	protected final Context context;
	protected final OnMenuListener listener;
	/**
	 * Index of the highlighted row; a value outside the rows highlights none.
	 */
	protected int selectedPosition;

	private LinearLayout menuView;
	private TextView loginView;
	/**
	 * Row i is built from controllers.get(i), so row and controller indices match.
	 */
	private ArrayList<View> rows = new ArrayList<View>();

	public MIABaseMenuSlidingContainer(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, Context context,
			OnMenuListener listener, int selectedPosition) {
		this.controllers = controllers;
		this.context = context;
		this.listener = listener;
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Builds the menu view, styled, with a row per controller.
	 */
	public View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		menuView = (LinearLayout) inflater.inflate(R.layout.mia_menu_layout, null, false);
		menuView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		loginView = (TextView) menuView.findViewById(R.id.menu_login);
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginClick();
			}
		});

		LinearLayout rowsContainer = (LinearLayout) menuView.findViewById(R.id.rows_container);
		// Cleared so a repeated createView styles only the rows of the new menu view.
		rows.clear();
		if (controllers != null) {
			for (int i = 0; i < controllers.size(); i++) {
				ConcurrentHashMap<String, String> controller = controllers.get(i);
				View row = inflater.inflate(R.layout.mia_menu_item, rowsContainer, false);

				((TextView) row.findViewById(R.id.title)).setText(getTitle(controller));

				// Without an icon the row keeps the image its layout declares.
				Drawable icon = BitmapLoader.getImage(IPConstants.getKeySafely(controller.get("icon_key")), context);
				if (icon != null) {
					((ImageView) row.findViewById(R.id.pic)).setImageDrawable(icon);
				}

				// Copied because the listener must see this row's index, not the loop variable.
				final int position = i;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRowClick(position);
					}
				});

				rowsContainer.addView(row);
				rows.add(row);
			}
		}

		// Styling comes after the rows exist, because styleView colours each row.
		styleView();
		styleLoginViews();

		return menuView;
	}

	/**
	 * Colours the menu from the table row settings, the selected row with the alternate colour.
	 */
	public void styleView() {
		// Called before createView this does nothing.
		if (menuView == null) {
			return;
		}

		menuView.setBackgroundColor(getColor("app_std_row_table_color", Color.WHITE));

		int titleColor = getColor("app_std_title_table_color", Color.BLACK);
		int selectedColor = getColor("app_std_row_table_alternate_color", Color.LTGRAY);
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			// Only the selected row gets the alternate colour. The others are transparent, so the
			// menu background shows through.
			row.setBackgroundColor(i == selectedPosition ? selectedColor : Color.TRANSPARENT);
			((TextView) row.findViewById(R.id.title)).setTextColor(titleColor);
		}
		// Not null here, because createView sets loginView together with menuView.
		loginView.setTextColor(titleColor);
	}

	/**
	 * Shows the login row only when the app uses a login, as "account" for a logged in user.
	 */
	public void styleLoginViews() {
		if (loginView == null) {
			return;
		}

		loginView.setVisibility(usesLogin() ? View.VISIBLE : View.GONE);
		loginView.setText(SessionProvider.haveLoginToken(context) ? R.string.menu_account : R.string.menu_login);
	}

	private void onRowClick(int position) {
		// The highlight moves before the listener runs, so it is visible while the drawer closes.
		selectedPosition = position;
		styleView();

		ConcurrentHashMap<String, String> controller = controllers.get(position);
		// The navigation intent is looked up by the same index as the controller, so both lists
		// must share one order.
		Intent intent = NavigationFactory.getInstance().getIntent(context, position);
		String className = intent.getComponent().getClassName();
		// Keeps the simple class name, e.g. "a.b.LocationsListActivity" gives
		// "LocationsListActivity". A name without a dot is kept whole.
		String activityName = className.substring(className.lastIndexOf('.') + 1);

		listener.onSectionSelected(controller.get("instance_id"), activityName, position, intent);
	}

	private void onLoginClick() {
		// A logged-in user gets the account screen instead of the login screen.
		String controllerName = SessionProvider.haveLoginToken(context) ? "accountsmanagerviewcontroller" : "loginviewcontroller";

		Intent intent = new Intent(context, Factory.of(Controller.class).getControllerClass(controllerName));
		Utils.copyBundleValue("isChild", true, intent);

		// The selection is not changed; only the drawer closes before the screen opens.
		listener.onCloseMenu();
		context.startActivity(intent);
	}

	/**
	 * The app uses a login when it asks for one at start-up or any controller needs one.
	 */
	private boolean usesLogin() {
		// Only "YES" in any case counts. A missing value or any other text means no.
		if ("YES".equalsIgnoreCase(IPConstants.getKeySafely("app_std_require_login_at_startup"))) {
			return true;
		}
		if (controllers != null) {
			for (ConcurrentHashMap<String, String> controller : controllers) {
				if ("YES".equalsIgnoreCase(controller.get("has_login")) || "YES".equalsIgnoreCase(controller.get("has_internal_login"))) {
					return true;
				}
			}
		}
		return false;
	}

	private String getTitle(ConcurrentHashMap<String, String> controller) {
		String title = controller.get("title_key");
		// title_key may name a settings key or be the text itself. Either way the result goes
		// through localizeRaw.
		if (IPConstants.hasKeySafely(title)) {
			title = IPConstants.getKeySafely(title);
		}
		return StringUtils.localizeRaw(context, title);
	}

	private int getColor(String key, int defaultColor) {
		String value = IPConstants.getKeySafely(key);
		// A missing or empty value gives the default, and the CLEAR value gives transparent.
		// Anything else is parsed as a colour.
		if (value == null || value.length() == 0) {
			return defaultColor;
		}
		if (value.equalsIgnoreCase(IAdapter.CLEAR)) {
			return Color.TRANSPARENT;
		}
		return ColorParser.parseColor(value);
	}
}
