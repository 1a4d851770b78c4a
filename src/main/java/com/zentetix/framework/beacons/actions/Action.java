package com.zentetix.framework.beacons.actions;

import com.google.gson.internal.LinkedTreeMap;

/**
 * A base class to hold the action data of the beacon.
 *
 */
public class Action {

  /**
   * Which beacon event or proximity band an action is bound to; ScanData starts at NONE until a
   * proximity is computed.
   */
  public enum Type {
    REGION_ENTERING,
    REGION_LEAVING,
    IMMEDIATE,
    NEAR,
    FAR,
    NONE
  }

  protected Type actionType;
  protected String actionClass;
  /**
   * Holds gson's parsed JSON tree, so nested objects are further LinkedTreeMaps and JSON numbers
   * arrive as Double.
   */
  protected LinkedTreeMap<String, Object> actionArgs;

  public Action(Type actionType, String actionClass, LinkedTreeMap<String, Object> actionArgs) {
    this.actionType = actionType;
    this.actionClass = actionClass;
    this.actionArgs = actionArgs;
  }

  /**
   * @return get the type of the action.
   */
  public Type getActionType() {
    return actionType;
  }

  /**
   * @return get the class of the action.
   */
  public String getActionClass() {
    return actionClass;
  }

  /**
   * @return the action arguments.
   */
  public LinkedTreeMap<String, Object> getActionArgs() {
    return actionArgs;
  }

  /**
   * @param type Set the action type.
   */
  public void setActionType(Type type) {
    this.actionType = type;
  }

  /**
   *
   * @param actionClass Set the action class
   */
  public void setActionClass(String actionClass) {
    this.actionClass = actionClass;
  }

  /**
   *
   * @param actionArgs Set the action arguments.
   */
  public void setActionArgs(LinkedTreeMap<String, Object> actionArgs) {
    this.actionArgs = actionArgs;
  }
}
