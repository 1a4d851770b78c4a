package com.zentetix.framework.core;

/**
 * Marks a screen that lays out the app's controllers itself (the dashboard grid), instead of
 * being one of them.
 */
public interface PackageComponents {
}
