/*
 * Declares one public static string, CLASS_ACTION, whose value is cls_action.
 */
package com.zentetix.framework.core;

public class ModuleFactory {
	public static String CLASS_ACTION = "cls_action";
}
