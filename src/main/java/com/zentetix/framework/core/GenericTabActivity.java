package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A component container with a tab bar under its content, one tab per controller of
 * {@link #getTabControllers()}. A tab of a component container switches the content in place; a
 * tab of any other screen opens that screen over the tab host. Screens opened from a tab are
 * started from the tab host ({@link #getActivity()}) when there is one.
 */
public abstract class GenericTabActivity extends ComponentContainer {

	/**
	 * The running tab host. It is set after super.onCreate and cleared on destroy only while it
	 * still points at this host, so an older host's destruction cannot clear a newer one.
	 */
	private static GenericTabActivity tabActivity = null;

	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tabControllers;
	private LinearLayout tabBar;
	private int selectedTab = -1;

	/**
	 * @return the controllers shown as tabs, in tab order
	 */
	protected abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getTabControllers();

	/**
	 * @return the tab host running now, or null when there is none
	 */
	public static Activity getActivity() {
		return tabActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must be read before super.onCreate, which builds the content from the intent
		// prepared below.
		tabControllers = getTabControllers();

		// The container builds its first content from its own intent, so it gets the record of the
		// first tab that is a component container.
		if (!Utils.hasBundleValue(getIntent(), "instance_id") && tabControllers != null) {
			for (int i = 0; i < tabControllers.size(); i++) {
				if (isInPlaceTab(i)) {
					Utils.copyBundleValues(Utils.getBundleValues(getTabIntent(i)), getIntent());
					// When no tab is a plain ComponentContainer, selectedTab stays -1 and every
					// tab is drawn faded.
					selectedTab = i;
					break;
				}
			}
		}

		super.onCreate(savedInstanceState);
		tabActivity = this;

		tabBar = (LinearLayout) findViewById(R.id.tab_bar_container);
		if (tabBar != null && tabControllers != null) {
			buildTabBar();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tabActivity == this) {
			tabActivity = null;
		}
	}

	private void buildTabBar() {
		LayoutInflater inflater = LayoutInflater.from(this);
		tabBar.removeAllViews();
		tabBar.setVisibility(View.VISIBLE);

		String barColor = IPConstants.getKeySafely("app_navbar_color");
		if (barColor != null && barColor.length() > 0) {
			tabBar.setBackgroundColor(ColorParser.parseColor(barColor));
		}
		String iconsColor = IPConstants.getKeySafely("app_navbar_icons_color");
		// Titles are black unless the icons color setting is set.
		int titleColor = (iconsColor != null && iconsColor.length() > 0) ? ColorParser.parseColor(iconsColor) : Color.BLACK;

		for (int i = 0; i < tabControllers.size(); i++) {
			ConcurrentHashMap<String, String> controller = tabControllers.get(i);
			View tab = inflater.inflate(R.layout.main_tab_tools_item, tabBar, false);
			// Width 0 with weight 1: the tabs share the bar's width equally.
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

			String title = controller.get("title_key");
			// title_key is either a setting key whose value is the title, or the title itself.
			if (IPConstants.hasKeySafely(title)) {
				title = IPConstants.getKeySafely(title);
			}
			TextView titleView = (TextView) tab.findViewById(R.id.tvToolTitle);
			titleView.setText(StringUtils.localizeRaw(this, title));
			titleView.setTextColor(titleColor);

			Drawable icon = BitmapLoader.getImage(IPConstants.getKeySafely(controller.get("icon_key")), this);
			if (icon != null) {
				((ImageView) tab.findViewById(R.id.ivToolIcon)).setImageDrawable(icon);
			}

			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(position);
				}
			});
			tabBar.addView(tab);
		}
		styleTabs();
	}

	/**
	 * The selected tab is drawn opaque, the others faded.
	 */
	private void styleTabs() {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setAlpha(i == selectedTab ? 1f : 0.5f);
		}
	}

	/**
	 * Shows the tab at the given position.
	 */
	public void selectTab(int position) {
		Intent intent = getTabIntent(position);
		// A controller NavigationFactory makes no intent for leaves the tap without effect.
		if (intent == null) {
			return;
		}

		if (isInPlaceTab(position)) {
			selectedTab = position;
			styleTabs();

			// The container switches its content as for a menu selection, without a drawer to close.
			onSectionSelected(tabControllers.get(position).get("instance_id"), ComponentContainer.class.getSimpleName(), position, intent);
			onMenuClosed();
		} else {
			// Opened over the tab host, which stays under it with the same tab selected.
			Utils.copyBundleValue("isChild", true, intent);
			// Records the class of the screen this tab opened.
			new ObjectStore(this).store("TAB_INTENT_TO", intent.getComponent().getClassName());
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);
		}
	}

	private Intent getTabIntent(int position) {
		return NavigationFactory.getInstance().createIntent(this, tabControllers.get(position));
	}

	private boolean isInPlaceTab(int position) {
		Intent intent = getTabIntent(position);
		// Only an intent for ComponentContainer itself counts; a subclass such as
		// GiftDetailActivity opens over the tab host.
		return intent != null && intent.getComponent().getClassName().equals(ComponentContainer.class.getName());
	}
}
