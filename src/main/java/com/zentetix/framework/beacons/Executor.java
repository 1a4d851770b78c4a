/*
 * Turns one scheduled event into at most one action run. The constructor copies the action's
 * arguments into fields that the execution classes read back through the getters. execute then
 * logs the sighting, picks the execution by action class and checks it with isRunnable, whose
 * policies share the object store with the run time written just before the execution starts. An
 * unknown action class stops the run before any policy is consulted or any time is stored.
 */
package com.zentetix.framework.beacons;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.executions.BaseExecution;
import com.zentetix.framework.beacons.executions.ExternalUrlExecution;
import com.zentetix.framework.beacons.executions.LocalNotificationExecution;
import com.zentetix.framework.beacons.executions.ShowControllerExecution;
import com.zentetix.framework.beacons.policies.BaseExecutionPolicy;
import com.zentetix.framework.beacons.policies.DateRangeExecutionPolicy;
import com.zentetix.framework.beacons.policies.RepeatRuleExecutionPolicy;
import com.zentetix.framework.beacons.policies.TimeRangeExecutionPolicy;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.BeaconUtils;

import java.util.ArrayList;

/**
 * Runs one beacon event: logs the sighting on the BEACON channel, checks the action's policies
 * and, when they allow it, records the run time under the action id, performs the execution named
 * by the action class and logs the action.
 */
public class Executor {

    /**
     * Action class names are compared without regard to case, so "showcontroller" selects the same
     * execution as "ShowController".
     */
    private static final String EXECUTION_SHOW_CONTROLLER_NAME = "ShowController";
    private static final String EXECUTION_LOCAL_NOTIFICATION_NAME = "LocalNotification";
    private static final String EXECUTION_EXTERNAL_URL_NAME = "ExternalUrl";

    private Context context;
    private Event event;
    private ObjectStore objectStore;

    private String action_id;
    private String controller_class;
    private LinkedTreeMap<String, Object> controller_args;
    private String target_url;
    private String alert_title;
    private String alert_body;

    public Executor(Context context, Event event, ObjectStore objectStore) {
        this.context = context;
        this.event = event;
        this.objectStore = objectStore;

        LinkedTreeMap<String, Object> args = event.getAction().getActionArgs();

        // Missing strings become empty strings, as in the settings readers.
        action_id = (args.get("action_id") != null) ? args.get("action_id").toString() : "";
        controller_class = (args.get("controller_class") != null) ? args.get("controller_class").toString() : "";
        // Unlike the strings, this stays null when the key is missing; a value that is not a gson
        // map makes the cast throw here, in the constructor.
        controller_args = (LinkedTreeMap<String, Object>) args.get("controller_args");
        target_url = (args.get("target_url") != null) ? args.get("target_url").toString() : "";
        alert_title = (args.get("alert_title") != null) ? args.get("alert_title").toString() : "";
        alert_body = (args.get("alert_body") != null) ? args.get("alert_body").toString() : "";
    }

    public void execute() {
        BeaconUtils.printActionExecution(event);

        // The sighting itself: a ranged beacon, or a region crossed.
        if (event.getBeacon() != null && event.getScanData() != null) {
            // A proximity record needs both the beacon and its scan data; an event with neither of
            // them nor a region logs no sighting at all.
            Logger.onChannel(Channel.BEACON, Encoder.encodeProximityEvent(this));
        } else if (event.getRegion() != null) {
            Logger.onChannel(Channel.BEACON, Encoder.encodeRegionEvent(this));
        }

        BaseExecution execution = createExecution();

        // When the class matches none of the three names, no policy runs and no time is stored, so
        // the action's run history stays untouched.
        if (execution == null) {
            Logger.onChannel(Channel.DEBUG, "BCN [E] no execution for class " + event.getAction().getActionClass());
            return;
        }

        if (isRunnable()) {
            // The run time is stored before the execution runs, so it stays recorded even if
            // execute throws, and the next event for this action id is judged against it.
            objectStore.store(action_id, System.currentTimeMillis());

            execution.execute();

            Logger.onChannel(Channel.BEACON, Encoder.encodeActionEvent(this));
        } else {
            Logger.onChannel(Channel.DEBUG, "BCN [E] action " + action_id + " not runnable now");
        }
    }

    private BaseExecution createExecution() {
        String actionClass = event.getAction().getActionClass();

        if (EXECUTION_SHOW_CONTROLLER_NAME.equalsIgnoreCase(actionClass)) {
            return new ShowControllerExecution(this);
        } else if (EXECUTION_LOCAL_NOTIFICATION_NAME.equalsIgnoreCase(actionClass)) {
            return new LocalNotificationExecution(this);
        } else if (EXECUTION_EXTERNAL_URL_NAME.equalsIgnoreCase(actionClass)) {
            return new ExternalUrlExecution(this);
        }

        // Also reached for a null action class, since equalsIgnoreCase returns false for null.
        return null;
    }

    /**
     * Every policy must allow the run. The schedule policies apply only when the action has a
     * "schedule": the date and time windows when it names them, the repeat rule always, against
     * the last run time stored under the action id (0 before the first run).
     */
    private boolean isRunnable() {
        ArrayList<BaseExecutionPolicy> policies = new ArrayList<>();
        // The base policy is always checked first; for example, a schedule with only a time_range
        // gives base, then time window, then repeat rule.
        policies.add(new BaseExecutionPolicy());

        LinkedTreeMap<String, Object> schedule = (LinkedTreeMap<String, Object>) event.getAction().getActionArgs().get("schedule");

        if (schedule != null) {
            if (schedule.get("date_range") != null) {
                policies.add(new DateRangeExecutionPolicy());
            }

            if (schedule.get("time_range") != null) {
                policies.add(new TimeRangeExecutionPolicy());
            }

            // Seeding 0 only when absent keeps an existing run time, and the seed gives the repeat
            // rule a stored value on the very first run.
            if (!objectStore.contains(action_id)) {
                objectStore.store(action_id, 0L);
            }

            policies.add(new RepeatRuleExecutionPolicy());
        }

        for (BaseExecutionPolicy policy : policies) {
            // The first policy that refuses ends the check, so later policies are not asked.
            if (!policy.isRunnable(action_id, objectStore, event)) {
                return false;
            }
        }

        return true;
    }

    public Context getContext() {
        return context;
    }

    public Event getEvent() {
        return event;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    /**
     * Empty when the arguments had no action_id; the same string keys the stored run time.
     */
    public String getAction_id() {
        return action_id;
    }

    public String getController_class() {
        return controller_class;
    }

    public LinkedTreeMap<String, Object> getController_args() {
        return controller_args;
    }

    public String getTarget_url() {
        return target_url;
    }

    public String getAlert_title() {
        return alert_title;
    }

    public String getAlert_body() {
        return alert_body;
    }

}
