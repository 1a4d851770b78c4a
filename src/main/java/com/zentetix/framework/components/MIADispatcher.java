/*
 * Keeps a registry of components keyed by uid and routes message triggers to their
 * ComponentListener callbacks, while tracking which registered components have not yet reported
 * ready. Components enter through registerComponent and join the pending list; onComponentReady or
 * unregisterComponent takes them off it, and the ControllerListener gets onComponentsReady when
 * that list empties. The dispatch methods choose recipients by uid, by name, by target uid or by
 * parent group. Each one returns null without calling anyone when the container reports it is
 * disabled. Uid and name comparisons made while dispatching ignore case.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.ComponentListener;
import com.zentetix.framework.components.listeners.ControllerListener;
import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MIADispatcher implements DispatcherListener {

    /**
     * Container consulted for its enabled flag before every dispatch, and used to resolve uids to
     * components when sending to a group's children.
     */
    private MIABaseComponentContainer miaBaseComponentContainer;
    /**
     * Receives onComponentsReady once the pending list empties; when null, readiness is still
     * tracked but never reported.
     */
    private ControllerListener controllerListener;

    /**
     * Registered components keyed by the exact uid given at registration; registering the same uid
     * again replaces the earlier entry.
     */
    private HashMap<String, MIAComponentInfo> items;

    // uid dei componenti registrati che non hanno ancora segnalato di essere pronti
    private ArrayList<String> componentsNotReady;

    public MIADispatcher(MIABaseComponentContainer miaBaseComponentContainer,
                         ControllerListener controllerListener) {
        this.miaBaseComponentContainer = miaBaseComponentContainer;
        this.controllerListener = controllerListener;
        items = new HashMap<>();
        componentsNotReady = new ArrayList<>();
    }

    // referenziati i componenti presenti
    public void registerComponent(String uid, String name, String targetUid, ComponentListener componentListener) {
        // A null uid, name or listener is ignored silently, so such a component is neither stored
        // nor waited for; targetUid may be null.
        if (uid == null || name == null || componentListener == null) {
            return;
        }

        // Re-registering an existing uid adds it to the pending list a second time;
        // onComponentReady and unregisterComponent remove every copy, so it still counts as one
        // pending component.
        MIAComponentInfo info = new MIAComponentInfo(uid, name, targetUid, componentListener);
        items.put(uid, info);

        // in attesa che il componente segnali di essere pronto
        componentsNotReady.add(uid);
    }

    /**
     * Removes the first entry whose key equals uid ignoring case and drops it from the pending
     * list. If that leaves nothing pending, the controller is told all components are ready, since
     * the removed one was the last being waited for. Removing a component that had already
     * reported ready does not notify again.
     */
    public void unregisterComponent(String uid) {
        if (uid == null || items == null) {
            return;
        }

        Iterator<Map.Entry<String, MIAComponentInfo>> iterator = items.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MIAComponentInfo> item = iterator.next();
            if (item.getKey().equalsIgnoreCase(uid)) {
                String key = item.getKey();
                // The map is modified while its iterator is open; the return right after is what
                // keeps the loop from advancing that iterator, which could throw
                // ConcurrentModificationException.
                items.remove(key);
                // A removed component is no longer waited for.
                boolean wasPending = componentsNotReady.remove(key);
                // Clears any further copies left by repeated registration of the same uid.
                while (componentsNotReady.remove(key)) {
                }
                // Example: pending [a, b]; unregistering b leaves [a] and nothing fires;
                // unregistering a then leaves an empty list and onComponentsReady fires.
                if (wasPending && componentsNotReady.isEmpty() && controllerListener != null) {
                    controllerListener.onComponentsReady();
                }
                return;
            }
        }
    }

    // notifica al controller quando tutti i componenti registrati sono pronti
    public void onComponentReady(String uid) {
        // The uid is matched exactly here, unlike the case-insensitive lookups elsewhere; an
        // unknown uid removes nothing but still runs the logging and readiness check below.
        if (uid == null || componentsNotReady == null) {
            return;
        }

        // Removes every occurrence, so a uid registered twice is cleared by a single ready call.
        while (componentsNotReady.contains(uid)) {
            componentsNotReady.remove(uid);
        }

        // log di tutti quelli che ancora non hanno risposto
        Logger.onChannel(Channel.DEBUG, "#############################");
        for (String string : componentsNotReady) {
            Logger.onChannel(Channel.DEBUG, "# NOT READY YET : " + string);
        }
        Logger.onChannel(Channel.DEBUG, "####################### SIZE: " + componentsNotReady.size());

        // solo quando tutti i componenti risultano ready possiamo segnalarlo al controller
        if (componentsNotReady.size() == 0 && controllerListener != null) {
            controllerListener.onComponentsReady();
        }
    }

    @Override
    public Object dispatchMessageByComponentId(String uid, Object trigger) {
        Object result = null;
        if (!miaBaseComponentContainer.isEnabled() || items == null || items.size() == 0 || uid == null || trigger == null) {
            return result;
        }

        // Only the first entry whose uid matches ignoring case is called, and its answer, even
        // null, becomes the result; if two keys differ only in case, which is reached first
        // follows HashMap order.
        for (MIAComponentInfo item : items.values()) {
            if (item == null) {
                continue;
            }

            if (item.getUid().equalsIgnoreCase(uid)) {
                Object answer = item.getComponentListener().onMessageReceived(item.getUid(), item.getName(), trigger);
                result = answer;
                break;
            }
        }

        return result;
    }

    @Override
    public Object dispatchMessageByComponentName(String componentName, Object trigger) {
        Object result = null;
        if (!miaBaseComponentContainer.isEnabled() || items == null || items.size() == 0 || componentName == null || trigger == null) {
            return result;
        }

        // Every component with that name receives the trigger; the last non-null answer is returned.
        for (MIAComponentInfo item : new ArrayList<>(items.values())) {
            // The loop walks a snapshot of the values, so a listener that registers or unregisters
            // components during its call does not break iteration; a component removed meanwhile
            // still receives the trigger.
            if (item == null || item.getName() == null || !item.getName().equalsIgnoreCase(componentName)) {
                continue;
            }

            Object answer = item.getComponentListener().onMessageReceived(item.getUid(), item.getName(), trigger);
            // Example: answers null, "A", null, "B" in iteration order give "B"; the order is
            // HashMap order, not registration order, so with several non-null answers which one
            // wins is not fixed.
            if (answer != null) {
                result = answer;
            }
        }

        return result;
    }

    @Override
    public Object dispatchMessageToAll(Object trigger) {
        // Returns an ArrayList of every non-null answer, or null when the guard below trips; an
        // empty list means components were called but none gave a non-null answer.
        ArrayList<Object> result = null;
        if (!miaBaseComponentContainer.isEnabled() || items == null || items.size() == 0 || trigger == null) {
            return result;
        }

        result = new ArrayList<>();

        for (MIAComponentInfo item : new ArrayList<>(items.values())) {
            if (item == null) {
                continue;
            }

            Object answer = item.getComponentListener().onMessageReceived(item.getUid(), item.getName(), trigger);
            if (answer != null) {
                result.add(answer);
            }
        }

        return result;
    }


    @Override
    public Object dispatchMessageToAllTargeting(String targetUid, Object trigger) {
        // Unlike the other dispatch methods, the trigger is not checked here, so a null trigger is
        // passed through to the matching listeners.
        ArrayList<Object> result = null;
        if (!miaBaseComponentContainer.isEnabled() || items == null || items.size() == 0 || targetUid == null) {
            return result;
        }

        result = new ArrayList<>();

        // Listeners called here must not register or unregister components, because this loop
        // walks the live map rather than a copy.
        for (MIAComponentInfo item : items.values()) {
            if (item == null) {
                continue;
            }

            // A component registered with a null targetUid never matches.
            if (targetUid.equalsIgnoreCase(item.getTargetUid())) {
                Object answer = item.getComponentListener().onMessageReceived(item.getUid(), item.getName(), trigger);
                if (answer != null) {
                    result.add(answer);
                }
            }
        }

        return result;
    }

    /**
     * Returns the uids of components whose target uid equals targetUid ignoring case, without
     * calling them and without the enabled check; a null targetUid gives an empty list, never
     * null.
     */
    public ArrayList<String> getAllTargetingComponents(String targetUid) {
        ArrayList<String> result = new ArrayList<>();

        if (targetUid == null) {
            return result;
        }

        for (MIAComponentInfo item : items.values()) {
            if (item == null) {
                continue;
            }

            if (targetUid.equalsIgnoreCase(item.getTargetUid()) &&
                    item.getUid() != null) {
                result.add(item.getUid());
            }
        }

        return result;
    }

    @Override
    public Object dispatchMessageToAllChilds(JSONObject parentComponent, Object trigger) {
        ArrayList<Object> result = null;

        // The JSON must carry a components array and a uid that the container resolves to a
        // component, otherwise null is returned.
        if (!miaBaseComponentContainer.isEnabled() || parentComponent == null || parentComponent.optJSONArray("components") == null) {
            return result;
        }

        MIABaseComponent groupComponent = miaBaseComponentContainer.getComponentById(parentComponent.optString("uid"));

        if (groupComponent == null) {
            return result;
        }

        // il componente deve essere un gruppo con dei componenti interni per inviare il messaggio
        if (parentComponent.optJSONArray("components").length() > 0) {
            result = new ArrayList<>();

            // invio il messaggio a tutti i componenti figli del gruppo
            for (MIAComponentInfo item : items.values()) {
                // Registered entries the container cannot resolve are skipped; parent and group
                // uids are compared ignoring case.
                MIABaseComponent foundComponent = miaBaseComponentContainer.getComponentById(item.getUid());
                if (foundComponent == null) {
                    continue;
                }

                if (foundComponent.onParentUidRequested().equalsIgnoreCase(groupComponent.onUidRequested())) {
                    Object answer = item.getComponentListener().onMessageReceived(item.getUid(), item.getName(), trigger);

                    if (answer != null) {
                        result.add(answer);
                    }
                }
            }
        }

        return result;
    }
}
