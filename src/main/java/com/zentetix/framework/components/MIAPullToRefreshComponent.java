/*
 * Relays messages between a list component and that list's SwipeRefreshLayout through the
 * dispatcher, with no view of its own. A "buildPullToRefresh" message has to come first: it stores
 * the layout and the sender's id. Until then every other message is ignored. After that, later
 * messages stop the spinner or cancel a touch on the stored layout.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

import com.zentetix.framework.components.models.MessageModel;

/**
 * Pull-to-refresh of a list: the list hands over its SwipeRefreshLayout ("buildPullToRefresh"),
 * a pull then asks that list to refresh ("startRefreshing"), and the spinner stops when the list
 * has its data ("pullToRefreshStopRefresh") or the data source fails ("errorCodeReceived").
 * "releaseTouch" drops a pull in progress, e.g. while a pager or drawer moves.
 */
public class MIAPullToRefreshComponent extends MIABaseComponent {

    /**
     * Set only by "buildPullToRefresh"; a later one replaces both this and listUid, so refresh
     * requests go to the list that registered last.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private String listUid;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the stored layout and list id, across configuration
        // changes of the activity.
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        if (!(message instanceof MessageModel)) {
            return null;
        }

        MessageModel request = (MessageModel) message;
        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("buildPullToRefresh") && request.getExtra_info() instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout) request.getExtra_info();
            listUid = request.getSender_component_id();

            // Each pull sends a new "startRefreshing" message to the registered list, addressed by
            // its component id.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MessageModel startRefreshing = new MessageModel();
                    startRefreshing.setTrigger_event("startRefreshing");
                    getDispatcher().dispatchMessageByComponentId(listUid, startRefreshing);
                }
            });
            swipeRefreshLayout.setEnabled(true);
        } else if (swipeRefreshLayout != null) {
            if (trigger_event.equalsIgnoreCase("pullToRefreshStopRefresh") || trigger_event.equalsIgnoreCase("errorCodeReceived")) {
                // Posting runs setRefreshing on the view's UI thread, whatever thread delivered
                // the message.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else if (trigger_event.equalsIgnoreCase("releaseTouch")) {
                long now = SystemClock.uptimeMillis();
                // A synthetic ACTION_CANCEL at (0,0) ends the gesture the layout is tracking; the
                // event is recycled right after, since the layout is done with it.
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                swipeRefreshLayout.onTouchEvent(cancel);
                cancel.recycle();
            }
        }

        // The sender gets no answer in any case.
        return null;
    }
}
