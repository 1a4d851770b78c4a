/*
 * Shows a list or grid of JSON rows in a RecyclerView and keeps it in step with data arriving as
 * dispatcher messages. onCreateView reads layout, spacing, selection and editing options from the
 * component's "args" JSON and builds the layout manager and adapter. When editing is enabled it
 * wraps the adapter for swipe actions and adds dividers and optional paging. The shared dataModel
 * (a "data" row array plus an optional "next" cursor) is replaced or merged on "dataChanged",
 * filtered, given rows from the child header and load-more components, then pushed to both layout
 * manager and adapter. Taps either dispatch segue messages or toggle entries in selectedItems,
 * matched by comparison_key. The pull-to-refresh and load-more listeners request data from the
 * target component, and swipe callbacks wait for the item animator before editing the model.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zentetix.framework.R;
import com.zentetix.framework.components.listeners.LoadMoreInsertedListener;
import com.zentetix.framework.components.listeners.LoadMoreListener;
import com.zentetix.framework.components.listeners.MIARecyclerEventListener;
import com.zentetix.framework.components.listeners.RecyclerViewHeaderListener;
import com.zentetix.framework.components.listeners.SelectionListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.core.pulltorefresh.PullToRefreshListener;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.ComponentUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.framework.utils.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each receptor pairs an incoming name with the name of one of the one-argument private methods at
 * the end of this class (setData, selectItem, setSelectedItems, removeItems), and each signal
 * pairs a name with the key passed to fireSignal below.
 */
@Receptors(
        value = {
                @Receptor(value = {"set_data", "setData"}),
                @Receptor(value = {"select_item", "selectItem"}),
                @Receptor(value = {"selected_items", "setSelectedItems"}),
                @Receptor(value = {"remove_items", "removeItems"})
        }
)
@Signals(
        value = {
                @Signal(value = {"list_view.press_button_in_cell", "onPressButtonInCell"}),
                @Signal(value = {"list_view.select_cell_at_index", "onSelectCellAtIndex"}),
                @Signal(value = {"list_view.deselect_cell_at_index", "onDeselectCellAtIndex"}),
                @Signal(value = {"list_view.editing_at_index", "onEditCellAtIndex"}),
                @Signal(value = {"item_data", "onItemData"}),
                @Signal(value = {"edited_item_data", "onEditedItemData"})
        }
)
public class MIARecyclerViewComponent extends MIABaseComponent {

    // Created in onCreateView and set to null in onDestroyView; the event listener callbacks
    // return early when it is null.
    private MIARecyclerView recyclerView;
    // Set only when editing is enabled; it is the swipe manager's wrapper around
    // miaRecyclerViewAdapter and is what the RecyclerView actually holds in that mode.
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    // One shared record of the latest swipe outcome, read by itemAnimatorFinishedListener; like
    // the animator and the listener, it exists only in editing mode.
    private ItemAnimatorListenerEvent itemAnimatorListenerEvent;
    private SwipeDismissItemAnimator itemAnimator;
    private RecyclerView.ItemAnimator.ItemAnimatorFinishedListener itemAnimatorFinishedListener;

    private MIARecyclerViewLayoutManager miaRecyclerViewLayoutManager;
    // Rows live under "data" and the paging cursor under "next"; the same instance is handed to
    // the layout manager and the adapter. It stays null until data first arrives, so onCreateView
    // passes null to both.
    private JSONObject dataModel;
    private MIARecyclerViewAdapter miaRecyclerViewAdapter;
    // Selected rows, matched against each other only by their comparison_key value; reset in
    // onViewCreated and, in multiple-selection mode, at every refresh.
    private JSONArray selectedItems;
    // 1 makes taps toggle selection; 0 makes taps navigate. Parsed as a float and truncated, so
    // "1.0" counts as 1.
    private int allow_multiple_selection = 0;
    private String comparison_key = "";
    private boolean isHorizontal = false;
    private boolean isGridMode = false;
    // Greater than 1 only in grid ("collection_view") mode; it is also the divisor term for the
    // paging scroll listener.
    private int columnsCount = 1;
    // Pixel size of every divider, already scaled by display density.
    private int inter_line_spacing = 0;
    // Pixel gap between items; half of it is added to the left and right padding, and the full
    // value is passed to the adapter.
    private int inter_item_spacing = 0;
    // Index order follows the setPadding call: 0 top, 1 left, 2 bottom, 3 right, each scaled to
    // pixels.
    private int[] edge_insets = new int[] {0,0,0,0};
    private int editing_enabled = 0;

    private RelativeLayout container;
    private SwipeRefreshLayout recyclerContainer;
    // The three child uids are looked up lazily by name and cached; a null value means no lookup
    // has yet succeeded.
    private String pullToRefreshUid = null;
    private String headerUid = null;
    private String loadMoreUid = null;

    // Resolved on the first non-empty "dataChanged" and then reused; it supplies the row inserted
    // at index 0.
    private RecyclerViewHeaderListener recyclerViewHeaderListener;

    // Taken from the settings controller for this instance and, when that is null or empty, from
    // the activity intent; it is forwarded in navigateToDetail.
    private String controller_args;
    private String legacy_args;

    private LoadMoreInsertedListener loadMoreInsertedListener;

    // Encoded copy of the rows after the last non-empty "dataChanged"; while it is non-null,
    // navigateToDetail also stores the rows in the ObjectStore.
    private String dataSourceStringData;

    // Gate for onResumeFromDatasource: cleared when a refresh starts, and set again on the UI
    // thread after changeDataModel has notified the adapter.
    private boolean canBeRefreshedFromDS = true;

    // Tells the base class that onCreateView supplies a view.
    @Override
    public boolean hasUI() {
        return true;
    }

    // Builds RelativeLayout > SwipeRefreshLayout > MIARecyclerView. Each option read has its own
    // try block, so a missing or malformed arg only leaves that option at its default. The outer
    // try means a failure partway through setup still returns the container, with whatever was
    // already added.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, vcontainer, savedInstanceState);

        // Reopens the data-source gate for a newly created view.
        canBeRefreshedFromDS = true;

        container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerContainer = new SwipeRefreshLayout(getContext());
        recyclerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The SwipeRefreshLayout starts disabled; it is later handed to the pull-to-refresh child
        // in onComponentsReady.
        recyclerContainer.setEnabled(false);

