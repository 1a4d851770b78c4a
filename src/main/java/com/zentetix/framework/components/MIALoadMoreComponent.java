package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentetix.framework.components.listeners.LoadMoreInsertedListener;
import com.zentetix.framework.components.listeners.LoadMoreListener;
import com.zentetix.framework.components.models.MessageModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MIALoadMoreComponent is a utility component that extends the
 * MIABaseComponent and represents a model containing a virtual
 * piece of item data meant to be bound into the item which
 * determines whether a new set of data in an infinite-scroll view
 * needs to be requested or not.
 *
 * Functional Flow:
 * 1. Once all components are ready, the parent is asked for its
 *    LoadMoreListener and is handed the data provider of the
 *    load more item.
 * 2. When the parent answers with its LoadMoreListener and the
 *    target it returns is a MIARecyclerView, scroll and child
 *    attach listeners are added to that target.
 * 3. When the load more item is attached while unlocked and not
 *    loading, the listener's onLoadMore() is called.
 * 4. When scrolling stops, the "hasReachedBottom" method of the
 *    listener is used to determine whether the target has reached
 *    the bottom of its range.
 * 5. The "needsLoadMore" method of the listener is used to
 *    determine whether there is more data to show.
 *
 * If needsLoadMore is true and hasReachedBottom are met, then
 * the loadMoreListener's method onLoadMore() is called.
 */

public class MIALoadMoreComponent extends MIABaseComponent {

    /**
     * The marker stored as uniqueid in the load more row. The attach and detach checks compare
     * rows against it to recognize that row.
     */
    public static final String unique_id = "321654";
    public static final String title = "load_more_item";
    private MIADataProvider dataProvider;
    /**
     * locked and loading are set by the lock, unlock and build messages. While either is set,
     * attaching the row does not start a load.
     */
    private boolean locked = false;
    private boolean loading = false;

    /**
     * The listener parent controlling this item
     */
    private LoadMoreListener loadMoreListener;

    /**
     * The listener that builds the data of a load more item
     * inserted into a RecyclerView adapter
     */
    private LoadMoreInsertedListener loadMoreInsertedListener = new LoadMoreInsertedListener() {
        @Override
        public JSONObject notifyBottomViewInserted() {
            JSONObject o = new JSONObject();
            try {
                o.put("uniqueid", unique_id);
                o.put("title", title);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            return o;
        }
    };

    /**
     * Retrieves the LoadMoreInsertedListener
     * notifyBottomViewInserted builds the data of a load more item
     * @return LoadMoreInsertedListener
     */
    public LoadMoreInsertedListener getLoadMoreInsertedListener() {
        return loadMoreInsertedListener;
    }

    @Override
    public boolean hasUI() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        //The data provider that feeds the load more item
        JSONArray bindings = new JSONArray();

        JSONObject binding = new JSONObject();
        try {
            binding.put("template", "load_more_footer");
            binding.put("name", "load_more");
            bindings.put(binding);
        } catch (JSONException je) {je.printStackTrace();}

        JSONArray data_ = new JSONArray();
        JSONObject dataModel = new JSONObject();

        // The data provider is built with a single item, the marker row produced by the same
        // listener handed to adapters.
        data_.put(loadMoreInsertedListener.notifyBottomViewInserted());
        try {
            dataModel.put("data", data_);
        } catch (JSONException je) {je.printStackTrace();}
        try {
            dataModel.put("bindings", bindings);
        } catch (JSONException je) {je.printStackTrace();}

        dataProvider = new MIADataProvider(
                getActivity(),
                dataModel,
                bindings,
                getComponent(),
                null,
                null,
                null,
                true
        );

        //Flag this component as ready
        componentIsReady();
    }

    /**
     * Method called once all required components have been set up
     */
    @Override
    public void onComponentsReady() {
        //Request the callback listener on parent in case
        //of infinite scroll event encounter at runtime
        MessageModel callbackRequest = new MessageModel();
        callbackRequest.setTrigger_event("loadMoreCallbackRequest");
        // The parent is expected to answer with a loadMoreCallbackResponse carrying its
        // LoadMoreListener. That answer is handled in onMessageReceived.
        getDispatcher().dispatchMessageByComponentId(
                onParentUidRequested(), callbackRequest);

        //Pass a reference to the dataprovider to the parent
        MessageModel loadMoreDataProvider = new MessageModel();
        loadMoreDataProvider.setTrigger_event("loadMoreDataProvider");
        loadMoreDataProvider.setExtra_info(dataProvider);
        getDispatcher().dispatchMessageByComponentId(
                onParentUidRequested(), loadMoreDataProvider);
    }

