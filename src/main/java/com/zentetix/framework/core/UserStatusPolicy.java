/*
 * Lists the status values a user can have.
 */
package com.zentetix.framework.core;

public enum UserStatusPolicy {
	CHECKEDIN, 
	CHECKABLE,
	ENQUEUED, 
	BOOKABLE, 
	QABLE, 
	BOOKED, 
	UNDEFINED, 
	CANCELED, 
	EXPIRED,
	AVAILABLE
}
