/*
 * Shows the app's home screen of controllers in one of three layouts, chosen from NavigationHelper
 * flags: a paged view with a circle indicator, a single grid, or grouped grids under section
 * headers. onCreate prepares the screen and stores the app version code in preferences. It then
 * builds the content through onCreateContentView and afterwards launches the configured startup
 * controller, unless a push opened the app. Push parameters from the launching intent are kept in
 * pushDetailParams. onClickStartActivity copies them into the controller intent when a cell is
 * tapped or the push callback fires. That method asks PermissionManager for the controller's
 * permissions, and only its response callback starts the controller or shows the pending push.
 */
package com.zentetix.framework.core;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.push.PushNotificationManager;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 *
 * The activity for showing DashBoard. It sets up a GridView
 * and creates a corresponding adapter to handle the display. It also gets the
 * views from navigation model to be fed into the adapter.
 * @see ISectionedList
 * @see IPush
 *
 */
public class DashBoardActivity extends ZenteTixListActivity implements PackageComponents, ISectionedList, IPush {

    // INIT STUFF
    private Intent controller;
    /**
     * Instance id of the startup controller. onCreateContentView fills it from the settings'
     * controllers and startFirstActivity reads it, so onCreateContentView has to run first.
     */
    private String show_at_startup_instance_id = null;

    /**
     * Scroll container holding the grouped grids. It is hidden in paged and plain-grid modes and
     * shown in grouped mode, and it is null-checked before each use.
     */
    private ScrollView mScrollView;

    /**
     * Non-null means a push is pending. onClickStartActivity then copies every entry into the
     * controller intent and shows the push instead of starting the tapped controller. The field is
     * cleared once the push is shown, or in onCreateContentView when the push lacks a name or id.
     */
    private HashMap<String, String> pushDetailParams;
    private PushNotificationManager pushNotificationManager;

    /**
     * Reassigned on each onCreate to the newest instance. onClickStartActivity passes it to
     * ClassUtils.getController, and getDashBoardActivity returns it.
     */
    protected static DashBoardActivity dashActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init vars
        this.pushDetailParams = null;
        this.show_at_startup_instance_id = null;
        DashBoardActivity.dashActivity = this;

        // Created with a null callback. onCreateContentView installs the real callback before it
        // calls requirePermission.
        this.pushNotificationManager = new PushNotificationManager(this, null);

        headerContainer.setVisibility(View.GONE);
        //destroy the progress
        hideProgressDialog();
        //BG
        setDashBoardBg();
        setContentView(R.layout.main_tab_tools, R.id.gvTools);

        //Init GPS tracker
        gps = new GPSTracker(getActivity());

        // Records the current version code under "dbversion" on every create.
        mAppPreference.putInt("dbversion", Utils.getVersionCode(mContext));

        mScrollView = (ScrollView) this.findViewById(R.id.gvScrollTools);

        // Must precede startFirstActivity, because it sets show_at_startup_instance_id.
        onCreateContentView();

