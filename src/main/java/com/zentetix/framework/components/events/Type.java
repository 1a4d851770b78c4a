/*
 * Event kinds; EventFactory has no map for NULL, so NULL events are ignored.
 */
package com.zentetix.framework.components.events;

public enum Type {
    NULL,
    WILL_APPEAR,
    DID_APPEAR,
    WILL_DISAPPEAR,
    DID_DISAPPEAR,
    SEND_DATA,SEND_OUTPUT_DATA
}
