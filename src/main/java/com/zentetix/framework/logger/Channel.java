package com.zentetix.framework.logger;

/**
 * This enum represents the various Channel types
 */
public enum Channel
{
	/**
	 * A constant without a branch in Logger.onChannel is silently dropped.
	 */
	DEBUG, BEACON
}