        try {
            // If the controller lookup throws, or returns a map without the key, controller_args
            // stays null and the intent fallback below is used.
            ConcurrentHashMap<String, String> controller =  SettingsManager.getInstance().getControllerByInstance(getMiaBaseComponentContainer().getInstance_id());
            controller_args = controller.get("controller_args");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An absent intent value makes toString throw; the exception is caught and
            // controller_args is left as it was.
            if (controller_args == null || controller_args.length() == 0) {
                controller_args = Utils.getBundleValue(getActivity().getIntent(), "controller_args").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Also read from the intent; when absent, legacy_args stays null and navigateToDetail
            // does not add it.
            Object legacy_args_obj = Utils.getBundleValue(getActivity().getIntent(), "legacy_args");
            legacy_args = legacy_args_obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            recyclerViewHeaderListener = null;

            String type = "";
            String direction = "";
            int columns = 1;
            boolean paging_enable = false;

            try {
                // Parsed as a float, so "1" and "1.0" both enable paging; an absent value gives ""
                // and a NumberFormatException, which leaves paging off.
                paging_enable = (Float.parseFloat(getComponent().optJSONObject("args").optString("paging_enable")) == 1.0f);
            } catch (Exception e) { e.printStackTrace(); }

            try {
                type = getComponent().optJSONObject("args").optString("type");
            } catch (Exception e) { e.printStackTrace(); }

            try {
                direction = getComponent().optJSONObject("args").optString("direction");
            } catch (Exception e) { e.printStackTrace(); }

            try {
                // "columns" takes priority over "columns_count". The cast truncates, so "2.7"
                // becomes 2 columns.
                if (getComponent().optJSONObject("args").has("columns")) {
                    columns = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("columns"));
                } else if (getComponent().optJSONObject("args").has("columns_count")) {
                    columns = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("columns_count"));
                }
            } catch (Exception e) { e.printStackTrace(); }

