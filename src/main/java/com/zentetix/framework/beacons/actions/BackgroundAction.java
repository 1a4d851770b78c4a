package com.zentetix.framework.beacons.actions;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

/**
 * A class to handle with the actions on the background mode.
 *
 */
public class BackgroundAction extends Action {

  public BackgroundAction(Type actionType, String actionClass, LinkedTreeMap<String, Object> actionArgs) {
    super(actionType, actionClass, actionArgs);
  }

  /**
   * Create an action from data parameters.
   *
   * @param actionType the action type.
   * @param actionData the action data.
   * @return background action.
   */
  public static BackgroundAction createFromMap(Type actionType, LinkedTreeMap<String, Object> actionData) {
    // Class and args stay null when actionData is null; only a present map gives "" and an empty
    // args map as defaults.
    BackgroundAction result = new BackgroundAction(actionType, null, null);
    if (actionData != null) {
      result.setActionClass((actionData.get("class") != null) ? actionData.get("class").toString() : "");
      // Unchecked cast: a non-map "args" value throws ClassCastException here.
      result.setActionArgs((actionData.get("args") != null) ? (LinkedTreeMap<String,Object>) actionData.get("args") : new LinkedTreeMap<String,Object>());
    }

    // Throws NullPointerException if actionType is null.
    Logger.onChannel(Channel.DEBUG, "BCN [I]     BackgroundAction {actionType:" + result.getActionType().toString() + ", actionClass:" + result.getActionClass() + ", actionArgs:" + result.getActionArgs() + "}");

    return result;
  }

}
