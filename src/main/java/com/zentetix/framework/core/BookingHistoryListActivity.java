package com.zentetix.framework.core;

/**
 * Screen of the "bookingslistviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class BookingHistoryListActivity extends ComponentContainer {

}
