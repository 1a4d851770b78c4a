/*
 * Default policy: isRunnable ignores every argument and always returns true, so the action may
 * always run.
 */
package com.zentetix.framework.beacons.policies;

import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.objectstore.ObjectStore;

public class BaseExecutionPolicy {
    public BaseExecutionPolicy() {

    }

    public boolean isRunnable(String action_id, ObjectStore objectStore, Event event) {
        return true;
    }
}
