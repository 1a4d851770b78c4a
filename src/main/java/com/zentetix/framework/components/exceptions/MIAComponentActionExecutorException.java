/*
 * Exception whose message joins a component uid, an action name and a detail text into one
 * labelled string.
 */
package com.zentetix.framework.components.exceptions;

public class MIAComponentActionExecutorException extends Exception {
  private static final long serialVersionUID = -7577404839566391077L;

  public MIAComponentActionExecutorException(String component_uid,
      String action_name, String message) {
    super("component uid : " + component_uid + " action name : " + action_name
        + " message : " + message);
  }
}
