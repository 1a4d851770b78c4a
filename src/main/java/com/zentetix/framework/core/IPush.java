package com.zentetix.framework.core;

/**
 * Marks the classes that take part in showing push notifications: the push service and the
 * screens that open the controller a notification points to.
 */
public interface IPush {
}
