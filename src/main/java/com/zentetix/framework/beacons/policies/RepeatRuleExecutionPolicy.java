/*
 * Lets an action run again only after an interval has passed since a time kept in the ObjectStore
 * under the action id. isRunnable reads the unit and count from the "repeat_rule" entry of the
 * action's "schedule" map into fields. getMillisFromRepeatRule turns them into milliseconds, and
 * the action is runnable once the stored time plus that interval is not later than now.
 */
package com.zentetix.framework.beacons.policies;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.objectstore.ObjectStore;

public class RepeatRuleExecutionPolicy extends BaseExecutionPolicy {

    /**
     * Neither field is reset between calls, so a key absent from this event's rule keeps the value
     * read from an earlier event on this instance.
     */
    private String repeat_type;
    private short repeat_value;

    public RepeatRuleExecutionPolicy() {
        super();
    }

    @Override
    public boolean isRunnable(String action_id, ObjectStore objectStore, Event event) {
        if (((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).containsKey("repeat_rule") &&
                ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule") != null) {
            if (((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule")).containsKey("type") &&
                    ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule")).get("type") != null) {
                repeat_type = ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule")).get("type").toString();
            }

            if (((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule")).containsKey("value") &&
                    ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule")).get("value") != null) {
                // A whole number read as a double prints like "5.0"; dropping ".0" leaves "5" for
                // parseShort. A value beyond the short range throws NumberFormatException out of
                // isRunnable.
                repeat_value = Short.parseShort(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("repeat_rule")).get("value").toString().replace(".0", ""));
            }
        }

        // Example: type "h" with value 2 gives 7,200,000 ms, so an action whose stored time is T
        // runs again once now reaches T + 7,200,000.
        if (objectStore.get(action_id, Long.class) + getMillisFromRepeatRule() <= System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or unknown type, or a negative count, gives 0, which lets any stored time that is not
     * in the future pass. Months count as 30 days and years as 365. The 1000L factor keeps the
     * product in long arithmetic.
     */
    private long getMillisFromRepeatRule() {
        long millis = 0;

        if (repeat_type != null && repeat_value >= 0) {
            if (repeat_type.equalsIgnoreCase("s")) {//timer seconds
                millis = repeat_value * 1000L;
            } else if (repeat_type.equalsIgnoreCase("i")) {//timer minutes
                millis = repeat_value * 1000L * 60;
            } else if (repeat_type.equalsIgnoreCase("h")) {//timer hours
                millis = repeat_value * 1000L * 60 * 60;
            } else if (repeat_type.equalsIgnoreCase("d")) {//timer days
                millis = repeat_value * 1000L * 60 * 60 * 24;
            } else if (repeat_type.equalsIgnoreCase("w")) {//timer weeks
                millis = repeat_value * 1000L * 60 * 60 * 24 * 7;
            } else if (repeat_type.equalsIgnoreCase("m")) {//timer months (monthly)
                millis = repeat_value * 1000L * 60 * 60 * 24 * 30;
            } else if (repeat_type.equalsIgnoreCase("y")) {//timer years (yearly)
                millis = repeat_value * 1000L * 60 * 60 * 24 * 365;
            }
        }

        return millis;
    }

}
