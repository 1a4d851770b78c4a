/*
 * Exception whose message joins a squid expression and a detail text into one labelled string.
 */
package com.zentetix.framework.components.exceptions;

public class MIASquidException extends Exception {
  private static final long serialVersionUID = -7577404839566391077L;

  public MIASquidException(String squid_exp, String message) {
    super("squid exp : " + squid_exp + " message : " + message);
  }
}
