package com.zentetix.framework.core;

import android.content.Context;

/**
 * Action execution policy abstract class
 * All policies should extend from ActionExecutionPolicy
 *
 */
public abstract class ActionExecutionPolicy {

    /**
     * These fields are mutable statics, and the keys read from action maps depend on their current
     * values.
     */
    public static String SCHEDULE_NAME = "schedule";
    public static String APP_POLICY_NAME = "app_policy";

    public static String DATE_RANGE_NAME = "date_range";
    public static String TIME_RANGE_NAME = "time_range";
    public static String REPEAT_RULE_NAME = "repeat_rule";

    /**
     * Shared by all subclasses; the context passed in is stored as given.
     */
    protected Context context;

    public ActionExecutionPolicy(Context pContext) {
        context = pContext;
    }

    /**
     * Checks whether the action can be executed according
     * to current policy setup
     * @return true if policy permits execution false otherwise
     */
    public abstract boolean canExecute();

}