            try {
                // A missing key yields "" and a parse failure, which keeps the default 0 (single
                // selection). editing_enabled below follows the same rule.
                allow_multiple_selection = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("allow_multiple_selection"));
            } catch (Exception e) { e.printStackTrace(); }

            try {
                comparison_key = getComponent().optJSONObject("args").optString("comparison_key");
            } catch (Exception e) { e.printStackTrace(); }

            try {
                editing_enabled = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("editing_enabled"));
            } catch (Exception e) { e.printStackTrace(); }

            try {
                direction = getComponent().optJSONObject("args").optString("direction");
            } catch (Exception e) { e.printStackTrace(); }

            // Both comparisons are case-insensitive; any direction other than "horizontal",
            // including "none", gives a vertical list.
            this.isHorizontal = (direction != null && direction.equalsIgnoreCase("horizontal"));
            this.isGridMode = (type != null && type.equalsIgnoreCase("collection_view"));
            // The configured column count only matters in grid mode. Example: type
            // "collection_view" with columns 3 gives 3; type "list" with columns 3 gives 1.
            this.columnsCount = (this.isGridMode == true) ? columns : 1;

            if (getComponent().optJSONObject("args").has("inter_line_spacing")) {
                // Converts dp to pixels: 8 at density 2.0 becomes 16.
                this.inter_line_spacing = (int) (Float.parseFloat(getComponent().optJSONObject("args").optString("inter_line_spacing"))  * getResources().getDisplayMetrics().density);
            }

            // divider_size is a fallback that applies only while inter_line_spacing is still 0,
            // whether it was unset or explicitly 0.
            if (this.inter_line_spacing == 0 && getComponent().optJSONObject("args").has("divider_size")) {
                this.inter_line_spacing = (int) (Float.parseFloat(getComponent().optJSONObject("args").optString("divider_size"))  * getResources().getDisplayMetrics().density);
            }

            if (getComponent().optJSONObject("args").has("inter_item_spacing")) {
                this.inter_item_spacing = (int) (Float.parseFloat(getComponent().optJSONObject("args").optString("inter_item_spacing")) * getResources().getDisplayMetrics().density);
            }

            // Zeroes the side spacing for one column or fewer, so no half-gap padding is added.
            // Only the "columns" key is checked here, not "columns_count".
            if (getComponent().optJSONObject("args").has("columns") && Float.parseFloat(getComponent().optJSONObject("args").optString("columns")) <= 1.0f) {
                inter_item_spacing = 0;
            }

            // The array's length replaces the four-slot default, and each entry is scaled to
            // pixels.
            if (getComponent().optJSONObject("args").has("edge_insets")) {
                try {
                    JSONArray edge_insets_array = getComponent().optJSONObject("args").optJSONArray("edge_insets");
                    this.edge_insets = new int[edge_insets_array.length()];

                    for (int i = 0 ; i < edge_insets_array.length() ; i++) {
                        edge_insets[i] = (int) (Float.parseFloat(edge_insets_array.optString(i)) * getResources().getDisplayMetrics().density);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            recyclerView = new MIARecyclerView(getActivity());
            recyclerView.setHasFixedSize(false);
            recyclerView.setLongClickable(false);
            recyclerView.setHorizontal(this.isHorizontal);

            // dataModel may still be null here; onViewCreated and every later data change call
            // setDataModel again.
            miaRecyclerViewLayoutManager = new MIARecyclerViewLayoutManager(getActivity(), dataModel, this.columnsCount, (isHorizontal == true) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);

            // The last two flags tell the adapter whether direction is "none" and whether editing
            // is on. The event and selection listeners passed here are the fields defined further
            // down, which are already initialized by this point.
            miaRecyclerViewAdapter = new MIARecyclerViewAdapter(getActivity(), recyclerView, dataModel, getComponent(), getRules(), getComponent().optJSONObject("args").optJSONArray("styles"), getComponent().optJSONObject("args").optJSONArray("bindings"), miaRecyclerEventListener, getDispatcher(), selectionListener, inter_item_spacing, (direction != null && direction.equalsIgnoreCase("none")), (editing_enabled == 1));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            recyclerView.setLayoutParams(params);
            recyclerView.setLayoutManager(miaRecyclerViewLayoutManager);

            // Without editing the adapter is set directly; otherwise it is wrapped by the swipe
            // manager, and the view gets the wrapper together with a swipe-aware animator.
            if (editing_enabled == 0) {
                recyclerView.setAdapter(miaRecyclerViewAdapter);
            } else {
                mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
                // Blocks vertical scrolling while a swipe animation is running.
                mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
                mRecyclerViewTouchActionGuardManager.setEnabled(true);

                mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

                // The view holds only the wrapper; setDataModel and notify* calls still go to
                // miaRecyclerViewAdapter.
                mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(miaRecyclerViewAdapter);

                itemAnimator = new SwipeDismissItemAnimator();
                // Change animations are switched off, so notifyItemChanged after pin or unpin
                // redraws the row without a cross-fade.
                itemAnimator.setSupportsChangeAnimations(false);

                // Starts as NONE at position -1; the finished listener ignores NONE, so animations
                // that end before any swipe do nothing.
                itemAnimatorListenerEvent = new ItemAnimatorListenerEvent(ItemAnimatorListenerEvent.Type.NONE, -1, false);

                // Routes to the finish method that matches the last recorded event type, so the
                // model is edited only after the swipe animation has ended.
                itemAnimatorFinishedListener = new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {

                        if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.PINNED) {
                            finishPinItem(itemAnimatorListenerEvent.getPosition(), itemAnimatorListenerEvent.isLeft());
                        } else if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.UNPINNED) {
                            finishUnpinItem(itemAnimatorListenerEvent.getPosition());
                        } else if (itemAnimatorListenerEvent.getType() == ItemAnimatorListenerEvent.Type.REMOVED) {
                            finishRemoveItem(itemAnimatorListenerEvent.getPosition());
                        }

                    }
                };

                // Both managers are attached only after the animator and the wrapped adapter are
                // set on the view.
                recyclerView.setItemAnimator(itemAnimator);
                recyclerView.setAdapter(mWrappedAdapter);

                mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
                mRecyclerViewSwipeManager.attachRecyclerView(recyclerView);
            }

            // Left and right padding each get half the item spacing on top of the insets. Example:
            // spacing 10 px with insets [4,6,4,6] gives padding left 11, top 4, right 11, bottom
            // 4.
            recyclerView.setPadding(edge_insets[1]+(inter_item_spacing/2), edge_insets[0], edge_insets[3]+(inter_item_spacing/2), edge_insets[2]);
            // Lets rows scroll through the padding instead of being clipped at it.
            recyclerView.setClipToPadding(false);

            // A horizontal list is divided between columns (vertical lines) and a vertical list
            // between rows (horizontal lines). Both use the rule-based separator color, and every
            // gap has the size inter_line_spacing.
            if (isHorizontal) {
                recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(recyclerView.getContext())
                                .color(getSeparatorColor())
                                .sizeProvider(new FlexibleDividerDecoration.SizeProvider() {
                                    @Override
                                    public int dividerSize(int position, RecyclerView parent) {
                                        return inter_line_spacing;
                                    }
                                })
                                .build()
                );
            } else {
                recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(recyclerView.getContext())
                                .color(getSeparatorColor())
                                .sizeProvider(new FlexibleDividerDecoration.SizeProvider() {
                                    @Override
                                    public int dividerSize(int position, RecyclerView parent) {
                                        return inter_line_spacing;
                                    }
                                })
                                .build()
                );
            }

            // Paging slows flings to a third of their speed. The scroll listener gets the screen
            // width divided by columnsCount+1; for example, 1080 px with 1 column gives 540.
            if (paging_enable == true) {
                recyclerView.setFlingSpeed(0.333f);
                recyclerView.addOnScrollListener(new MIARecyclerViewPagedScrollListener(getResources().getDisplayMetrics().widthPixels/(columnsCount+1)));
            }

            recyclerContainer.addView(recyclerView);

            recyclerView.setBackgroundColor(Color.TRANSPARENT);

            // Direction "none" disables scrolling in the layout manager, which matches the flag
            // passed to the adapter.
            miaRecyclerViewLayoutManager.setCanScroll ((direction == null || !direction.equalsIgnoreCase("none")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Added even when setup failed, so the method always returns the container.
        container.addView(recyclerContainer);

        styleComponent(container);

        return (container == null) ? new View(getActivity()) : container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView: it resets the selection, pushes the current model (possibly
        // null) to both views, posts a full refresh to the UI thread, and then reports the
        // component as ready.
        super.onViewCreated(view, savedInstanceState);

        this.selectedItems = new JSONArray();

        miaRecyclerViewLayoutManager.setDataModel(this.dataModel);
        miaRecyclerViewAdapter.setDataModel(this.dataModel);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                miaRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        componentIsReady();
    }

    @Override
    public void onDestroyView() {
        // Releases in order: the swipe manager, the touch guard, then the animator and adapter are
        // detached from the view, and finally the wrapper chain is released.
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        // The base class is called last, after every RecyclerView resource has been released.
        super.onDestroyView();
    }

    @Override
    public void onComponentsReady() {
        // Sends recyclerContainer as extra info in a "buildPullToRefresh" message to the child
        // named "list_pull_refresh", then immediately starts the first data request.
        MessageModel buildPullToRefresh = new MessageModel();
        buildPullToRefresh.setTrigger_event("buildPullToRefresh");
        buildPullToRefresh.setExtra_info(recyclerContainer);
        buildPullToRefresh.setSender_component_id(getComponent().optString("uid"));
        buildPullToRefresh.setSender_component_name(getComponent().optString("name"));

        getDispatcher().dispatchMessageByComponentId(getChildPullToRefreshUID(), buildPullToRefresh);

        pullToRefreshListener.onRefresh();
    }

    //Data
    public void onResumeFromDatasource() {
        // Works only once per refresh cycle: the gate closes here and reopens only after
        // changeDataModel has updated the adapter.
        if (canBeRefreshedFromDS == true) {
            canBeRefreshedFromDS = false;

            if (pullToRefreshListener != null) {
                pullToRefreshListener.onRefresh();
            } else if (miaRecyclerViewAdapter != null) {
                miaRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        // The load-more child asks for its callback; the reply, addressed to that child's uid,
        // carries loadMoreListener as extra info.
        if (trigger_event.equalsIgnoreCase("loadMoreCallbackRequest")) {
            MessageModel response = new MessageModel();
            response.setTrigger_event("loadMoreCallbackResponse");
            response.setExtra_info(loadMoreListener);

            getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), response);
        } else if (trigger_event.equalsIgnoreCase("errorCodeReceived")) {

            //Clearing Data
            changeDataModel(new JSONObject());

        } else if (trigger_event.equalsIgnoreCase("listHeaderDataProvider")) {

            // Both provider messages are ignored before the adapter exists; otherwise the
            // MIADataProvider in the extra info is attached to the adapter's data provider.
            if (miaRecyclerViewAdapter == null) return null;

            Object extraInfo = request.getExtra_info();

            if (extraInfo instanceof MIADataProvider) {
                MIADataProvider dataProvider = (MIADataProvider)extraInfo;

                miaRecyclerViewAdapter.getDataProvider().setListHeaderDataProvider(dataProvider);
            }

        } else if (trigger_event.equalsIgnoreCase("loadMoreDataProvider")) {

            if (miaRecyclerViewAdapter == null) return null;

            Object extraInfo = request.getExtra_info();

            if (extraInfo instanceof MIADataProvider) {
                MIADataProvider dataProvider = (MIADataProvider)extraInfo;

                miaRecyclerViewAdapter.getDataProvider().setLoadMoreDataProvider(dataProvider);
            }

        } else if (trigger_event.equalsIgnoreCase("dataSourceDataRequested")) {

            // Returns {"ds_data": current rows}; see getDataSourceData for the null case.
            return getDataSourceData();

        } else if (trigger_event.equalsIgnoreCase("dataChanged")) {

            Logger.onChannel(Channel.DEBUG, "# RECYCLER : " + getComponent().toString());
            JSONObject data = (JSONObject) request.getMessage();
            boolean next = false;

            // Boolean.valueOf is case-insensitive, so "TRUE" or "true" means the payload is a next
            // page to merge; any other value means a fresh load.
            if (request.getExtra_info() != null) {
                next = Boolean.valueOf((request.getExtra_info().toString()));
            }

            try {
                // The model is merged when the payload has rows or is a next page; otherwise it is
                // reset to an empty object, and the else branch below reports noData.
                if ((data != null && data.optJSONArray("data") != null && data.optJSONArray("data").length() != 0) || next == true) {
                    mergeDataModels(data, next);
                } else {
                    dataModel = new JSONObject();
                }

                if (dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > 0) {

                    // The target must answer with a Boolean. A null reply fails on unboxing and
                    // goes to the catch below, which skips the filtering and the insertions.
                    boolean isForceViewAllEnabled = (Boolean) getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), new MessageModel(null, null, "isForceViewAllEnabled"));

                    // Walks the list from the end so removing entry i never shifts the indexes
                    // still to be visited.
                    for (int i = dataModel.optJSONArray("data").length()-1 ; i >= 0 ; i--) {
                        JSONObject object = dataModel.optJSONArray("data").optJSONObject(i);

                        // Items that carry only "uniqid" get it copied to "uniqueid" in place, so
                        // the reads below run against that same element.
                        if (object != null && object.has("uniqueid") == false && object.has("uniqid") == true) {
                            try {
                                object.put("uniqueid", object.optString("uniqid"));
                                dataModel.optJSONArray("data").put(i, object);
                            } catch (Exception e) { e.printStackTrace(); }
                        }

                        // Read back from the array after the uniqid copy above, so rows that only
                        // had "uniqid" pass the empty-id check.
                        String uniqueid = dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid");

                        // Rows carrying either reserved uniqueid are removed on every update; the
                        // click handler ignores these same two values, and hideUselessLoadMore and
                        // hasReachedBottom look for the second one.
                        boolean isHeaderId = dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase("456123");
                        boolean isFooterId = dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase("321654");
                        // Items without a unique id are dropped unless "view all" is forced
                        boolean shouldRemove = (isForceViewAllEnabled == false && (uniqueid == null || uniqueid.equalsIgnoreCase("") || uniqueid.length() < 1));

                        // Removing at i is safe during the backward walk, because only indexes
                        // already visited shift.
                        if (isHeaderId || isFooterId || shouldRemove == true) {
                            dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                        }
                    }

                    // Resolved once: the "buildRecyclerViewHeader" reply must be a MessageModel
                    // whose extra info is the header component, and its listener is kept.
                    if (recyclerViewHeaderListener == null) {
                        //Request
                        MessageModel buildRecyclerViewHeader = new MessageModel();
                        buildRecyclerViewHeader.setTrigger_event("buildRecyclerViewHeader");

                        //Response
                        Object object = getDispatcher().dispatchMessageByComponentId(getChildHeaderUID(), buildRecyclerViewHeader);

                        if (object != null && object instanceof MessageModel) {

                            Object inner = ((MessageModel) object).getExtra_info();

                            if (inner != null && inner instanceof MIARecyclerViewHeaderComponent) {
                                recyclerViewHeaderListener = ((MIARecyclerViewHeaderComponent) inner).getRecyclerViewHeaderListener();
                            }
                        }
                    }

                    // Sent after filtering and before the header and load-more rows are added. If
                    // every row was filtered out, the director receives "noData" even though a
                    // header row may follow.
                    sendDataStateToNoDataDirector();

                    sendReadynessToPager();

                    if (recyclerViewHeaderListener != null) {
                        // The header row is inserted at index 0 on each update, so every row after
                        // it is one position further down in the adapter.
                        dataModel.put("data", JSONUtils.insertIntoJSONArrayAt(0, dataModel.optJSONArray("data"), recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested()));
                    }

                    if (loadMoreInsertedListener == null) {
                        //Request
                        MessageModel buildLoadMoreItem = new MessageModel();
                        buildLoadMoreItem.setTrigger_event("buildLoadMoreItem");

                        //Response
                        Object object = getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), buildLoadMoreItem);

                        if (object != null && object instanceof MessageModel) {

                            Object inner = ((MessageModel) object).getExtra_info();

                            if (inner != null && inner instanceof MIALoadMoreComponent) {
                                loadMoreInsertedListener = ((MIALoadMoreComponent) inner).getLoadMoreInsertedListener();
                            }
                        }
                    }
                    
                    // The load-more row is appended only when needsLoadMore holds, which requires
                    // a non-empty "next" value other than "EOF".
                    if (loadMoreInsertedListener != null && loadMoreListener.needsLoadMore() == true) {
                        dataModel.optJSONArray("data").put(loadMoreInsertedListener.notifyBottomViewInserted());
                    }

                    // The encoded list includes any header and load-more rows added above.
                    dataSourceStringData = (String)JSONParser.getInstance().encode(dataModel.optJSONArray("data"));
                } else {
                    sendDataStateToNoDataDirector();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent on every "dataChanged", including when an exception was caught above, so the
            // refresh indicator is always asked to stop.
            MessageModel pullToRefreshStopRefresh = new MessageModel();
            pullToRefreshStopRefresh.setTrigger_event("pullToRefreshStopRefresh");

            getDispatcher().dispatchMessageByComponentId(getChildPullToRefreshUID(), pullToRefreshStopRefresh);

            // Applied on every path, so the adapter always sees the result, even an empty model.
            changeDataModel(dataModel);

            // In multiple-selection mode a fresh (non-next) load selects row 0. onRefresh has
            // already cleared selectedItems, so row 0 becomes the only selection.
            if (allow_multiple_selection == 1 && !next) {
                toggleViewSelection(0);
            }

        } else if (trigger_event.equalsIgnoreCase("startRefreshing")) {
            pullToRefreshListener.onRefresh();
        } else if (trigger_event.equalsIgnoreCase("hideUselessLoadMore")) {

            // Scans from the end for a row with the reserved uniqueid and removes the first one
            // found. The break sits inside the try, so if the removal throws, the scan continues
            // to earlier rows.
            if (dataModel.optJSONArray("data") == null || dataModel.optJSONArray("data").length() == 0) {
                // Nothing to do
            } else {
                int position = -1;

                for (int i = dataModel.optJSONArray("data").length()-1 ; i >= 0 ; i--) {
                    if (dataModel.optJSONArray("data").optJSONObject(i).optString("uniqueid").equalsIgnoreCase("321654")) {
                        position = i;

                        try {
                            dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A final copy so the post step can notify the exact index that was removed.
                final int toRemove = position;

                if (position != -1) {
                    // The work step gives both views the trimmed model; the post step then
                    // announces the single removal.
                    new TaskBuilder()
                            .addWorkOperation(new TaskBuilder.WorkOperation() {
                                @Override
                                public void doWork() {
                                    try {
                                        miaRecyclerViewLayoutManager.setDataModel(dataModel);
                                        miaRecyclerViewAdapter.setDataModel(dataModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .addPostOperation(new TaskBuilder.PostOperation() {
                                @Override
                                public void doWork() {
                                    miaRecyclerViewAdapter.notifyItemRemoved(toRemove);
                                }
                            })
                            .build()
                            .run();
                }
            }
        }

        return null;
    }

    // A null model, or a missing or empty "data" array, sends "noData"; any rows send "data". The
    // message goes by name to "mia.no_data_director".
    private void sendDataStateToNoDataDirector() {
        MessageModel dataStateToNoDataDirector = new MessageModel();
        dataStateToNoDataDirector.setTrigger_event((dataModel == null || dataModel.optJSONArray("data") == null || dataModel.optJSONArray("data").length() == 0) ? "noData" : "data");

        getDispatcher().dispatchMessageByComponentName("mia.no_data_director", dataStateToNoDataDirector);
    }

    // Sends "pageLoaded" with this container's pager index to the component named
    // "controller_pager_component".
    private void sendReadynessToPager() {
        MessageModel readynessToPager = new MessageModel();
        readynessToPager.setTrigger_event("pageLoaded");
        readynessToPager.setExtra_info(getMiaBaseComponentContainer().getIndexForPager());

        getDispatcher().dispatchMessageByComponentName("controller_pager_component", readynessToPager);
    }

    // Makes sure dataModel and its "data" array exist. A null payload or one without "data" leaves
    // the old rows in place. A fresh load replaces the model with the payload object itself.
    private void mergeDataModels(JSONObject toMerge, boolean next) {
        if (dataModel == null) {
            dataModel = new JSONObject();
        }

        if (dataModel.optJSONArray("data") == null) {
            try {
                dataModel.put("data", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (toMerge == null || toMerge.optJSONArray("data") == null) {
            return;
        }

        if (next == false) {
            dataModel = toMerge;
        } else {
            // For a next page, the new page becomes the model and old rows not already in it are
            // appended after it. Example: old [A,B], new [B,C] gives [B,C,A].
            final JSONArray temp = dataModel.optJSONArray("data");
            dataModel = toMerge;

            // Matches rows by their JSON text; the rows from the old and new lists are only seen
            // as the same when those texts are equal.
            Predicate<JSONObject> containing = new Predicate<JSONObject>() {
                @Override
                public boolean evaluate(JSONObject map) {
                    // Reads the live model, so old rows appended earlier in the loop below also
                    // count. Old [A,A] merged with new [C] gives [C,A].
                    for (int i = 0 ; i < dataModel.optJSONArray("data").length() ; i++) {
                        if (map != null && dataModel.optJSONArray("data").optJSONObject(i).toString().equals(map.toString())) {
                            return true;
                        }
                    }

                    return false;
                }
            };



            for (int i = 0 ; i < temp.length() ; i++) {
                try {
                    if (!containing.evaluate(temp.optJSONObject(i))) {
                        dataModel.optJSONArray("data").put(temp.optJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Sets the field, hands it to both views, then on the UI thread refreshes the whole adapter
    // and reopens the data-source gate. Any exception is only printed, and the gate then stays as
    // it was.
    private void changeDataModel(JSONObject dataModel) {
        try {
            this.dataModel = dataModel;

            miaRecyclerViewLayoutManager.setDataModel(this.dataModel);
            miaRecyclerViewAdapter.setDataModel(this.dataModel);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    miaRecyclerViewAdapter.notifyDataSetChanged();

                    canBeRefreshedFromDS = true;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fires the select and item-data signals, then builds a segue payload from a copy of the row.
    // The copy gets this component's args, the row itself as context_args, and a default route.
    // The payload is sent as both dispatch_segue and dispatch_category to the target through this
    // dispatcher and the parent's.
    private void navigateToDetail(int position, JSONObject data) {

        fireSignal("onSelectCellAtIndex" , position);
        fireSignal("onItemData" , data);

        JSONObject detailData = new JSONObject();

        if (data != null && data.length() > 0) {
            // A shallow copy: removing keys below leaves the row in dataModel untouched, but
            // nested objects are shared.
            Iterator<String> keys = data.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                Object val = data.opt(key);
                try {
                    detailData.put(key, val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Any args keys the row carries are dropped, so only this component's own values are
        // forwarded.
        detailData.remove("controller_args");
        detailData.remove("legacy_args");
        detailData.remove("context_args");

        // optString returns a string rather than null, so this runs whenever the key exists, even
        // with an empty value, and dispatches that route to "segue_to_instance".
        if (detailData.has("segue_route") && detailData.optString("segue_route") != null) {
            String segue_route = detailData.optString("segue_route");

            MessageModel dispatchInstance = new MessageModel(segue_route, null, "dispatchInstance");
            getDispatcher().dispatchMessageByComponentName("segue_to_instance", dispatchInstance);
        }

        if (controller_args != null) {
            try {
                detailData.put("controller_args", controller_args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (legacy_args != null) {
            try {
                detailData.put("legacy_args", legacy_args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stores the full current row list under "ds_data", converted to a list, not the encoded
        // string.
        if (dataSourceStringData != null) {
            ObjectStore objectStore = new ObjectStore(getContext());
            objectStore.store("ds_data", JSONUtils.JSONArrayToArrayList(dataModel.optJSONArray("data")));
        }

        try {
            // context_args is the original row, which still has its own args keys.
            detailData.put("context_args", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fills in "#" when the route is absent, null or empty, so the payload always carries
            // a segue_route.
            if (!detailData.has("segue_route") || detailData.opt("segue_route") == null || detailData.optString("segue_route").length() == 0) {
                detailData.put("segue_route", "#");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageModel dispatchSegue = new MessageModel(detailData, position, "dispatch_segue");
        MessageModel dispatchCategory = new MessageModel(detailData, position, "dispatch_category");

        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatchSegue);
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatchCategory);

        // The same two messages also go through the parent container's dispatcher when one exists.
        if (getMiaBaseComponentContainer().getParent() != null && getMiaBaseComponentContainer().getParent().getDispatcher() != null) {
            getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatchSegue);
            getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatchCategory);
        }
    }

    // Row 0 is kept exclusive of the others. Selecting it alone clears every other selection,
    // selecting another row deselects it, and emptying the selection selects it again. Example:
    // selected [row0], tap row 3 → [row0,row3] → row 0 is toggled off → [row3].
    private void toggleViewSelection(int position) {
        JSONObject item = new JSONObject();

        try {
            // If the lookup throws, item stays empty, has() fails below, and the tap does nothing.
            item = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows without the comparison_key are never selectable.
        if (item.has(comparison_key) && item.optString(comparison_key) != null) {
            boolean found = false;

            for (int i = 0 ; i < selectedItems.length() ; i++) {
                if (item.opt(comparison_key) != null && item.opt(comparison_key).equals(selectedItems.optJSONObject(i).opt(comparison_key))) {
                    fireSignal("onDeselectCellAtIndex", position);
                    selectedItems = JSONUtils.removeFromJSONArray(selectedItems, i);
                    found = true;
                    break;
                }
            }

            if (found == true) {
                if (selectedItems.length() == 0) {
                    // Deselecting the last selected row selects row 0 again. For example, tapping
                    // row 0 when it is the only selection removes it and then adds it right back.
                    toggleViewSelection(0);
                }
            } else {
                // Taking this branch requires the tap on row 0, row 0 not yet selected, and other
                // rows selected; they are cleared and row 0 becomes the only selection, followed
                // by a full redraw.
                if (position == 0x00 && !hasViewSelection(0x00) && selectedItems.length() > 0x00) {
                    for (int j = 1 ; j < selectedItems.length() ; j++) {
                        fireSignal("onDeselectCellAtIndex", j);
                    }

                    selectedItems = new JSONArray();

                    fireSignal("onSelectCellAtIndex" , position);
                    fireSignal("onItemData" , item);

                    selectedItems.put(item);

                    miaRecyclerViewAdapter.notifyDataSetChanged();

                    return;
                }

                fireSignal("onSelectCellAtIndex" , position);
                fireSignal("onItemData" , item);

                selectedItems.put(item);

                // Adding any row while row 0 is selected drops row 0 through the recursive call.
                if (selectedItems.length() > 1 && hasViewSelection(0)) {
                    toggleViewSelection(0);
                }
            }

            // Only the toggled row is redrawn here; the exclusive case above redraws everything
            // instead.
            miaRecyclerViewAdapter.notifyItemChanged(position);
        }
    }

    // True only when the row at position has a comparison_key value and a selected item holds an
    // equal value. equals is type-sensitive, so Integer 5 and String "5" do not match.
    private boolean hasViewSelection(int position) {
        JSONObject item = new JSONObject();

        try {
            item = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean found = false;

        for (int i = 0 ; i < selectedItems.length() ; i++) {
            if (item.opt(comparison_key) != null && item.opt(comparison_key).equals(selectedItems.optJSONObject(i).opt(comparison_key))) {
                found = true;
            }
        }

        return (item.has(comparison_key) && item.opt(comparison_key) != null) && found;
    }

    // With a null dataModel the failure is caught and an empty object is returned; a model without
    // "data" gives an object without "ds_data", since put drops null values.
    private JSONObject getDataSourceData() {
        JSONObject detailData = new JSONObject();

        try {
            detailData.put("ds_data", dataModel.optJSONArray("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return detailData;
    }

    //Recycler Delegate Implementation
    private MIARecyclerEventListener miaRecyclerEventListener = new MIARecyclerEventListener() {

        @Override
        public void onItemViewClicked(View v) {
            if (recyclerView == null) return;
            if (v == null) return;
            // Converts the tapped child view to its adapter position; NO_POSITION, for a view
            // being removed or not yet laid out, is ignored.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) return;

            // Row ids are compared with the provider's ids for the two reserved values, so taps on
            // those rows are ignored.
            final long id = miaRecyclerViewAdapter.getDataProvider().getItemId(position);
            long headerId = miaRecyclerViewAdapter.getDataProvider().transformStringId("456123");
            long loadMoreId = miaRecyclerViewAdapter.getDataProvider().transformStringId("321654");

            if (id == headerId || id == loadMoreId) { return; }

            if (allow_multiple_selection == 0) {
                // The adapter position is used directly as an index into "data", which already
                // contains any header row at 0.
                navigateToDetail(position, dataModel.optJSONArray("data").optJSONObject(position));
            } else {
                toggleViewSelection(position);
            }
        }

        @Override
        public void onItemViewLongClicked(View v) {
        }

        @Override
        public void onItemRemoved(int position) {
            if (recyclerView == null) return;
            if (position == RecyclerView.NO_POSITION) return;

            // Records the removal for the finished listener. A second swipe before animations end
            // overwrites the first one's record.
            itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.REMOVED);
            itemAnimatorListenerEvent.setPosition(position);
            itemAnimatorListenerEvent.setLeft(false);

            // ItemAnimator.isRunning(listener) calls the listener right away when nothing is
            // animating, otherwise once all running animations end.
            itemAnimator.isRunning(itemAnimatorFinishedListener);
        }

        @Override
        public void onItemPinned(int position, boolean toLeft) {
            if (recyclerView == null) return;
            if (position == RecyclerView.NO_POSITION) return;

            itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.PINNED);
            itemAnimatorListenerEvent.setPosition(position);
            itemAnimatorListenerEvent.setLeft(toLeft);

            itemAnimator.isRunning(itemAnimatorFinishedListener);
        }

        @Override
        public void onItemUnpinned(int position) {
            if (recyclerView == null) return;
            if (position == RecyclerView.NO_POSITION) return;

            itemAnimatorListenerEvent.setType(ItemAnimatorListenerEvent.Type.UNPINNED);
            itemAnimatorListenerEvent.setPosition(position);
            itemAnimatorListenerEvent.setLeft(false);

            itemAnimator.isRunning(itemAnimatorFinishedListener);
        }

        @Override
        public void onActionItem(int position) {
            if (recyclerView == null) return;
            if (position == RecyclerView.NO_POSITION) return;

            // Fires the signal with the row and also broadcasts an "onPressButtonInCell" message
            // to every component targeting this component's uid.
            JSONObject object = dataModel.optJSONArray("data").optJSONObject(position);

            MIARecyclerViewComponent.this.fireSignal("onPressButtonInCell", object);

            MessageModel onPressButtonInCell = new MessageModel(object, null, "onPressButtonInCell");
            getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), onPressButtonInCell);
        }
    };

    // Sets the check icon on every bind, because views are recycled. It does nothing in
    // single-selection mode, for rows without comparison_key, or for layouts without R.id.check.
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void setItemChecked(View view, JSONObject item) {
            if (allow_multiple_selection == 0) { return; }
            if (!item.has(comparison_key) || item.opt(comparison_key) == null) { return; }
            if (view == null) return;

            TextView checkView = (TextView) view.findViewById(R.id.check);

            if (checkView != null) {
                boolean found = false;

                for (int i = 0 ; i < selectedItems.length() ; i++) {
                    if (item.opt(comparison_key) != null && item.opt(comparison_key).equals(selectedItems.optJSONObject(i).opt(comparison_key))) {
                        found = true;
                        break;
                    }
                }

                // Visibility, text and typeface are all set each time, so a recycled view never
                // keeps the state of a previous row.
                checkView.setVisibility((found) ? View.VISIBLE : View.GONE);
                checkView.setText(getResources().getString(R.string.icon_check));
                checkView.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome.otf"));
            }

        }
    };

    //Pull To Refresh
    private PullToRefreshListener pullToRefreshListener = new PullToRefreshListener() {
        @Override
        public void onRefresh() {
            canBeRefreshedFromDS = false;

            if (allow_multiple_selection == 1) {
                selectedItems = new JSONArray();
            }

            MessageModel unlockLoadMore = new MessageModel();
            unlockLoadMore.setTrigger_event("unlockLoadMore");

            getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), unlockLoadMore);

            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");
            dataRequested.setExtra_info("FALSE");

            Logger.onChannel(Channel.DEBUG, "### LISTVIEW COMPONENT ASKING DATA WITH UID " + MIARecyclerViewComponent.this.onUidRequested() + " ON INSTANCE " + MIARecyclerViewComponent.this.getMiaBaseComponentContainer().getInstance_id());

            try {
                getDispatcher().dispatchMessageByComponentId (onTargetUidRequested(), dataRequested);
            } catch (Exception e) { e.printStackTrace(); }

            try {
                getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId (onTargetUidRequested(), dataRequested);
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    //Load More
    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public View onLoadMoreTargetRequested() {
            // Returns null after onDestroyView.
            return recyclerView;
        }

        @Override
        public void onLoadMore() {
            Logger.onChannel(Channel.DEBUG, "# on load more called !");
            MessageModel lockLoadMore = new MessageModel();
            lockLoadMore.setTrigger_event("lockLoadMore");

            getDispatcher().dispatchMessageByComponentId(getChildLoadMoreUID(), lockLoadMore);

            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");
            dataRequested.setExtra_info((needsLoadMore() == true) ? "TRUE" : "FALSE");

            try {
                getDispatcher().dispatchMessageByComponentId (onTargetUidRequested(), dataRequested);
            } catch (Exception e) { e.printStackTrace(); }

            try {
                getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId (onTargetUidRequested(), dataRequested);
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        public boolean hasReachedBottom() {
            return miaRecyclerViewLayoutManager != null && dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > 0 && miaRecyclerViewLayoutManager.findLastVisibleItemPosition() == dataModel.optJSONArray("data").length() - 1 && dataModel.optJSONArray("data").optJSONObject(dataModel.optJSONArray("data").length() - 1).optString("uniqueid").equalsIgnoreCase("321654");
        }

        @Override
        public boolean needsLoadMore() {
            try {
                if (recyclerView != null && (recyclerView.getChildCount() > 0 || dataModel.optJSONArray("data").length() > 0) && dataModel.optString("next") != null && !dataModel.optString("next").equalsIgnoreCase("") && !dataModel.optString("next").equalsIgnoreCase("EOF")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    //Child Component UID Getters
    private String getChildHeaderUID() {
        if (headerUid == null) {
            try {
                headerUid = ComponentUtils.getChildComponentByName(getComponent(), "list_header").optString("uid");
            } catch (Exception e) { e.printStackTrace(); }
        }

        return headerUid;
    }

    private String getChildPullToRefreshUID() {
        if (pullToRefreshUid == null) {
            try {
                pullToRefreshUid = ComponentUtils.getChildComponentByName(getComponent(), "list_pull_refresh").optString("uid");
            } catch (Exception e) { e.printStackTrace(); }
        }

        return pullToRefreshUid;
    }

    private String getChildLoadMoreUID() {
        if (loadMoreUid == null) {
            try {
                loadMoreUid = ComponentUtils.getChildComponentByName(getComponent(), "list_continuous_load").optString("uid");
            } catch (Exception e) { e.printStackTrace(); }
        }

        return loadMoreUid;
    }

    //View Colors
    private int getSeparatorColor() {
        final int temp = getSeparatorColorFromRules(getRules());

        return (temp != 0x00) ? temp : 0x00;
    }

    // Scans the rule keys for "tableView" or "collectionView" (any case); the values under those
    // keys must be JSON objects. "table-separator": "none" returns 0 at once; otherwise a later
    // matching key overrides the color from an earlier one.
    private int getSeparatorColorFromRules(JSONObject rules) {
        int color = 0x00;

        if (rules != null) {
            Iterator<String> keys = rules.keys();

            //Seeking the appropriate View containing the rule
            while(keys.hasNext()) {
                String key = keys.next();
                Object val = rules.opt(key);

                if ((key.equalsIgnoreCase("tableView") || key.equalsIgnoreCase("collectionView"))) {
                    JSONObject rule = (JSONObject) val;

                    if (rule.has("table-separator") && rule.opt("table-separator") != null && rule.optString("table-separator").equalsIgnoreCase("none")) {
                        return 0x00;
                    }

                    if (rule.has("color") && rule.opt("color") != null) {
                        // A color string that does not parse falls back to 0.
                        color = ColorParser.parseColor(rule.optString("color"), 0x00);
                    }
                }
            }
        }

        return color;
    }

    /* Finish Swipe Actions Methods */
    private void finishRemoveItem(final int position) {
        // The row is captured before removal so the edited-data signal can still send it.
        final JSONObject item = (dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").optJSONObject(position) != null) ? dataModel.optJSONArray("data").optJSONObject(position) : null;

        // The work step removes the row, sends its uniqueid in a "removeFav" message to
        // "favourites" through the parent dispatcher, and gives both views the model. The post
        // step then announces the removal and fires the edit signals.
        new TaskBuilder()
                .addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {
                        String uniqueid = "";

                        try {
                            // If the removal throws, uniqueid may still be "" and "removeFav" is
                            // sent with that value.
                            uniqueid = dataModel.optJSONArray("data").optJSONObject(position).optString("uniqueid");

                            dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            //Request
                            MessageModel removeFav = new MessageModel();
                            removeFav.setTrigger_event("removeFav");
                            removeFav.setExtra_info(uniqueid);

                            getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("favourites", removeFav);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        miaRecyclerViewLayoutManager.setDataModel(dataModel);
                        miaRecyclerViewAdapter.setDataModel(dataModel);
                    }
                })
                .addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        miaRecyclerViewAdapter.notifyItemRemoved(position);
                        MIARecyclerViewComponent.this.fireSignal("onEditCellAtIndex" , position);
                        MIARecyclerViewComponent.this.fireSignal("onEditedItemData" , item);
                    }
                })
                .build()
                .run();
    }

    private void finishPinItem(final int position, final boolean toLeft) {
        // Marks the row object in place with "pinned": "yes" and "pinnedTo" set to "left" or
        // "right", then redraws that one row.
        new TaskBuilder()
                .addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {
                        try {
                            dataModel.optJSONArray("data").optJSONObject(position).put("pinned", "yes");
                            dataModel.optJSONArray("data").optJSONObject(position).put("pinnedTo", (toLeft) ? "left" : "right");

                            miaRecyclerViewLayoutManager.setDataModel(dataModel);
                            miaRecyclerViewAdapter.setDataModel(dataModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        miaRecyclerViewAdapter.notifyItemChanged(position);
                    }
                })
                .build()
                .run();
    }

    private void finishUnpinItem(final int position) {
        // Removes both pin keys from the row in place and redraws it; a missing row is caught and
        // only printed.
        new TaskBuilder()
                .addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {

                        try {
                            dataModel.optJSONArray("data").optJSONObject(position).remove("pinned");
                            dataModel.optJSONArray("data").optJSONObject(position).remove("pinnedTo");

                            miaRecyclerViewLayoutManager.setDataModel(dataModel);
                            miaRecyclerViewAdapter.setDataModel(dataModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        miaRecyclerViewAdapter.notifyItemChanged(position);
                    }
                })
                .build()
                .run();
    }

    @Override
    public boolean shouldDisableJunctions() {
        return false;
    }

    // A mutable holder for the latest swipe outcome: its type, position, and whether it was pinned
    // to the left.
    private static class ItemAnimatorListenerEvent {
        int position;
        Type type;

        boolean left;

        /**
         * NONE is only the initial value; the finished listener takes no action for it.
         */
        enum Type {
            NONE, PINNED, UNPINNED, REMOVED
        }

        public ItemAnimatorListenerEvent(Type type, int position, boolean left) {
            this.position = position;
            this.type = type;
            this.left = left;
        }

        public Type getType() {
            return type;
        }

        public int getPosition() {
            return position;
        }

        public boolean isLeft() {
            return left;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setLeft(boolean left) {
            this.left = left;
        }
    }

    // Accepts a JSONObject with a "data" array (used as the same instance), a bare JSONArray
    // (wrapped as "data"), or anything else, which becomes an empty list. null is ignored.
    private void setData(Object object) {
        if (object != null) {
            JSONObject jsonObject;

            if (object instanceof JSONObject && ((JSONObject) object).has("data") && ((JSONObject) object).optJSONArray("data") != null) {
                jsonObject = (JSONObject) object;
            } else if (object instanceof JSONArray) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("data", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("data", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            changeDataModel(jsonObject);
        }
    }

    // Selects every row whose comparison_key value equals the given object's, going through
    // toggleViewSelection so the row-0 rules apply. dataModel must already have a "data" array.
    private void selectItem(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;

            for (int i = 0 ; i < dataModel.optJSONArray("data").length() ; i++) {
                JSONObject item = dataModel.optJSONArray("data").optJSONObject(i);

                if (jsonObject.opt(comparison_key) != null && jsonObject.opt(comparison_key).equals(item.opt(comparison_key))) {
                    if (!hasViewSelection(i)) {
                        toggleViewSelection(i);
                    }
                }
            }
        }
    }

    // Adds to the current selection without clearing it first; entries that are not JSON objects
    // are skipped.
    private void setSelectedItems(Object object) {
        if (object != null && object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;

            for (int i = 0 ; i < jsonArray.length() ; i++) {
                selectItem(jsonArray.opt(i));
            }
        }
    }

    // Accepts the same shapes as setData. Other non-null values become an empty list, which
    // removes nothing but still reapplies the model; null does nothing.
    private void removeItems(Object object) {
        JSONArray jsonArray = null;

        if (object != null) {
            if (object instanceof JSONObject && ((JSONObject) object).has("data") && ((JSONObject) object).optJSONArray("data") != null) {
                jsonArray = ((JSONObject) object).optJSONArray("data");
            } else if (object instanceof JSONArray) {
                jsonArray = (JSONArray)object;
            } else {
                jsonArray = new JSONArray();
            }
        }

        if (jsonArray != null) {
            JSONArray data = (dataModel != null) ? dataModel.optJSONArray("data") : null;

            if (data != null) {
                JSONArray newData = new JSONArray();

                for (int i = 0 ;  i < data.length() ; i++) {
                    JSONObject item = data.optJSONObject(i);

                    boolean found = false;

                    for (int j = 0 ; j < jsonArray.length() ; j++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(j);

                        // Compared by reference, so only the same JSONObject instances held in
                        // dataModel are removed; copies with equal content stay.
                        if (item == jsonObject) {
                            found = true;
                        }
                    }

                    if (!found) {
                        newData.put(item);
                    }
                }

                try {
                    // This is the same object as dataModel, so only "data" is replaced, and keys
                    // such as "next" are kept.
                    JSONObject newDataModel = dataModel;
                    newDataModel.put("data", newData);

                    changeDataModel(newDataModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
