package com.zentetix.framework.core;

/**
 * Screen of the "bookinghistorylistviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class BookingUserHistoryListActivity extends ComponentContainer {

}
