package com.zentetix.framework.components;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zentetix.framework.MIABundle;
import com.zentetix.framework.R;
import com.zentetix.framework.components.events.EventFactory;
import com.zentetix.framework.components.listeners.ControllerListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.input.MIAInputManager;
import com.zentetix.framework.junctions.MIAJunctionProcessor;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Component;
import com.zentetix.framework.utils.ComponentUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modular container ui for controllers
 *
 */
public class MIABaseComponentContainer extends Fragment implements ControllerListener {

    // container wrapper
    private RelativeLayout wrapperContainer;

    // navigation bar container
    private LinearLayout navBarContainer;

    // the ui container of user interface components
    private LinearLayout linearContainer;

    // stickedTop container
    private LinearLayout stickedTopContainer;

    // stickedBottom container
    private LinearLayout stickedBottomContainer;

    //linear layout to wrap all
    private LinearLayout windowContainer;

    // scrolling Container
    private ScrollView scrollingContainer;

    // configuration of this controller
    private JSONObject configuration;

    // id used in case of re-use controller mechanism
    private String instance_id = "";

    /**
     * For fast access to collect information about Uids of intra components junctions
     */
    private ArrayList<MIABaseComponent> components;

    /**
     * The main access point of a controller.
     */
    private MIADispatcher dispatcher;

    /**
     * The junction processor
     */
    private MIAJunctionProcessor junctionProcessor;

    /**
     * The main access point for visual events like alert or handling runtime
     * permissions.
     */
    private EventFactory eventFactory;

    /**
     * A reference to the container
     */
    private ComponentContainer componentContainer;

    // helping to understand total weight size
    private float weightSum;

    // used by pager component when has more than a single fragment
    private int indexForPager = -1;

    // parent container when this one is a child controller
    private MIABaseComponentContainer parentBaseComponentContainer;
    private int fixed_content;

    /**
     * Components of the configuration known to the component factory, and those that are not
     */
    private ArrayList<ComponentSingleton> componentsFound;
    private ArrayList<ComponentSingleton> componentsNotFound;
    boolean containerResumeComponentFound;

    // all components are loaded
    private boolean isLoaded = false;

    // enabled status
    private boolean isEnabled = true;
    private MIAInputManager miaInputManager;

    private String navbarUid = null;

