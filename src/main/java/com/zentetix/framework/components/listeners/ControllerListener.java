package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.MIABaseComponentContainer;

/**
 * ControllerListener
 *
 * Listener per il controller di un container di componenti
 *
 */
@SuppressWarnings("unused")
public interface ControllerListener {
    /**
     * Tells whether this controller belongs to a nested container.
     */
    boolean isChildController();
    void onComponentsReady();
    /**
     * Called with the child container whose components became ready.
     */
    void onChildComponentsReady(MIABaseComponentContainer view);
}
