/*
 * Base fragment for configuration-driven components. Each instance is described by a JSON object
 * whose "uid", "name", "parent_uid" and "target_uid" keys back the identity getters, and whose
 * "args" feed styling and keyboard handling. makeJunctionable reads the @Signals and @Receptors
 * annotations of a given object into runtime lists. fireSignal later finds a signal by name and
 * calls each receptor attached to it, but only while the container reports itself enabled. The
 * dispatcher, container, context and rules are injected through setters and must be set before the
 * methods that use them run.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.zentetix.framework.components.listeners.ComponentListener;
import com.zentetix.framework.input.MIAInputManager;
import com.zentetix.framework.junctions.Junctionable;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MIABaseComponent extends Fragment implements ComponentListener, Junctionable {

    private Context context;
    /**
     * JSON description of this component. The identity getters, styling and input setup all read
     * from it, and onSetParentComponentUID creates it if it is still null.
     */
    private JSONObject component;
    /**
     * Base style rules that styleComponent applies before any per-uid rules found in args.styles.
     */
    private JSONObject rules;
    /**
     * Used to register this component and to report readiness; both steps are skipped silently
     * while it is null.
     */
    private MIADispatcher dispatcher;
    /**
     * Owning container. Receptor calls check its isEnabled, and child lookup goes through its
     * getComponentById.
     */
    private MIABaseComponentContainer miaBaseComponentContainer;


    //region JUNCTIONABLE

    @Override
    public void makeJunctionable(final Object objectInstance){
        // Both lists are replaced on every call, so earlier registrations are discarded. They stay
        // empty when junctions are disabled.
        runtimeSignals = new ArrayList<>();
        runtimeReceptors = new ArrayList<>();

        // Junctions are skipped entirely when shouldDisableJunctions returns true, which by
        // default means the component JSON has a non-empty target_uid.
        if(false == shouldDisableJunctions()) {
            Signals signals = objectInstance.getClass().getAnnotation(Signals.class);
            if (null != signals) {
                for (int i = 0, size = signals.value().length; i < size; i++) {
                    Signal signal = signals.value()[i];
                    // Each annotation value is read as a pair: index 0 is the signal id and index
                    // 1 the name passed to fireSignal, e.g. "bang.loadbang" and
                    // "onComponentsReady".
                    runtimeSignals.add(new Signal.Runtime(signal.value()[0], signal.value()[1]));
                }
            }

            Receptors receptors = objectInstance.getClass().getAnnotation(Receptors.class);
            if (null != receptors) {
                for (int i = 0, size = receptors.value().length; i < size; i++) {
                    Receptor receptor = receptors.value()[i];

                    try {
                        // The receptor's second entry names a declared method that takes one
                        // Object, looked up on this object's runtime class; setAccessible lets
                        // private handlers be called. If the lookup fails, the exception is
                        // printed and only that receptor is skipped.
                        final Method method = getClass().getDeclaredMethod(receptor.value()[1], Object.class);
                        method.setAccessible(true);

                        runtimeReceptors.add(new Receptor.Runtime(receptor.value()[0], receptor.value()[1],
                                new Receptor.Runtime.Impl() {
                                    @Override
                                    public void call(Object object) {

                                        // The handler runs only while the container is enabled;
                                        // otherwise the call is dropped without error.
                                        if(true == getMiaBaseComponentContainer().isEnabled()) {
                                            try {
                                                // The method is invoked on objectInstance.
                                                // Exceptions are printed, not rethrown, so one
                                                // failing handler does not stop fireSignal from
                                                // reaching the next receptor.
                                                method.invoke(objectInstance, object);
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }
                                }));

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void makeJunctionableAtRuntime(Object objectInstance){

    }

    @Override
    public boolean shouldDisableJunctions(){
        // Returns true when target_uid is present and non-empty, so components that point at a
        // target get no signals or receptors of their own. Subclasses may override this.
        return this.onTargetUidRequested().length() > 0;
    }

    protected ArrayList<Signal.Runtime> runtimeSignals;

    protected ArrayList<Receptor.Runtime> runtimeReceptors;

    @Override
    public void fireSignal(String signalName, Object object) {
        Logger.onChannel(Channel.DEBUG, "# " + onUidRequested() + " fires " + signalName);

        // The lookup is by handler name, ignoring case; every non-null receptor of the signal gets
        // the same payload. An unknown name does nothing beyond the log line.
        Signal.Runtime signalRuntime = getSignalExplByName(signalName);
        if (null != signalRuntime) {
            for (Receptor.Runtime receptorRuntime : signalRuntime.getReceptorsRuntime()) {

                if (null == receptorRuntime) {
                    continue;
                }

                receptorRuntime.getImpl().call(object);
            }
        }
    }

    /**
     * Linear scan that returns the first signal whose id matches, ignoring case. It returns null
     * for a null id, before makeJunctionable has run, or when nothing matches.
     */
    @Override
    public Signal.Runtime getSignalExplById(String id) {
        if (null == id) {
            return null;
        }

        if (null != runtimeSignals) {
            Iterator<Signal.Runtime> iterator = runtimeSignals.iterator();
            while (iterator.hasNext()) {
                Signal.Runtime runtime = iterator.next();
                if (null != runtime.getId() && runtime.getId().equalsIgnoreCase(id)) {
                    return runtime;
                }
            }
        }

        return null;
    }

    /**
     * Same first-match, case-insensitive scan as the id lookup, but on the handler name that
     * fireSignal uses.
     */
    @Override
    public Signal.Runtime getSignalExplByName(String name) {
        if (null == name) {
            return null;
        }

        if (null != runtimeSignals) {
            Iterator<Signal.Runtime> iterator = runtimeSignals.iterator();
            while (iterator.hasNext()) {
                Signal.Runtime runtime = iterator.next();
                if (null != runtime.getName() && runtime.getName().equalsIgnoreCase(name)) {
                    return runtime;
                }
            }
        }

        return null;
    }

    /**
     * Receptor counterpart of the signal id lookup, with the same null and first-match rules.
     */
    @Override
    public Receptor.Runtime getReceptorExplById(String id) {
        if (null == id) {
            return null;
        }

        if (null != runtimeReceptors) {
            Iterator<Receptor.Runtime> iterator = runtimeReceptors.iterator();
            while (iterator.hasNext()) {
                Receptor.Runtime runtime = iterator.next();
                if (null != runtime.getId() && runtime.getId().equalsIgnoreCase(id)) {
                    return runtime;
                }
            }
        }

        return null;
    }

    /**
     * Receptor counterpart of the signal name lookup.
     */
    @Override
    public Receptor.Runtime getReceptorExplByName(String name) {
        if (null == name) {
            return null;
        }

        if (null != runtimeReceptors) {
            Iterator<Receptor.Runtime> iterator = runtimeReceptors.iterator();
            while (iterator.hasNext()) {
                Receptor.Runtime runtime = iterator.next();
                if (null != runtime.getName() && runtime.getName().equalsIgnoreCase(name)) {
                    return runtime;
                }
            }
        }

        return null;
    }

    @Override
    public String onNameRequested() {
        // Each of these four getters returns the key's value as text, or "" instead of null when
        // the component JSON is null or lacks the key or holds a Java null there.
        return null != component && component.has("name") && null != component.opt("name") ? "" + component.opt("name") : "";
    }

    @Override
    public String onUidRequested() {
        return null != component && component.has("uid") && null != component.opt("uid") ? "" + component.opt("uid") : "";
    }

    @Override
    public String onParentUidRequested() {
        return null != component && component.has("parent_uid") && null != component.opt("parent_uid") ? "" + component.opt("parent_uid") : "";
    }

    @Override
    public String onTargetUidRequested() {
        return null != component && component.has("target_uid") && null != component.opt("target_uid") ? "" + component.opt("target_uid") : "";
    }

    @Override
    public void onFetchChildComponents() {

        // Nothing happens without a "components" array in the component JSON. Entries that are not
        // objects or have no uid are skipped.
        if (null == component || null == component.optJSONArray("components")) {
            return;
        }


        for (int i = 0; i < component.optJSONArray("components").length(); i++) {

            JSONObject childComponent = component.optJSONArray("components").optJSONObject(i);

            if (null == childComponent || null == childComponent.opt("uid")) {
                continue;
            }

            // Each child is resolved through the container by uid and gets this component's uid as
            // its parent_uid. A uid the container does not know is ignored.
            MIABaseComponent miaBaseComponent = getMiaBaseComponentContainer().getComponentById("" + childComponent.opt("uid"));
            if (null != miaBaseComponent) {
                miaBaseComponent.onSetParentComponentUID(onUidRequested());
            }
        }

    }

    @Override
    public void onSetParentComponentUID(String parentComponentUID) {
        // A null uid is ignored. Otherwise the JSON is created if needed so the link can be
        // stored, and it overwrites any earlier parent_uid.
        if (null != parentComponentUID) {
            if (null == component) {
                component = new JSONObject();
            }

            try {
                component.put("parent_uid", parentComponentUID);
            } catch (JSONException je) {
                je.printStackTrace();

            }
        }
    }

    @Override
    public String toString() {
        // Missing keys print as empty text, e.g. {name:list, uid:c1, target_uid:}.
        return "{name:" + onNameRequested() + ", uid:" + onUidRequested() + ", target_uid:" + onTargetUidRequested() + "}";
    }

    //endregion


    public abstract boolean hasUI();

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public JSONObject getComponent() {
        return component;

    }

    public void setComponent(JSONObject component) {
        this.component = component;

    }

    public JSONObject getRules() {
        return rules;
    }

    public void setRules(JSONObject rules) {
        this.rules = rules;
    }

    public MIADispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(MIADispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public MIABaseComponentContainer getMiaBaseComponentContainer() {
        return miaBaseComponentContainer;
    }

    public void setMiaBaseComponentContainer(MIABaseComponentContainer miaBaseComponentContainer) {
        this.miaBaseComponentContainer = miaBaseComponentContainer;
    }

    protected void makeDispatchable() {
        if(null != dispatcher) {
            // Registers with the uid, name and target_uid as they stand at call time, so
            // setComponent must come first. Does nothing without a dispatcher.
            dispatcher.registerComponent(onUidRequested(), onNameRequested(), onTargetUidRequested(), this);
        }
    }

    public void componentIsReady(){
        if(null != dispatcher) {
            // Reports readiness by uid; MIABang calls this from onCreate.
            dispatcher.onComponentReady(component.optString("uid"));
        }
    }

    /**
     * Empty hooks, so subclasses override only what they need; MIABang fires signals from both
     * this one and onPostResume.
     */
    public void onComponentsReady() {
    }

    public void onPostResume() {
    }

    public void styleComponent(View container) {
        if (container != null) {
            JSONArray style = null;

            // Base rules are applied first. Then any item in args.styles whose id equals this
            // component's uid, ignoring case, has its rules applied after them. A missing args,
            // styles or items object throws; the exception is caught, which ends the per-uid pass
            // but keeps what was already applied.
            styleComponentFromRules(container, rules);

            try {
                style = component.optJSONObject("args").optJSONArray("styles");
                if (style != null) {
                    for (int i = 0; i < style.length(); i++) {
                        JSONArray items = style.optJSONObject(i).optJSONArray("items");
                        for (int j = 0; j < items.length(); j++) {
                            if (items.optJSONObject(j).optString("id").equalsIgnoreCase(component.optString("uid")))
                                styleComponentFromRules(container, items.optJSONObject(j).optJSONObject("rules"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void styleComponentFromRules(View container, JSONObject rules) {
        try {
            // If rules is null, as when a matched item has no rules object, the exception is
            // caught and printed and nothing is styled from it.
            Iterator<String> iterator = rules.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONObject jsonObject = rules.optJSONObject(key);
                // The key "#" styles the component itself: the child tagged "boxView" when there
                // is one, else the container.
                if (key != null && key.compareToIgnoreCase("#") == 0) {
                    if (container.findViewWithTag("boxView") != null) {
                        MIAStyler.bindStyle(getActivity(), container.findViewWithTag("boxView"), jsonObject);
                    } else {
                        MIAStyler.bindStyle(getActivity(), container, jsonObject);
                    }
                    continue;
                } else {
                    // Any other key is a view tag. The container itself also matches if its own
                    // String tag equals the key, ignoring case; if nothing matches, bindStyle
                    // receives null.
                    View view_child = container.findViewWithTag(key);
                    if (view_child == null) {
                        if (container.getTag() instanceof String && container.getTag().toString().equalsIgnoreCase(key)) {
                            view_child = container;
                        }
                    }
                    MIAStyler.bindStyle(getActivity(), view_child, jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerMIAInputListenerForView(final View view) {
        try {

            final String soft_input_mode;

            // args.soft_input_mode decides keyboard handling. An empty value registers no
            // listener, and a missing args object throws inside the try, so no listener is added
            // either.
            soft_input_mode = getComponent().optJSONObject("args").optString("soft_input_mode");

            if (soft_input_mode != null && !soft_input_mode.equalsIgnoreCase("")) {
                getMiaBaseComponentContainer()
                        .getMIAInputManager()
                        .addListener(view, new MIAInputManager.MIAInputListener() {
                            @Override
                            public void onKeyboardVisibilityChanged(boolean isKeyboardShown) {
                                // With adjustResize configured, the window resizes while the
                                // keyboard is shown. Whenever the keyboard hides, the mode goes
                                // back to pan, whatever was configured; other configured values
                                // leave the mode alone while the keyboard is up.
                                if (isKeyboardShown && soft_input_mode.equalsIgnoreCase("adjustResize")) {
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                } else {
                                    if (!isKeyboardShown)
                                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                }
                            }
                        });
            }

        } catch (Exception e) {

        }
    }




}
