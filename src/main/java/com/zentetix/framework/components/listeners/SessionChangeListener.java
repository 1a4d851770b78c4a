package com.zentetix.framework.components.listeners;

import java.util.HashMap;

/**
 * SessionChangeListener
 *
 * Listener degli eventi di sessione di un Session Component
 *
 */
public interface SessionChangeListener {
    /**
     * User data arrives as string keys and string values.
     */
    void onUserLogin(HashMap<String, String> userData);
    void onUserLogout();
}
