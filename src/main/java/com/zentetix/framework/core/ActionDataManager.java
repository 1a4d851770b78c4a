/*
 * Wraps one action description in a date policy and an app policy, then hands both policies,
 * together with the action, to ActionsScheduler.
 */
package com.zentetix.framework.core;

import android.app.Activity;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionDataManager {

    public static void executeAction(Activity pActivity, HashMap<String, Object> action )  {
        ArrayList<ActionExecutionPolicy> policies = new ArrayList<>();

        // The nested schedule and app policy values must be LinkedTreeMap instances, as Gson
        // produces for nested JSON objects, or the cast throws. A missing key passes null on to
        // the policy.
        LinkedTreeMap<String,Object> schedule = (LinkedTreeMap<String,Object>) action.get(ActionExecutionPolicy.SCHEDULE_NAME);
        String last_execution =  SettingsManager.getInstance().getActionLastExecute((String)action.get("action_id"));
        DateActionExecutionPolicy date_policy = new DateActionExecutionPolicy(pActivity, schedule, last_execution);

        LinkedTreeMap<String,Object> app_policy_val = (LinkedTreeMap<String,Object>) action.get(ActionExecutionPolicy.APP_POLICY_NAME);
        AppActionExecutionPolicy app_policy = new AppActionExecutionPolicy(pActivity, app_policy_val);

        policies.add(date_policy);
        policies.add(app_policy);

        ActionsScheduler.scheduleActions(pActivity, policies, action);

    }
}