    /**
     * Method called when a runtime message is passed to this component
     */
    @Override
    public Object onMessageReceived(String componentId,
                                    String componentName,
                                    Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();
        if (trigger_event.compareToIgnoreCase("loadMoreCallbackResponse") == 0) {
            //The parent answers with the listener controlling this item
            if (request.getExtra_info() instanceof LoadMoreListener) {
                loadMoreListener = (LoadMoreListener) request.getExtra_info();

                //Only a MIARecyclerView target is handled
                if (loadMoreListener.onLoadMoreTargetRequested()
                        instanceof MIARecyclerView) {
                    final MIARecyclerView target = (MIARecyclerView)
                                    loadMoreListener.onLoadMoreTargetRequested();
                    final MIARecyclerViewAdapter adapter =
                            (MIARecyclerViewAdapter) target.getAdapter();

                    final MIARecyclerViewLayoutManager layoutManager =
                            (MIARecyclerViewLayoutManager) target.getLayoutManager();

                    //Listen for scrolling event on this recyclerview
                    target.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                targetHasReachedBottom();
                            }
                        }
                    });

                    /*
                     * This is where the actual infinite scroll is inserted
                     */
                    target.addOnChildAttachStateChangeListener(
                            new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(View view) {
                            if (!loading &&
                                    !locked &&
                                    layoutManager != null &&
                                    adapter != null &&
                                    adapter.getItemCount() > 0) {
                                int lastPos = layoutManager
                                        .findLastVisibleItemPosition();
                                int adapterPos = target
                                        .getChildAdapterPosition(view);

                                int firstPos = layoutManager
                                        .findFirstCompletelyVisibleItemPosition();

                                // Loads only when the first visible row sits at position 0 or no
                                // row is fully visible. That way, attaching the marker row as the
                                // list first fills its screen starts the first load.
                                if (lastPos != RecyclerView.NO_POSITION && adapterPos != RecyclerView.NO_POSITION && firstPos <= 0) {
                                    String lastPosId = "";
                                    String adapterPosId = "";
                                    try {
                                        // Any missing step in this chain leaves the id empty. An
                                        // empty id never matches the marker, so no load starts.
                                        lastPosId = adapter.getDataProvider()
                                                .getModel()
                                                .optJSONArray("data")
                                                .optJSONObject(lastPos)
                                                .optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        adapterPosId = adapter.getDataProvider()
                                                .getModel()
                                                .optJSONArray("data")
                                                .optJSONObject(adapterPos)
                                                .optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Either the last visible row or the row being attached must
                                    // be the marker for a load to start.
                                    if (lastPosId != null && adapterPosId != null
                                            && (lastPosId.equalsIgnoreCase(unique_id) ||
                                            adapterPosId.equalsIgnoreCase(unique_id))) {
                                        loadMoreListener.onLoadMore();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(View view) {
                            // While the component is locked but not loading, the marker row
                            // leaving the screen clears the lock. The next time the row attaches,
                            // it can load again.
                            if (!loading &&
                                    locked &&
                                    layoutManager != null &&
                                    adapter != null) {
                                int lastPos = layoutManager
                                        .findLastVisibleItemPosition();

                                int adapterPos = target.getChildAdapterPosition(view);
                                if (lastPos != RecyclerView.NO_POSITION &&
                                        adapterPos != RecyclerView.NO_POSITION) {

                                    String lastPosId = "";
                                    String adapterPosId = "";
                                    try {
                                        lastPosId = adapter.getDataProvider()
                                                .getModel()
                                                .optJSONArray("data")
                                                .optJSONObject(lastPos)
                                                .optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        adapterPosId = adapter.getDataProvider()
                                                .getModel()
                                                .optJSONArray("data")
                                                .optJSONObject(adapterPos)
                                                .optString("uniqueid");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (lastPosId != null && adapterPosId != null
                                            && (lastPosId.equalsIgnoreCase(unique_id) ||
                                            adapterPosId.equalsIgnoreCase(unique_id))) {
                                        locked = false;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else if (trigger_event.compareToIgnoreCase("buildLoadMoreItem") == 0) {
            // Building a new load more item means the previous load has finished, so attaching the
            // row can load again.
            loading = false;

            MessageModel response = new MessageModel();
            response.setExtra_info(this);

            return response;
        } else if (trigger_event.compareToIgnoreCase("unlockLoadMore") == 0) {
            locked = false;
            loading = false;
        } else if (trigger_event.compareToIgnoreCase("lockLoadMore") == 0) {
            // Locking also marks a load as running. Both flags must be cleared by unlockLoadMore,
            // or by buildLoadMoreItem together with the marker row detaching.
            locked = true;
            loading = true;
        }

        return null;
    }

    /**
     * Starts loading more data when the target has reached the
     * bottom and the listener needs more data
     */
    private void targetHasReachedBottom() {
        if (loadMoreListener != null &&
                loadMoreListener.hasReachedBottom() &&
                loadMoreListener.needsLoadMore()) {
            // Setting loading first keeps the attach listener from calling onLoadMore a second
            // time for the same load.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
