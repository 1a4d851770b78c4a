/*
 * Routes a message to components by id, by name, by target UID, to all of them, or to the children
 * matching a JSON filter. Each route returns an Object result.
 */
package com.zentetix.framework.components.listeners;

import org.json.JSONObject;

/**
 * DispatcherListener
 *
 * Listener di dispatch a un MIABaseComponentView
 *
 */
public interface DispatcherListener {
    Object dispatchMessageByComponentId(String componentId, Object message);

    Object dispatchMessageByComponentName(String componentName, Object message);

    Object dispatchMessageToAll(Object message);

    Object dispatchMessageToAllTargeting(String targetUid, Object message);

    Object dispatchMessageToAllChilds(JSONObject filter, Object message);
}
