/*
 * Callback run by Event.execute with the args given to executeEventsOfType.
 */
package com.zentetix.framework.components.events;

public interface Executable {
    void onExecute(Object args);
}