    public void setEnabled(boolean junctionsEnabled) {
        this.isEnabled = junctionsEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Static constructor.
     *
     * @return MIABaseComponentContainer
     */
    public static MIABaseComponentContainer newInstance() {
        Bundle args = new Bundle();
        MIABaseComponentContainer fragment = new MIABaseComponentContainer();
        fragment.setArguments(args);

        fragment.setDispatcher(new MIADispatcher(fragment, fragment));
        fragment.setJunctionProcessor(new MIAJunctionProcessor());
        fragment.setEventFactory(new EventFactory());
        return fragment;
    }

    /**
     * This handles the creation of user interface
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState A Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoaded = false;
        super.onCreateView(inflater, container, savedInstanceState);

        if (getActivity() instanceof ComponentContainer) {
            componentContainer = (ComponentContainer) getActivity();
        }

        try {
            // A missing "layout_params" object makes optJSONObject return null and the call throw,
            // so an absent setting falls into the catch and selects fixed content. A value like
            // "0.7" is truncated to 0, which selects the scrolling layout.
            fixed_content = (int) Float.parseFloat(configuration.optJSONObject("layout_params").optString("fixed_content"));
        } catch (Exception e) {
            e.printStackTrace();
            // fixed (non scrolling) content by default
            fixed_content = 1;
        }

        componentsNotFound = new ArrayList<>();
        componentsFound = new ArrayList<>();
        containerResumeComponentFound = false;
        ComponentMapper.getInstance().mapComponentWrapper(configuration, new ComponentMapper.MapperCallbacks() {
            @Override
            public void onComponentFound(JSONObject component, int depth, String uid) {
                try {
                    Class cls = Factory.of(Component.class).getComponentClass(component.optString("name"));
                    if (cls == null)
                        throw new Exception();
                    componentsFound.add(new ComponentSingleton(component, depth, uid));

                    if ("container".equalsIgnoreCase(component.optString("name"))) {
                        containerResumeComponentFound = true;
                    }
                } catch (Exception e) {
                    componentsNotFound.add(new ComponentSingleton(component, depth, uid));
                }
            }
        });

        // A "container" entry is always present after this step, so a container-resume component
        // exists even when the configuration does not declare one.
        if (!containerResumeComponentFound) {
            componentsFound.add(getContainerResumeDefaultComponent());
        }


        // check fixed_content
        Iterator<ComponentSingleton> iterator1 = componentsFound.iterator();
        // A list_view forces fixed content, since a list scrolls on its own and must not sit
        // inside the ScrollView.
        while (iterator1.hasNext()) {
            ComponentSingleton componentSingleton = iterator1.next();
            if (componentSingleton.getComponent().optString("name").equalsIgnoreCase("list_view")) {
                fixed_content = 1;
            }
        }

        // put mia.ui.search_view and the navbar styler on top if they exist
        putComponentOnTop(componentsFound, "mia.uicontrol", "mia.ui.search_view");
        putComponentOnTop(componentsFound, "std_navbar_styler", null);


        components = new ArrayList<>();

        // linear container: occupy the full size
        windowContainer = new LinearLayout(componentContainer);
        windowContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        windowContainer.setOrientation(LinearLayout.VERTICAL);

        // This check runs after configuration was already dereferenced by the mapper and the
        // fixed_content parse, so only the parse failure is absorbed before here.
        if (configuration == null) {
            windowContainer.setLayoutParams(getParamsForThisFragment(windowContainer));
            return windowContainer;
        }

        // navigationBar container
        navBarContainer = new LinearLayout(componentContainer);
        LinearLayout.LayoutParams navBarContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        navBarContainer.setLayoutParams(navBarContainerParams);
        navBarContainer.setOrientation(LinearLayout.VERTICAL);
        windowContainer.addView(navBarContainer);

        //        stickedTopContainer
        stickedTopContainer = new LinearLayout(componentContainer);
        LinearLayout.LayoutParams stickedTopContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        stickedTopContainer.setLayoutParams(stickedTopContainerParams);
        stickedTopContainer.setOrientation(LinearLayout.VERTICAL);
        windowContainer.addView(stickedTopContainer);

        // wrapper
        if (fixed_content == 1) {
            wrapperContainer = new RelativeLayout(componentContainer);
            LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            wrapperParams.weight = 1;
            wrapperContainer.setLayoutParams(wrapperParams);
            windowContainer.addView(wrapperContainer);
        } else {
            scrollingContainer = new ScrollView(componentContainer);
            LinearLayout.LayoutParams scrollingParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            scrollingParams.weight = 1;
            scrollingContainer.setLayoutParams(scrollingParams);
            windowContainer.addView(scrollingContainer);

            // custom wrapper
            wrapperContainer = new RelativeLayout(componentContainer);
            FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            wrapperContainer.setLayoutParams(wrapperParams);
            scrollingContainer.addView(wrapperContainer);
        }

        // stickedBottomContainer
        stickedBottomContainer = new LinearLayout(componentContainer);
        LinearLayout.LayoutParams stickedBottomContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        stickedBottomContainer.setLayoutParams(stickedBottomContainerParams);
        stickedBottomContainer.setOrientation(LinearLayout.VERTICAL);
        windowContainer.addView(stickedBottomContainer);

        // main container of the page
        linearContainer = new LinearLayout(componentContainer);
        linearContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        linearContainer.setOrientation(LinearLayout.VERTICAL);
        wrapperContainer.addView(linearContainer);

        weightSum = 0;

        // Components are fetched in list order, so the reordering above decides the order of views
        // and of the components list.
        for (ComponentSingleton componentFound : componentsFound) {

            if (componentFound.getComponent().optString("name").equalsIgnoreCase("std_navbar_styler")) {
                navbarUid = componentFound.getComponent().optString("uid");
            }
            // child controllers use the navbar styler of their parent
            if (componentFound.getComponent().optString("name").equalsIgnoreCase("std_navbar_styler")) {
                if (parentBaseComponentContainer != null) {
                    // here we skip fetching componentfound
                    continue;
                }
            }
            fetchComponent(componentFound);
        }

        // let each component fetch its child components
        for (MIABaseComponent component : components) {
            component.onFetchChildComponents();
        }

        if (junctionProcessor == null) {
            junctionProcessor = new MIAJunctionProcessor();
        }

        // First try the parent's component matching this child's own navbar uid, then fall back to
        // the parent's own navbar styler.
        if (parentBaseComponentContainer != null && parentBaseComponentContainer.getComponentById(navbarUid) != null) {
            components.add(parentBaseComponentContainer.getComponentById(navbarUid));
        } else if (parentBaseComponentContainer != null && parentBaseComponentContainer.getNavbarUid() != null) {
            MIABaseComponent navBarComponentFromParent =
                    parentBaseComponentContainer.getComponentById(parentBaseComponentContainer.getNavbarUid());
            if (navBarComponentFromParent != null) {
                components.add(navBarComponentFromParent);
            }
        }

        // Junctions are linked only after every component, including the borrowed navbar, is in
        // the list, so links to any of them can resolve.
        junctionProcessor.linkJunctions(configuration.optJSONArray("junctions"), components);

        // set weight if there are components with android layout params weight
        if (weightSum > 0) {
            linearContainer.setWeightSum(weightSum);
        }

        //Assign resources to the main layout if exists
        JSONArray styles = null;
        if (configuration.has("styles")) {
            styles = configuration.optJSONArray("styles");
            for (int i = 0; i < styles.length(); i++) {
                JSONObject style = styles.optJSONObject(i);
                String name = style.optString("name");
                if (name.equalsIgnoreCase("containerStyle")) {
                    JSONArray styleImpls = style.optJSONArray("items");
                    // Only the first "containerStyle" entry is applied; the break below stops at
                    // it.
                    for (int j = 0; j < styleImpls.length(); j++) {
                        JSONObject item = styleImpls.optJSONObject(j);
                        String id = item.optString("id");
                        JSONObject rules = item.optJSONObject("rules");
                        // here we have the main container
                        if (id.equalsIgnoreCase("container")) {
                            try {
                                // the "#" rule is the style of the container itself
                                Iterator<String> iterator = rules.keys();
                                for (Iterator<String> it = iterator; it
                                        .hasNext(); ) {
                                    String key = (String) it.next();
                                    JSONObject rule = rules.optJSONObject(key);
                                    if (key != null
                                            && key.compareToIgnoreCase("#") == 0) {
                                        MIAStyler.bindStyle(componentContainer, wrapperContainer, rule);

                                        try {
                                            // The background image is applied after bindStyle, so
                                            // it overrides any background the style rule set.
                                            String key64 = rule.optString("background-image");
                                            key64 = IPConstants.getKeySafely(key64);
                                            Drawable bd = BitmapLoader.getImage(key64, componentContainer);
                                            if (bd != null) {
                                                wrapperContainer.setBackgroundDrawable(bd);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
        }

        windowContainer.setLayoutParams(getParamsForThisFragment(windowContainer));


        for (MIABaseComponent miaBaseComponent : components) {
            Logger.onChannel(Channel.DEBUG, "# CONFIGURATION:" + instance_id + ", COMPONENT:" + miaBaseComponent.toString());
        }

        return windowContainer;
    }

    /**
     * Invoked immediately after the onCreateView(LayoutInflater,
     * ViewGroup, Bundle) method has returned, but before any saved state has been restored in to the view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        miaInputManager = new MIAInputManager(getActivity());

    }

    /**
     * Called when the fragment is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the fragment is visible to the user and actively
     * running.
     */
    @Override
    public void onResume() {
        super.onResume();
        miaInputManager.start();

        // isLoaded is set only in onComponentsReady, so the first resume after view creation skips
        // this block and components get onPostResume only once they are ready.
        if (isLoaded) {
            // the fragment exists with the state saved by the activity
            componentContainer.updateUI();
            ((MIABundle) getActivity().getApplication()).getInterstitialManager().pop();

            // Combined with setUserVisibleHint, onPostResume fires when the fragment is both
            // resumed and visible, whichever becomes true last.
            if (getUserVisibleHint()) {
                onPostResume();
            }
        }
    }


    /**
     * Called when Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        miaInputManager.stop();
    }

    /**
     * Set a hint for whether this fragment's UI is currently visible to the
     * user. This hint defaults to true and is persistent across fragment
     * instance state save and restore.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onPostResume();
        }
    }


    /**
     * This is equivalent to what user see represents the visual and semantic focus in the same time
     */
    protected void onPostResume() {
        for (MIABaseComponent component : components) {
            component.onPostResume();
        }
    }


    /**
     * Called when this fragment's hidden state has changed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        componentContainer.updateUI();
    }


    /**
     * This handles when all components are ready
     */
    @Override
    public void onComponentsReady() {
        for (MIABaseComponent component : components) {
            component.onComponentsReady();
        }

        // The parent is told before isLoaded is set, so the parent pushes its data model into the
        // child as soon as the child's components are ready.
        if (isChildController()) {
            parentBaseComponentContainer.onChildComponentsReady(this);
        }

        isLoaded = true;
    }


    /**
     * This tells the parent that all components of the child controller are initialized
     *
     * @param miaBaseComponentContainer the child controller
     */
    @Override
    public void onChildComponentsReady(MIABaseComponentContainer miaBaseComponentContainer) {

        Logger.onChannel(Channel.DEBUG, "# components of child controller " + miaBaseComponentContainer.getInstance_id() + " are all ready.");

        // 1. Create request on dataRequested. Send to mia.container_events of this controller and return data to the data model
        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        // Extra info "FALSE" is passed as a string, not a boolean.
        dataRequested.setExtra_info("FALSE");

        Object object = this.getDispatcher().dispatchMessageByComponentName("mia.container_events", dataRequested);
        // Nothing is sent to the child unless the container-events component returns a JSONObject.
        if (object != null && object instanceof JSONObject) {
            JSONObject dataModel = (JSONObject) object;

            // 2. Create a dataChanged object and utilize the data model to get initial values from the parent
            MessageModel dataChanged = new MessageModel();
            dataChanged.setTrigger_event("dataChanged");
            dataChanged.setMessage(dataModel);

            // 3. Dispatch the dataChanged to miaBaseComponentContainer. Dispatcher will place this object to all components
            miaBaseComponentContainer.getDispatcher().dispatchMessageToAll(dataChanged);
        }
    }


    /**
     * This tell us whether this a child controller of other controller
     *
     * @return true if it is child, otherwise false
     */
    @Override
    public boolean isChildController() {
        return parentBaseComponentContainer != null;
    }


    /**
     * Called when an activity result arrives; forwarded to all components.
     *
     * @param requestCode Custom request code
     * @param resultCode  result code
     * @param data        intent object
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        for (MIABaseComponent component : components) {
            component.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * This process all components and append them to the main ui according to their respective
     * layout_params
     */
    private void fetchComponent(ComponentSingleton componentSingleton) {

        JSONObject rules = null;

        // 1 map the namespace.name with the component's styles
        try {
            // When no rule matches a component, rules stays null; it becomes an empty object only
            // if reading the styles throws, for example when "styles" is absent.
            JSONArray styles = configuration.optJSONArray("styles");
            for (int i = 0; i < styles.length(); i++) {
                JSONArray items = styles.optJSONObject(i).optJSONArray("items");

                for (int j = 0; j < items.length(); j++) {
                    String confId = items.optJSONObject(j).optString("id");
                    String compId = componentSingleton.getUid();
                    if (confId != null && compId != null) {
                        // A style id matches either the exact uid or a dotted name ending in it,
                        // so "page.header" matches uid "header". The break leaves only the inner
                        // loop, so a match in a later style entry overrides an earlier one.
                        if (confId.equalsIgnoreCase(compId) || confId.endsWith("." + compId)) {
                            rules = items.optJSONObject(j).optJSONObject("rules");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            rules = new JSONObject();
        }

        // 2. create the layout parameters for the container which will have the mia ui_component
        LinearLayout.LayoutParams params = null;

        // 2.1 First we get the parameters for the fragment component
        params = ComponentUtils.getLayoutParamsByJSONObject(getContext(), componentSingleton.getComponent());


        // Toolbars are left out of the weight sum because they are placed in the RelativeLayout
        // wrapper, not in the weighted linear container.
        if (!componentSingleton.getComponent().optString("name").equalsIgnoreCase("mia.toolbar")) {
            componentSingleton.toString();
            float weight = ComponentUtils.getLayoutParamsWeight(getContext(), componentSingleton.getComponent());
            weightSum += weight;
        }

        try {
            // The uid from the mapper is written into the component JSON so the component reads
            // the same uid the container uses.
            componentSingleton.getComponent().put("uid", componentSingleton.getUid());
        } catch (JSONException je) {
            je.printStackTrace();
        }


        /* The layout wrapping a component gets an integer id derived from its uid: all "." are
         * removed, then a numeric uid is multiplied by 10, otherwise the sum of its characters is used.
         */
        try { // 1. here we create the ui_component itself

            // forms need the window to resize when the keyboard shows
            if (componentSingleton.getComponent().optString("name").equalsIgnoreCase("form_component")) {
                if (getActivity() instanceof ComponentContainer) {
                    ((ComponentContainer) getActivity()).setResizeableOnKeyboardEnter(true);
                }
            }

            MIABaseComponent baseComponent = Factory.of(Component.class).getComponent(componentSingleton.getComponent().optString("name"));
            baseComponent.setContext(getContext());
            baseComponent.setComponent(componentSingleton.getComponent());
            baseComponent.setRules(rules);
            baseComponent.setDispatcher(dispatcher);
            baseComponent.setMiaBaseComponentContainer(this);
            baseComponent.makeDispatchable();
            baseComponent.makeJunctionable(baseComponent);
            baseComponent.makeJunctionableAtRuntime(baseComponent);
            String uid = baseComponent.onUidRequested();
            // Components with a UI get a view container and a replace transaction keyed by the
            // integer id; components without one are added as headless fragments tagged with their
            // uid.
            if (baseComponent.hasUI()) {
                // case 1: component has ui: push it on the ui
                // case 2: component has no ui: link and ignore it
                int i_uid = getUidIntegerForm(uid);
                LinearLayout layoutContainer = new LinearLayout(componentContainer);
                layoutContainer.setId(i_uid);
                if (baseComponent instanceof MIAUIControlComponent) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    layoutContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
                layoutContainer.setLayoutParams(params);


                // Placement order: banner_sticks top or bottom wins, then navbars, then
                // search-view controls go to the navbar row, then pager, indicator, toolbar and
                // no-data views are positioned in the wrapper, and everything else stacks in the
                // linear container.
                if (componentSingleton.getComponent().has("args") &&
                        componentSingleton.getComponent().optJSONObject("args").has("banner_sticks") &&
                        componentSingleton.getComponent().optJSONObject("args").optString("banner_sticks").equalsIgnoreCase("top")) {
                    stickedTopContainer.addView(layoutContainer);
                } else
                    if (componentSingleton.getComponent().has("args") &&
                            componentSingleton.getComponent().optJSONObject("args").has("banner_sticks") &&
                            componentSingleton.getComponent().optJSONObject("args").optString("banner_sticks").equalsIgnoreCase("bottom")) {
                        stickedBottomContainer.addView(layoutContainer);
                    } else
                        if (baseComponent instanceof MIANavBarComponent) {
                            navBarContainer.addView(layoutContainer);
                        } else
                            if (baseComponent instanceof MIAUIControlComponent) {
                                // Assumes every UI control component carries an "args" object;
                                // without it this line throws and the catch drops the component.
                                if (baseComponent.getComponent().optJSONObject("args").optString("ui_view_identifier")
                                        .equalsIgnoreCase("mia.ui.search_view")) {
                                    navBarContainer.addView(layoutContainer);
                                } else
                                    if (baseComponent.getComponent().optJSONObject("args").optString("ui_view_identifier")
                                            .equalsIgnoreCase("mia.ui.search_view_tmpl1")) {
                                        navBarContainer.addView(layoutContainer);
                                    } else {
                                        linearContainer.addView(layoutContainer);
                                    }
                            } else
                                if (baseComponent instanceof MIANoDataViewComponent ||
                                        baseComponent instanceof MIAPagerComponent ||
                                        baseComponent instanceof MIAPagerIndicatorComponent ||
                                        baseComponent instanceof MIAToolbarComponent) {
                                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);

                                    if (baseComponent instanceof MIAPagerComponent) {
                                        relativeParams.addRule(RelativeLayout.BELOW, R.id.mia_pager_indicator);
                                    } else if (baseComponent instanceof MIAPagerIndicatorComponent) {
                                        // The indicator sits 56 dp below the top; for example at
                                        // density 2.0 the margin is 112 px.
                                        relativeParams.topMargin = (int) (getResources().getDisplayMetrics().density * 56);
                                    } else if (baseComponent instanceof MIAToolbarComponent) {
                                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    }
                                    layoutContainer.setLayoutParams(relativeParams);
                                    wrapperContainer.addView(layoutContainer);
                                } else {
                                    linearContainer.addView(layoutContainer);
                                }

                getChildFragmentManager().beginTransaction().replace(layoutContainer.getId(), baseComponent, uid).commit();
            } else {
                // An earlier fragment under the same tag is removed first, so re-creating the view
                // does not leave two headless fragments with one uid.
                MIABaseComponent baseComponentFragment = (MIABaseComponent) getChildFragmentManager().findFragmentByTag(uid);
                if (baseComponentFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(baseComponentFragment).commit();
                }
                getChildFragmentManager().beginTransaction().add(baseComponent, uid).commit();
            }

            components.add(baseComponent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    public void setConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public MIADispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(MIADispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setJunctionProcessor(MIAJunctionProcessor junctionProcessor) {
        this.junctionProcessor = junctionProcessor;
    }


    /**
     * Setting the event factory
     *
     * @param eventFactory instance
     */
    public void setEventFactory(EventFactory eventFactory) {
        this.eventFactory = eventFactory;
    }


    /**
     * Return the event factory instance
     *
     * @return event factory
     */
    public EventFactory getEventFactory() {
        return eventFactory;
    }


    /**
     * Sets the parent container of this one
     */
    public void childOf(MIABaseComponentContainer parentBaseComponentContainer) {
        this.parentBaseComponentContainer = parentBaseComponentContainer;
    }


    public MIABaseComponentContainer getParent() {
        return parentBaseComponentContainer;
    }

    public void setIndexForPager(int indexForPager) {
        this.indexForPager = indexForPager;
    }

    public int getIndexForPager() {
        return indexForPager;
    }

    /**
     * Returns the integer form of a component UID
     *
     * @param uidStringForm the component UID as string
     */
    private int getUidIntegerForm(String uidStringForm) {
        // Fallback id of 10 is kept when a numeric uid is too large for an int and parsing fails.
        int componentId = 10;

        StringBuilder buffer = new StringBuilder(uidStringForm);

        for (int c = buffer.length() - 1; c >= 0; c--) {
            if (buffer.charAt(c) == '.') {
                buffer.deleteCharAt(c);
            }
        }
        uidStringForm = buffer.toString();

        // Example: uid "1.2.3" becomes "123" and then id 1230; a non-numeric uid such as "ab" uses
        // the character sum instead. A character sum already used by a view of this container is
        // stepped up by one, so each container keeps its own id.
        if (StringUtils.isNumeric(uidStringForm)) {
            try {
                componentId = Integer.parseInt(uidStringForm) * 10;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        } else {
            componentId = Utils.getCharsSum(uidStringForm);
            while (windowContainer != null && windowContainer.findViewById(componentId) != null) {
                componentId++;
            }
        }
        return componentId;
    }

    /**
     * Move the first component with the given name to the first place
     *
     * @param mia_components
     * @param componentName
     */
    private void putComponentOnTop(ArrayList<ComponentSingleton> mia_components, String componentName, String uiViewIdentifierForUiControlComponent) {
        // Only the first component with the given name is considered; if its ui_view_identifier
        // does not match, no later component with that name is tried.
        if (mia_components == null) {
            return;
        }

        if (componentName == null) {
            return;
        }


        int indexOfComponent = -1;

        for (int i = 0; i < mia_components.size(); i++) {
            if (mia_components.get(i).getComponent().optString("name").equalsIgnoreCase(componentName)) {
                boolean jump = false;
                if (uiViewIdentifierForUiControlComponent != null) {
                    JSONObject args = mia_components.get(i).getComponent().optJSONObject("args");
                    if (args == null || !args.optString("ui_view_identifier")
                            .equalsIgnoreCase(uiViewIdentifierForUiControlComponent)) {
                        jump = true;
                    }
                }
                if (!jump) {
                    indexOfComponent = i;
                }
                break;
            }
        }

        if (indexOfComponent != -1) {
            ComponentSingleton componentFound = mia_components.remove(indexOfComponent);
            mia_components.add(0, componentFound);
        }
    }


    private LinearLayout.LayoutParams getParamsForThisFragment(View view) {
        // Assumes the view already carries LinearLayout params; margins and sizes are changed on
        // that same object.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (configuration != null && configuration.has("layout_params")) {

            // Margins are read as raw integers, applied as pixels with no density scaling.
            if (configuration.optJSONObject("layout_params").has("margin_left")) {
                params.leftMargin = configuration.optJSONObject("layout_params").optInt("margin_left");
            }

            if (configuration.optJSONObject("layout_params").has("margin_top")) {
                params.topMargin = configuration.optJSONObject("layout_params").optInt("margin_top");
            }

            if (configuration.optJSONObject("layout_params").has("margin_right")) {
                params.rightMargin = configuration.optJSONObject("layout_params").optInt("margin_right");
            }

            if (configuration.optJSONObject("layout_params").has("margin_bottom")) {
                params.bottomMargin = configuration.optJSONObject("layout_params").optInt("margin_bottom");
            }

            if (configuration.optJSONObject("layout_params").has("width") &&
                    configuration.optJSONObject("layout_params").
                            optString("width").equalsIgnoreCase("match_parent")) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            if (configuration.optJSONObject("layout_params").has("height") &&
                    configuration.optJSONObject("layout_params").
                            optString("height").equalsIgnoreCase("match_parent")) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        return params;
    }

    public void onLeftClick() {


        MIANavBarComponent.NavbarActions action = NavigationHelper.getLeftAction(getActivity());

        componentContainer.onLeftButtonClickListener(action);
    }


    /**
     * @param id
     * @return the required component by the id, or null if there is none
     */
    public <T extends MIABaseComponent> T getComponentById(String id) {
        MIABaseComponent item = null;
        // A null or empty id always returns null, so a missing navbar uid never matches.
        if (id != null && id.length() != 0) {
            if (components != null) {
                Iterator<MIABaseComponent> iterator = components.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    // Uid comparison ignores case; the first match in list order wins.
                    if (item.onUidRequested().equalsIgnoreCase(id)) {
                        return (T) item;
                    }
                }
            }
        }
        return null;
    }

    class ComponentSingleton {
        private JSONObject component;
        private int depth;
        private String uid;

        ComponentSingleton(JSONObject component, int depth, String uid) {
            this.component = component;
            this.depth = depth;
            this.uid = uid;
        }

        public JSONObject getComponent() {
            return component;
        }

        private int getDepth() {
            return depth;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return "Name:    " + getComponent().optString("name")
                    + "    Depth:" + getDepth()
                    + "    uId:" + getUid()
                    + "    targetUid:" + (getComponent().has("target_uid") ? getComponent().optString("target_uid") : getComponent().optString("android_target_uid"));
        }

    }

    private ComponentSingleton getContainerResumeDefaultComponent() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "container");
            jsonObject.put("uid", "container");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return new ComponentSingleton(jsonObject, 0, jsonObject.optString("uid"));
    }


    /**
     * Throws if no component answers to "android_container_component_id".
     */
    public void receiveData(Object object) {
        MIAContainerResumeComponent miaContainerResumeComponent =
                (MIAContainerResumeComponent) getComponentById("android_container_component_id");
        miaContainerResumeComponent.receiveData(object);
    }

    public String getNavbarUid() {
        return navbarUid;
    }

    public MIAInputManager getMIAInputManager(){
        return miaInputManager;
    }

}
