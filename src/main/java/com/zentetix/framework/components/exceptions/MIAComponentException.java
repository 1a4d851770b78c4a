/*
 * Exception whose message joins a component uid and a detail text into one labelled string.
 */
package com.zentetix.framework.components.exceptions;

public class MIAComponentException extends Exception {
  private static final long serialVersionUID = -7577404839566391077L;

  public MIAComponentException(String component_uid, String message) {
    super("component uid : " + component_uid + " message : " + message);
  }
}
