/*
 * Callbacks a component answers: its UID, target UID, name and parent UID, accepting a parent UID,
 * fetching its child components, and returning an Object in reply to a message from a sender id
 * with a trigger event.
 */
package com.zentetix.framework.components.listeners;

/**
 * ComponentListener
 *
 * Listener di un MIABaseComponentView
 *
 */
public interface ComponentListener {
    String onUidRequested();

    String onTargetUidRequested();

    String onNameRequested();

    void onSetParentComponentUID(String parentComponentUid);

    String onParentUidRequested();

    void onFetchChildComponents();

    public Object onMessageReceived(String sender_component_id, String trigger_event, Object content);
}