        startFirstActivity();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only after creation.
        Utils.removeStoredData(this.getActivity());
    }

    /**
     * Builds the dashboard from the navigation's controller list and notes any push target. It
     * then installs the grid and requests push permission. The permission callback opens the
     * push's controller only when both its name and id were present.
     */
    @Override
    public void onCreateContentView() {

        // The settings singleton is created lazily here, because getAllControllers below and the
        // later lookups in onClickStartActivity depend on it.
        if (SettingsManager.getInstance() == null) {
            SettingsManager.createInstance(mContext);
        }

        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = NavigationFactory.getInstance().getControllers(this);

        show_at_startup_instance_id = ConfigurationUtils.getStartUpControllerInstanceId(this, SettingsManager.getInstance().getAllControllers());

        // When opened from a push notification, remember which controller it points to
        String sectionName = null;
        String sectionId = null;

        if (Utils.hasBundleValue(getIntent(), "pushDetailParams")) {
            // The extra is parsed as JSON into a string map. Key "c" gives the controller name and
            // key "id" gives the item id.
            pushDetailParams = (HashMap<String, String>) JSONParser.getInstance().parse(Utils.getBundleValue(getIntent(), "pushDetailParams").toString(), HashMap.class);

            sectionName = pushDetailParams.get("c");
            sectionId = pushDetailParams.get("id");

            // The index only feeds the debug line below.
            int curTabIndex = Utils.getControllerIndexInArray(mDataSet, sectionName);

            Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: I\'M TRYING TO SHOW A NOTIFICATION : sectionName : " + sectionName + ", sectionId : " + sectionId + ", curTabIndex : " + curTabIndex);

            // Without both values the push is not launched, so its parameters are not kept for taps.
            if (sectionName == null || sectionId == null) {
                pushDetailParams = null;
            }
        }

        setGrid(mDataSet);

        // Final copies, so the anonymous callback can read the values after this method returns.
        final String sectionNameCopy = sectionName;
        final String sectionIdCopy = sectionId;

        this.pushNotificationManager.setCallback(new PushNotificationManager.PushNotificationManagerCallback() {

            @Override
            public void onRequestDone(boolean result) {
                Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: DONE, RESULT IS " + result);
                Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: DONE, LAUNCHING " + sectionNameCopy);

                // Nothing is launched if the activity is already gone when the request completes.
                if (DashBoardActivity.this.getActivity() != null) {

                    // The launch depends only on both values being present, not on the boolean
                    // result.
                    if (sectionNameCopy != null && sectionIdCopy != null) {
                        onClickStartActivity(sectionNameCopy);
                    }
                }
            }

        });

        this.pushNotificationManager.requirePermission();
    }

    /**
     * set the grid which diplays the controllers on the dashboard
     *
     * @param mDataSet
     */
    private void setGrid(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet) {
        GridView gridView = (GridView) findViewById(R.id.gvTool);

        RelativeLayout pagerLayout = (RelativeLayout) findViewById(R.id.pager_dashboard_layout);

        // Paging takes priority. Grouping is checked only when the dashboard is not paginated.
        if (NavigationHelper.isPaginatedDashBoard()) {

            pagerLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            if (mScrollView != null) {
                mScrollView.setVisibility(View.GONE);
            }

            RelativeLayout pagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
            //Setup style
            pagerContainer.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_pager_view_bg_color")));

            HackyViewPager pager = (HackyViewPager) findViewById(R.id.dash_board_pager);

            DashBoardPagerAdapter dashBoardPagerAdapter = new DashBoardPagerAdapter(this.getActivity(), mContext, mDataSet, getRowLayout());

            pager.setAdapter(dashBoardPagerAdapter);

            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.dashboard_indicator);

            mIndicator.setViewPager(pager);

            // Default radius is 4, multiplied by screen density. For example, a setting of "6" at
            // density 2.0 gives 12, while an unparsable value keeps 4.
            float radius = 4;
            if (IPConstants.app_settings.containsKey("dashboard_indicator_circle_radius")) {

                String radiusStr = IPConstants.getKeySafely("dashboard_indicator_circle_radius");

                if (StringUtils.isNotEmpty(radiusStr)) {
                    try {
                        radius = Float.valueOf(radiusStr);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            mIndicator.setRadius(density * radius);

            // Unlike the radius, the stroke width is not scaled by density. The default is 1.
            float strokeWidth = 1;
            if (IPConstants.app_settings.containsKey("dashboard_indicator_stroke_width")) {

                String strokeWidthStr = IPConstants.getKeySafely("dashboard_indicator_stroke_width");

                if (StringUtils.isNotEmpty(strokeWidthStr)) {
                    try {
                        strokeWidth = Float.valueOf(strokeWidthStr);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            mIndicator.setStrokeWidth(strokeWidth);

            mIndicator.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_bg_color")));
            mIndicator.setPageColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_page_color")));
            mIndicator.setFillColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_fill_color")));
            mIndicator.setStrokeColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_stroke_color")));

            // With zero or one page the indicator is hidden.
            if (dashBoardPagerAdapter.getCount() <= 1) {
                mIndicator.setVisibility(View.GONE);
            }

        } else if (!NavigationHelper.isGrouped()) {

            gridView.setVisibility(View.VISIBLE);

            if (mScrollView != null) {
                mScrollView.setVisibility(View.GONE);
            }

            gridView.setFadingEdgeLength(0);
            gridView.setScrollingCacheEnabled(false);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalScrollBarEnabled(false);

            //handle click
            DashBoardGridViewAdapter mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(this.getActivity(), getRowLayout(), mDataSet);

            gridView.setAdapter(mDashBoardGridViewAdapter);

            //OnItem Click LIstener
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter tags each cell with its item's "id". An empty or missing tag
                    // ignores the tap.
                    String controller_id = (String) view.getTag(R.id.uniqueid);
                    if (StringUtils.isNotEmpty(controller_id)) {
                        onClickStartActivity(controller_id);
                    }
                }
            });
        } else {
            // Grouped mode: the single grid is hidden and one grid per section is built inside the
            // scroll container.
            gridView.setVisibility(View.GONE);
            if (mScrollView != null) {
                mScrollView.setVisibility(View.VISIBLE);
            }
            populateGridView(mDataSet);
        }
    }

    /**
     * set the background image for the dashboard
     */
    public void setDashBoardBg() {
        // Only loaded when the setting exists and the layout provides a background container.
        if (IPConstants.app_settings.containsKey("app_std_dashboard_bg") && bgContainer != null) {
            bgContainer.loadImage(IPConstants.getKeySafely("app_std_dashboard_bg"), true, null);
        }
    }

    /**
     * start the selected or default controller coming from the settings
     */
    private void startFirstActivity() {

        //If push opened app, then do not open the default screen
        if (!Utils.hasBundleValue(getIntent(), "isPushOpened") || Utils.getBundleValue(getIntent(), "isPushOpened") == null
                || !Utils.getBundleValue(getIntent(), "isPushOpened").toString().equalsIgnoreCase("YES")) {

            try {
                // Any exception while resolving or starting the startup controller is printed, and
                // nothing is opened.
                Intent intentByInstance = NavigationFactory.getInstance().getIntentByInstance(mContext, show_at_startup_instance_id);
                Utils.copyBundleValue("isDashboardMain", true, intentByInstance);

                NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.getActivity(), intentByInstance);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method that called when the user clicks on one of the row
     *
     * @param viewName name of the controller to start
     */
    private void onClickStartActivity(String viewName) {
        // Reset first, so a lookup that throws ClassNotFoundException leaves null instead of the
        // previous tap's intent.
        controller = null;

        try {

            // Taps pass the controller's id (the cell tag), a push its controller name.
            ConcurrentHashMap<String, String> controllerByName = SettingsManager.getInstance().getControllerById(viewName);
            // Falls back to a lookup by name from the database when the id lookup finds nothing.
            if (controllerByName == null)
                controllerByName = SettingsManager.getInstance().getControllerByNameFromDB(viewName);

            controller = ClassUtils.getController(controllerByName, dashActivity);

            // With a pending push, every push parameter is copied into the intent and "isChild" is
            // set. Otherwise the intent is marked "isDashboardMain".
            if (pushDetailParams != null) {
                for (Map.Entry<String, String> entry : pushDetailParams.entrySet()) {
                    Utils.copyBundleValue(entry.getKey(), entry.getValue(), controller);
                }

                Utils.copyBundleValue("isChild", true, controller);

            } else {
                Utils.copyBundleValue("isDashboardMain", true, controller);
            }

            // The controller map is passed along as JSON under CONTROLLER_FOR_PERMISSIONS.
            String encoded = JSONParser.getInstance().encode(controllerByName);

            Utils.copyBundleValue(NavigationFactory.CONTROLLER_FOR_PERMISSIONS, encoded, controller);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Example of the check below: 0 granted and 0 denied shows the screen. 1 granted and 3
        // denied also shows it. 0 granted and 2 denied shows nothing, unless the location group
        // was requested.
        PermissionManager.getInstance().buildRequest(this, NavigationFactory.getInstance().getPermissionsFromObject(controller), new ResponseCallback() {

            @Override
            public void onResponseReady(ArrayList<String> groups_requested, ArrayList<Permission> requests_done_successfully, ArrayList<Permission> requests_denied) {

                // The pending push (or else the tapped controller) is shown when any permission was
                // granted, when granted and denied counts match (including both zero), or when the
                // location group was asked for regardless of outcome.
                if (requests_done_successfully.size() > 0
                        || (requests_done_successfully.size() == requests_denied.size())
                        || (groups_requested.contains("android.permission-group.LOCATION"))) //Special handling of the location permission group
                {
                    // Both branches also need the UI service bound and present. Otherwise the
                    // response has no effect.
                    if (UIServiceBaseActivity.uiServiceBounded && UIServiceBaseActivity.uiservice != null) {
                        if (DashBoardActivity.this.pushDetailParams != null) {

                            UIServiceBaseActivity.uiservice.showPushFromStack();
                            // Cleared so later taps start their controllers normally.
                            DashBoardActivity.this.pushDetailParams = null;
                        } else {
                            startActivity(controller);
                        }
                    }
                }
            }
        });

    }

    /**
     * Groups the controllers by the value of the given key.
     *
     * @param mDataSet
     * @param sectionKey
     * @return
     */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> getSectionedHeaderGridViewData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet, String sectionKey) {

        //create our data structure for displaying header view and list items
        ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridDataSet = new ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>>();
        // Keys and values are both the section name, so duplicates collapse to one entry per
        // section, then sorted by that name. Items without the key are left out.
        HashMap<String, String> groupItemMap = new HashMap<String, String>();
        // Items with no value under sectionKey are skipped and appear in no section.
        for (ConcurrentHashMap<String, String> map : mDataSet) {
            if (map.get(sectionKey) != null) {
                groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
            }
        }
        //Sort the map by order
        Map<String, String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");

        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> oneGridData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
            String key = entry.getKey();
            for (Map<String, String> map : mDataSet) {

                // Each item joins its section by a comparison that ignores case.
                if (key.equalsIgnoreCase(map.get(sectionKey))) {
                    // Only id, title, icon and controller are copied; the "id" is what the adapter
                    // tags onto each cell for the click.
                    ConcurrentHashMap<String, String> newmap = new ConcurrentHashMap<String, String>();
                    newmap.put("id", map.get("id"));
                    newmap.put("title_key", map.get("title_key"));
                    newmap.put("icon_key", map.get("icon_key"));
                    newmap.put("android_controller", map.get("android_controller"));

                    oneGridData.add(newmap);
                }
            }
            // Each section maps to the reduced copies of its items, in data-set order.
            gridDataSet.put(key, oneGridData);
        }
        return gridDataSet;
    }

    /**
     * Populates Grouped GridView
     *
     * @param dataSet
     */
    private void populateGridView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

        // A null or empty data set returns early and leaves the container empty.
        if (dataSet == null || dataSet.size() <= 0) {
            return;
        }

        // Any setting other than "center" (ignoring case) gives left-aligned, vertically centered
        // headers. An empty setting also falls back to "left".
        String gravity = "left";
        if (IPConstants.app_settings.containsKey("app_std_dashboard_section_header_gravity")) {
            gravity = IPConstants.getKeySafely("app_std_dashboard_section_header_gravity");
            if (Utils.isEmpty(gravity)) {
                gravity = "left"; //Default value
            }
        }

        LinearLayout gridViewContaner = (LinearLayout) this.findViewById(R.id.gvGroupTools);

        // Sections come from each item's "mainCategory" value.
        ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridData = getSectionedHeaderGridViewData(dataSet, "mainCategory");

        for (Map.Entry<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> entry : gridData.entrySet()) {
            //Set Section View
            TextView tvSection = new TextView(mContext);

            @SuppressWarnings("deprecation")
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 80);
            tvSection.setLayoutParams(tvparams);

            gridViewContaner.addView(tvSection);
            // The section name is localized, then each word is capitalized. For example, "news
            // feed" becomes "News Feed" if localization leaves it unchanged.
            tvSection.setText(WordUtils.capitalize(com.zentetix.framework.utils.StringUtils.localizeRaw(getContext(), entry.getKey())));

            if (gravity.equalsIgnoreCase("center")) {
                tvSection.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                tvSection.setGravity(Gravity.CENTER_VERTICAL);
            }

            tvSection.setTypeface(null, Typeface.BOLD);

            if (IPConstants.app_settings.containsKey("app_std_dashboard_section_header_text_size")) {
                // An unparsable size keeps the default, like the indicator settings above.
                try {
                    tvSection.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_dashboard_section_header_text_size")));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_color")) {
                tvSection.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_dashboard_title_table_font_color")));
            }

            //Set GridView
            int columnNumber = 4;
            GridView gridView = new GridView(mContext);
            gridViewContaner.addView(gridView);
            gridView.setNumColumns(columnNumber);
            gridView.setHorizontalSpacing(10);
            gridView.setVerticalSpacing(15);
            gridView.setSelector(R.drawable.main_ae_btn_item);
            gridView.setFadingEdgeLength(0);
            gridView.setScrollingCacheEnabled(false);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalScrollBarEnabled(false);

            DashBoardGridViewAdapter mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(mContext, getRowLayout(), entry.getValue());
            gridView.setAdapter(mDashBoardGridViewAdapter);

            //OnItem Click LIstener
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    String controller_id = (String) view.getTag(R.id.uniqueid);
                    if (StringUtils.isNotEmpty(controller_id)) {
                        onClickStartActivity(controller_id);
                    }
                }
            });

            // The row count comes from the item count and the column count and is forced to at
            // least 1. The grid gets a fixed height of rows × 115 × density. For example, 2 rows
            // at density 1.5 give 345 pixels.
            int numRows = NumberUtils.roundToNextInteger(entry.getValue().size(), columnNumber);
            //MUST BE 1 AT MINIMUM
            if (numRows == 0) {
                numRows = 1;
            }

            @SuppressWarnings("deprecation")
            LinearLayout.LayoutParams gvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (numRows * 115 * density));
            gridView.setLayoutParams(gvparams);

            //Prevent touch event to be intercepted!
            gridView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });

        }
    }

    /**
     * Empty on this screen. The dashboard builds its views in setGrid.
     */
    public void resetParams() {

    }

    @Override
    public void offlineListView() {

    }

    /**
     * Section headers here are TextViews built in populateGridView, so this returns null.
     */
    @Override
    public View getSectionHeaderView(String v) {
        return null;
    }

    public void setVariablesForDataSets() {

    }

    /**
     * Cell layout shared by the pager adapter and the grid adapters.
     */
    public int getRowLayout() {
        return R.layout.main_tab_tools_item;
    }

    public int getHeaderRowLayout() {
        return R.layout.section_view;
    }

    @Override
    protected void onDestroy() {
        // GPS is stopped and the GPSTracker service stopped before the base class tears down.
        if (gps != null) {
            gps.stopUsingGPS();
        }
        stopService(new Intent(this, GPSTracker.class));
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts analytics for each visible period. onStop ends the session.
        Utils.registerFlurryAgent(this);
    }

    @Override
    protected void onStop() {
        // Location updates are disabled, GPS is released and the analytics session ends. Any
        // exception is printed so that super.onStop still runs.
        try {
            if (gps != null) {
                gps.setCanGetLocation(false);
                gps.stopUsingGPS();
            }
            SilentGPSOnOff.quitGPS(getApplicationContext());
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

    }

    /**
     * Returns the most recently created dashboard, or null before any onCreate.
     */
    public static DashBoardActivity getDashBoardActivity() {
        return DashBoardActivity.dashActivity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
