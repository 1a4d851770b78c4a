/*
 * Kinds that each Factory subclass reports from getType().
 */
package com.zentetix.framework.provider;

public enum Type {
	CELL,
	HEADER_FOOTER,
	COMPONENT,
	CONTROLLER,
	PUSH_NOTIFICATION,
	VIEW_MODEL
}
