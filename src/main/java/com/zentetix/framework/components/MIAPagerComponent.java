/*
 * Hosts a paged set of child component containers, one per page, built from
 * args.controller_sequence and a data model. The view is created first, and pages are built only
 * when a "loadPages" message arrives; in tab-strip mode onComponentsReady sends that message
 * itself. A page change from a swipe (onPageSelected) or from an Integer message both update
 * indicator_position, copy that page's request_type into the activity intent, fire the onEmitData
 * signal and store the current page's list data in the ObjectStore. indicator_position,
 * controllers and controller_sequence are shared by all these paths, and the page-info helpers do
 * nothing useful until controller_sequence has been loaded.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.MIAPager;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs the receptor name r_add_args_to_controller with addArgsToController and the signal
 * page_controller.emit_data with onEmitData, which fires it through fireSignal under that method
 * name.
 */
@Receptors(@Receptor({"r_add_args_to_controller", "addArgsToController"}))
@Signals(@Signal({"page_controller.emit_data", "onEmitData"}))
public class MIAPagerComponent
        extends MIABaseComponent
        implements ViewPager.OnPageChangeListener {

    // One container per page, in pager order; stays null until the first loadPages message has
    // been handled.
    private ArrayList<MIABaseComponentContainer> controllers;
    // In tab-strip mode this comes from the inflated layout in onCreateView; otherwise it is
    // created on loadPages. Integer messages call setCurrentItem on it, so it must exist by then.
    private MIAPager pager;
    // Index of the current page, starting at 0. It is kept in step with the pager both on swipes
    // and when a navigator sends a position.
    private int indicator_position = 0;
    // Last state passed to onPageScrollStateChanged; SCROLL_STATE_IDLE is 0, so the initial value
    // means idle.
    private int scrollState = 0;
    private boolean isTabStrip = false;
    // Only an args.titles_fills_space value of "1" sets this, which chooses GRAVITY_FILL over
    // GRAVITY_CENTER for the tabs.
    private boolean titles_fills_space = false;
    // Passed to setPagingEnabled in tab-strip mode; only an args.scroll_enabled value of "1"
    // enables swiping.
    private boolean scroll_enabled = false;
    // "left" and "right" map to start and end text alignment, and any other value centers. If
    // layout_params is absent, the exception leaves "center" in place.
    private String titles_gravity = "center";
    private LinearLayout linearLayout;
    // Holds both the pager and the tabs, so the top margin set on loadPages moves both together.
    private LinearLayout inflatedLayout;
    private TabLayout tabs;
    // Refreshed by fetchControllers and getTitles. Entries may carry instance_id,
    // controller_class, controller_title and request_type.
    private JSONArray controller_sequence;

    public MIAPagerComponent() {
        componentContainers = null;
    }

    // When the page really changes, the navigator is told the new index and indicator_position is
    // updated first, because storeCurrentPageInfo, onEmitData and getDataSourceData all read it.
    // Enabling runs on every call, so exactly one controller is enabled even when the position
    // equals the stored index.
    @Override
    public void onPageSelected(int position) {
        Logger.onChannel(Channel.DEBUG, "# ON PAGED CHANGED TO " + position);
        // An Integer message sets indicator_position before calling setCurrentItem, so this test
        // fails for that page. The index is then not sent back to the navigator, and the data
        // steps are not repeated here.
        if (position != indicator_position) {
            /* SENDING INDEX OF ITEM TO INDICATION TABSTRIP */
            getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", position);
            indicator_position = position;

            storeCurrentPageInfo();

            /* EMITTING A DATA SIGNAL FOR CONTROLLERS THAT NEED DATA TO CARRY OUT THEIR JOB*/
            onEmitData(indicator_position);

            getDataSourceData();
        }
        /* ENABLE / DISABLE CONTROLLERS */
        for (int i = 0; i < controllers.size(); i++)
            controllers.get(i).setEnabled(i == indicator_position);
    }

    // While a drag or settle is in progress, every page container's list_pull_refresh component
    // gets a releaseTouch message. The null check covers scroll callbacks that arrive before
    // loadPages has built the list.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (scrollState != ViewPager.SCROLL_STATE_IDLE && controllers != null)
            for (MIABaseComponentContainer controller : controllers)
                releaseTouchOnChildren(controller);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        /* SAVING THE SCROLL STATE */
        scrollState = state;
    }


    @Override
    public boolean hasUI() {
        return true;
    }

    // Reads display flags from args, builds a vertical root LinearLayout and, in tab-strip mode,
    // inflates coordinator_layout into it to obtain the pager and the TabLayout. Each flag is read
    // in its own try, so a missing args or key leaves that flag at its default and only logs the
    // exception. No pages exist yet; they are added on loadPages.
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /* RESETTING THE BORDER COLOR OF THE TAB STRIP TO AVOID FILLING THE TAB STRIP BACKGROUND */
        try {getRules().optJSONObject("tabStrip").put("border-color", "00000000"); getRules().optJSONObject("tabStrip").remove("border-color");} catch (Exception e) {e.printStackTrace();}

        /* RESETTING THE BORDER WIDTH OF THE TAB STRIP TO AVOID FILLING THE TAB STRIP BACKGROUND */
        try {getRules().optJSONObject("tabStrip").put("border-width", "0"); getRules().optJSONObject("tabStrip").remove("border-width");} catch (Exception e) {e.printStackTrace();}

        /* DETERMINE IF PAGER USES A TAB STRIP FOR INDICATION */
        try{isTabStrip = (getComponent().optJSONObject("args").optString("pagination_style").equalsIgnoreCase("tabstrip"));} catch (Exception e) {e.printStackTrace();}

        /* GET INFO ABOUT TABS */
        try{titles_fills_space = Integer.valueOf(getComponent().optJSONObject("args").optString("titles_fills_space")) == 1;} catch (Exception e) {e.printStackTrace();}
        // As with titles_fills_space, Integer.valueOf throws on an empty or non-numeric string, so
        // a missing key keeps false; "1" gives true and "2" gives false.
        try{scroll_enabled = Integer.valueOf(getComponent().optJSONObject("args").optString("scroll_enabled")) == 1;} catch (Exception e) {e.printStackTrace();}
        try{titles_gravity = getComponent().optJSONObject("args").optJSONObject("layout_params").optString("gravity");} catch (Exception e) {e.printStackTrace();}

        /* CREATING A BASIC CONTAINER FOR THE PAGER AND THE TAB STRIP */
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        /* IF PAGER USES A TAB STRIP INFLATE LAYOUT AND INIT VIEWS */
        if (isTabStrip) {
            // Inflated against the root but not attached to it, so the layout gets
            // LinearLayout.LayoutParams, which the cast on loadPages relies on; addView attaches
            // it afterwards.
            inflatedLayout = (LinearLayout) inflater.inflate(R.layout.coordinator_layout, linearLayout, false);
            pager = (MIAPager) inflatedLayout.findViewById(R.id.mia_pager);
            tabs = (TabLayout) inflatedLayout.findViewById(R.id.tabs);
            linearLayout.addView(inflatedLayout);
        }

        styleComponent(linearLayout);
        return linearLayout == null ? new View(getActivity()) : linearLayout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    // Rebuilt by each fetchControllers call and returned to become controllers.
    private ArrayList<MIABaseComponentContainer> componentContainers;

    // Builds one container per page in one of two modes. With exactly one controller_sequence
    // entry, that controller is repeated once per item of dataModel.data, and each item's keys are
    // copied into the activity intent. With several entries, each entry becomes one page and
    // dataModel is not read. Each container gets its pager index, the host container as parent, an
    // instance id made of the base id plus the index, and a configuration resolved from the
    // controller's intent. A null sequence returns an empty list.
    private ArrayList<MIABaseComponentContainer> fetchControllers(JSONObject dataModel) {

        /* GET ATTRIBUTES */
        JSONObject args = getComponent().optJSONObject("args");

        controller_sequence = args.optJSONArray("controller_sequence");

        // Runs before indicator_position changes, so it copies the request_type of the page
        // already selected (0 on the first load).
        storeCurrentPageInfo();

        componentContainers = new ArrayList<>();

        /* ADD ONE CONTROLLER MANY TIMES */
        if (controller_sequence != null && controller_sequence.length() == 1) {
            Object instance_id_o = null;
            String instance_id = null;
            Object controller_o = null;
            String controller_class = null;


            JSONObject tempJsonObject = controller_sequence.optJSONObject(0);
            try{
                // A non-string instance_id becomes empty, which sends the lookup to
                // controller_class. A missing key throws, is logged and leaves instance_id null,
                // with the same effect.
                instance_id_o = tempJsonObject.get("instance_id");
                if(instance_id_o instanceof String)
                    instance_id = (String) instance_id_o;
                else
                    instance_id = "";
            } catch (Exception e) {e.printStackTrace();}

            try{
                controller_o = tempJsonObject.get("controller_class");
                if(controller_o instanceof String)
                    controller_class = (String) controller_o;
                else
                    controller_class = "";
            } catch (Exception e) {e.printStackTrace();}


            /* LOOP THROUGH THE DATA AND CREATE A CONTROLLER FOR EACH ITEM */
            int c = 0;
            // dataModel must contain a data array. c counts the pages created and always equals i
            // here.
            for (int i =0; i < dataModel.optJSONArray("data").length(); i++) {

                JSONObject dataItem = dataModel.optJSONArray("data").optJSONObject(i);

                /* BASED ON THE INSTANCE ID OR THE CONTROLLER CLASS GET THE INTENT OF THE CONTROLLER */
                Intent intent;
                // A non-empty instance_id takes precedence; otherwise the intent is found by the
                // simple name of the class registered for controller_class.
                if (instance_id != null && instance_id.length() > 0) {
                    intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instance_id);
                } else {
                    String activityName = Factory.of(Controller.class).getControllerClass(controller_class).getSimpleName();
                    intent = NavigationFactory.getInstance().getIntentByName(getActivity(), activityName);
                }

                /* BASED ON THE INTENT GET THE CONFIGURATION */
                JSONObject configuration = ConfigurationUtils.getConfiguration(intent, getContext());

                /* CREATE NEW CONTAINER */
                MIABaseComponentContainer mIABaseComponentContainer = MIABaseComponentContainer.newInstance();
                mIABaseComponentContainer.setIndexForPager(c);
                mIABaseComponentContainer.childOf(getMiaBaseComponentContainer());

                /* ADDING DATA CONTENTS TO INTENT IN ORDER TO BE ABLE TO BE RETRIEVED AFTER THAT FOR THE SPECIFIC INDEX */
                Iterator<?> keys = dataItem.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    Object val = dataItem.opt(key);
                    // Keys get the instance id and page index as a suffix, so pages sharing one
                    // controller read their own values. For example, key title with instance_id
                    // detail on page 2 becomes title_detail2. All pages write into the same
                    // activity intent.
                    Utils.copyBundleValue(key + "_" + instance_id + c, val, getActivity().getIntent());
                }

                /* SET THE INSTANCE ID OF THE CONTAINER */
                mIABaseComponentContainer.setInstance_id(instance_id+c);

                /* SET CONFIGURATION OF THE CONTAINER */
                mIABaseComponentContainer.setConfiguration(configuration);

                /* ADD THE CONTAINER TO THE ARRAY */
                componentContainers.add(mIABaseComponentContainer);

                c++;
            }

            /* DISPATCH THE CONTROL SEQUENCE TO THE TABSTRIP INDICATOR SO IT BUILDS ITS ITEMS */
            MessageModel messageModel = new MessageModel();
            messageModel.setMessage("addItems");
            messageModel.setExtra_info(controller_sequence);
            // Sent after the loop with the raw sequence, so the navigator's items follow
            // controller_sequence rather than the number of pages created.
            getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", messageModel);
        }

        /* SIMPLE ADD CONTROLLERS */
        else if (controller_sequence != null) {
            for (int i = 0; i < controller_sequence.length(); i++) {

                /* GET CONFIGURATION DATA */
                JSONObject item = controller_sequence.optJSONObject(i);
                String instance_id = item.optString("instance_id");
                String controller = item.optString("controller_class");
                String title = item.optString("controller_title");

                Logger.onChannel(Channel.DEBUG,"# PAGER-Component ["+i+"] FETCHED instance_id : "+instance_id);
                Logger.onChannel(Channel.DEBUG,"# PAGER-Component ["+i+"] FETCHED controller : "+controller);
                Logger.onChannel(Channel.DEBUG,"# PAGER-Component ["+i+"] FETCHED title : "+title);

                /* BASED ON THE INSTANCE ID OR THE CONTROLLER CLASS GET THE INTENT OF THE CONTROLLER */
                Intent intent;
                if (instance_id != null && instance_id.length() > 0) {
                    Logger.onChannel(Channel.DEBUG,"# PAGER-Component ["+i+"] ADDING FROM INSTANCE : "+instance_id);
                    intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instance_id);
                } else {
                    String activityName = Factory.of(Controller.class).getControllerClass(controller).getSimpleName();
                            Logger.onChannel(Channel.DEBUG,"# PAGER-Component ["+i+"] ADDING FROM ACTIVITY : "+activityName);
                    intent = NavigationFactory.getInstance().getIntentByName(getActivity(), activityName);
                }

                Logger.onChannel(Channel.DEBUG,"# PAGER-Component ["+i+"] : INTENT IS NULL ? "+(intent == null));

                /* BASED ON THE INTENT GET THE CONFIGURATION */
                JSONObject configuration = ConfigurationUtils.getConfiguration(intent, getContext());

                /* COUNT THE NON NAVBAR COMPONENTS (UNUSED) AND COPY ALL COMPONENTS INTO A NEW ARRAY */
                int defaultPosition = 0;
                // A missing components array throws here. The exception leaves fetchControllers
                // and is caught and logged in the loadPages handler before any adapter is set.
                for (int k = 0; k < configuration.optJSONArray("components").length(); k++) {
                    if (!configuration.optJSONArray("components").optJSONObject(k).optString("name").equalsIgnoreCase("std_navbar_styler"))
                        defaultPosition ++;
                }
                // Every entry is copied in order into a new array, which then replaces components.
                // The configuration keeps the same entries but holds a new array object.
                JSONArray cachedComponentsArray = new JSONArray();
                int x =0;
                for (int k = 0; k < configuration.optJSONArray("components").length(); k++) {
                        try {
                            cachedComponentsArray.put(x++, configuration.optJSONArray("components").optJSONObject(k));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }


                try {
                    configuration.put("components", cachedComponentsArray);
                } catch (JSONException e) {e.printStackTrace();}



                /* CREATE NEW CONTAINER */
                MIABaseComponentContainer mIABaseComponentContainer = MIABaseComponentContainer.newInstance();
                // The index and the instance suffix both use i; for example, an entry with
                // instance_id list at index 1 gets list1.
                mIABaseComponentContainer.setIndexForPager(i);
                mIABaseComponentContainer.childOf(getMiaBaseComponentContainer());

                /* SET THE INSTANCE ID OF THE CONTAINER */
                mIABaseComponentContainer.setInstance_id(instance_id+i);

                /* SET CONFIGURATION OF THE CONTAINER */
                mIABaseComponentContainer.setConfiguration(configuration);

                /* ADD THE CONTAINER TO THE ARRAY */
                componentContainers.add(mIABaseComponentContainer);
            }
        }
        return componentContainers;
    }


    // An Integer message is a new page index from the navigator. MessageModel requests are chosen
    // by trigger_event: loadPages builds the pager and its pages, pageLoaded refreshes data for
    // the current page, getTitles returns the sequence titles, and container.on_resume forwards a
    // resume to the current page. Only getTitles and a matching on_resume return a value; every
    // other path returns null.
    @Override
    public Object onMessageReceived(final String componentId, final String componentName, final Object message) {
        if (message instanceof Integer) {
            Logger.onChannel(Channel.DEBUG,"# RECEIVED NEW POSITION : "+message);
            // Set before setCurrentItem so that the resulting onPageSelected sees no change; the
            // data steps run here instead.
            indicator_position = (Integer)message;
            storeCurrentPageInfo();
            pager.setCurrentItem(indicator_position);
            onEmitData(indicator_position);
            getDataSourceData();
        }
        else if (message instanceof MessageModel) {
            MessageModel request = (MessageModel)message;
            String trigger_event = request.getTrigger_event();
            // trigger_event must not be null, or equalsIgnoreCase throws.
            if (trigger_event.equalsIgnoreCase("loadPages")) {
                Object o = request.getExtra_info();
                if (o != null && o instanceof JSONObject) {
                    JSONObject dataModel = (JSONObject)o;

                    // Leaves room for the search bar and the pager indicator, 56dp each; if the
                    // lookup fails, 0 is used.
                    int screenHeightDifference = 0;
                    try { screenHeightDifference = getTopMargin(); } catch (Exception e) {};
                    try {
                        if (!isTabStrip) {
                            /* CREATE A PAGER */
                            pager = new MIAPager(getContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.topMargin = screenHeightDifference;
                            pager.setLayoutParams(params);
                            pager.setId(R.id.mia_pager);
                            pager.setOnPageChangeListener(this);
                            /* GET ALL THE CONTROLLERS AND PROCESS THEM */
                            controllers = fetchControllers(dataModel);

                            /* CREATE THE PAGER'S ADAPTER */
                            MIAPagerComponentAdapter adapter = new MIAPagerComponentAdapter(getContext(), getChildFragmentManager(), controllers, null);
                            pager.setAdapter(adapter);
                            // The offscreen limit equals the page count, so every page stays
                            // created; for example, 4 pages keep 4 neighbours on each side.
                            pager.setOffscreenPageLimit(adapter.getCount());
                            linearLayout.addView(pager);
                        } else {

                            /* ADJUST THE LAYOUT PARAMS FOR THE CONTAINER HOLDING THE VIEW PAGER */
                            LinearLayout.LayoutParams tabParams;
                            // These are LinearLayout params because the layout was inflated
                            // against the root. The margin shifts the tabs and the pager together.
                            tabParams = (LinearLayout.LayoutParams)inflatedLayout.getLayoutParams();
                            tabParams.topMargin = screenHeightDifference;
                            inflatedLayout.setLayoutParams(tabParams);

                            pager.setOnPageChangeListener(this);

                            /* GET ALL THE CONTROLLERS AND PROCESS THEM */
                            controllers = fetchControllers(dataModel);

                            MessageModel messageModel = new MessageModel();
                            messageModel.setTrigger_event("getTitles");
                            // Dispatches getTitles to the id from onUidRequested. The getTitles
                            // branch below returns one title per sequence entry.
                            ArrayList<String> titles = (ArrayList<String>) getDispatcher().dispatchMessageByComponentId(onUidRequested(), messageModel);

                            /* CREATE THE PAGER'S ADAPTER */
                            MIAPagerComponentAdapter adapter = new MIAPagerComponentAdapter(getContext(), getChildFragmentManager(), controllers, titles);
                            pager.setAdapter(adapter);
                            pager.setOffscreenPageLimit(adapter.getCount());


                            /* SET UP THE TABS */
                            tabs.setupWithViewPager(pager);
                            tabs.setTabGravity(titles_fills_space ? TabLayout.GRAVITY_FILL : TabLayout.GRAVITY_CENTER);
                            // More than three titles make the tabs scrollable; for example, 4
                            // titles scroll, while 3 stay fixed.
                            tabs.setTabMode(titles.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
                            pager.setPagingEnabled(scroll_enabled);
                            tabs.setTextAlignment(
                                    titles_gravity.equalsIgnoreCase("left") ? View.TEXT_ALIGNMENT_TEXT_START
                                            : titles_gravity.equalsIgnoreCase("right") ? View.TEXT_ALIGNMENT_TEXT_END
                                            : View.TEXT_ALIGNMENT_CENTER);


                            // All three rule objects must exist, or the call throws and is logged,
                            // after the adapter and the tabs have already been set up.
                            JSONObject tabStrip       = getRules().optJSONObject("tabStrip");
                            JSONObject selectedBar    = getRules().optJSONObject("selectedBar");
                            JSONObject tabStripItems  = getRules().optJSONObject("tabStripItems");

                            tabs.setBackgroundColor(ColorParser.parseColor(tabStrip.optString("background-color")));
                            tabs.setSelectedTabIndicatorColor(ColorParser.parseColor(selectedBar.optString("background-color")));
                            // color is the normal tab text color, and hover-title-color is the
                            // selected tab's text color.
                            tabs.setTabTextColors(ColorParser.parseColor(tabStripItems.optString("color")), ColorParser.parseColor(tabStripItems.optString("hover-title-color")));

                        }



                        styleComponent(pager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /* ON PAGE LOADED */
            else if (trigger_event.equalsIgnoreCase("pageLoaded")) {
                // Data is reloaded only when the page that finished loading is the current one, so
                // the up-front loads of offscreen pages do not overwrite ds_data.
                if (request.getExtra_info() instanceof Integer) {
                    int index = (int)request.getExtra_info();
                    if (index == indicator_position)
                        getDataSourceData();
                }
            }

            /* GET THE TITLES OF THE PAGES */
            else if (trigger_event.equalsIgnoreCase("getTitles")) {
                // A missing args or sequence gives an empty list. An entry without
                // controller_title is skipped, while a non-string title adds an empty string, so
                // the list can be shorter than the number of pages.
                ArrayList<String> resultingTitles = new ArrayList<>();
                try{
                    String title;
                    controller_sequence = getComponent().optJSONObject("args").optJSONArray("controller_sequence");

                    storeCurrentPageInfo();

                    for (int i = 0; i < controller_sequence.length(); i++) {
                        JSONObject item = controller_sequence.optJSONObject(i);
                        try{
                            Object controller_title_o = item.get("controller_title");
                            if(controller_title_o instanceof String)
                                title = (String) controller_title_o;
                            else
                                title = "";
                            resultingTitles.add(title);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                } catch (Exception e) { e.printStackTrace(); }

                return resultingTitles;
            }

            /* ON RESUME */
            else if (trigger_event.equalsIgnoreCase("container.on_resume")) {
                // Resume is forwarded to the current page only when the ObjectStore holds
                // dismissSegueData, and the returned string reports that it happened; otherwise
                // null is returned.
                ObjectStore objectStore = new ObjectStore(getContext());
                if (objectStore.contains("dismissSegueData")) {
                    controllers.get(indicator_position).onResume();
                    return "pagerDispatchedToCurrentPage";
                }
            }


        }
        return null;
    }

    // Only tab-strip mode starts loading on its own. It builds a data model with one placeholder
    // item per sequence entry and sends loadPages to the id from onUidRequested. With 3 entries
    // fetchControllers ignores these items; with 1 entry they yield one page.
    @Override
    public void onComponentsReady() {

        /* IF THE PAGER USES A TAB STRIP SEND A CUSTOM BUILT DATASOURCE WITH ONE ENTRY PER ITEM OF THE CONTROLLER SEQUENCE */
        if (isTabStrip) {
            JSONObject dataModel = new JSONObject();
            try {
                JSONArray data = new JSONArray();
                for (int i = 0; i<getComponent().optJSONObject("args").optJSONArray("controller_sequence").length(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("dummy", "dummy");
                    data.put(item);
                }
                dataModel.put("data", data);
            } catch (JSONException e) {e.printStackTrace();}

            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("loadPages");
            messageModel.setExtra_info(dataModel);
            getDispatcher().dispatchMessageByComponentId(onUidRequested(), messageModel);
        }
    }


    // Asks mia.uicontrol whether a search bar exists and segmented_pager_navigator whether an
    // indicator exists; any failure, including a null or non-boolean reply, counts as absent. Each
    // one present adds 56dp in pixels; for example, both present at density 2.0 give 112 + 112 =
    // 224 px.
    private int getTopMargin() {

        int topMargin = 0;

        /* GET THE TOP MARGIN */
        boolean searchExists = false;
        try {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("searchExists");
            searchExists = (boolean)getDispatcher().dispatchMessageByComponentName("mia.uicontrol", messageModel);
        } catch (Exception e) {}

        boolean pagerIndicatorExists = false;
        try {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("pagerIndicatorExists");
            pagerIndicatorExists = (boolean)getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", messageModel);
        } catch (Exception e1) {}


        int rabbitHole = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, this.getActivity().getResources().getDisplayMetrics());
        if (searchExists)         { topMargin += rabbitHole; }
        if (pagerIndicatorExists) { topMargin += rabbitHole; }


        return topMargin;
    }

    // Asks the current page's list_view component for its data and stores its ds_data array as a
    // list under ds_data in the ObjectStore. Any failure, such as no controllers yet or no reply,
    // is logged and leaves the stored value as it was.
    private void getDataSourceData() {
        try {
            MessageModel messageModel1 = new MessageModel();
            messageModel1.setTrigger_event("dataSourceDataRequested");
            JSONObject detailData = (JSONObject)controllers.get(indicator_position).getDispatcher().dispatchMessageByComponentName("list_view", messageModel1);
            ObjectStore objectStore = new ObjectStore(getContext());
            objectStore.store("ds_data", JSONUtils.JSONArrayToArrayList(detailData.optJSONArray("ds_data")));
        } catch (Exception e) { e.printStackTrace(); }

    }

    private void releaseTouchOnChildren(MIABaseComponentContainer controller) {
        if (controller != null && controller.getDispatcher() != null)
            controller.getDispatcher().dispatchMessageByComponentName("list_pull_refresh", new MessageModel("", "", "releaseTouch"));
    }


    // Fires page_controller.emit_data with the sequence entry at index. An index past the
    // sequence, or a null sequence, fires nothing; in one-entry mode every index above 0 fires
    // nothing.
    public void onEmitData(int index) {
        if (controller_sequence != null && controller_sequence.length() > index)
            fireSignal("onEmitData", controller_sequence.opt(index));
    }

    // Copies the current page's request_type into the activity intent under request_type. Before
    // controller_sequence is set, or for an index past the sequence, the exception is logged and
    // nothing is copied.
    private void storeCurrentPageInfo() {
        try {
            String request_type = controller_sequence.optJSONObject(indicator_position).optString("request_type");
            Utils.copyBundleValue("request_type", request_type, getActivity().getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Copies every key of a JSONObject into the activity intent that all pages share. This happens
    // only once the pages exist and the current index falls within them; any other input is
    // ignored.
    private void addArgsToController(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject)object;
            if (controllers != null && controllers.size() > indicator_position) {
                Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(jsonObject), getActivity().getIntent());
            }
        }
    }
}
